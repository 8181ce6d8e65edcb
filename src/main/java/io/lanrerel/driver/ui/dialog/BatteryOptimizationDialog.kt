package io.lanrerel.driver.ui.dialog

/**
 * Asks the driver to turn off battery optimisation by hand, where the system screen for it is
 * missing. Message and button come from DialogFactory.createBatteryOptimizationDialog.
 */
class BatteryOptimizationDialog : BaseDialogFragment()
