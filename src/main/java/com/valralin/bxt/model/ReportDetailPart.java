/*
 * Holds one section of a report (image URL, title, subtitle, color, content, a Report.Type and
 * three nullable energy counts) and passes it between Android components as a Parcelable. Title
 * and subtitle are returned raw or, when a Notification is given, passed with that notification's
 * anniversary through StringConvertUtil.convertAnniversary. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, since a Parcel carries no field
 * names.
 */
package com.valralin.bxt.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.bxt.util.StringConvertUtil;

public class ReportDetailPart implements Parcelable {
    private String sampleImageUrl;
    private String partTitle;
    private String partSubtitle;
    private Integer partEnergyCnt;
    private Integer partEnergyOriginCnt;
    private Integer partEnergyDiscountRate;
    private String partColor;
    private String partContent;
    private Report.Type partType;

    public ReportDetailPart() {
    }

    public String getSampleImageUrl() {
        return sampleImageUrl;
    }

    /**
     * A null notification skips conversion and returns the stored title unchanged, which may
     * itself be null.
     */
    public String getPartTitle(Context context, Notification noti) {
        if (noti != null)
            return StringConvertUtil.convertAnniversary(context, partTitle, noti.getAnniversary());

        return partTitle;
    }

    public String getPartSubtitle(Context context, Notification noti) {
        if (noti != null)
            return StringConvertUtil.convertAnniversary(context, partSubtitle, noti.getAnniversary());

        return partSubtitle;
    }

    public Integer getPartEnergyCnt() {
        return partEnergyCnt;
    }

    /**
     * Takes a primitive int that is boxed into the Integer field, so this setter cannot clear the
     * count back to null.
     */
    public void setPartEnergyCnt(int cnt) {
        partEnergyCnt = cnt;
    }

    public Integer getPartEnergyOriginCnt() {
        return partEnergyOriginCnt;
    }

    public void setPartEnergyOriginCnt(Integer partEnergyOriginCnt) {
        this.partEnergyOriginCnt = partEnergyOriginCnt;
    }

    public Integer getPartEnergyDiscountRate() {
        return partEnergyDiscountRate;
    }

    public void setPartEnergyDiscountRate(Integer partEnergyDiscountRate) {
        this.partEnergyDiscountRate = partEnergyDiscountRate;
    }

    public String getPartColor() {
        return partColor;
    }

    public String getPartContent() {
        return partContent;
    }

    public Report.Type getPartType() {
        return partType;
    }


    public static final Creator<ReportDetailPart> CREATOR = new Creator<ReportDetailPart>() {
        @Override
        public ReportDetailPart createFromParcel(Parcel source) {
            return new ReportDetailPart(source);
        }

        @Override
        public ReportDetailPart[] newArray(int size) {
            return new ReportDetailPart[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sampleImageUrl);
        dest.writeString(this.partTitle);
        dest.writeString(this.partSubtitle);
        // writeValue keeps the energy Integers nullable; unboxing a null Integer into writeInt
        // would throw a NullPointerException.
        dest.writeValue(this.partEnergyCnt);
        dest.writeValue(this.partEnergyOriginCnt);
        dest.writeValue(this.partEnergyDiscountRate);
        dest.writeString(this.partColor);
        dest.writeString(this.partContent);
        // The enum travels as its ordinal, with -1 standing for null; the reader indexes
        // Report.Type.values(), so writer and reader need the same declaration order of
        // Report.Type.
        dest.writeInt(this.partType == null ? -1 : this.partType.ordinal());
    }

    protected ReportDetailPart(Parcel in) {
        this.sampleImageUrl = in.readString();
        this.partTitle = in.readString();
        this.partSubtitle = in.readString();
        // readValue returns Object, so the cast restores the Integer, or null where null was
        // written.
        this.partEnergyCnt = (Integer) in.readValue(Integer.class.getClassLoader());
        this.partEnergyOriginCnt = (Integer) in.readValue(Integer.class.getClassLoader());
        this.partEnergyDiscountRate = (Integer) in.readValue(Integer.class.getClassLoader());
        this.partColor = in.readString();
        this.partContent = in.readString();
        int tmpPartType = in.readInt();
        this.partType = tmpPartType == -1 ? null : Report.Type.values()[tmpPartType];
    }
}
