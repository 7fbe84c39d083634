/*
 * ReportDetail extends Report with the text, energy counts, parts, optional notification and color
 * of one report's detail view, and makes the whole object Parcelable. Its text getters take a
 * Context so that, when a notification is present, StringConvertUtil.convertAnniversary can
 * rewrite the stored text using the notification's anniversary; otherwise the stored string is
 * returned as is. The parcel layout is the Report kind followed by these fields in a fixed order,
 * which writeToParcel and the Parcel constructor must share.
 */
package com.valralin.bxt.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.bxt.util.StringConvertUtil;

import java.util.List;

public class ReportDetail extends Report {
    private String subtitle;
    private String detailTitle;
    private String detailSubtitle;
    private String detailContent;
    /**
     * The three energy ints are stored exactly as set or parceled; nothing here checks them
     * against each other.
     */
    private int reportEnergyCnt;
    private int reportEnergyOriginCnt;
    private int reportEnergyDiscountRate;
    private List<ReportDetailPart> reportDetailPart;
    private String dynamicReportStartDate;
    private Notification notification;
    private String packageColor;

    public ReportDetail() {
    }

    /**
     * Converts only for ANNIVERSARY reports that carry a notification. Any other kind, including
     * ANNIVERSARY1 to ANNIVERSARY3, gets the stored subtitle unchanged. getDetailTitle and
     * getDetailSubtitle follow the same rule.
     */
    public String getSubtitle(Context context) {
        if (Report.Type.ANNIVERSARY.equals(getType()) && notification != null) {
            return StringConvertUtil.convertAnniversary(context, subtitle, notification.getAnniversary());
        }
        return subtitle;
    }

    public String getDetailTitle(Context context) {
        if (Report.Type.ANNIVERSARY.equals(getType()) && notification != null) {
            return StringConvertUtil.convertAnniversary(context, detailTitle, notification.getAnniversary());
        }
        return detailTitle;
    }

    public String getDetailSubtitle(Context context) {
        if (Report.Type.ANNIVERSARY.equals(getType()) && notification != null) {
            return StringConvertUtil.convertAnniversary(context, detailSubtitle, notification.getAnniversary());
        }
        return detailSubtitle;
    }

    public void setReportEnergyCnt(int reportEnergyCnt) {
        this.reportEnergyCnt = reportEnergyCnt;
    }

    public int getReportEnergyCnt() {
        return this.reportEnergyCnt;
    }

    public int getReportEnergyOriginCnt() {
        return reportEnergyOriginCnt;
    }

    public void setReportEnergyOriginCnt(int reportEnergyOriginCnt) {
        this.reportEnergyOriginCnt = reportEnergyOriginCnt;
    }

    public int getReportEnergyDiscountRate() {
        return reportEnergyDiscountRate;
    }

    public void setReportEnergyDiscountRate(int reportEnergyDiscountRate) {
        this.reportEnergyDiscountRate = reportEnergyDiscountRate;
    }

    /**
     * Unlike the title and subtitle getters, this converts whenever a notification is set,
     * whatever the report kind.
     */
    public String getDetailContent(Context context) {
        if (notification == null) {
            return detailContent;
        }
        return StringConvertUtil.convertAnniversary(context, detailContent, notification.getAnniversary());
    }

    public List<ReportDetailPart> getReportDetailPart() {
        return reportDetailPart;
    }

    public String getDynamicReportStartDate() {
        return dynamicReportStartDate;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for text it can't read. A null string falls
     * back to "#ff6000", which parses to the opaque value 0xFFFF6000.
     */
    public int getPackageColor() {
        if (this.packageColor == null) {
            return Color.parseColor("#ff6000");
        }
        return Color.parseColor(this.packageColor);
    }

    /* Parcelable implementation */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the kind first so Report's Parcel constructor reads it before the fields below.
        // Each write here is matched by a read in ReportDetail(Parcel) at the same position and of
        // the same type, so a new field has to be added at the same place on both sides.
        super.writeToParcel(dest, flags);
        dest.writeString(this.subtitle);
        dest.writeString(this.detailTitle);
        dest.writeString(this.detailSubtitle);
        dest.writeString(this.detailContent);
        dest.writeInt(this.reportEnergyCnt);
        dest.writeInt(this.reportEnergyOriginCnt);
        dest.writeInt(this.reportEnergyDiscountRate);
        // Paired with createTypedArrayList(ReportDetailPart.CREATOR) on the read side.
        dest.writeTypedList(this.reportDetailPart);
        dest.writeString(this.dynamicReportStartDate);
        dest.writeParcelable(this.notification, flags);
        dest.writeString(this.packageColor);
    }

    protected ReportDetail(Parcel in) {
        super(in);
        this.subtitle = in.readString();
        this.detailTitle = in.readString();
        this.detailSubtitle = in.readString();
        this.detailContent = in.readString();
        this.reportEnergyCnt = in.readInt();
        this.reportEnergyOriginCnt = in.readInt();
        this.reportEnergyDiscountRate = in.readInt();
        this.reportDetailPart = in.createTypedArrayList(ReportDetailPart.CREATOR);
        this.dynamicReportStartDate = in.readString();
        // Passing Notification's class loader lets readParcelable locate Notification's CREATOR.
        this.notification = in.readParcelable(Notification.class.getClassLoader());
        this.packageColor = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this for the concrete class. createFromParcel rebuilds a ReportDetail,
     * including its Report kind, through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ReportDetail> CREATOR = new Parcelable.Creator<ReportDetail>() {
        @Override
        public ReportDetail createFromParcel(Parcel source) {
            return new ReportDetail(source);
        }

        @Override
        public ReportDetail[] newArray(int size) {
            return new ReportDetail[size];
        }
    };
}
