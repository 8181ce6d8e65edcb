/*
 * Owns one WebSocket connection and everything around it. enable and disable set whether a
 * connection is wanted. After a drop, a reconnect is scheduled two seconds later while connection
 * stays enabled. While open, pings are sent at the configured interval, and the connection is
 * reset when a pong is overdue. sendRequest records each request as pending and hands it to a
 * NetworkRequestExecutor on a single I/O thread. Each incoming frame becomes an
 * IncomingMessageTask on a pool of five, which matches responses to pending requests or hands
 * requests to listeners. A scheduled check fails requests that outlive the request timeout.
 * Incoming requests with no listener wait in a cache until one is added.
 */
package com.zalretro.network;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.zalretro.network.cache.RequestCache;
import com.zalretro.network.exception.RequestTimeoutException;
import com.zalretro.network.listener.NetworkListener;
import com.zalretro.network.message.Request;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.WebSocket;

import java.util.Date;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class WebSocketManager {

    private final NetworkConfig config;

    private final Gson gson;

    /**
     * One thread sends requests one at a time, in the order they were submitted.
     */
    private final ExecutorService ioExecutor = Executors.newFixedThreadPool(1);
    /**
     * Five threads handle incoming frames, so two messages can be processed at the same time and
     * finish out of order.
     */
    private final ExecutorService responseExecutor = Executors.newFixedThreadPool(5);

    /**
     * Lets a timeout reach the executor still trying to send, so its loop can be cancelled.
     * Entries leave here on completion or timeout.
     */
    private Map<Request, NetworkRequestExecutor> pendingExecutors = new ConcurrentHashMap<Request, NetworkRequestExecutor>();
    /**
     * Notified when a connection opens, which wakes executors waiting for a socket.
     */
    private final Observable observable = createObservable();
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(5);

    private PendingRequests requests;

    private final ListenerRegistry listeners;

    /**
     * Whether a connection is wanted. Reconnects happen only while it is true. Clearing it with
     * requests pending leaves the socket open until closeIfIdle finds none.
     */
    private boolean connectionEnabled = false;
    private ScheduledFuture reconnectTask;
    private WebSocket socket;

    private NetworkListener monitor;

    private Future<WebSocket> connectFuture;

    /**
     * Both are reset to -1 when a connection opens, meaning no ping or pong yet on that
     * connection.
     */
    private long lastPingSent;
    private long lastPongReceived;

    private ScheduledFuture pingTask;
    private ScheduledFuture timeoutTask;
    /**
     * Incoming requests whose method had no listener, kept until addListener replays them.
     */
    private final RequestCache waitingRequests = new RequestCache();

    WebSocketManager(NetworkConfig config) {
        this.config = config;
        // Requires NetworkClient.initialize to have run, or getInstance throws here.
        this.gson = NetworkClient.getInstance().getGson();

        this.requests = new PendingRequests();
        this.listeners = new ListenerRegistry();

        // The timeout check starts at construction and keeps running whether or not a connection
        // exists.
        scheduleTimeoutCheck();
    }

    public Observable getObservable() {
        return observable;
    }

    public boolean isConnected() {
        return socket != null && socket.isOpen();
    }

    private synchronized boolean isConnectionEnabled() {
        return connectionEnabled;
    }

    PendingRequests getRequests() {
        return requests;
    }

    ListenerRegistry getListeners() {
        return listeners;
    }

    NetworkListener getMonitor() {
        return monitor;
    }

    void completeRequest(Request request) {
        pendingExecutors.remove(request);
        request.sent();
    }

    public void addListener(RequestListener listener) {
        listeners.addListener(listener);
        // A listener added after requests of its method arrived gets them right away.
        notifyListeners(listener);
    }

    public void removeListener(RequestListener listener) {
        listeners.removeListener(listener);
    }

    private synchronized void setConnectionEnabled(boolean enabled) {
        this.connectionEnabled = enabled;
    }

    private synchronized void connect() {
        // Prevents a second attempt while a socket exists or a connect is still in flight.
        if (this.socket == null && this.connectFuture == null) {
            Logger.i("Starting WebSocket connection with [%s]", config.getUrl());
            AsyncHttpRequest request = new AsyncHttpGet(config.getUrl().replace("ws://", "http://").replace("wss://", "https://"));
            Map<String, String> headers = config.getHeaders();
            for (String header : headers.keySet()) {
                request.setHeader(header, headers.get(header));
            }
            connectFuture = AsyncHttpClient.getDefaultInstance().websocket(request, config.getProtocol(), new AsyncHttpClient.WebSocketConnectCallback() {
                @Override
                public void onCompleted(Exception ex, WebSocket webSocket) {
                    // A failure, or success with no socket, goes to handleDisconnect below. That
                    // schedules the retry.
                    if (ex == null && webSocket != null) {
                        Logger.v("WSS Connection Opened [%s]", webSocket);
                        // The future is cleared once the socket is stored, so hasPendingConnection
                        // now counts the socket instead.
                        WebSocketManager.this.socket = webSocket;
                        WebSocketManager.this.connectFuture = null;
                        webSocket.setStringCallback(new WebSocket.StringCallback() {
                            @Override
                            public void onStringAvailable(String message) {
                                Logger.d("Received message");
                                Logger.json(message);

                                IncomingMessageTask incomingMessageTask = new IncomingMessageTask(WebSocketManager.this, message, gson);
                                responseExecutor.submit(incomingMessageTask);
                            }
                        });
                        webSocket.setPongCallback(new WebSocket.PongCallback() {
                            @Override
                            public void onPongReceived(String msg) {
                                Logger.d("Pong received [%s]", msg);
                                lastPongReceived = System.currentTimeMillis();
                            }
                        });

                        webSocket.setClosedCallback(new CompletedCallback() {
                            @Override
                            public void onCompleted(Exception ex) {
                                handleDisconnect(ex);
                            }
                        });
                        // Wakes executors waiting in their send loop, so queued requests go out
                        // without waiting out their 250 ms pause.
                        observable.notifyObservers();
                        lastPingSent = -1;
                        lastPongReceived = -1;
                        schedulePing();
                    } else {
                        handleDisconnect(ex);
                    }
                }
            });
        }
    }

    /**
     * Called on a closed socket and on a failed connect. The ping task is always stopped. Cleanup
     * and a reconnect happen only when no reconnect is already scheduled, so repeated failures do
     * not stack retries.
     */
    private void handleDisconnect(Exception exception) {
        Logger.e(exception, "WebSocket connection was closed. [%s]", socket);

        if (pingTask != null) {
            pingTask.cancel(false);
            pingTask = null;
        }

        if (reconnectTask == null) {
            closeConnection();
            if (isConnectionEnabled()) {
                Logger.d("Scheduling reconnection task.");
                this.reconnectTask = scheduler.schedule(createReconnectTask(), 2000, TimeUnit.MILLISECONDS);
            } else {
                Logger.d("Connectivity disabled, not scheduling reconnection task.");
            }
        } else {
            Logger.d("Reconnect Task already exists, not scheduling another.");
        }
    }

    public synchronized WebSocket getSocket() {
        return socket;
    }

    // Always reports a change so that every notifyObservers() call reaches the observers.
    private Observable createObservable() {
        return new Observable() {
            @Override
            public void notifyObservers(Object arg) {
                // The no-argument notifyObservers() used in connect delegates to this method with
                // null. It is caught here too, and without setChanged the base class would notify
                // no one.
                setChanged();
                super.notifyObservers(arg);
            }
        };
    }

    private Runnable createReconnectTask() {
        return new Runnable() {
            public void run() {
                // Cleared first so handleDisconnect and hasPendingConnection see no scheduled
                // task, and a failure in this attempt can schedule the next one.
                reconnectTask = null;
                reconnectIfDisconnected();
            }
        };
    }

    private synchronized Future schedulePing() {
        // At most one ping task runs. The first ping goes out one interval after connecting.
        if (pingTask == null) {
            final String pingPayload = "";
            Runnable pingTaskRunnable = new Runnable() {
                public void run() {
                    WebSocket webSocket = socket;
                    if (webSocket != null && isConnected()) {
                        // A timed-out ping closes the connection from this tick, without sending
                        // another ping.
                        if (isPingTimedOut()) {
                            Logger.e("WS Ping timed out -> resetting connection.");
                            closeConnection();
                        } else {
                            Logger.d("Sending WS Ping [%s]", pingPayload);
                            webSocket.ping(pingPayload);
                            lastPingSent = System.currentTimeMillis();
                        }
                    }
                }
            };
            final long interval = config.getPingInterval();
            pingTask = scheduler.scheduleAtFixedRate(pingTaskRunnable, interval, interval, TimeUnit.MILLISECONDS);
        }
        return pingTask;
    }

    private boolean isPingTimedOut() {
        // No ping sent yet, or a pong received at or after the last ping, means not timed out.
        // Otherwise, with the defaults, a ping at t=0 with no pong is found at the t=15000 tick:
        // 15000 > 14500, so it counts as timed out.
        if (lastPingSent == -1 || (lastPongReceived != -1 && lastPingSent <= lastPongReceived)) {
            return false;
        }
        final long currentTime = System.currentTimeMillis();
        final long pingTimeout = config.getPingTimeout();

        return currentTime - lastPingSent > pingTimeout;
    }

    private Future scheduleTimeoutCheck() {
        if (timeoutTask == null) {
            Runnable timeoutTaskRunnable = new Runnable() {
                @Override
                public void run() {
                    checkRequestTimeouts();
                }
            };
            // Checked every 2500 ms, so with the 12000 ms default a request that started at 0
            // fails between 12000 and 14500 ms.
            timeoutTask = scheduler.scheduleAtFixedRate(timeoutTaskRunnable, 2500, 2500, TimeUnit.MILLISECONDS);
        }
        return timeoutTask;
    }

    public synchronized void enable() {
        setConnectionEnabled(true);
        // Connects only when there is no socket, no connect in flight and no scheduled reconnect;
        // any of those already leads to a connection.
        if (!hasPendingConnection()) {
            connectIfEnabled();
        }
    }

    public synchronized void disable(boolean hard) {
        setConnectionEnabled(false);
        // A hard disable closes at once and abandons pending requests to their timeouts. A soft
        // one closes now only if nothing is pending; otherwise closeIfIdle closes it after the
        // last answer or timeout.
        if (!requests.hasRequests() || hard) {
            closeConnection();
        }
    }

    private synchronized boolean hasPendingConnection() {
        return connectFuture != null || reconnectTask != null || socket != null;
    }

    private void connectIfEnabled() {
        if (this.socket == null && isConnectionEnabled()) {
            connect();
        }
    }

    private void reconnectIfDisconnected() {
        if (this.socket == null) {
            connectIfEnabled();
        }
    }

    /**
     * Resets all three connection fields to null, which is what connect and hasPendingConnection
     * check before starting fresh.
     */
    private void closeConnection() {
        if (reconnectTask != null) {
            reconnectTask.cancel(true);
        }
        reconnectTask = null;

        if (socket != null) {
            socket.close();
        }
        socket = null;

        if (connectFuture != null) {
            connectFuture.cancel(true);
        }
        connectFuture = null;
    }

    void closeIfIdle() {
        if (!requests.hasRequests() && !isConnectionEnabled()) {
            closeConnection();
        }
    }

    private void checkRequestTimeouts() {
        // Iterates a snapshot from PendingRequests, so removing entries inside the loop is
        // allowed.
        for (Request request : requests.getAll()) {
            long requestStart = request.getDateStart().getTime();
            if (new Date().getTime() - requestStart > config.getRequestTimeout()) {
                // Removed from pending first, so a late response finds no request and is only
                // logged.
                requests.removeRequest(request);
                NetworkRequestExecutor timedOutExecutor = pendingExecutors.remove(request);
                if (timedOutExecutor != null) {
                    timedOutExecutor.onRequestEvent(RequestEvent.TIMEOUT);
                }
                Request.RequestDelegate requestDelegate = request.getRequestDelegate();

                if (requestDelegate != null) {
                    requestDelegate.onRequestException(new RequestTimeoutException());
                }
                closeIfIdle();
            }
        }
    }

    public void sendRequest(Request request) {
        // The request is recorded, and given an id if it lacks one, before the executor runs. A
        // fast response can then be matched, and the timeout check covers it while it waits for a
        // socket.
        requests.add(request);
        NetworkRequestExecutor executor = new NetworkRequestExecutor(this, request);
        pendingExecutors.put(request, executor);
        if (monitor != null) {
            monitor.onRequestSent(request);
        }
        ioExecutor.execute(executor);
    }

    /**
     * Each queued request of that name goes to every listener now registered for it, not just the
     * new one. The queue is then dropped, so each request is replayed only once.
     */
    public synchronized void notifyListeners(RequestListener listener) {
        String name = listener.getName();
        if (waitingRequests.hasRequests(name)) {
            Set<Request> queuedRequests = waitingRequests.getRequests(name);
            for (RequestListener toNotify : listeners.getListeners(name)) {
                for (Request request : queuedRequests) {
                    toNotify.onRequest(this, request);
                }
            }
            waitingRequests.removeRequests(name);
        }
    }

    public void queueRequest(String type, Request request) {
        waitingRequests.addRequest(type, request);
    }

    /**
     * Events passed to a NetworkRequestExecutor; any of them cancels its send loop.
     */
    public enum RequestEvent {
        TIMEOUT
    }
}
