/*
 * Hooks for watching traffic: outgoing requests, responses paired with the request they answer,
 * and requests that arrive from the server.
 */
package com.zalretro.network.listener;

import com.zalretro.network.message.Request;
import com.zalretro.network.message.Response;

public interface NetworkListener {
    void onRequestSent(Request request);

    void onResponseReceived(Request request, Response response);

    void onRequestReceived(Request request);
}
