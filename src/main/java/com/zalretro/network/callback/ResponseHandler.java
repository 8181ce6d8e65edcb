package com.zalretro.network.callback;

import android.content.Context;
import android.os.Handler;

import com.zalretro.network.NetworkClient;
import com.zalretro.network.RequestListener;
import com.zalretro.network.WebSocketManager;
import com.zalretro.network.message.Request;

import java.lang.reflect.Type;

/**
 * Processes the data of a matching message, prepares the payload
 * and dispatches it to the injected callback on the handler's thread.
 *
 * @param <P> payload/result type
 */
public abstract class ResponseHandler<P extends Payload> extends RequestListener {
    private final Handler handler;
    private final ResultCallback<P> callback;

    /**
     * A null context falls back to a handler on the constructing thread's looper, so that thread
     * must have one.
     */
    public ResponseHandler(Context context, String method, ResultCallback<P> callback) {
        super(method);
        handler = context != null ? new Handler(context.getMainLooper()) : new Handler();
        this.callback = callback;
    }

    @Override
    public void onRequest(WebSocketManager ws, Request request) {
        // Every listener sees every request, so messages for other methods are dropped here rather
        // than parsed.
        if (!getName().equals(request.getMethod())) {
            /* irrelevant response */
            return;
        }

        /* extract result information from response -- (data inside of the response body) */
        final P payload = NetworkClient.getInstance().getGson().fromJson(
                request.getData(), getResponseType());

        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatchResult(payload);
            }
        });
    }

    private ResultCallback<P> getCallback() {
        return callback;
    }

    /**
     * Handles the data dispatch through callback (from async network operation).
     *
     * @param result the result to be sent back
     */
    public void dispatchResult(P result) {
        // A null callback makes the dispatch a no-op, so a handler can be registered purely for
        // its side effects.
        ResultCallback<P> callback = getCallback();
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public abstract Type getResponseType();
}
