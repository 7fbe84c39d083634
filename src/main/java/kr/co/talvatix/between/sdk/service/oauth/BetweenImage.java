package kr.co.talvatix.between.sdk.service.oauth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One size of a photo picked in Between (an element of a photo's "images" array).
 */
class BetweenImage {

	String url;
	int width;
	int height;

	private BetweenImage(String url, int width, int height) {
		this.url = url;
		this.width = width;
		this.height = height;
	}

	static BetweenImage parseFrom(JSONObject json) throws JSONException {
		String url = json.getString("url");
		int width = json.optInt("width");
		int height = json.optInt("height");
		return new BetweenImage(url, width, height);
	}

}
