/*
 * Settings for one WebSocket endpoint: the URL, the subprotocol, the timing limits used by the
 * manager, and the sources of handshake headers. The URL is fixed at construction. Other values
 * have defaults or setters, and headers are rebuilt on each getHeaders call.
 */
package com.zalretro.network;

import com.zalretro.network.gson.DefaultGsonProvider;
import com.zalretro.network.gson.GsonProvider;

import java.util.HashMap;
import java.util.Map;

public class NetworkConfig {

    private final String url;
    private String protocol;
    private int maxRetries = 0;

    /**
     * All times are milliseconds. With a 15000 interval and a 14500 timeout, an unanswered ping is
     * judged timed out at the next ping tick.
     */
    private long pingTimeout = 14500;
    private long pingInterval = 15000;
    private long requestTimeout = 12000;

    private HeaderProvider headerProvider;
    private GsonProvider gsonProvider = new DefaultGsonProvider();

    private Map<String, String> headers = new HashMap<String, String>();

    public interface HeaderProvider {
        public Map<String, String> getHeaders();
    }

    public NetworkConfig(String endpoint) {
        this.url = endpoint;
    }

    public String getUrl() {
        return url;
    }

    public String getProtocol() {
        return protocol;
    }

    public GsonProvider getGsonProvider() {
        return gsonProvider;
    }

    /**
     * Later sources win: the stored headers come first, then the protocol header, then the
     * provider's headers, which can override both. The caller gets a new map each time.
     */
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>(this.headers);

        //Always add protocol to headers
        headers.put("Sec-WebSocket-Protocol", getProtocol());

        if (headerProvider != null) {
            headers.putAll(headerProvider.getHeaders());
        }
        return headers;
    }

    public long getPingTimeout() {
        return pingTimeout;
    }

    public long getPingInterval() {
        return pingInterval;
    }

    public long getRequestTimeout() {
        return requestTimeout;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setGsonProvider(GsonProvider gsonProvider) {
        this.gsonProvider = gsonProvider;
    }

    public void setHeaderProvider(HeaderProvider headerProvider) {
        this.headerProvider = headerProvider;
    }
}
