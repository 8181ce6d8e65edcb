/*
 * Extension checks that classify an exception, either as a TimeoutException or as a
 * ResponseErrorException with a particular error code.
 */
package io.lanrerel.driver.helpers

import com.zalretro.network.exception.ResponseErrorException
import java.util.concurrent.TimeoutException

fun Exception.isTimeout(): Boolean = this is TimeoutException

/**
 * True only when the response has errgr 404 and errno 1011; any other exception type gives false.
 */
fun Exception.isResourceMissing(): Boolean =
    this is ResponseErrorException && response.errgr == 404 && response.errno == 1011
