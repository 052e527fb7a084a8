package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.client.global.service.HubError;

/**
 * Hears an asynchronous request's progress, on the main thread.
 */
public interface HttpClientResultCallback {

    void didStartRequest();

    void didFinishRequest(int statusCode, HttpHeaders headers, Object result);

    void didFinishWithError(HubError error);
}
