package com.valralin.bxt.business.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the Play Store reports it: the purchase JSON exactly as signed, its
 * signature, and the product id and purchase token read from that JSON.
 */
public class Purchase {
    String mItemType;
    String mSku;
    String mToken;
    String mOriginalJson;
    String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    public String getItemType() { return mItemType; }

    public String getSku() { return mSku; }

    public String getToken() { return mToken; }

    /** The signed data that the server verifies together with getSignature(). */
    public String getOriginalJson() { return mOriginalJson; }

    public String getSignature() { return mSignature; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}
