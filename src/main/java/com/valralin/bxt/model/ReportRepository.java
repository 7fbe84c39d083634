/*
 * Extends Report with a stored record's id, owning user id, creation time in milliseconds and a
 * free-form extra map, and maps the report type to a drawable resource for its icon. Parceling
 * writes Report's own fields first through the superclass and then appends this class's four
 * fields. The Parcel constructor reads them back in that same order after super(in). CREATOR
 * rebuilds instances of this subclass, so a parceled record keeps its extra fields.
 */
package com.valralin.bxt.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.bxt.R;

import java.util.Map;

public class ReportRepository extends Report {
    private String id;
    private String userId;
    private long createTimeMillis;
    private Map<String, Object> extra;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public long getCreateTimeMillis() {
        return createTimeMillis;
    }

    /**
     * Compares each Report.Type in turn with Type.X.equals(getType()), so a null type matches no
     * branch and falls through to the end; for example a YEAR_END3 record fails three checks and
     * then returns R.drawable.icon_report_repository_yearend3.
     */
    public int getReportRepositoryIcon() {
        if (Type.EMOTION.equals(getType())) {
            return R.drawable.icon_report_repository_emotion;
        } else if (Type.ATTACHMENT_STYLE.equals(getType())) {
            return R.drawable.icon_report_repository_attachstyle;
        } else if (Type.YEAR_END1.equals(getType())) {
            return R.drawable.icon_report_repository_yearend1;
        } else if (Type.YEAR_END2.equals(getType())) {
            return R.drawable.icon_report_repository_yearend2;
        } else if (Type.YEAR_END3.equals(getType())) {
            return R.drawable.icon_report_repository_yearend3;
        } else if (Type.YEAR_END4.equals(getType())) {
            return R.drawable.icon_report_repository_yearend4;
        } else if (Type.CHANGE.equals(getType())) {
            return R.drawable.icon_report_repository_change;
        } else if (Type.STABILITY.equals(getType())) {
            return R.drawable.icon_report_repository_stabillity;
        } else if (Type.ANNIVERSARY.equals(getType())) {
            return R.drawable.icon_report_repository_anniversary;
        } else if (Type.ANNIVERSARY1.equals(getType())) {
            return R.drawable.icon_report_repository_anniversary1;
        } else if (Type.ANNIVERSARY2.equals(getType())) {
            return R.drawable.icon_report_repository_anniversary2;
        } else if (Type.ANNIVERSARY3.equals(getType())) {
            return R.drawable.icon_report_repository_anniversary3;
        } else if (Type.MOVIE_THERAPY.equals(getType())) {
            return R.drawable.icon_report_repository_movie_therapy;
        } else if (Type.CHEATING.equals(getType())) {
            return R.drawable.icon_report_repository_cheating;
        } else if (Type.SEX_SATISFACTION.equals(getType())) {
            return R.drawable.icon_report_sex_satisfaction;
        } else if (Type.SEXUAL_FEELING1.equals(getType())) {
            return R.drawable.icon_report_repository_sexual_feeling1;
        } else if (Type.SEXUAL_FEELING2.equals(getType())) {
            return R.drawable.icon_report_repository_sexual_feeling2;
        } else if (Type.CONVERSATION_PROBLEM.equals(getType())) {
            return R.drawable.icon_report_repository_conversation_problem;
        } else if (Type.LOVE_CONVERSATION.equals(getType())) {
            return R.drawable.icon_report_repository_love_conversation;
        } else if (Type.LONGTERM.equals(getType())) {
            return R.drawable.icon_report_repository_longterm;
        } else if (Type.LOVE_TYPE.equals(getType())) {
            return R.drawable.icon_report_repository_love_type;
        } else if (Type.CAT_SEX.equals(getType())) {
            return R.drawable.icon_report_repository_cat_sex;
        } else if (Type.ABILITY_OF_CONFESSION.equals(getType())) {
            return R.drawable.icon_report_repository_ability_of_confession;
        } else if (Type.IDEAL_TYPE.equals(getType())) {
            return R.drawable.icon_report_repository_ideal_type;
        } else {
            // Any type without a branch here, or a null type, yields 0, which Android never
            // assigns as a resource id, so callers need to test for it before using the result as
            // a drawable.
            return 0;
        }
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields must come first because the Parcel constructor calls super(in) before
        // it reads id, userId, createTimeMillis and extra.
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.userId);
        dest.writeLong(this.createTimeMillis);
        // writeMap writes each key and value with writeValue, so every entry must be a type a
        // Parcel can write, or this call throws at runtime.
        dest.writeMap(this.extra);
    }

    public ReportRepository() {
    }

    protected ReportRepository(Parcel in) {
        super(in);
        this.id = in.readString();
        this.userId = in.readString();
        this.createTimeMillis = in.readLong();
        // readHashMap rebuilds the map as a HashMap, so the concrete map type held before
        // parceling is not kept across a round trip.
        this.extra = in.readHashMap(Map.class.getClassLoader());
    }

    /**
     * Needed on the subclass so that unparceling builds a ReportRepository, with its extra fields,
     * through the constructor above.
     */
    public static final Creator<ReportRepository> CREATOR = new Creator<ReportRepository>() {
        @Override
        public ReportRepository createFromParcel(Parcel source) {
            return new ReportRepository(source);
        }

        @Override
        public ReportRepository[] newArray(int size) {
            return new ReportRepository[size];
        }
    };
}
