/*
 * Drives sign-in through the Between app: two server calls around one app hand-off. startAuth runs
 * on an AsyncTask and fetches a request token with the client id and secret, then launches the app
 * with that token, its expiry and the requested scopes. The host activity forwards the reply to
 * onActivityResult, which checks it and trades the authorization code plus request token for an
 * access token on another AsyncTask. startAuthRefresh trades a refresh token directly. Each run
 * gets a fresh AuthTask holding the caller's callback, and that task delivers every outcome.
 */
package kr.co.talvatix.between.sdk.service.oauth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import kr.co.talvatix.between.sdk.BetweenUtils;
import kr.co.talvatix.between.sdk.client.BetweenHttpClient;
import kr.co.talvatix.between.sdk.protocol.GetAccessTokenRequest;
import kr.co.talvatix.between.sdk.protocol.GetAccessTokenResponse;
import kr.co.talvatix.between.sdk.protocol.GetRequestTokenRequest;
import kr.co.talvatix.between.sdk.protocol.GetRequestTokenResponse;
import kr.co.talvatix.between.sdk.protocol.RefreshAccessTokenRequest;
import kr.co.talvatix.between.sdk.protocol.RefreshAccessTokenResponse;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
class AuthHelper {

	/**
	 * Built once when the class loads, from what BXTConfig.url returns; the request-token,
	 * access-token and refresh calls all go through the one client created against it.
	 */
	private static final URI			ENDPOINT	= URI.create(com.valralin.bxt.BXTConfig.url("https://oauth-between.talvatix.co.kr"));

	private Between environment;
	private BetweenHttpClient	betweenHttpClient;

	AuthHelper(Context context, Between environment) {
		if (environment == null) {
			throw new NullPointerException("environment is null");
		} else {
			this.environment = environment;
		}

		// Any failure building the client is rethrown unchecked, so constructing Between fails
		// outright instead of leaving the client null.
		try {
			betweenHttpClient = new BetweenHttpClient(context, ENDPOINT);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The initialization check runs on the caller's thread and throws there; everything after it
	 * runs in the background, so the method returns at once and results arrive only through the
	 * callback.
	 */
	void startAuth(final Set<String> scopeSet, final Activity activity, final BetweenCallback betweenCallback) throws IllegalStateException {
		if (environment.getClientId() == null
				|| environment.getClientSecret() == null
				|| betweenHttpClient == null) {
			throw new IllegalStateException("Not initialized");
		}
		new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				AuthTask task = new AuthTask();
				task.setRequestedScopeSet(scopeSet);
				task.setCallback(betweenCallback);

				if (!BetweenUtils.isBetweenInstalled(activity)) {
					task.reportFail(BetweenError.BETWEEN_NOT_FOUND);
					return null;
				}

				// The app is launched only after getRequestToken has stored the token and expiry
				// in the task, because requestAuthToApp reads them back from it.
				if (getRequestToken(task)) {
					requestAuthToApp(task, activity);
				}

				return null;
			}

		}.execute();
	}

	/**
	 * Returns true only when a usable token is stored in the task. Failures are split three ways,
	 * each with its own error: a non-success response, a thrown exception, and an unusable token.
	 */
	private boolean getRequestToken(AuthTask task) {
		if (betweenHttpClient == null) {
			task.reportFail(BetweenError.NO_HTTP_CLIENT);
			return false;
		}

		String requestToken;
		Long expiresIn;

		try {
			GetRequestTokenRequest request = new GetRequestTokenRequest();
			request.setClientId(environment.getClientId());
			request.setClientSecret(environment.getClientSecret());
			GetRequestTokenResponse response = betweenHttpClient.execute(request);

			if (response != null && response.isSuccess()) {
				requestToken = response.getRequestToken();
				expiresIn = response.getExpiresIn();
			} else {
				task.reportFail(BetweenError.FAILED_TO_REQUEST_REQUEST_TOKEN);
				return false;
			}

		} catch (Exception e) {
			task.reportFail(BetweenError.FAILED_TO_GET_REQUEST_TOKEN);
			return false;
		}

		// The token must be non-empty. The expiry may be absent, but if present it must be
		// positive: expiresIn 0 fails here, while null passes and is stored as null.
		if (requestToken == null || !(requestToken.length() > 0) || !(expiresIn == null || expiresIn > 0)) {
			task.reportFail(BetweenError.FAILED_TO_READ_REQUEST_TOKEN);
			return false;
		}

		task.setRequestToken(requestToken);
		task.setRequestTokenExpiration(expiresIn);

		return true;
	}

