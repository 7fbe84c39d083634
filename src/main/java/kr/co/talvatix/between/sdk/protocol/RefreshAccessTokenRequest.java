/*
 * Trades a refresh token for a new access token by POSTing a form to /oauth/access_token on the
 * client's endpoint. Callers set the credentials and the refresh token, then pass the object to
 * BetweenHttpClient.execute. The returned builder fills the HTTP data and the shared status and
 * error fields first. It fills the token fields only when the JSON has no "error" key.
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

public class RefreshAccessTokenRequest extends BetweenHttpRequest<RefreshAccessTokenResponse> {

	/**
	 * The grant type tells the server this POST is a refresh, not the authorization-code exchange
	 * that uses the same path.
	 */
	private final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";

	private String clientId;
	private String clientSecret;
	private String refreshToken;

	public RefreshAccessTokenRequest() {
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	@Override
	public HttpUriRequest createHttpUriRequest(BetweenHttpClient client) throws URISyntaxException,
			UnsupportedEncodingException {
		URIBuilder builder = new URIBuilder(client.getEndpoint());
		// setPath replaces any endpoint path, so only the scheme, host and port of the configured
		// endpoint are kept.
		builder.setPath("/oauth/access_token");

		HttpPost request = new HttpPost(builder.build());

		// All four parameters are added even when a setter was never called. No charset is given,
		// so the form uses the library's default encoding.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_id", clientId));
		params.add(new BasicNameValuePair("client_secret", clientSecret));
		params.add(new BasicNameValuePair("grant_type", GRANT_TYPE_REFRESH_TOKEN));
		params.add(new BasicNameValuePair("refresh_token", refreshToken));
		request.setEntity(new UrlEncodedFormEntity(params));

		return request;
	}

	@Override
	public BetweenHttpResponseBuilder<RefreshAccessTokenResponse> getResponseBuilder() {
		return new BetweenHttpResponseBuilder<RefreshAccessTokenResponse>() {

			@Override
			public RefreshAccessTokenResponse build(HttpResponse httpResponse) throws Exception {
				RefreshAccessTokenResponse response = new RefreshAccessTokenResponse();
				buildHttpData(httpResponse, response);

				JSONObject jsonObject;
				// Non-JSON bodies, or JSON without "status", stop here with only HTTP data
				// recorded.
				try {
					jsonObject = new JSONObject(response.getOriginalContent());
					buildBetweenSdkData(jsonObject, response);
				} catch (JSONException e) {
					// cannot get a proper response
					return response;
				}

				// When "error" is present the token fields stay unset, and the caller has to rely
				// on the error fields.
				if (checkSuccess(jsonObject)) {
					buildApiData(jsonObject, response);
				}

				return response;
			}

			// access_token must be present, otherwise the JSONException escapes build and execute.
			// Every other field becomes null when missing. A new refresh_token is stored only if
			// the server returns one, so the response does not carry over the token that was sent.
			protected void buildApiData(JSONObject jsonObject, RefreshAccessTokenResponse response) throws Exception {
				response.setAccessToken(jsonObject.getString("access_token"));
				response.setRefreshToken(jsonObject.has("refresh_token") ? jsonObject.getString("refresh_token") : null);
				response.setTokenType(jsonObject.has("token_type") ? jsonObject.getString("token_type") : null);
				response.setExpiresIn(jsonObject.has("expires_in") ? jsonObject.getLong("expires_in") : null);
				response.setScope(jsonObject.has("scope") ? jsonObject.getString("scope") : null);
				response.setUserId(jsonObject.has("user_id") ? jsonObject.getString("user_id") : null);
				response.setRelationshipId(jsonObject.has("relationship_id") ? jsonObject.getString("relationship_id")
						: null);
			}

		};
	}

}
