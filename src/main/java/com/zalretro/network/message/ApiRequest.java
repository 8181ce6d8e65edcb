package com.zalretro.network.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalretro.network.ErrorResponse;
import com.zalretro.network.NetworkClient;
import com.zalretro.network.callback.Callback;
import com.zalretro.network.callback.Payload;
import com.zalretro.network.callback.ResponseData;
import com.zalretro.network.exception.NetworkException;
import com.zalretro.network.exception.ResponseErrorException;

import java.lang.reflect.Type;

/**
 * Describes an API call: a request whose response data is parsed and dispatched on the UI thread.
 *
 * In case of any request exception {@link ApiRequest#onReceivedException} is called and if that method returns true,
 * {@link ApiRequest#onUnhandledException} is not called.
 *
 * @param <P> type of the parameters defined for the request
 * @param <R> type of the response data
 * @param <T> callback type
 *
 * @see ApiRequest#getContext()
 * @see ApiRequest#onReceivedResponse(Response, ResponseData)
 */
public abstract class ApiRequest<P extends Payload, R extends ResponseData, T extends Callback> extends Request {
    private final transient Context context;
    private final transient P requestParameters;
    private final transient T delegate;
    private final transient Type responseType;
    private final transient Handler uiThreadHandler;

    /**
     * Uses the context's main looper, or the current thread's looper when the context is null.
     */
    protected ApiRequest(Context context, String method, P requestParameters, T delegate) {
        this(context, null, method, requestParameters, delegate);
    }

    protected ApiRequest(Context context, Looper looper, String method, P requestParameters, T delegate) {
        super();
        setMethod(method);
        this.context = context;
        this.delegate = delegate;
        this.requestParameters = requestParameters;
        // Called from the constructor, so a subclass override must not rely on its own fields,
        // which are not yet set.
        this.responseType = getResponseDataType();
        if (looper == null && context != null) {
            looper = context.getMainLooper();
        }
        uiThreadHandler = looper == null ? new Handler() : new Handler(looper);
        /* attach the delegate to manage the response */
        setRequestDelegate(requestDelegate);
    }

    @Override
    public void prepare() {
        /* serialize parameters into the message data */
        setData(serializeParams());
    }

    protected void onPreCallback() {
    }

    protected Context getContext() {
        return context;
    }

    public T getDelegate() {
        return delegate;
    }

    public P getRequestParameters() {
        return requestParameters;
    }

    public JsonObject serializeParams() {
        // Null parameters send no data. Parameters must serialize to a JSON object, or
        // getAsJsonObject throws.
        return requestParameters != null ? getGsonSerializer().toJsonTree(requestParameters).getAsJsonObject() : null;
    }

    private Gson getGsonSerializer() {
        return NetworkClient.getInstance().getGson();
    }

    /**
     * Exposed so subclasses can replace the default delegate.
     */
    @Override
    public void setRequestDelegate(RequestDelegate requestDelegate) {
        super.setRequestDelegate(requestDelegate);
    }

    private final RequestDelegate requestDelegate = new RequestDelegate() {
        @Override
        public void onReceiveResponse(final Response response) {
            JsonObject data = response.getData();
            // Missing data parses as an empty object, so response types get default field values
            // instead of null.
            if (data == null) data = new JsonObject();

            final R responseData = getGsonSerializer().fromJson(data, responseType);
            // Runs on the receiving thread before the UI callback is posted.
            onPreCallback();

            // run on UI-Thread
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    ApiRequest.this.onReceivedResponse(response, responseData);
                }
            });
        }

        @Override
        public void onRequestException(final NetworkException exception) {
            // not-authorized errors (group 401, except number 1002) are handled separately
            if (exception instanceof ResponseErrorException) {
                ErrorResponse errorResponse = ((ResponseErrorException) exception).getResponse();
                // Group 401 goes only to onNotAuthorizedException, and none of the other exception
                // hooks run. Number 1002 is left to the general path.
                if (errorResponse.getErrorGroup() == 401 && errorResponse.getErrorNumber() != 1002) {
                    // run on UI-Thread
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ApiRequest.this.onNotAuthorizedException(exception);
                        }
                    });
                    return;
                }
            }

            // run on UI-Thread
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // onReceivedException always runs first. The unhandled hook runs only if
                    // neither it nor the localized handler reports handling.
                    boolean handled = ApiRequest.this.onReceivedException(exception);
                    if (!ApiRequest.this.onI18nShowException(exception) && !handled) {
                        ApiRequest.this.onUnhandledException(exception);
                    }
                }
            });
        }
    };

    /**
     * Called when receiving an exception.
     * Allows application specific exception handling.
     *
     * Called on UI thread.
     *
     * @param exception the exception
     * @return true if handled, so the unhandled exception callback is not called
     */
    protected boolean onReceivedException(NetworkException exception) {
        return false;
    }

    /**
     * Called in case of an unauthorized exception through the response.
     *
     * Called on UI thread!
     *
     * @param exception the exception
     */
    protected abstract void onNotAuthorizedException(NetworkException exception);

    /**
     * Called in case of a localized exception through the response.
     *
     * Called on UI thread!
     *
     * @param exception the exception
     * @return true if handled, so the unhandled exception callback is not called
     */
    protected abstract boolean onI18nShowException(NetworkException exception);

    /**
     * Called when receiving an unhandled exception.
     *
     * Called on UI thread!
     *
     * @param exception the exception
     */
    protected abstract void onUnhandledException(NetworkException exception);

    /**
     * Define your method to handle responses.
     *
     * Called on UI thread!
     *
     * @param response the received response
     * @param responseData the response parameters/data
     */
    protected abstract void onReceivedResponse(Response response, R responseData);

    /**
     * Defines the response content type to be returned with {@link ApiRequest#onReceivedResponse(Response, ResponseData)}
     * @return the response type
     */
    protected abstract Type getResponseDataType();
}
