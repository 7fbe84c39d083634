/*
 * Carries one achievement entry of a collection and round-trips through an Android Parcel. It adds
 * a description, a level and optional current and next counts to the base collection fields. The
 * parent writes and reads its own fields first, then this class appends its fields in the same
 * order.
 */
package com.valralin.bxt.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Achievement extends CollectionDetail implements Parcelable {

    private String description;
    private int level;
    private Integer current;
    private Integer next;

    public static final Creator<Achievement> CREATOR = new Creator<Achievement>() {
        @Override
        public Achievement createFromParcel(Parcel in) {
            return new Achievement(in);
        }

        @Override
        public Achievement[] newArray(int size) {
            return new Achievement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must come first, because the Parcel constructor calls super(in)
        // before reading these four.
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        dest.writeInt(level);
        dest.writeInt(current != null ? current : -1);
        dest.writeInt(next != null ? next : -1);
    }

    private Achievement(Parcel in) {
        super(in);
        description = in.readString();
        level = in.readInt();

        // -1 is written in place of a null value
        int curValue = in.readInt();
        current = curValue != -1 ? curValue : null;

        int nextValue = in.readInt();
        next = nextValue != -1 ? nextValue : null;
    }

    public String getDescription() {
        // A null description shows as "???" rather than null.
        return description == null ? "???" : description;
    }

    public int getLevel() {
        return level;
    }

    public Integer getCurrent() {
        return current;
    }

    public Integer getNext() {
        return next;
    }
}
