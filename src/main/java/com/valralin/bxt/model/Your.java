/*
 * Holds the partner's user id, between id, nickname and sex, and moves them through a Parcel; the
 * writer and the private Parcel constructor use the same four-field order.
 */
package com.valralin.bxt.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Your implements Parcelable {
    private String userId;
    private String betweenId;
    private String nickname;
    private User.Sex sex;

    public Your() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(userId);
        out.writeString(betweenId);
        out.writeString(nickname);
        // The sex enum travels as its name string, with null kept as null, and the reader turns it
        // back into the enum with User.Sex.valueOf.
        out.writeString(sex == null ? null : sex.toString());
    }

    private Your(Parcel in) {
        this.userId = in.readString();
        this.betweenId = in.readString();
        this.nickname = in.readString();
        final String sexName = in.readString();
        this.sex = sexName == null ? null : User.Sex.valueOf(sexName);
    }

    public String getUserId() {
        return userId;
    }

    public String getBetweenId() {
        return betweenId;
    }

    public String getNickname() {
        return nickname;
    }

    public User.Sex getSex() {
        return sex;
    }

    /**
     * Returns the same CREATOR field, for callers that get the creator through a method.
     */
    public static Parcelable.Creator<Your> getCreator() {
        return CREATOR;
    }

    public static final Creator<Your> CREATOR = new Creator<Your>() {
        public Your createFromParcel(Parcel in) {
            return new Your(in);
        }

        public Your[] newArray(int size) {
            return new Your[size];
        }
    };
}
