package com.quatalor.core.apiclientv2;

/**
 * Client of the vendor's consumer API. That API is not reachable from this app, so the client
 * makes no calls; it only keeps the listener its owner registered.
 */
public class ConsumerAPIClientImp {

    private final ConsumerAPIClientListener listener;

    public ConsumerAPIClientImp(ConsumerAPIClientListener listener) {
        this.listener = listener;
    }

    public ConsumerAPIClientListener getListener() {
        return listener;
    }
}
