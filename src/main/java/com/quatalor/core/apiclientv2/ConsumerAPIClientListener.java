package com.quatalor.core.apiclientv2;

/**
 * Progress and result callbacks of a consumer-API client.
 */
public interface ConsumerAPIClientListener {

    void onConsumerAPICallProgressStart(int callId, String url);

    void onConsumerAPICallProgressEnd(int responseCode, ConsumerAPIResponse consumerAPIResponse);

    void onConsumerAPIError(int callId, APIEndpoint endpoint, ConsumerClientException exception);

    void onConsumerAPILog(int callId, String message);
}
