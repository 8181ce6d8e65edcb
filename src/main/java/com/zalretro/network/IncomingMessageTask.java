/*
 * Handles one raw text frame from the socket on a worker thread: parses it into a
 * SerializableMessage, then sends it down the request or the response path. A response is matched
 * by id against the manager's pending requests, and that entry is removed. The monitor and the
 * request's delegate are then told of it, and the connection may close if idle. An incoming
 * request goes to every listener registered for its method, or is queued in the manager until one
 * registers. Parse errors and other failures are only logged, so the task ends quietly.
 */
package com.zalretro.network;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalretro.network.exception.ResponseErrorException;
import com.zalretro.network.exception.ResponseHandlingException;
import com.zalretro.network.listener.NetworkListener;
import com.zalretro.network.message.Request;
import com.zalretro.network.message.Response;
import com.zalretro.network.message.SerializableMessage;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class IncomingMessageTask implements Runnable {
    /**
     * Shared by all tasks; it only numbers the log lines of matched responses.
     */
    private static final AtomicInteger requestCounter = new AtomicInteger();

    private final NetworkListener delegateMonitor;
    private final WebSocketManager manager;
    private final String message;
    private final Gson gson;

    public IncomingMessageTask(WebSocketManager manager, String message, Gson gson) {
        this.manager = manager;
        this.message = message;
        this.gson = gson;

        // The monitor is read once here, so a task already created keeps the monitor that was set
        // at that time.
        this.delegateMonitor = manager.getMonitor();
    }

    public void run() {
        processMessage(message);
    }

    private void processMessage(String message) {
        try {
            if (BuildConfig.DEBUG) {
                Logger.d("About to process message..");
            }
            final SerializableMessage serializableMessage = gson.fromJson(message, SerializableMessage.class);

            if (BuildConfig.DEBUG) {
                Logger.d("Handling message -> [%s]", gson.toJson(serializableMessage));
            }
            // These checks only work if deserialization yields a Request or Response subtype; any
            // other result is logged and dropped.
            if (serializableMessage instanceof Request) {
                handleRequest((Request) serializableMessage);

            } else if (serializableMessage instanceof Response) {
                handleResponse((Response) serializableMessage);
            } else {
                Logger.d("Received Message which will not be handled [%s].", serializableMessage);
            }
        } catch (JsonSyntaxException jse) {
            Logger.e(jse, "Failed to parse response JSON", jse);
        } catch (Exception e) {
            Logger.e("Some strange error while processing received message [%s]", e);
        }
    }

    private void handleResponse(Response response) {
        // Removing by id makes a match one-shot: a second response with the same id, or one
        // arriving after a timeout removed the request, falls to the branch below.
        Request request = manager.getRequests().remove(response.getId());
        if (request != null) {
            Logger.d("(%d) Found request [%s] for response [%s].", requestCounter.incrementAndGet(), request, response);
            if (delegateMonitor != null) {
                delegateMonitor.onResponseReceived(request, response);
            }
            Request.RequestDelegate requestDelegate = request.getRequestDelegate();
            if (requestDelegate != null) {
                // An error response goes only to onRequestException, with the parsed ErrorResponse
                // wrapped; onReceiveResponse is not called.
                if (response.hasError()) {
                    requestDelegate.onRequestException(new ResponseErrorException(response.getErrorResponse(gson)));
                } else {
                    try {
                        requestDelegate.onReceiveResponse(response);
                    } catch (Exception exception) {
                        Logger.e(exception, "Exception occured while passing response to request [%s]", request);
                        // A delegate that throws while handling a success also gets
                        // onRequestException, so it may see both calls for one response.
                        requestDelegate.onRequestException(new ResponseHandlingException(exception));
                    }
                }
            }
            // Runs after every matched response, so a connection disabled while requests were
            // pending closes once the last one is answered.
            manager.closeIfIdle();
        } else {
            Logger.i("Found no request for response [%s]", response);
        }
    }

    private void handleRequest(Request request) {
        String requestType = request.getMethod();
        // A request without a method is dropped, with no log and no monitor call.
        if (requestType != null) {
            final ListenerRegistry registry = manager.getListeners();
            // Iterating a copy lets a listener add or remove listeners inside onRequest without
            // changing the set being walked.
            Set<RequestListener> listeners = new HashSet<RequestListener>(registry.getListeners(requestType));
            if (delegateMonitor != null) {
                delegateMonitor.onRequestReceived(request);
            }
            if (listeners.size() != 0) {
                for (RequestListener listener : listeners) {
                    Logger.d("Notifying listener:\n[%s] of request:\n[%s -> %s]", listener, requestType, request);
                    if (listener != null) {
                        listener.onRequest(manager, request);
                    }
                }
            } else {
                // No listener yet: keep the request until one registers for this method.
                manager.queueRequest(requestType, request);
            }
        }
    }
}
