/*
 * Holds one store product: name, energy count, price, sale text, item, and hot and first flags.
 */
package com.valralin.bxt.model;

import android.content.Context;

import com.valralin.bxt.R;
import com.valralin.bxt.util.LogUtils;

public class Store {
    private static final String TAG = LogUtils.makeLogTag(Store.class);

    private String name;
    private int count;
    private long price;
    private String sale;
    private String item;
    private boolean hot;
    private boolean first;

    /**
     * A null name falls back to the store_free_title string resource, so a nameless product shows
     * that title; the Context is used only for this lookup.
     */
    public String getName(Context context) {
        if (name == null) {
            return context.getString(R.string.store_free_title);
        }

        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnergyCount() {
        return count;
    }

    public long getPrice() {
        return price;
    }


    /**
     * Accepts an int, which widens into the long price field.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public String getSale() {
        return sale;
    }

    public String getItem() {
        return item;
    }

    public boolean isHot() {
        return hot;
    }

    public boolean isFirst() {
        return first;
    }

}
