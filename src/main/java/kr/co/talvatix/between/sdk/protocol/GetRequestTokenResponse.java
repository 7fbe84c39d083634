package kr.co.talvatix.between.sdk.protocol;

import kr.co.talvatix.between.sdk.client.BetweenHttpResponse;

/**
 * Reply to GetRequestTokenRequest: the request token and its lifetime (null when the server
 * gives none).
 */
public class GetRequestTokenResponse extends BetweenHttpResponse {

	private String requestToken;
	private Long expiresIn;

	public GetRequestTokenResponse() {
	}

	public String getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(String requestToken) {
		this.requestToken = requestToken;
	}

	public Long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(Long expiresIn) {
		this.expiresIn = expiresIn;
	}
}
