/*
 * Wraps a Kotlin lambda as a Runnable so it can be posted to an Android Handler. run simply
 * invokes the lambda.
 */
package io.lanrerel.driver.helpers

internal class MainThreadRunnable(private val block: () -> Unit) : Runnable {
    override fun run() {
        block.invoke()
    }
}
