/*
 * Lets the user pick photos in the Between app without any server call. On an AsyncTask,
 * startGetPhoto checks that the app is installed and launches it with the photo action and client
 * id under the photo request code. The host forwards the reply to onActivityResult, which matches
 * that code and checks the echoed client id. It then parses the JSON photo extra into a
 * BetweenPhotoResult and reports through a fresh PhotoTask holding the callback.
 */
package kr.co.talvatix.between.sdk.service.oauth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import kr.co.talvatix.between.sdk.BetweenUtils;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
class PhotoHelper {

	private Between environment;

	PhotoHelper(Between environment) {
		if (environment == null) {
			throw new NullPointerException("environment is null");
		} else {
			this.environment = environment;
		}
	}
	
	/**
	 * Throws on the caller's thread if uninitialized; otherwise it returns at once and results
	 * arrive only through the callback.
	 */
	public void startGetPhoto(final Activity activity, final BetweenCallback betweenCallback) throws IllegalStateException {
		if (environment.getClientId() == null || environment.getClientSecret() == null) {
			throw new IllegalStateException("Not initialized");
		}
		new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				PhotoTask task = new PhotoTask();
				task.setCallback(betweenCallback);

				if (!BetweenUtils.isBetweenInstalled(activity)) {
					task.reportFail(BetweenError.BETWEEN_NOT_FOUND);
					return null;
				}

				requestPhotoToApp(task, activity);
				return null;
			}
		}.execute();
	}

	private boolean requestPhotoToApp(PhotoTask task, Activity activity) {
		Intent intent = new Intent(OAuthConstants.INTENT_ACTION_PHOTO);
		intent.putExtra(OAuthConstants.EXTRA_KEY_CLIENT_ID, environment.getClientId());

		try {
			activity.startActivityForResult(intent, environment.getRequestCode().getCodeForPhoto());
		} catch (ActivityNotFoundException e) {
			// Reported with the same code the auth flow uses when no app handles its action.
			task.reportFail(BetweenError.AUTH_ACTIVITY_NOT_FOUND);
			return false;
		}

		return true;
	}

	/**
	 * Other request codes are ignored, so the host can forward every result here.
	 */
	void onActivityResult(int requestCode, Intent intent, BetweenCallback betweenCallback) {
		if (environment.getRequestCode().getCodeForPhoto() == requestCode) {
			if (environment.getClientId() == null
					|| environment.getClientSecret() == null) {
				throw new IllegalStateException("Not initialized");
			}

			PhotoTask task = new PhotoTask();
			task.setCallback(betweenCallback);

			if (intent == null) {
				task.reportFail(BetweenError.NO_RESPONSE_FROM_BETWEEN);
				return;
			}

			String resultClientId = intent.getStringExtra(OAuthConstants.EXTRA_KEY_CLIENT_ID);
			if (!(resultClientId != null && resultClientId.equals(environment.getClientId()))) {
				task.reportFail(BetweenError.WRONG_RESPONSE_FROM_BETWEEN);
				return;
			}
			
			String photoDataString = intent.getStringExtra(OAuthConstants.EXTRA_KEY_PHOTO_DATA);
			// A missing or empty photo extra is reported as NOT_SELECTED rather than as a
			// malformed reply.
			if (photoDataString == null || photoDataString.length() <= 0) {
				task.reportFail(BetweenError.NOT_SELECTED);
				return;
			}

			BetweenPhotoResult result = null;
			// Bad JSON, or a missing key found while parsing, is reported as
			// WRONG_RESPONSE_FROM_BETWEEN.
			try {
				result = BetweenPhotoResult.parseFrom(new JSONObject(photoDataString));
			} catch (JSONException e) {
				task.reportFail(BetweenError.WRONG_RESPONSE_FROM_BETWEEN);
				return;
			}
			task.reportSuccess(result);
		}
	}	
}
