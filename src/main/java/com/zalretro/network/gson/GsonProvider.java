package com.zalretro.network.gson;

import com.google.gson.GsonBuilder;

/**
 * Supplies the Gson setup used for every message and payload.
 */
public interface GsonProvider {
    /**
     * This returns a builder, so callers can add their own adapters before calling create().
     */
    GsonBuilder createGsonBuilder();
}
