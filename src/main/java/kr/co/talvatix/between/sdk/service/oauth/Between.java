package kr.co.talvatix.between.sdk.service.oauth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Set;

/**
 * Authenticate clients using Between.<BR>
 * <BR>
 * Usage. <BR>
 * <div class="prettyprint"><code><pre>
 * Between between = new Between( context, "...", "..." );
 * between.startAuth( scopeSet, activity, new BetweenCallback() {
 *     public void onAuthSuccess( BetweenAuthResult result ) {
 *         // do something
 *     }
 *     public void onAuthRefresh( BetweenAuthResult result ) {
 *         // do something
 *     }
 *     public void onAuthFail( BetweenError error ) {
 *         // do something
 *     }
 * } );
 * ...
 * @Override
 * protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
 *     between.onActivityResult( requestCode, resultCode, intent, new BetweenCallback() { ... } );
 * }
 * </code></pre></div>
 *
 */

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class Between {

	/**
	 * Data type to specify the request code to identify results from
	 * Between.
	 *
	 */
	public static class RequestCode {

		private static final int REQUEST_CODE_AUTH_CODE = 0x00010101;
		private static final int REQUEST_CODE_PHOTO = 0x00010201;

		/**
		 * Get the request code to identify Authorization related results from
		 * Between.
		 *
		 * @return The Request Code
		 */
		public int getCodeForAuth() {
			return REQUEST_CODE_AUTH_CODE;
		}

		int getCodeForPhoto() {
			return REQUEST_CODE_PHOTO;
		}

	}

	private AuthHelper authHelper;

	private RequestCode	requestCode;
	private String	clientId;
	private String	clientSecret;

	public final String getClientId() {
		return clientId;
	}

	public final String getClientSecret() {
		return clientSecret;
	}

	public final RequestCode getRequestCode() {
		return requestCode;
	}

	/**
	 * Constructor
	 *
	 * @param clientId
	 *            The client id.
	 * @param clientSecret
	 *            The client secret.
	 */
	public Between(Context context, String clientId, String clientSecret) {
		this(context, clientId, clientSecret, new RequestCode());
	}

	/**
	 * Constructor
	 *
	 * @param clientId
	 *            The client id.
	 * @param clientSecret
	 *            The client secret.
	 * @param requestCode
	 *            Request codes to start Between activities and to retrieve
	 *            results from them.
	 */
	public Between(Context context, String clientId, String clientSecret, RequestCode requestCode) {
		if (clientId == null) {
			throw new NullPointerException("clientId is null");
		}
		this.clientId = clientId;

		if (clientSecret == null) {
			throw new NullPointerException("clientSecret is null");
		}
		this.clientSecret = clientSecret;

		if (requestCode == null) {
			throw new NullPointerException("requestCode is null");
		}
		this.requestCode = requestCode;

		authHelper = new AuthHelper(context, this);
	}

	/**
	 * Start an authorization process. Between app will be invoked to ask a
	 * user to allow this app to perform the requested APIs.
	 *
	 * @param scopeSet
	 *            Set of authorization scopes to ask a user to allow
	 * @param activity
	 *            An activity context to retrieve the result from Between activity
	 * @param callback
	 *            Callback to inform authorization success
	 * @throws IllegalStateException
	 *             if not initialized
	 */
	public void startAuth(Set<String> scopeSet, Activity activity, BetweenCallback callback) throws IllegalStateException {
		authHelper.startAuth(scopeSet, activity, callback);
	}

	/**
	 * Get new access token using refresh token.
	 *
	 * @param refreshToken
	 *            Refresh token
	 * @param callback
	 *            Callback to retrieve information
	 * @throws IllegalStateException
	 *             if not initialized
	 */
	public void startAuthRefresh(String refreshToken, BetweenCallback callback) throws IllegalStateException {
		authHelper.startAuthRefresh(refreshToken, callback);
	}

	/**
	 * Implementing activity should override onActivityResult and call this to
	 * process results from Between activity.
	 *
	 * @param requestCode
	 *            Request code send to Between
	 * @param resultCode
	 *            Result code sent from Between
	 * @param intent
	 *            Result intent sent from Between
	 * @param callback
	 *            Callback to handle result from the Between activity
	 * @throws IllegalStateException
	 *             if not initialized
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent, BetweenCallback callback)
			throws IllegalStateException {
		authHelper.onActivityResult(requestCode, intent, callback);
	}

}
