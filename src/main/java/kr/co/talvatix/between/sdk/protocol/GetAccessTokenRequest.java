/*
 * Exchanges an authorization code and a request token for an access token by POSTing a form to
 * /oauth/access_token on the client's endpoint. Callers set the credentials, the code and the
 * request token, then pass the object to BetweenHttpClient.execute. execute calls
 * createHttpUriRequest and then the builder returned by getResponseBuilder. That builder records
 * the HTTP data and the shared status and error fields. It fills the token fields only when the
 * JSON has no "error" key.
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

public class GetAccessTokenRequest extends BetweenHttpRequest<GetAccessTokenResponse> {

	/**
	 * This grant type value makes this an authorization-code exchange. RefreshAccessTokenRequest
	 * posts to the same path with a different grant type.
	 */
	private final String GRANT_TYPE_AUTH_CODE = "authorization_code";

	private String clientId;
	private String clientSecret;
	private String authorizationCode;
	private String requestToken;

	public GetAccessTokenRequest() {
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public String getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(String requestToken) {
		this.requestToken = requestToken;
	}

	@Override
	public HttpUriRequest createHttpUriRequest(BetweenHttpClient client) throws URISyntaxException,
			UnsupportedEncodingException {
		// setPath replaces any path on the endpoint. An endpoint whose path is /base is sent to
		// /oauth/access_token, keeping the same scheme, host and port.
		URIBuilder builder = new URIBuilder(client.getEndpoint());
		builder.setPath("/oauth/access_token");

		HttpPost request = new HttpPost(builder.build());

		// All five fields are added even if their setters were never called. UrlEncodedFormEntity
		// is built without a charset argument, so the library's default encoding applies.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_id", clientId));
		params.add(new BasicNameValuePair("client_secret", clientSecret));
		params.add(new BasicNameValuePair("grant_type", GRANT_TYPE_AUTH_CODE));
		params.add(new BasicNameValuePair("code", authorizationCode));
		params.add(new BasicNameValuePair("request_token", requestToken));
		request.setEntity(new UrlEncodedFormEntity(params));

		return request;
	}

	@Override
	public BetweenHttpResponseBuilder<GetAccessTokenResponse> getResponseBuilder() {
		return new BetweenHttpResponseBuilder<GetAccessTokenResponse>() {

			@Override
			public GetAccessTokenResponse build(HttpResponse httpResponse) throws Exception {
				GetAccessTokenResponse response = new GetAccessTokenResponse();
				buildHttpData(httpResponse, response);

				JSONObject jsonObject;
				// A body that is not JSON, or JSON without "status", ends here. The response then
				// carries only HTTP data, and nothing records which of the two cases happened.
				try {
					jsonObject = new JSONObject(response.getOriginalContent());
					buildBetweenSdkData(jsonObject, response);
				} catch (JSONException e) {
					// cannot get a proper response
					return response;
				}

				// On an error response the token fields are left untouched, so the error fields
				// are the only result besides the HTTP data.
				if (checkSuccess(jsonObject)) {
					buildApiData(jsonObject, response);
				}

				return response;
			}

			// access_token is required. If it is missing, getString throws a JSONException outside
			// the catch above, and it propagates out of build and execute. The optional fields
			// become null when absent; for example, an "expires_in" of 3600 is stored as the long
			// 3600.
			protected void buildApiData(JSONObject jsonObject, GetAccessTokenResponse response) throws Exception {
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
