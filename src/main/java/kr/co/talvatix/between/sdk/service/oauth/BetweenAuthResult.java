/*
 * Holds the tokens, token type, lifetime, scopes, user id and relationship id of a finished
 * authorization. The setters are package-private, so only code in this package fills it. Outside
 * callers can read the tokens, the lifetime and the ids.
 */
package kr.co.talvatix.between.sdk.service.oauth;

import java.util.Set;

/**
 * Outcome of a successful authorization or token refresh, handed to
 * BetweenCallback.onAuthSuccess / onAuthRefresh.
 */
public class BetweenAuthResult {

	private String accessToken;
	private String refreshToken;
	private String type;
	/**
	 * Boxed, so it stays null where no lifetime was given.
	 */
	private Long expiresIn;
	private Set<String> scope;
	private String userId;
	private String relationshipId;

	public String getAccessToken() {
		return accessToken;
	}

	void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	void setType(String type) {
		this.type = type;
	}

	public Long getExpiresIn() {
		return expiresIn;
	}

	void setExpiresIn(Long expiresIn) {
		this.expiresIn = expiresIn;
	}

	void setScope(Set<String> scope) {
		this.scope = scope;
	}

	public String getUserId() {
		return userId;
	}

	void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRelationshipId() {
		return relationshipId;
	}

	void setRelationshipId(String relationshipId) {
		this.relationshipId = relationshipId;
	}
}
