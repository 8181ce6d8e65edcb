/*
 * Immutable wrapper around a single boolean flag, set once at construction.
 */
package io.lanrerel.driver.model

class EnabledState(val isEnable: Boolean)
