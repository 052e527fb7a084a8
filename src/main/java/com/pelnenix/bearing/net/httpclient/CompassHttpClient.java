/*
 * Sends HTTP requests with HttpURLConnection. request blocks the calling thread and returns the
 * whole body, while getFileAsync runs request on a cached thread pool and posts the outcome to the
 * main looper. Relative paths are resolved against the hub base url. A status of 400 or more and
 * any IOException both become a HubError naming the method and full url.
 */
package com.pelnenix.bearing.net.httpclient;

import android.os.Handler;
import android.os.Looper;

import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.service.HubError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's HTTP client for the hub. Urls without a scheme are paths on the hub
 * ({@link PreferencesHelper#getHubBaseUrl()}).
 */
public class CompassHttpClient {

    /**
     * Single shared instance. Its Handler is bound to the main looper at creation, so any thread
     * may call the client.
     */
    private static final CompassHttpClient instance = new CompassHttpClient();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CompassHttpClient getInstance() {
        return instance;
    }

    /**
     * Runs a request on the calling thread and returns the answer's body; an error status is a HubError.
     */
    public byte[] request(String method, String url, HttpHeaders headers, byte[] body) throws HubError {
        // Any url containing "://" is used unchanged. Otherwise exactly one slash joins base and
        // path: both "game/e/players" and "/game/e/players" give <base>/game/e/players.
        String fullUrl = url.contains("://") ? url : PreferencesHelper.getHubBaseUrl() + (url.startsWith("/") ? "" : "/") + url;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A zero-length body, as the player registration sends, still turns on output and is
            // written. A null body sends none.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Sends the request if it is not yet sent and blocks until the status line arrives.
            int status = connection.getResponseCode();
            if (status >= 400) {
                // The cause is null because no exception lies behind an error status.
                throw new HubError(method + " " + fullUrl + ": HTTP " + status, null);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads in 8 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toByteArray();
            }
        } catch (IOException e) {
            // Wraps connection, write and read failures, keeping the IOException as cause.
            throw new HubError(method + " " + fullUrl + ": " + e.getMessage(), e);
        }
    }

    /**
     * Downloads a file in the background; the callback hears the result (a byte[]) on the main thread.
     */
    public void getFileAsync(final String url, final HttpHeaders headers, final HttpClientResultCallback callback) {
        // Called on the caller's thread before the work is queued, not posted.
        callback.didStartRequest();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final byte[] result = request("GET", url, headers, null);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Success is always reported as HTTP_OK with empty headers; the result
                            // passed is the body's byte array.
                            callback.didFinishRequest(HttpURLConnection.HTTP_OK, new HttpHeaders(), result);
                        }
                    });
                } catch (final HubError error) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Errors are posted to the main thread like results.
                            callback.didFinishWithError(error);
                        }
                    });
                }
            }
        });
    }
}
