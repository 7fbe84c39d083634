/*
 * Serves tutorial lines from lists, stepping through gingerShow with two cursors, missIndex for
 * getGingerClickMiss and pauseIndex for getGingerPause, while missMenuIndex walks
 * gingerMenuClickMiss.
 */
package com.valralin.bxt.model;

import java.util.List;

public class Tutorial {
    private List<String> gingerPre;
    private List<String> gingerCreated;
    private List<String> gingerShow;
    private List<String> gingerMenu;
    private List<String> gingerMenuClickMiss;
    private int sideMenuIndex;

    private int missIndex = 0;
    private int missMenuIndex = 0;
    private int pauseIndex = 0;

    public int getSideMenuIndex() {
        return sideMenuIndex;
    }

    public List<String> getGingerPre() {
        return gingerPre;
    }

    public void setGingerPre(List<String> gingerPre) {
        this.gingerPre = gingerPre;
    }

    public List<String> getGingerCreated() {
        return gingerCreated;
    }

    public List<String> getGingerShow() {
        return gingerShow;
    }

    /**
     * Restarts the getGingerClickMiss sequence from the first show line.
     */
    public void initMissIndex() {
        missIndex = 0;
    }

    public List<String> getGingerMenu() {
        return gingerMenu;
    }

    /**
     * Returns show lines in order, then null once missIndex equals the list size; with three
     * lines, calls return items 0, 1 and 2, then null until initMissIndex is called.
     */
    public String getGingerClickMiss() {
        if (missIndex == gingerShow.size()) {
            return null;
        }

        return gingerShow.get(missIndex++);
    }

    /**
     * After every show line has been used, or once pauseIndex reaches the end of the list,
     * pauseIndex restarts at 0, so pauses cycle from the first line.
     */
    public String getGingerPause() {
        if (missIndex >= gingerShow.size() || pauseIndex >= gingerShow.size()) {
            pauseIndex = 0;
        }

        return gingerShow.get(pauseIndex++);
    }

    public String getGingerMenuClickMiss() {
        if (missIndex >= gingerShow.size()) {
            pauseIndex--;
        }

        // Advances missMenuIndex on each call, so successive calls walk gingerMenuClickMiss from
        // its start.
        return gingerMenuClickMiss.get(missMenuIndex++);
    }

}
