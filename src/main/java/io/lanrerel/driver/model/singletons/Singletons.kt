/*
 * Defines an object whose only member is an empty nested Marker class.
 */
package io.lanrerel.driver.model.singletons

object Singletons {
    class Marker
}
