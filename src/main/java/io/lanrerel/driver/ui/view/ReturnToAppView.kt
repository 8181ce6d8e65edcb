package io.lanrerel.driver.ui.view

/**
 * The return-to-app overlay bubble: the launcher icon that runs its delegate when tapped.
 */
typealias ReturnToAppView = LogoImageView
