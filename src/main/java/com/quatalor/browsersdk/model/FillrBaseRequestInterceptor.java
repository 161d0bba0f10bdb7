/*
 * Re-fetches WebView GET requests over HttpURLConnection and returns the body as a string, which
 * wrapResponse turns into a UTF-8 WebResourceResponse. intercept records the MIME type of the last
 * successful fetch in shared instance state. wrapResponse falls back to that type when given none,
 * so it depends on an earlier intercept on the same instance. Subclasses can change which requests
 * are taken, how the connection is configured, how the MIME type is chosen, and whether the system
 * proxy is skipped.
 */
package com.quatalor.browsersdk.model;

import android.net.TrafficStats;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.quatalor.browsersdk.FillrContentType;
import com.quatalor.browsersdk.utilities.FillrUtils;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Basic web request interceptor class.
 * <p/>
 * This class intercept a request from the webview and
 * creates a new request using a HttpUrlConnection.
 */
public class FillrBaseRequestInterceptor {
    /**
     * In milliseconds, applied separately to connecting and to reading, so a stalled request can
     * hold the calling thread for about 10 s per phase.
     */
    protected static final int TIMEOUT = 10000;
    protected String detectedMimeType;

    /**
     * Returns null in four cases: the request is not taken, any exception is thrown, the
     * connection is not HTTP, or the status is anything other than 200. For example, a 304 or a
     * 404 yields null.
     */
    public String intercept(WebResourceRequest request) {

        if (!shouldIntercept(request)) {
            return null;
        }

        String content = null;
        final String requestUrl = request.getUrl().toString();
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;

        try {
            // Tags socket traffic with the thread id, so Android's network statistics attribute it
            // to this thread.
            TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());
            URL url = new URL(requestUrl);

            URLConnection connection;
            if (shouldBypassProxy()) {
                // Both branches wrap the connection with New Relic instrumentation; Proxy.NO_PROXY
                // makes the connection ignore any configured proxy.
                connection = URLConnectionInstrumentation.openConnectionWithProxy(url.openConnection(Proxy.NO_PROXY));
            } else {
                connection = URLConnectionInstrumentation.openConnection(url.openConnection());
            }

            if (connection instanceof HttpURLConnection) {
                urlConnection = (HttpURLConnection) connection;
                urlConnection.setConnectTimeout(TIMEOUT);
                urlConnection.setReadTimeout(TIMEOUT);

                // Must run before getResponseCode, which sends the request; the method and headers
                // cannot be changed after that.
                configure(urlConnection, request);

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();
                    content = FillrUtils.streamToString(inputStream);
                    // detectedMimeType is updated only on a 200, so a failed fetch leaves the
                    // previous request's type in place for wrapResponse.
                    detectedMimeType = getMimeFromHeaders(urlConnection, request, content);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing here releases the stream and the connection on every path, including after
            // an exception.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return content;
    }

    protected boolean shouldIntercept(WebResourceRequest request) {
        return request != null && request.getUrl() != null && "GET".equalsIgnoreCase(request.getMethod());
    }

    public WebResourceResponse wrapResponse(String response, String mimeType) {
        // A null or empty type falls back to the type detected by the last intercept; a null body
        // yields no response at all.
        if (mimeType == null || mimeType.isEmpty()) {
            mimeType = getDetectedMimeType();
        }
        // The body string is re-encoded as UTF-8 and declared as UTF-8, whatever charset the
        // server used.
        return response != null ?
                new WebResourceResponse(mimeType,
                        StandardCharsets.UTF_8.name(),
                        new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8)))
                : null;
    }

    protected void configure(HttpURLConnection urlConnection, WebResourceRequest request) throws ProtocolException {
        // Below Lollipop the method is forced to GET and request headers are not copied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            urlConnection.setRequestMethod(request.getMethod());
        } else {
            urlConnection.setRequestMethod("GET");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set the headers on the request
            if (request.getRequestHeaders() != null) {
                for (Map.Entry<String, String> entry : request.getRequestHeaders().entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    protected String getMimeFromHeaders(HttpURLConnection urlConnection,
                                        WebResourceRequest request,
                                        String response) {
        String rawMime;
        if (urlConnection == null) {
            rawMime = null;
        } else {
            rawMime = urlConnection.getHeaderField("content-type");
        }
        // Parameters after the first semicolon are dropped, so "text/html; charset=UTF-8" becomes
        // "text/html".
        if (rawMime != null) {
            // drop parameters such as charset
            rawMime = rawMime.split(";")[0].trim();
        }
        // A missing header, or a null connection, defaults to the HTML type from FillrContentType;
        // the request and body arguments are not consulted.
        if (rawMime == null) {
            rawMime = FillrContentType.HTML_CONTENT.getMime();
        }
        return rawMime;
    }

    protected String getDetectedMimeType() {
        return detectedMimeType;
    }

    /**
     * The default keeps the system proxy; a subclass returns true to connect directly.
     */
    protected boolean shouldBypassProxy() {
        return false;
    }
}
