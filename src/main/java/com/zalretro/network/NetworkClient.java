/*
 * Process-wide holder of the networking setup, built once from a NetworkConfig through initialize.
 * It keeps the single Gson that other classes fetch through getInstance, and a table of named
 * coders. getInstance throws until initialize has run.
 */
package com.zalretro.network;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.zalretro.network.coder.Base64Coder;
import com.zalretro.network.coder.Coder;
import com.zalretro.network.coder.ZlibCoder;
import com.zalretro.network.gson.DefaultGsonProvider;
import com.zalretro.network.gson.GsonProvider;

import java.util.HashMap;
import java.util.Map;

public class NetworkClient {

    private static NetworkClient instance;

    static {
        Logger.init("Acme-Network-Client");
    }

    private NetworkConfig config;

    private final GsonProvider gsonProvider;
    private final Map<String, Coder> handlers = new HashMap<String, Coder>();

    private final Gson gson;

    /**
     * The Gson instance is built once here and shared; each coder is stored under its own name.
     */
    private NetworkClient(NetworkConfig config) {
        this.config = config;
        this.gsonProvider = config.getGsonProvider();
        this.gson = createGson();

        registerHandler(new Base64Coder());
        registerHandler(new ZlibCoder());
    }

    public static NetworkClient getInstance() {
        if (instance == null) {
            throw new RuntimeException("Networking not initialized. Need to call initializeNetworking(NetworkConfig...)");
        }
        return instance;
    }

    /**
     * A later coder with the same name replaces an earlier one, and null is ignored.
     */
    private void registerHandler(Coder coder) {
        if (coder != null) {
            handlers.put(coder.getName(), coder);
        }
    }

    public Coder getHandler(String name) {
        return handlers.get(name);
    }

    /**
     * Only the first config takes effect. Later calls return the existing instance and ignore
     * their argument.
     */
    public synchronized static NetworkClient initialize(NetworkConfig config) {
        if (instance == null) {
            instance = new NetworkClient(config);
        }
        return getInstance();
    }

    /**
     * Each call builds a new Gson. A null provider, as left by setGsonProvider(null), falls back
     * to DefaultGsonProvider.
     */
    public Gson createGson() {
        if (gsonProvider != null) {
            return gsonProvider.createGsonBuilder().create();
        } else {
            return new DefaultGsonProvider().createGsonBuilder().create();
        }
    }

    public Gson getGson() {
        return gson;
    }
}
