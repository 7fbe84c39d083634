package kr.co.talvatix.between.sdk.protocol;

/**
 * Reply to RefreshAccessTokenRequest: the tokens issued for a refresh token, the same fields as
 * the reply to an authorization code. Fields absent from the reply stay null.
 */
public class RefreshAccessTokenResponse extends GetAccessTokenResponse {

	public RefreshAccessTokenResponse() {
	}
}
