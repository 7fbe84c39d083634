/*
 * Wraps an Apache HttpClient that sends the SDK agent string, together with an endpoint URI that
 * request objects read when they build their URIs. execute asks a BetweenHttpRequest for its
 * HttpUriRequest and sends it. It then hands the raw response to that request's own builder to get
 * the typed result.
 */
package kr.co.talvatix.between.sdk.client;

import android.content.Context;

import java.net.URI;

import kr.co.talvatix.between.sdk.BetweenUtils;
import kr.co.talvatix.http.client.utils.HttpClients;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Between API 호출을 처리하는 HttpClient
 *
 */
public class BetweenHttpClient {
	/**
	 * Holds the base URI. Request classes replace its path, so it must be set before execute is
	 * called.
	 */
	private URI endpoint;
	private HttpClient httpClient;
	
	
	
	public BetweenHttpClient(Context context) throws Exception{
		httpClient = HttpClients.createHttpClient(
				BetweenUtils.getAgent(context)
				);
	}
	
	public BetweenHttpClient(Context context, URI endpoint) throws Exception{
		this(context);
		setEndpoint(endpoint);
	}
	public URI getEndpoint() {
		return endpoint;
	}
	
	public void setEndpoint(URI endpoint) {
		this.endpoint = endpoint;
	}
	
	/**
	 * The generic bounds tie each request to the response type its builder returns. The finally
	 * block consumes any remaining entity content, even when building throws, so the connection
	 * can be released. Errors from this cleanup are ignored so they don't hide the result or the
	 * original exception.
	 */
	public <Request extends BetweenHttpRequest<Response>, Response extends BetweenHttpResponse> Response execute (Request request) throws Exception{
		
		HttpResponse httpResponse = null;

		try {
			HttpUriRequest httpRequest = request.createHttpUriRequest(this);
			httpResponse = httpClient.execute(httpRequest);

			BetweenHttpResponseBuilder<Response> responseBuilder = request.getResponseBuilder();
			Response response = responseBuilder.build(httpResponse);
			
			return response;
		} finally {
			if (httpResponse != null) {
				try {httpResponse.getEntity().consumeContent();} catch (Exception e) {}
			}
		}

	}
}
