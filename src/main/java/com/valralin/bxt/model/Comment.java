/*
 * Holds a comment text together with an energy value, both read-only.
 */
package com.valralin.bxt.model;

public class Comment {

    private String comment;
    private int energy;

    public String getComment() {
        return comment;
    }

    public int getEnergy() {
        return energy;
    }
}