	private boolean requestAuthToApp(AuthTask task, Activity activity) {
		Intent intent = new Intent(OAuthConstants.INTENT_ACTION_AUTH_CODE);
		intent.putExtra(OAuthConstants.EXTRA_KEY_CLIENT_ID, environment.getClientId());
		intent.putExtra(OAuthConstants.EXTRA_KEY_REQUEST_TOKEN, task.getRequestToken());
		intent.putExtra(OAuthConstants.EXTRA_KEY_REQUEST_TOKEN_EXPIRE, task.getRequestTokenExpiration());

		// Scopes are joined with single spaces and the trailing space trimmed, e.g. {a, b} becomes
		// "a b" in the set's iteration order; a null set sends an empty string. getTokenSet splits
		// the scopes in the reply back into sets.
		String scopeString = "";
		Set<String> requestScopeSet = task.getRequestedScopeSet();
		if (requestScopeSet != null) {
			for (String scope : requestScopeSet) {
				scopeString += scope + " ";
			}
			scopeString = scopeString.trim();
		}
		intent.putExtra(OAuthConstants.EXTRA_KEY_REQUESTED_SCOPE, scopeString);

		try {
			// onActivityResult later matches this auth request code to recognize the reply;
			// ActivityNotFoundException means no installed app handles the action.
			activity.startActivityForResult(intent, environment.getRequestCode().getCodeForAuth());
		} catch (ActivityNotFoundException e) {
			task.reportFail(BetweenError.AUTH_ACTIVITY_NOT_FOUND);
			return false;
		}

		return true;
	}

	/**
	 * Results with any other request code are ignored, so the host can forward every result here;
	 * until the token exchange this runs on the caller's thread.
	 */
	void onActivityResult(int requestCode, Intent intent, BetweenCallback betweenCallback) {
		if (environment.getRequestCode().getCodeForAuth() == requestCode) {
			if (environment.getClientId() == null
					|| environment.getClientSecret() == null
					|| betweenHttpClient == null) {
				throw new IllegalStateException("Not initialized");
			}

			AuthTask task = new AuthTask();
			task.setCallback(betweenCallback);

			if (intent == null) {
				task.reportFail(BetweenError.NO_RESPONSE_FROM_BETWEEN);
				return;
			}

			String resultClientId = intent.getStringExtra(OAuthConstants.EXTRA_KEY_CLIENT_ID);
			// The echoed client id must equal ours; a missing or different one is rejected before
			// anything else is read.
			if (!(resultClientId != null && resultClientId.equals(environment.getClientId()))) {
				task.reportFail(BetweenError.WRONG_RESPONSE_FROM_BETWEEN);
				return;
			}

			String requestToken = intent.getStringExtra(OAuthConstants.EXTRA_KEY_REQUEST_TOKEN);
			// -1 marks a missing expiry and is turned into null when stored below.
			long requestTokenExpiration = intent.getLongExtra(OAuthConstants.EXTRA_KEY_REQUEST_TOKEN_EXPIRE, -1L);

			String requestedScope = intent.getStringExtra(OAuthConstants.EXTRA_KEY_REQUESTED_SCOPE);
			String grantedScope = intent.getStringExtra(OAuthConstants.EXTRA_KEY_ACCEPTED_SCOPE);

			// Used only when no authorization code came back. With no error extra the default 0
			// matches no BetweenError, so valueOf returns null and reportFail receives null.
			int errorCode = intent.getIntExtra(OAuthConstants.EXTRA_KEY_ERROR, 0);

			String authorizationCode = intent.getStringExtra(OAuthConstants.EXTRA_KEY_AUTH_CODE);
			if (!(authorizationCode != null
					&& authorizationCode.length() > 0)) {
				task.reportFail(BetweenError.valueOf(errorCode));
				return;
			}

			task.setRequestToken(requestToken);
			task.setRequestTokenExpiration(requestTokenExpiration < 0 ? null : requestTokenExpiration);
			task.setRequestedScopeSet(getTokenSet(requestedScope));
			task.setAcceptedScopeSet(getTokenSet(grantedScope));
			task.setAuthorizationCode(authorizationCode);
			getAccessToken(task);
		}
	}

