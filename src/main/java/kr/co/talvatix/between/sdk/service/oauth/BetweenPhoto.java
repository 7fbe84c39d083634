/*
 * Holds one photo read from JSON: its "id" and an "images" array, each element parsed with
 * BetweenImage.parseFrom in array order.
 */
package kr.co.talvatix.between.sdk.service.oauth;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BetweenPhoto {

	public String getId() {
		return id;
	}

	public List<BetweenImage> getImageList() {
		return imageList;
	}

	String id;
	List<BetweenImage> imageList;

	private BetweenPhoto(String id, List<BetweenImage> imageList) {
		this.id = id;
		this.imageList = imageList;
	}

	/**
	 * A missing key or a bad image makes org.json throw, so one malformed photo fails the whole
	 * payload.
	 */
	static BetweenPhoto parseFrom(JSONObject json) throws JSONException {
		String id = json.getString("id");
		List<BetweenImage> imageList = new ArrayList<BetweenImage>();
		JSONArray jsonImageList = json.getJSONArray("images");
		for (int i = 0; i < jsonImageList.length(); i++) {
			imageList.add(BetweenImage.parseFrom(jsonImageList.getJSONObject(i)));
		}
		return new BetweenPhoto(id, imageList);
	}

}
