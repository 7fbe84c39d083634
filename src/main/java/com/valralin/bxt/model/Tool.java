/*
 * Holds a tool entry keyed by the constructor's key, with a subject, image URL and description
 * that this class only reads and never sets.
 */
package com.valralin.bxt.model;

public class Tool {
    private String key;
    private String imageUrl;
    private String subject;
    private String description;

    public Tool(String key) {
        this.key = key;
    }

    public String getSubject() {
        return subject;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }
}
