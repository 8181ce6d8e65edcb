package com.zalretro.network.message;

import com.google.gson.annotations.Expose;
import com.zalretro.network.IdGenerator;
import com.zalretro.network.coder.ZlibCoder;
import com.zalretro.network.encoding.EncodingSpec;
import com.zalretro.network.exception.NetworkException;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Describes a request that is intended to be sent to the server, with its timestamps
 * and an optional delegate for the response.
 */
public class Request extends Message {
    @Expose
    private List<EncodingSpec> accept;

    private transient Date dateStart;
    private transient Date dateTimeout;
    private transient Date dateSent;
    private transient RequestDelegate requestDelegate;

    Request() {
        super(MessageType.REQUEST);
        // By default a request tells the server that zlib-compressed responses are acceptable.
        accept = Collections.singletonList(ZlibCoder.createEncodingSpec());
        dateStart = new Date();
    }

    /**
     * Hook to prepare the message data; does nothing by default.
     */
    public void prepare() {
    }

    public void start() {
        // Resets the start time for a resend, replacing the construction-time value.
        dateStart = new Date();
    }

    public void timeout() {
        dateTimeout = new Date();
    }

    public void sent() {
        dateSent = new Date();
    }

    public String generateId() {
        // Assigns a fresh 24-character id, replacing any earlier one, and returns it.
        setId(IdGenerator.generate(24));
        return getId();
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "%s (%s)", super.toString(), getId());
    }

    public Date getDateStart() { return dateStart; }
    public Date getDateSent() { return dateSent; }

    /**
     * Defines the delegate to be notified when a response is received or an exception occurred.
     */
    public interface RequestDelegate {
        /**
         * Called with the matching response.
         */
        void onReceiveResponse(Response response);

        /**
         * Called instead when the request fails or the response carries an error.
         */
        void onRequestException(NetworkException exception);
    }

    public RequestDelegate getRequestDelegate() {
        return requestDelegate;
    }

    public void setRequestDelegate(RequestDelegate requestDelegate) {
        this.requestDelegate = requestDelegate;
    }
}
