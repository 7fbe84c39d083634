/*
 * A Card subtype for the home screen that copies a user's energy, experience thresholds and level,
 * or carries only a disable flag or a creation time.
 */
package com.valralin.bxt.model;

import com.valralin.bxt.util.LogUtils;

public class HomeInfo extends Card {

    private static final String TAG = LogUtils.makeLogTag(HomeInfo.class);

    private int energy;
    private int baseExp;
    private int exp;
    private int nextBaseExp;
    private int level;
    private boolean disable;

    public HomeInfo(String type, User user) {
        // Passes type to Card's id constructor, so the type string becomes the card id and drives
        // equals and hashCode; Card's own type field stays unset.
        super(type);
        // Copies the values once; later changes to the user are not reflected.
        this.energy = user.getEnergy();
        this.baseExp = user.getBaseExp();
        this.exp = user.getExp();
        this.nextBaseExp = user.getNextBaseExp();
        this.level = user.getLevel();
    }

    public HomeInfo(String type, boolean disable) {
        super(type);
        this.disable = disable;
    }

    public HomeInfo(String type, long createTimeMillis) {
        super(type, createTimeMillis);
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

    public void setBaseExp(int baseExp) {
        this.baseExp = baseExp;
    }

    @Override
    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public int getNextBaseExp() {
        return nextBaseExp;
    }

    public void setNextBaseExp(int nextBaseExp) {
        this.nextBaseExp = nextBaseExp;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public static String getTag() {
        return TAG;
    }

    public boolean isDisable() {
        return disable;
    }
}
