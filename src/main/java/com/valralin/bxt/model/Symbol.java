/*
 * Adds color, category, level and start and end date strings to CollectionDetail, and parcels them
 * after the parent's fields.
 */
package com.valralin.bxt.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Symbol extends CollectionDetail implements Parcelable {
    private String color;
    private String category;
    private Integer level;
    private String startDate;
    private String endDate;

    public static final Parcelable.Creator<Symbol> CREATOR = new Parcelable.Creator<Symbol>() {
        public Symbol createFromParcel(Parcel in) {
            return new Symbol(in);
        }

        public Symbol[] newArray(int size) {
            return new Symbol[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parent fields go first because the private Parcel constructor calls super(in) before
        // reading these, and both sides must keep this same order.
        super.writeToParcel(out, flags);
        out.writeString(color);
        out.writeString(category);
        // -1 marks a null level and the reader maps -1 back to null, so a level that really is -1
        // also comes back as null.
        out.writeInt(level == null ? -1 : level);
        out.writeString(startDate);
        out.writeString(endDate);
    }

    /**
     * Private, so instances are built from a Parcel only through CREATOR.
     */
    private Symbol(Parcel in) {
        super(in);
        color = in.readString();
        category = in.readString();
        int tmpLevel = in.readInt();
        level = (tmpLevel == -1) ? null : tmpLevel;
        startDate = in.readString();
        endDate = in.readString();
    }

    public String getColor() {
        return color;
    }

    public String getCategory() {
        return category;
    }

    public Integer getLevel() {
        return level;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