	/**
	 * The exchange is a network call, so it runs on an AsyncTask and onActivityResult returns
	 * without waiting.
	 */
	private void getAccessToken(final AuthTask authTask) {
		new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				getAccessTokenImpl(authTask);
				return null;
			}

		}.execute();
	}

	/**
	 * Sends the client credentials, the authorization code and the request token. A non-success
	 * reply, an exception and an unusable token each map to one of the three ACCESS_TOKEN errors;
	 * on success the result is stored on the task before reportSuccess.
	 */
	private void getAccessTokenImpl(AuthTask task) {
		if (betweenHttpClient == null) {
			task.reportFail(BetweenError.NO_HTTP_CLIENT);
			return;
		}

		String accessToken;
		String refreshToken;
		String type;
		Long expiresIn;
		String scope;
		String userId;
		String relationshipId;

		try {
			GetAccessTokenRequest request = new GetAccessTokenRequest();
			request.setClientId(environment.getClientId());
			request.setClientSecret(environment.getClientSecret());
			request.setAuthorizationCode(task.getAuthorizationCode());
			request.setRequestToken(task.getRequestToken());
			GetAccessTokenResponse response = betweenHttpClient.execute(request);

			if (response == null || !response.isSuccess()) {
				task.reportFail(BetweenError.FAILED_TO_REQUEST_ACCESS_TOKEN);
				return;
			}

			accessToken = response.getAccessToken();
			refreshToken = response.getRefreshToken();
			type = response.getTokenType();
			expiresIn = response.getExpiresIn();
			scope = response.getScope();

			userId = response.getUserId();
			relationshipId = response.getRelationshipId();
		} catch (Exception e) {
			task.reportFail(BetweenError.FAILED_TO_GET_ACCESS_TOKEN);
			return;
		}

		// Same acceptance rule as for the request token: a non-empty access token, with an expiry
		// that is null or positive. Refresh token, type, user id and relationship id are copied
		// without checks.
		if (accessToken != null && (accessToken.length() > 0)
				&& ((expiresIn == null) || (expiresIn > 0))) {
			BetweenAuthResult result = new BetweenAuthResult();
			result.setAccessToken(accessToken);
			result.setRefreshToken(refreshToken);
			result.setType(type);
			result.setExpiresIn(expiresIn);
			result.setScope(getTokenSet(scope));

			result.setUserId(userId);
			result.setRelationshipId(relationshipId);

			task.setResult(result);
			task.reportSuccess(result);
		} else {
			task.reportFail(BetweenError.FAILED_TO_READ_ACCESS_TOKEN);
		}
	}

	/**
	 * Unlike startAuth there is no app hand-off and no install check; only the refresh token and
	 * the HTTP client are used.
	 */
	void startAuthRefresh(final String refreshToken, final BetweenCallback betweenCallback) throws IllegalStateException {
		if (environment.getClientId() == null || environment.getClientSecret() == null || betweenHttpClient == null) {
			throw new IllegalStateException("Not initialized");
		}
		new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				AuthTask task = new AuthTask();
				task.setRefreshToken(refreshToken);
				task.setCallback(betweenCallback);

				getRefreshToken(task);

				return null;
			}

		}.execute();
	}

	/**
	 * Mirrors getAccessTokenImpl with the refresh token as the only grant. It reports through
	 * reportRefresh instead of reportSuccess and reuses the ACCESS_TOKEN error codes for its
	 * failures.
	 */
	private void getRefreshToken(AuthTask task) {
		if (betweenHttpClient == null) {
			task.reportFail(BetweenError.NO_HTTP_CLIENT);
			return;
		}

		String accessToken;
		String refreshToken;
		String type;
		Long expiresIn;
		String scope;
		String userId;
		String relationshipId;

		try {
			RefreshAccessTokenRequest request = new RefreshAccessTokenRequest();
			request.setClientId(environment.getClientId());
			request.setClientSecret(environment.getClientSecret());
			request.setRefreshToken(task.getRefreshToken());

			RefreshAccessTokenResponse response = betweenHttpClient.execute(request);
			if (response == null || !response.isSuccess()) {
				task.reportFail(BetweenError.FAILED_TO_REQUEST_ACCESS_TOKEN);
				return;
			}

			accessToken = response.getAccessToken();
			refreshToken = response.getRefreshToken();
			type = response.getTokenType();
			expiresIn = response.getExpiresIn();
			scope = response.getScope();

			userId = response.getUserId();
			relationshipId = response.getRelationshipId();
		} catch (Exception e) {
			task.reportFail(BetweenError.FAILED_TO_GET_ACCESS_TOKEN);
			return;
		}

		if (accessToken != null && (accessToken.length() > 0)
				&& ((expiresIn == null) || (expiresIn > 0))) {
			BetweenAuthResult result = new BetweenAuthResult();
			result.setAccessToken(accessToken);
			result.setRefreshToken(refreshToken);
			result.setType(type);
			result.setExpiresIn(expiresIn);
			result.setScope(getTokenSet(scope));

			result.setUserId(userId);
			result.setRelationshipId(relationshipId);

			task.setResult(result);
			task.reportRefresh(result);
		} else {
			task.reportFail(BetweenError.FAILED_TO_READ_ACCESS_TOKEN);
		}
	}
	/**
	 * Splits on StringTokenizer's default whitespace delimiters, so runs of spaces, tabs or
	 * newlines never yield empty entries and duplicates collapse: "read  write read" gives {read,
	 * write}. Null gives an empty mutable set, never null.
	 */
	public static Set<String> getTokenSet(String scopeList) {
		Set<String> set = new HashSet<String>();
		if (scopeList == null) {
			return set;
		}
		StringTokenizer tokenizer = new StringTokenizer(scopeList);
		while (tokenizer.hasMoreTokens()) {
			set.add(tokenizer.nextToken());
		}
		return set;
	}

}
