/*
 * Implements the HTTP client's RequestLogger by printing the method, URL, request body, headers,
 * status and response body to standard output. isLoggingEnabled returns false, so a client that
 * checks that flag prints none of it.
 */
package com.valralin.bxt.business.network;

import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.RequestLogger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class NetLogger implements RequestLogger {

    @Override
    public void log(String msg) {
        System.out.println(msg);
    }

    @Override
    public void logRequest(HttpURLConnection uc, Object content) throws IOException {
        log("=== HTTP Request ===");
        log(uc.getRequestMethod()+" "+uc.getURL().toString());
        // Only String bodies are printed; any other content object is left out.
        if (content instanceof String) {
            log("Content: " + content);
        }
        logHeaders(uc.getRequestProperties());
    }

    @Override
    public void logResponse(HttpResponse httpResponse) {
        if (httpResponse != null) {
            log("=== HTTP Response ===");
            log("Receive url: " + httpResponse.getUrl());
            log("Status: " + httpResponse.getStatus());
            logHeaders(httpResponse.getHeaders());
            log("Content:\n" + httpResponse.getBodyAsString());
        }
    }

    /**
     * A null header map prints nothing, and a header with several values prints one key:value line
     * per value.
     */
    private void logHeaders(Map<String, List<String>> headers) {
        if (headers != null) {
            for (String key : headers.keySet()) {
                List<String> values = headers.get(key);
                for (String value : values) {
                    log(key + ":" + value);
                }
            }
        }
    }

    @Override
    public boolean isLoggingEnabled() {
        // This hard-coded false is the switch for all request and response output.
        return false;
    }
}
