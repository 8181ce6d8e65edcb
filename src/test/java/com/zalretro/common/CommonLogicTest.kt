/*
 * Plain JUnit tests: the email validator on null and on a valid address, and the Debouncer
 * delivering a key again when that key is posted from its own callback.
 */
package com.zalretro.common

import com.zalretro.common.util.shared.Debouncer
import com.zalretro.common.validation.EmailValidator
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class CommonLogicTest {

    @Test
    fun aNullEmailIsInvalid() {
        assertFalse(EmailValidator().isValid(null))
        assertTrue(EmailValidator().isValid("dana@example.com"))
    }

    @Test
    fun aKeyPostedAgainFromItsCallbackIsDeliveredAgain() {
        val calls = CountDownLatch(2)
        lateinit var debouncer: Debouncer<String>
        debouncer = Debouncer(object : Debouncer.Callback<String> {
            override fun accept(item: String) {
                calls.countDown()
                // The first delivery leaves the count at 1 and posts the same key again; the
                // second brings it to 0 and releases the await.
                if (calls.count == 1L) debouncer.post(item)
            }
        }, 10)
        debouncer.post("journey")
        assertTrue(calls.await(5, TimeUnit.SECONDS))
    }
}
