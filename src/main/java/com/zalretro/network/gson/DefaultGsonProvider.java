package com.zalretro.network.gson;

import com.zalretro.network.serialization.GsonBuilderFactory;

/**
 * The Gson setup used when the config names no other provider.
 */
public class DefaultGsonProvider extends GsonBuilderFactory {
}
