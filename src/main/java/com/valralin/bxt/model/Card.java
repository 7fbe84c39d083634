/*
 * Models one feed card with an id, owner, creation time, display texts and images, rewards and a
 * list of talk pairs. A category supplies the card's default label and color. Most fields have
 * only getters and no constructor sets them. Category and talks are filled lazily on first read
 * and kept in their fields. Equality and hashing rely on the id alone.
 */
package com.valralin.bxt.model;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.valralin.bxt.R;
import com.valralin.bxt.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Card {

    private static final String TAG = LogUtils.makeLogTag(Card.class);

    /**
     * Each category pairs a string resource for its label with a color resource; RANKING and
     * TOPTEN share both, and KEYWORD and KEYWORD_HISTORY share a color.
     */
    public enum Category {
        GINGER(R.string.card_category_ginger, R.color.th_card_ginger),
        ADVICE(R.string.card_category_advice, R.color.th_card_advice),
        WISHLIST(R.string.card_category_wishlist, R.color.th_card_wishlist),
        ACHIEVEMENT(R.string.card_category_achive, R.color.th_card_achive),
        LOVESIGNAL(R.string.card_category_lovesignal, R.color.th_card_lovesignal),
        KEYWORD(R.string.card_category_keyword, R.color.th_card_keyword),
        KEYWORD_HISTORY(R.string.card_category_keyword_history, R.color.th_card_keyword),
        NEWS(R.string.card_category_news, R.color.th_card_news),
        RANKING(R.string.card_category_ranking, R.color.th_card_ranking),
        TIP(R.string.card_category_tip, R.color.th_card_tip),
        MONITORING(R.string.card_category_monitoring, R.color.th_card_monitoring),
        MISSION(R.string.card_category_mission, R.color.th_card_mission),
        MISSION_RESULT(R.string.card_category_mission_result, R.color.th_card_mission_result),
        WEEKLY_REPORT(R.string.card_category_weekly, R.color.th_card_weekly),
        CHERISHED_MESSAGE(R.string.card_category_cherished, R.color.th_card_cherished),
        REPORT_NOTIFICATION(R.string.card_category_report_noti, R.color.th_card_report_noti),
        TIMEMACHINE(R.string.card_category_timemachine, R.color.th_card_timemachine),
        TOPTEN(R.string.card_category_ranking, R.color.th_card_ranking),
        ANNIVERSARY(R.string.card_category_anniversary, R.color.th_card_anniversary),
        WEATHER(R.string.card_category_weather, R.color.th_card_weather),
        TOOLBOX(R.string.card_category_toolbox, R.color.th_card_toolbox);

        private int name;
        private int baseColor;

        Category(int name, int baseColor) {
            this.name = name;
            this.baseColor = baseColor;
        }

        public int getNameStrRscId() {
            return name;
        }

        public int getBaseColor() {
            return baseColor;
        }
    }

    public enum ContentType {
        BASE,
        COMPARE,
        SINGLE,
        GRAPH
    }

    protected String id;
    protected String userId;
    protected long createTimeMillis;
    protected String type;
    protected Category category;
    protected String subject;
    protected String afterSubject;
    protected String imageUrl;
    protected String afterImageUrl;
    protected int price;
    protected int exp;
    protected int reward;
    /**
     * Hex digits without the leading '#', which getCategoryColor prepends; when null, the
     * category's color resource is used instead.
     */
    protected String categoryColor;
    protected String categoryName;
    protected Map<String, Object> extra;
    protected ContentType contentType;

    protected List<List<String>> talks;
    protected String select1;
    protected String ginger1;
    protected String select2;
    protected String ginger2;

    /**
     * One-based position in the talk list, whose second entry getGinger returns.
     */
    protected Integer select;

    /**
     * Only the id is set; category stays null until getCategory falls back to NEWS.
     */
    public Card(String id) {
        this.id = id;
    }

    public Card(String id, long createTimeMillis) {
        this.id = id;
        this.createTimeMillis = createTimeMillis;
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

    public Category getCategory() {
        // A missing category is replaced with NEWS and stored, so later calls and the color and
        // name lookups all see NEWS.
        if (category == null) {
            category = Category.NEWS;
        }
        return category;
    }

    public String getSubject() {
        return subject;
    }

    public String getAfterSubject() {
        return afterSubject;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAfterImageUrl() {
        return afterImageUrl;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getExp() {
        return exp;
    }

    public int getReward() {
        return reward;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCategoryColor(Context activity) {
        if (categoryColor == null) {
            return activity.getResources().getColor(getCategory().getBaseColor());
        } else {
            // For example, a categoryColor of "12ab34" is parsed as "#12ab34".
            return Color.parseColor("#" + categoryColor);
        }
    }

    public int getCategoryImageBg(Context activity) {
        // GINGER cards without their own color get 0 as the image background; every other card
        // gets its category color.
        if (categoryColor == null && Category.GINGER.equals(getCategory())) {
            return 0;
        }
        return getCategoryColor(activity);
    }

    public String getCategoryName(Context context) {
        // A non-null categoryName wins; otherwise the label comes from the category's string
        // resource.
        if (categoryName == null) {
            return context.getString(getCategory().getNameStrRscId());
        }
        return categoryName;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public Integer getSelect() {
        return select;
    }

    public void setSelect(Integer select) {
        this.select = select;
    }

    public String getGinger() {
        if (getTalks().size() == 0) {
            return null;
        } else {
            // select is one-based: with select 2 and both legacy pairs present, this reads
            // talks.get(1).get(1), which is ginger2.
            return getTalks().get(select - 1).get(1);
        }
    }

    @NonNull
    public List<List<String>> getTalks() {
        // When no talk list is present, one is built from up to two legacy select/ginger pairs,
        // each as a two-item list [select, ginger], and stored in talks. If both selects are null,
        // the list stays empty and is rebuilt on the next call.
        if (talks == null || talks.size() == 0) {
            talks = new ArrayList<>();
            if (select1 != null) {
                talks.add(convertOldVer(select1, ginger1));
            }
            if (select2 != null) {
                talks.add(convertOldVer(select2, ginger2));
            }
        }
        return talks;
    }

    /**
     * Packs a legacy pair into the two-item form used by talks: index 0 is the select text, index
     * 1 the ginger text.
     */
    private List<String> convertOldVer(String select, String ginger) {
        List<String> l = new ArrayList<>();
        l.add(select);
        l.add(ginger);
        return l;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Card)) {
            return false;
        }

        // Two cards are equal when their ids are equal, which matches hashCode hashing the id.
        return getId().equals(((Card) o).getId());
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
