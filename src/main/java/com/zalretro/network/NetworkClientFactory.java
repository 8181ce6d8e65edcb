package com.zalretro.network;

/**
 * Builds the WebSocket client for a config; NetworkClient must be initialized first.
 */
public class NetworkClientFactory {

    public static WebSocketManager createNetworkClient(NetworkConfig config) {
        // Each call builds a separate client; nothing is cached here.
        return new WebSocketManager(config);
    }
}
