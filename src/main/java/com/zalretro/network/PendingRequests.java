/*
 * Tracks requests sent but not yet answered, keyed by id, so responses can be matched and timeouts
 * checked. The map is concurrent because the I/O, response and scheduler threads all use it.
 */
package com.zalretro.network;

import com.zalretro.network.message.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PendingRequests {

    ConcurrentMap<String, Request> requests = new ConcurrentHashMap<String, Request>();

    /**
     * A request without an id gets one. If its id is already in the map, a new id is generated, so
     * an existing entry is never replaced.
     */
    public void add(Request request) {
        if (request.getId() == null) {
            request.generateId();
        }
        String id = request.getId();
        if (requests.containsKey(id)) {
            id = request.generateId();
        }
        requests.put(id, request);
    }

    public Request remove(String id) {
        return requests.remove(id);
    }

    public void removeRequest(Request requestToRemove) {
        requests.remove(requestToRemove.getId());
    }

    /**
     * Returns a copy, so callers can remove entries while looping over the result.
     */
    public List<Request> getAll() {
        return new ArrayList<Request>(requests.values());
    }

    public boolean hasRequests() {
        return requests.size() > 0;
    }
}
