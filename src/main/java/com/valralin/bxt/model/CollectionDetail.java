/*
 * Base Parcelable for collection entries, holding an index, subject, type and lock value.
 * Subclasses such as Achievement extend its Parcel layout by calling the protected Parcel
 * constructor first.
 */
package com.valralin.bxt.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectionDetail implements Parcelable {

    public enum CollectionType {
        ACHIEVEMENT,
        LOVESIGNAL,
        SYMBOL
    }

    protected int index;
    protected String subject;
    protected CollectionType collectionType;
    protected int lock;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(subject);
        // The enum goes out as its name or null; the reader turns it back with valueOf, which
        // throws for a name that matches no constant.
        dest.writeString(collectionType == null ? null : collectionType.toString());
        dest.writeInt(lock);
    }

    public static final Creator<CollectionDetail> CREATOR = new Creator<CollectionDetail>() {
        @Override
        public CollectionDetail createFromParcel(Parcel in) {
            return new CollectionDetail(in);
        }

        @Override
        public CollectionDetail[] newArray(int size) {
            return new CollectionDetail[size];
        }
    };

    protected CollectionDetail(Parcel in) {
        index = in.readInt();
        subject = in.readString();
        String t = in.readString();
        collectionType = t == null ? null : CollectionType.valueOf(t);
        lock = in.readInt();
    }

    public int getIndex() {
        return index;
    }

    public String getSubject() {
        return subject;
    }

    public CollectionType getCollectionType() {
        // Derives the type from the runtime class rather than the stored field: Achievement
        // instances give ACHIEVEMENT, and every other instance gives LOVESIGNAL.
        return (this instanceof Achievement) ? CollectionType.ACHIEVEMENT : CollectionType.LOVESIGNAL;
    }

    public int getLock() {
        return lock;
    }
}
