/*
 * Groups RequestListeners by the request method they answer, using each listener's name as the
 * key. Adding and removing go through the same lookup, which creates an empty set the first time a
 * method is seen.
 */
package com.zalretro.network;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ListenerRegistry {

    private final Map<String, Set<RequestListener>> listenersByMethod = new HashMap<String, Set<RequestListener>>();

    public void addListener(RequestListener listener) {
        getListenersFor(listener).add(listener);
    }

    public void removeListener(RequestListener listener) {
        getListenersFor(listener).remove(listener);
    }

    private Set<RequestListener> getListenersFor(RequestListener listener) {
        return getListeners(listener.getName());
    }

    /**
     * This lookup never returns null: an unknown method gets a new empty set that is stored. The
     * set returned is the live one, so changes to it change the registry.
     */
    public Set<RequestListener> getListeners(String requestType) {
        Set<RequestListener> listeners = listenersByMethod.get(requestType);
        if (listeners == null) {
            listeners = new HashSet<RequestListener>();
            listenersByMethod.put(requestType, listeners);
        }
        return listeners;
    }
}
