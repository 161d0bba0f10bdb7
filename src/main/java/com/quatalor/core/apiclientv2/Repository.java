package com.quatalor.core.apiclientv2;

/**
 * Data access for the mapping services, over a consumer-API client.
 */
public class Repository {

    private final ConsumerAPIClientImp client;

    public Repository(ConsumerAPIClientImp client) {
        this.client = client;
    }

    public ConsumerAPIClientImp getClient() {
        return client;
    }
}
