/*
 * Holds sets of requests grouped by a string key in an LruCache, so a key is looked up, added to
 * or dropped as a whole set. getRequests returns the stored set itself, or null for an unknown
 * key, and hasRequests builds on that null check.
 */
package com.zalretro.network.cache;

import android.util.LruCache;

import com.zalretro.network.message.Request;

import java.util.HashSet;
import java.util.Set;

public class RequestCache {
    /* map based */
    private final LruCache<String, Set<Request>> cache;

    public RequestCache() {
        // LruCache counts each entry as size 1 unless sizeOf is overridden, so this limit is a
        // number of keys (5242880), not bytes.
        cache = new LruCache<>(5 * 1024 * 1024);
    }

    public Set<Request> getRequests(String key) {
        return cache.get(key);
    }

    public boolean hasRequests(String key) {
        return getRequests(key) != null;
    }

    /**
     * Re-putting the set also marks the key as most recently used; the HashSet ignores an equal
     * request added twice.
     */
    public void addRequest(String key, Request request) {
        Set<Request> requests = getRequests(key);
        if (requests == null) {
            requests = new HashSet<>();
        }
        requests.add(request);
        cache.put(key, requests);
    }

    public void removeRequests(String key) {
        cache.remove(key);
    }
}
