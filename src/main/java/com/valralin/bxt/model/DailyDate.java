/*
 * Describes one day's entry, keyed by an analysis-date string, with subject, color, tags, image,
 * counts and button color. It round-trips through a Parcel together with its DailyDateTag list.
 * Keys with an underscore mark tutorial entries, and equalDailyDate compares a subset of fields.
 */
package com.valralin.bxt.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.bxt.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DailyDate implements Parcelable {

    private static final String TAG = LogUtils.makeLogTag(DailyDate.class);

    private String analysisDate;
    private String subject;
    private String color;
    private List<DailyDateTag> tags;
    private String imageUrl;
    private int commentCount;
    private int photoCount;
    private String buttonColor;

    public DailyDate() {

    }

    /**
     * Builds a blank entry for a date with a default color string and an empty, non-null tag list.
     */
    public DailyDate(String analysisDate) {
        this.analysisDate = analysisDate;
        this.color = "#ff46b35f";
        this.tags = new ArrayList<>();
    }

    public String getAnalysisDate() {
        return analysisDate;
    }

    public String getTutorialAnalysisDate(){
        if(isTutorial()){
            // Takes the part before the first underscore, keeps its first six characters and
            // appends "01": "abcdefgh_2" gives "abcdef01". It needs at least six characters before
            // the underscore, or substring throws.
            return analysisDate.split("_")[0].substring(0, 6)+"01";
        } else {
            return analysisDate;
        }
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getTagCnt() {
        // Treats a null tag list as zero tags.
        return tags==null?0:tags.size();
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public List<DailyDateTag> getTags() {
        return tags;
    }

    public void setTags(List<DailyDateTag> tags) {
        this.tags = tags;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isTutorial(){
        return analysisDate.contains("_") ? true : false;
    }

    public boolean equalDailyDate(DailyDate o) {
        // Compares date key, tag count, comment count and subject, null-safe for subject only;
        // photo count, color, image and button color are ignored.
        if(getAnalysisDate().equals(o.getAnalysisDate())
                && getTagCnt() == o.getTagCnt()
                && getCommentCount() == o.getCommentCount()
                && (getSubject() == null ? o.getSubject() == null : getSubject().equals(o.getSubject()))){
            // With both lists present, tags are compared pairwise by equalTag, which also checks
            // the image URL; equal counts were already checked above.
            if(getTags() != null && o.getTags() != null){
                for(int i=0;i<o.getTags().size(); i++){
                    if(!getTags().get(i).equalTag(o.getTags().get(i))) return false;
                }
                return true;
            } else {
                // If either list is null, the entries match only when both are null; a null list
                // and an empty one pass the count check but differ here.
                if(getTags() == o.getTags()) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    public String getButtonColor() {
        // A null button color falls back to a fixed default color string.
        return buttonColor == null ? "#315683" : buttonColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in exactly this order by the Parcel constructor.
        dest.writeString(this.analysisDate);
        dest.writeString(this.subject);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.photoCount);
        dest.writeTypedList(tags);
        dest.writeString(this.color);
        dest.writeString(this.imageUrl);
        dest.writeString(this.buttonColor);
    }

    protected DailyDate(Parcel in) {
        this.analysisDate = in.readString();
        this.subject = in.readString();
        this.commentCount = in.readInt();
        this.photoCount = in.readInt();
        this.tags = in.createTypedArrayList(DailyDateTag.CREATOR);
        this.color = in.readString();
        this.imageUrl = in.readString();
        this.buttonColor = in.readString();
    }

    public static final Creator<DailyDate> CREATOR = new Creator<DailyDate>() {
        @Override
        public DailyDate createFromParcel(Parcel source) {
            return new DailyDate(source);
        }

        @Override
        public DailyDate[] newArray(int size) {
            return new DailyDate[size];
        }
    };
}
