/*
 * Holds one tag of a daily entry, its text and an image URL, and round-trips through a Parcel.
 * equals and hashCode use the tag text alone, while equalTag also requires the image URLs to
 * match.
 */
package com.valralin.bxt.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.bxt.util.LogUtils;

public class DailyDateTag implements Parcelable {

    private static final String TAG = LogUtils.makeLogTag(DailyDateTag.class);

    private String imageUrl;
    private String tag;

    public DailyDateTag(String tag) {
        this.tag = tag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTag() {
        return tag;
    }

    public boolean equalTag(DailyDateTag o) {
        // Stricter than equals: both the image URL and the text must match.
        if(getImageUrl().equals(o.getImageUrl())
                && getTag().equals(o.getTag())){
            return true;
        } else {
            return false;
        }
    }

    /**
     * From the tag text alone, unique on a date, so a tag and the server's copy of it match.
     */
    @Override
    public int hashCode() {
        // String.valueOf turns a null tag into "null", so hashing never dereferences null.
        return String.valueOf(tag).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DailyDateTag)) return false;
        String otherTag = ((DailyDateTag) obj).tag;
        // Null-safe: two null tags are equal, and a null tag never equals a non-null one, agreeing
        // with hashCode.
        return tag == null ? otherTag == null : tag.equals(otherTag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the image URL first, then the tag, the order the Parcel constructor reads them.
        dest.writeString(this.imageUrl);
        dest.writeString(this.tag);
    }

    protected DailyDateTag(Parcel in) {
        this.imageUrl = in.readString();
        this.tag = in.readString();
    }

    public static final Creator<DailyDateTag> CREATOR = new Creator<DailyDateTag>() {
        @Override
        public DailyDateTag createFromParcel(Parcel source) {
            return new DailyDateTag(source);
        }

        @Override
        public DailyDateTag[] newArray(int size) {
            return new DailyDateTag[size];
        }
    };
}
