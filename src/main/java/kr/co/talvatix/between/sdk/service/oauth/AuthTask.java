/*
 * Collects the values one authorization run gathers: the request token and its expiry, the
 * requested and accepted scopes, the authorization code, the refresh token and the result. It also
 * delivers the run's outcome. Each report method wraps the callback call in a Runnable and posts
 * it to the main looper, so the callback runs later on the main thread rather than on the
 * reporting thread. With no callback set, reports are dropped without notice.
 */
package kr.co.talvatix.between.sdk.service.oauth;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/**
 * State of one authorization (or token refresh) run by AuthHelper, and the way its outcome reaches
 * the caller's BetweenCallback. AuthHelper reports from background threads, so the callback is
 * called on the main thread, where the calling activity can touch its views.
 */
class AuthTask {

	private BetweenCallback callback;

	private String requestToken;
	private Long requestTokenExpiration;
	private Set<String> requestedScopeSet;
	private Set<String> acceptedScopeSet;
	private String authorizationCode;
	private String refreshToken;
	private BetweenAuthResult result;

	void setCallback(BetweenCallback callback) {
		this.callback = callback;
	}

	String getRequestToken() {
		return requestToken;
	}

	void setRequestToken(String requestToken) {
		this.requestToken = requestToken;
	}

	Long getRequestTokenExpiration() {
		return requestTokenExpiration;
	}

	void setRequestTokenExpiration(Long requestTokenExpiration) {
		this.requestTokenExpiration = requestTokenExpiration;
	}

	Set<String> getRequestedScopeSet() {
		return requestedScopeSet;
	}

	void setRequestedScopeSet(Set<String> requestedScopeSet) {
		this.requestedScopeSet = requestedScopeSet;
	}

	void setAcceptedScopeSet(Set<String> acceptedScopeSet) {
		this.acceptedScopeSet = acceptedScopeSet;
	}

	String getAuthorizationCode() {
		return authorizationCode;
	}

	void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	String getRefreshToken() {
		return refreshToken;
	}

	void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	void setResult(BetweenAuthResult result) {
		this.result = result;
	}

	/**
	 * The result is a final parameter captured by the Runnable, so the callback gets exactly this
	 * value when the main thread runs it.
	 */
	void reportSuccess(final BetweenAuthResult result) {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onAuthSuccess(result);
			}
		});
	}

	void reportRefresh(final BetweenAuthResult result) {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onAuthRefresh(result);
			}
		});
	}

	void reportFail(final BetweenError error) {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onAuthFail(error);
			}
		});
	}

	/**
	 * Each report goes onto the main looper's queue, so reports posted from one thread reach the
	 * callback in the order they were posted.
	 */
	private void post(Runnable report) {
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(report);
		}
	}
}
