/*
 * Sends one Request over the manager's socket, running on the manager's I/O thread. It serializes
 * the request once, then loops until the socket is open and the text is sent, or until a timeout
 * cancels it. Between tries it waits on itself. The manager's Observable wakes it through update
 * when a connection opens. Whatever ends the loop, it stops observing and tells the manager the
 * request is finished.
 */
package com.zalretro.network;

import com.orhanobut.logger.Logger;
import com.zalretro.network.message.Request;
import com.zalretro.network.message.SerializableMessage;
import com.koushikdutta.async.http.WebSocket;

import java.util.Observable;
import java.util.Observer;

/**
 * Responsible for sending the request
 */
public class NetworkRequestExecutor implements Runnable, Observer {

    private final WebSocketManager manager;
    private final Request request;

    private boolean sent = false;
    private boolean cancelled = false;

    public NetworkRequestExecutor(WebSocketManager manager, Request request) {
        this.manager = manager;
        this.request = request;
    }

    public void run() {
        request.prepare();
        getObservable().addObserver(this);

        final String content = NetworkClient.getInstance().getGson().toJson(request, SerializableMessage.class);
        request.start();
        // While no socket is open, the I/O thread stays in this loop, so later requests queued on
        // that single thread wait behind it.
        while (!sent && !cancelled) {
            WebSocket webSocket = getConnectedSocket();
            if (webSocket != null) {
                Logger.d("Sending message...");
                Logger.json(content);
                webSocket.send(content);
                sent = true;
            } else {
                waitForSignal();
            }
        }
        getObservable().deleteObserver(this);
        manager.completeRequest(request);
    }

    @Override
    public void update(Observable observable, Object data) {
        notifyWaiters();
    }

    public Observable getObservable() {
        return manager.getObservable();
    }

    private synchronized void waitForSignal() {
        try {
            // The wait is bounded, so a connection signal that comes before the wait starts costs
            // at most 250 ms before the socket is checked again.
            this.wait(250);
        } catch (InterruptedException e) {
            Logger.i("NetworkRequestExecutor thread woken up by connection...");
        }
    }

    private synchronized void notifyWaiters() {
        this.notify();
    }

    private WebSocket getConnectedSocket() {
        WebSocket ws = manager.getSocket();
        return (ws != null && ws.isOpen()) ? ws : null;
    }

    /**
     * Any event ends the send loop after its current wait; the manager passes only TIMEOUT.
     */
    public void onRequestEvent(WebSocketManager.RequestEvent event) {
        cancelled = true;
    }
}
