/*
 * Calls the wish endpoints of the signed-in user. Every method builds a path under
 * "/api/{userId}/wish" with the id from UserHandler and sends one request through NetUtil. It
 * returns the raw response string to the caller. GETs read the open and done lists, with an
 * optional cursor, and POSTs add, edit, mark done or undone, and delete a wish by id. Each logs
 * and rethrows a BXTException, so the caller handles network and server errors. The methods are
 * static and share no state beyond the user held by UserHandler.
 */
package com.valralin.bxt.business;

import android.content.Context;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.model.User;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetUtil;

import static com.valralin.bxt.util.LogUtils.LOGD;

public class WishHandler {

	private static final String TAG = LogUtils.makeLogTag(WishHandler.class);

	public static String getWishList(Context context) throws BXTException{

		try {
			NetUtil net = new NetUtil(context);
			
			// The user id is looked up again on each call, so requests always target whoever
			// UserHandler holds now.
			User user = UserHandler.getInstance().getUser(context);

			String requestUrl = getWishUrl(user.getId());
			
			String result = net.findOne(requestUrl, NetUtil.Type.GET, false);

			return result;

        }catch (BXTException e){
			
			LOGD(TAG, "get wish list fail: "+e.getMessage());
			throw e;
		}
	}

	public static String getWishDoneList(Context context) throws BXTException{

		try {
			NetUtil net = new NetUtil(context);

			User user = UserHandler.getInstance().getUser(context);

			String requestUrl = getWishUrl(user.getId()) + "/done";

			String result = net.findOne(requestUrl, NetUtil.Type.GET, false);

			return result;

		}catch (BXTException e){

			LOGD(TAG, "get wish list fail: "+e.getMessage());
			throw e;
		}
	}

	public static String refreshWishList(Context context, String cursor) throws BXTException{

		try {
			NetUtil net = new NetUtil(context);

			User user = UserHandler.getInstance().getUser(context);

			// Uses the same "/done" path as getWishDoneList, adding the cursor as a request
			// parameter to fetch a further page of that list.
			String requestUrl = getWishUrl(user.getId()) + "/done";

			String result = net.findOne(requestUrl, NetUtil.Type.GET, false, new String[]{"cursor", cursor});

			return result;

		}catch (BXTException e){

			LOGD(TAG, "refresh wish list fail: "+e.getMessage());
			throw e;
		}
	}
	
	public static String addWish(Context context, String text, String cardId) throws BXTException{
		try {
			NetUtil net = new NetUtil(context);
			
			User user = UserHandler.getInstance().getUser(context);

			String requestUrl = getWishUrl(user.getId());
			
			// Parameters are alternating name and value entries. Here "wish" carries the text and
			// "share" carries the card id.
			String result = net.findOne(requestUrl, NetUtil.Type.POST, false, 
					new String[]{"wish", text, "share", cardId
					});
			
			return result;
			
        }catch (BXTException e){

			LOGD(TAG, "add wish fail: "+e.getMessage());
			throw e;
		}
	}

	public static String doneWish(Context context, String wishId) throws BXTException{
		try {
			NetUtil net = new NetUtil(context);

			User user = UserHandler.getInstance().getUser(context);

			// For example, user "42" and wish "7" post to "/api/42/wish/7/done", and undoneWish
			// below uses ".../7/undone".
			String requestUrl = getWishUrl(user.getId()) + "/" + wishId + "/done";

			String result = net.findOne(requestUrl, NetUtil.Type.POST, false);

			return result;

		}catch (BXTException e){

			LOGD(TAG, "done wish fail: "+e.getMessage());
			throw e;
		}
	}

	public static String undoneWish(Context context, String wishId) throws BXTException{
		try {
			NetUtil net = new NetUtil(context);

			User user = UserHandler.getInstance().getUser(context);

			String requestUrl = getWishUrl(user.getId()) + "/" + wishId + "/undone";

			String result = net.findOne(requestUrl, NetUtil.Type.POST, false);

			return result;

		}catch (BXTException e){

			LOGD(TAG, "undone wish fail: "+e.getMessage());
			throw e;
		}
	}

	public static String modifyWish(Context context, String wishId, String text) throws BXTException{
		try {
			NetUtil net = new NetUtil(context);

			User user = UserHandler.getInstance().getUser(context);

			// Edits go to the wish's own path, with the new text in "wish".
			String requestUrl = getWishUrl(user.getId()) + "/" + wishId;

			String result = net.findOne(requestUrl, NetUtil.Type.POST, false,
					new String[]{"wish", text});

			return result;

		}catch (BXTException e){

			LOGD(TAG, "modify wish fail: "+e.getMessage());
			throw e;
		}
	}

	public static String deleteWish(Context context, String wishId) throws BXTException{
		try {
			NetUtil net = new NetUtil(context);

			User user = UserHandler.getInstance().getUser(context);

			// Deletion is a POST to a "/delete" suffix rather than a separate HTTP method.
			String requestUrl = getWishUrl(user.getId()) + "/" + wishId + "/delete";

			String result = net.findOne(requestUrl, NetUtil.Type.POST, false);

			return result;

		}catch (BXTException e){

			LOGD(TAG, "delete wish fail: "+e.getMessage());
			throw e;
		}
	}


	/**
	 * All wish paths start with this prefix, for example "/api/42/wish".
	 */
	private static String getWishUrl(String userId) {
		return "/api/" + userId + "/wish";
	}	
}
