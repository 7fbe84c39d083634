/*
 * Parses the photo payload returned by the Between app: a "data" array of photos, kept in order,
 * plus a numeric "expiry".
 */
package kr.co.talvatix.between.sdk.service.oauth;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BetweenPhotoResult {

	public List<BetweenPhoto> getPhotoList() {
		return photoList;
	}

	public long getExpiry() {
		return expiry;
	}

	private List<BetweenPhoto> photoList;
	private long expiry;

	private BetweenPhotoResult(List<BetweenPhoto> photoList, long expiry) {
		this.photoList = photoList;
		this.expiry = expiry;
	}

	/**
	 * Any missing key or malformed photo throws JSONException, which PhotoHelper reports as
	 * WRONG_RESPONSE_FROM_BETWEEN; no partial result is built.
	 */
	static BetweenPhotoResult parseFrom(JSONObject json) throws JSONException {
		List<BetweenPhoto> photoList = new ArrayList<BetweenPhoto>();
		JSONArray jsonPhotoList = json.getJSONArray("data");
		for (int i = 0; i < jsonPhotoList.length(); i++) {
			photoList.add(BetweenPhoto.parseFrom(jsonPhotoList.getJSONObject(i)));
		}
		long expiry = json.getLong("expiry");
		return new BetweenPhotoResult(photoList, expiry);
	}

}
