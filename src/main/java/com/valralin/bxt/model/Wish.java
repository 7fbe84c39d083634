/*
 * Holds one wish: its text, category Type, done state LayoutType, owner, creation and completion
 * times, share id, registered flag and attached messages. getTypeIcon picks a drawable from the
 * category and the done state. Only the constructor taking a userId stamps the creation time and
 * marks the wish registered.
 */
package com.valralin.bxt.model;

import com.valralin.bxt.R;

import java.util.List;

public class Wish {
    /**
     * Fields are package-private, so other classes in this package can read and write them
     * directly and bypass the defaults the getters apply.
     */
    String id;
    String userId;
    long createTimeMillis;
    long doneTimeMillis;
    String wish;
    Type type;
    LayoutType layoutType;
    String shareId;

    boolean registered;
    List<Message> messages;

    public Wish() {
    }

    public Wish(String id) {
        this.id = id;
    }

    public Wish(String wish, Type type, List<Message> messages) {
        this.wish = wish;
        this.type = type;
        this.messages = messages;
    }

    public Wish(String userId, String wish, Type type, List<Message> messages) {
        this.userId = userId;
        // System.currentTimeMillis() records the moment of construction; the other constructors
        // leave createTimeMillis at 0.
        this.createTimeMillis = System.currentTimeMillis();
        this.wish = wish;
        this.type = type;
        this.messages = messages;
        this.registered = true;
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

    public String getWish() {
        return wish;
    }

    public void setWish(String wish) {
        this.wish = wish;
    }

    public Type getType() {
        // A missing type reads as CUSTOM; for example, a Wish built with the no-argument
        // constructor reports CUSTOM.
        if (type == null) {
            return Type.CUSTOM;
        }
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * A wish without a layoutType, like getLayoutType(), gets the undone icon. CUSTOM, and a null
     * type via getType(), use the custom icons.
     */
    public int getTypeIcon() {
        if (getType().equals(Type.ITEM)) {
            return getLayoutType().equals(LayoutType.UNDONE) ? R.drawable.icon_wish_buy_undone : R.drawable.icon_wish_buy_done;

        } else if (getType().equals(Type.FOOD)) {
            return getLayoutType().equals(LayoutType.UNDONE) ? R.drawable.icon_wish_eat_undone : R.drawable.icon_wish_eat_done;

        } else if (getType().equals(Type.ACTION)) {
            return getLayoutType().equals(LayoutType.UNDONE) ? R.drawable.icon_wish_go_undone : R.drawable.icon_wish_go_done;

        } else {
            return getLayoutType().equals(LayoutType.UNDONE) ? R.drawable.icon_wish_custom_undone : R.drawable.icon_wish_custom_done;

        }
    }

    public boolean isShared() {
        // A null or zero-length shareId counts as not shared; any other value, even whitespace,
        // counts as shared.
        return shareId != null && shareId.length() != 0;
    }

    public LayoutType getLayoutType() {
        // A null layout reads as UNDONE, which also keeps getTypeIcon from calling equals on null.
        if (layoutType == null) {
            return LayoutType.UNDONE;
        }

        return layoutType;
    }

    public void setLayoutType(LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * Returns the stored list itself, so changes made through it change this wish.
     */
    public List<Message> getMessage() {
        return messages;
    }

    public void setMessage(List<Message> messages) {
        this.messages = messages;
    }

    public long getDoneTimeMillis() {
        return doneTimeMillis;
    }

    public void setDoneTimeMillis(long doneTimeMillis) {
        this.doneTimeMillis = doneTimeMillis;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public enum Type {
        FOOD, ACTION, ITEM, CUSTOM
    }

    public enum LayoutType {
        UNDONE, DONE
    }
}
