package kr.co.talvatix.http.client.utils;

import org.apache.http.client.HttpClient;

/**
 * Stand-in for the Between SDK's own HttpClients factory (kr.co.talvatix.http.client.utils), which
 * is not served: it hands on to httpclient 4.5's HttpClients, with the given User-Agent.
 * Written from its one caller, BetweenHttpClient.
 */
public final class HttpClients {

    private HttpClients() {
    }

    public static HttpClient createHttpClient(String userAgent) {
        return org.apache.http.impl.client.HttpClients.custom().setUserAgent(userAgent).build();
    }
}
