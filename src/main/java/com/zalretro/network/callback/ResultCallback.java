package com.zalretro.network.callback;

/**
 * Describes a callback to handle the result.
 *
 * @param <P> payload type
 */
public abstract class ResultCallback<P> extends Callback {
    /**
     * Called on result.
     * @param result the result/payload
     */
    public abstract void onResult(P result);
}
