/*
 * Carries no data; ReturnToAppController recomputes its overlay whenever this is posted.
 */
package io.lanrerel.driver.model

class ApplicationEnteredBackgroundEvent
