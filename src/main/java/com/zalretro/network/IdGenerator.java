package com.zalretro.network;

import com.zalretro.network.exception.NetworkException;
import com.zalretro.network.exception.RequestTimeoutException;
import com.zalretro.network.exception.ResponseErrorException;

import java.security.SecureRandom;

/**
 * Makes request ids and sorts network errors for the callers.
 */
public class IdGenerator {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();
    private static final SecureRandom random = new SecureRandom();

    /**
     * A random id of the given length, in lowercase hex digits.
     */
    public static String generate(int length) {
        // A length of 0 gives an empty string, and a negative length throws. Eight digits give
        // 16^8 possible ids.
        char[] id = new char[length];
        for (int i = 0; i < length; i++) {
            // The bound 16 makes each digit uniformly one of the sixteen hex characters.
            id[i] = DIGITS[random.nextInt(DIGITS.length)];
        }
        return new String(id);
    }

    /**
     * No answer came in time: a request waits while there is no connection, so this is what
     * a missing connection looks like.
     */
    public static boolean isNoInternet(NetworkException exception) {
        return exception instanceof RequestTimeoutException;
    }

    /**
     * Sending the request again may succeed: there was no answer, or the server failed (error
     * group 500 and above). A refused request or an answer the app could not handle would fail
     * again.
     */
    public static boolean isRetryable(NetworkException exception) {
        if (exception instanceof ResponseErrorException) {
            // Only error groups of 500 and above are retried; lower groups fail again the same
            // way.
            return ((ResponseErrorException) exception).getResponse().getErrorGroup() >= 500;
        }
        return isNoInternet(exception);
    }
}
