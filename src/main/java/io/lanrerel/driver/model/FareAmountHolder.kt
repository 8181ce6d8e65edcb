/*
 * Wraps one fare amount as a read-only Int, fixed at construction.
 */
package io.lanrerel.driver.model

class FareAmountHolder(val amount: Int)
