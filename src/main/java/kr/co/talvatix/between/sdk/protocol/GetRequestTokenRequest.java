/*
 * Obtains a request token by POSTing client_id and client_secret as a form to /oauth/request_token
 * on the client's endpoint. The object is passed to BetweenHttpClient.execute, which calls
 * createHttpUriRequest and then the anonymous builder. The builder records HTTP data and the
 * shared status and error fields, then reads the token fields only when the JSON has no "error"
 * key.
 */
package kr.co.talvatix.between.sdk.protocol;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import kr.co.talvatix.between.sdk.client.BetweenHttpClient;
import kr.co.talvatix.between.sdk.client.BetweenHttpRequest;
import kr.co.talvatix.between.sdk.client.BetweenHttpResponseBuilder;
import org.apache.http.client.utils.URIBuilder;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRequestTokenRequest extends BetweenHttpRequest<GetRequestTokenResponse> {

	private String clientId;
	private String clientSecret;

	public GetRequestTokenRequest() {
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	@Override
	public HttpUriRequest createHttpUriRequest(BetweenHttpClient client) throws URISyntaxException,
			UnsupportedEncodingException {
		// setPath discards any path already on the endpoint and keeps its scheme, host and port.
		URIBuilder builder = new URIBuilder(client.getEndpoint());
		builder.setPath("/oauth/request_token");

		HttpPost request = new HttpPost(builder.build());

		// Both credentials are sent even if unset. The form uses the library's default encoding
		// because no charset is given.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_id", clientId));
		params.add(new BasicNameValuePair("client_secret", clientSecret));
		request.setEntity(new UrlEncodedFormEntity(params));

		return request;
	}

	@Override
	public BetweenHttpResponseBuilder<GetRequestTokenResponse> getResponseBuilder() {
		return new BetweenHttpResponseBuilder<GetRequestTokenResponse>() {

			@Override
			public GetRequestTokenResponse build(HttpResponse httpResponse) throws Exception {
				GetRequestTokenResponse response = new GetRequestTokenResponse();
				buildHttpData(httpResponse, response);

				JSONObject jsonObject;
				// A body that is not JSON, or lacks "status", returns a response holding only HTTP
				// data.
				try {
					jsonObject = new JSONObject(response.getOriginalContent());
					buildBetweenSdkData(jsonObject, response);
				} catch (JSONException e) {
					// cannot get a proper response
					return response;
				}

				// On an error response the request token fields are not filled.
				if (checkSuccess(jsonObject)) {
					buildApiData(jsonObject, response);
				}

				return response;
			}

			// request_token is required. Its absence throws a JSONException that escapes build,
			// because this call sits outside the earlier catch. expires_in is optional and becomes
			// null when missing.
			protected void buildApiData(JSONObject jsonObject, GetRequestTokenResponse response) throws Exception {
				response.setRequestToken(jsonObject.getString("request_token"));
				response.setExpiresIn(jsonObject.has("expires_in") ? jsonObject.getLong("expires_in") : null);
			}

		};
	}

}
