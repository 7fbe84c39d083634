/*
 * Holds a user's account and profile data: ids, nickname, sex, adult flag, dates, token, comments,
 * notifications keyed by string, report names, and energy, level and experience values. Most
 * members are plain accessors. getBirthday and getReports substitute defaults for missing data.
 * hasCalendar starts true while married starts false.
 */
package com.valralin.bxt.model;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class User {
    public enum Sex {
        MALE,
        FEMALE
    }

    private String id;
    private String betweenId;
    private String nickname;
    private Sex sex;
    /**
     * Boxed, so an unknown adult status stays null, unlike the primitive flags below.
     */
    private Boolean isAdult;
    private String birthday;
    private String relationday;
    private String storedToken;
    private String registrationId;
    private Comment comment;
    private List<Comment> comments;
    private Map<String, Notification> notifications;
    private List<String> reports;

    private String createTime;

    private int energy;
    private int level;
    private int baseExp;
    private int exp;
    private int nextBaseExp;

    /**
     * Defaults to true, so a user built without this field reports having a calendar.
     */
    private boolean hasCalendar = true;
    private boolean married;

    public String getId() {
        return id;
    }

    public String getBetweenId() {
        return betweenId;
    }

    public String getStoredToken() {
        return storedToken;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public int getEnergy() {
        return energy;
    }

    public void setEnergy(int energy) {
        this.energy = energy;
    }

    public int getBaseExp() {
        return baseExp;
    }

    public int getExp() {
        return exp;
    }

    public int getNextBaseExp() {
        return nextBaseExp;
    }

    public int getLevel() {
        return level;
    }

    public Sex getSex() {
        return sex;
    }

    public Comment getComment() {
        return comment;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public Map<String, Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(Map<String, Notification> notifications) {
        this.notifications = notifications;
    }

    public String getBirthday() {
        // Returns an empty string instead of null, so callers can use string methods on the result
        // without a null check.
        if (birthday == null) {
            return "";
        }

        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getRelationday() {
        return relationday;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isMarried() {
        return married;
    }

    public Boolean isAdult() {
        return isAdult;
    }

    public boolean hasCalendar() {
        return hasCalendar;
    }

    public List<String> getReports() {
        // A null or empty list is replaced by four default report names and stored in the field,
        // so later calls return that same list.
        if (reports == null || reports.size() == 0) {
            // Arrays.asList gives a fixed-size list, so a caller that adds to or removes from the
            // returned defaults gets UnsupportedOperationException.
            reports = Arrays.asList("EMOTION", "ATTACHMENT_STYLE", "CHANGE", "STABILITY");
        }

        return reports;
    }
}
