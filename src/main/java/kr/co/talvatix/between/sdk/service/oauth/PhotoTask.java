package kr.co.talvatix.between.sdk.service.oauth;

import android.os.Handler;
import android.os.Looper;

/**
 * State of one photo pick run by PhotoHelper. Failures reach the caller's BetweenCallback on the
 * main thread; BetweenCallback has no method for photos, so a picked result is only kept here.
 */
class PhotoTask {

	private BetweenCallback callback;
	private BetweenPhotoResult result;

	void setCallback(BetweenCallback callback) {
		this.callback = callback;
	}

	void reportSuccess(BetweenPhotoResult result) {
		this.result = result;
	}

	void reportFail(final BetweenError error) {
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onAuthFail(error);
				}
			});
		}
	}
}
