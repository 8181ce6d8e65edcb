/*
 * Handles incoming requests whose method equals its name, which is the key the registry uses.
 */
package com.zalretro.network;

import com.zalretro.network.message.Request;

public abstract class RequestListener {

    private final String name;

    public RequestListener(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void onRequest(WebSocketManager manager, Request request);
}
