/*
 * Intent actions and extra keys shared by AuthHelper, PhotoHelper and the Between app, so both
 * sides must use exactly these strings.
 */
package kr.co.talvatix.between.sdk.service.oauth;

final class OAuthConstants {

	/**
	 * Sent with both kinds of request and checked on both replies; a result echoing a different id
	 * is rejected.
	 */
	static final String	EXTRA_KEY_CLIENT_ID				= "OAuthConstants.EXTRA_KEY_CLIENT_ID";

	/**
	 * If no installed app handles this action, starting it fails and AUTH_ACTIVITY_NOT_FOUND is
	 * reported.
	 */
	static final String	INTENT_ACTION_AUTH_CODE			= "kr.co.talvatix.android.couple.sdk.AUTHORIZE";
	static final String	EXTRA_KEY_REQUEST_TOKEN			= "OAuthConstants.EXTRA_KEY_REQUEST_TOKEN";
	static final String	EXTRA_KEY_REQUEST_TOKEN_EXPIRE	= "OAuthConstants.EXTRA_KEY_REQUEST_TOKEN_EXPIRE";
	static final String	EXTRA_KEY_REQUESTED_SCOPE		= "OAuthConstants.EXTRA_KEY_REQUESTED_SCOPE";
	static final String	EXTRA_KEY_ACCEPTED_SCOPE		= "OAuthConstants.EXTRA_KEY_ACCEPTED_SCOPE";
	static final String	EXTRA_KEY_ERROR					= "OAuthConstants.EXTRA_KEY_ERROR";
	static final String	EXTRA_KEY_AUTH_CODE				= "OAuthConstants.EXTRA_KEY_AUTH_CODE";
	
	static final String	INTENT_ACTION_PHOTO 				= "kr.co.talvatix.android.couple.sdk.PHOTO";
	static final String	EXTRA_KEY_PHOTO_DATA				= "OAuthConstants.EXTRA_KEY_PHOTO_DATA";

	private OAuthConstants() {
		// Prevent instantiation.
	}

}
