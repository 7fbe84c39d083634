/*
 * Holds the token fields of a reply to an access-token request on top of the base reply's status
 * and error fields. Whoever parses the reply fills it through the setters, and readers take the
 * values out through the getters. RefreshAccessTokenResponse reuses every field unchanged.
 */
package kr.co.talvatix.between.sdk.protocol;

import kr.co.talvatix.between.sdk.client.BetweenHttpResponse;

/**
 * Reply to GetAccessTokenRequest: the tokens issued for an authorization code. Fields absent
 * from the reply stay null.
 */
public class GetAccessTokenResponse extends BetweenHttpResponse {

	private String accessToken;
	private String refreshToken;
	private String tokenType;
	/**
	 * Boxed, so a reply that gives no lifetime leaves it null instead of reading as 0.
	 */
	private Long expiresIn;
	private String scope;
	private String userId;
	private String relationshipId;

	/**
	 * Every field starts null until its setter runs.
	 */
	public GetAccessTokenResponse() {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public Long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(Long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRelationshipId() {
		return relationshipId;
	}

	public void setRelationshipId(String relationshipId) {
		this.relationshipId = relationshipId;
	}
}
