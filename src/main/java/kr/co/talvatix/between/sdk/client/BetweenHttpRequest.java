/*
 * Defines the contract each API call implements: build an HTTP request against the client's
 * endpoint, and supply the builder that turns the HTTP response into the matching Response type.
 */
package kr.co.talvatix.between.sdk.client;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class BetweenHttpRequest<Response extends BetweenHttpResponse> {
	public abstract HttpUriRequest createHttpUriRequest(BetweenHttpClient client) throws URISyntaxException, UnsupportedEncodingException;
	public abstract BetweenHttpResponseBuilder<Response> getResponseBuilder();
}
