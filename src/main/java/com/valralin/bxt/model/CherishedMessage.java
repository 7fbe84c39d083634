/*
 * Holds a saved set of messages with its owner, creation time, display style, list position and
 * share id, and round-trips through an Android Parcel. The style number picks the background, from
 * and date color resources through three parallel switches. isShared reports sharing from the
 * share id.
 */
package com.valralin.bxt.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.bxt.R;

import java.util.List;

public class CherishedMessage implements Parcelable {

    public CherishedMessage() {
    }

    /**
     * Sets style 5, which none of the color switches lists, so such a message uses the style-0
     * resources.
     */
    public CherishedMessage(long createTimeMillis) {
        this.style = 5;
        this.createTimeMillis = createTimeMillis;
    }

    public static final Creator<CherishedMessage> CREATOR = new Creator<CherishedMessage>() {
        @Override
        public CherishedMessage createFromParcel(Parcel in) {
            return new CherishedMessage(in);
        }

        @Override
        public CherishedMessage[] newArray(int size) {
            return new CherishedMessage[size];
        }
    };

    private String id;
    private String userId;
    private long createTimeMillis;
    private List<Message> messages;
    private int style;
    private int index;
    private String shareId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in this order and must be read back in the same order by the Parcel
        // constructor; adding a field means changing both.
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeLong(createTimeMillis);
        // writeList tags each element with its type, and readArrayList needs Message's class
        // loader to rebuild them.
        dest.writeList(messages);
        dest.writeInt(style);
        dest.writeInt(index);
        dest.writeString(shareId);
    }

    private CherishedMessage(Parcel in) {
        id = in.readString();
        userId = in.readString();
        createTimeMillis = in.readLong();
        messages = in.readArrayList(Message.class.getClassLoader());
        style = in.readInt();
        index = in.readInt();
        shareId = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCreateTimeMillis() {
        return createTimeMillis;
    }

    public void setCreateTimeMillis(long createTimeMillis) {
        this.createTimeMillis = createTimeMillis;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getBackground() {
        // Styles 0 through 4 map to their own background; any other value, such as 5 from the
        // time-based constructor, falls back to style 0.
        switch (getStyle()) {
            case 0: return R.color.bg_cherished_0;
            case 1: return R.color.bg_cherished_1;
            case 2: return R.color.bg_cherished_2;
            case 3: return R.color.bg_cherished_3;
            case 4: return R.color.bg_cherished_4;
        }
        return R.color.bg_cherished_0;
    }

    public int getFromColor() {
        // Same mapping as getBackground, for the from color; unknown styles use the style-0 color.
        switch (getStyle()) {
            case 0: return R.color.cherished_0_from;
            case 1: return R.color.cherished_1_from;
            case 2: return R.color.cherished_2_from;
            case 3: return R.color.cherished_3_from;
            case 4: return R.color.cherished_4_from;
        }
        return R.color.cherished_0_from;
    }

    public int getDateColor() {
        // Same mapping for the date color, with the same style-0 fallback.
        switch (getStyle()) {
            case 0: return R.color.cherished_0_date;
            case 1: return R.color.cherished_1_date;
            case 2: return R.color.cherished_2_date;
            case 3: return R.color.cherished_3_date;
            case 4: return R.color.cherished_4_date;
        }
        return R.color.cherished_0_date;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isShared() {
        // A null or empty share id means not shared.
        return shareId != null && shareId.length() != 0;
    }
}
