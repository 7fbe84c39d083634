/*
 * Pairs a Message with a check flag that can be toggled after creation, while the message itself
 * stays fixed.
 */
package com.valralin.bxt.model;

public class CalendarMessage {

    private Message message;
    private boolean check;

    public CalendarMessage(Message message, boolean check) {
        this.message = message;
        this.check = check;
    }

    public Message getMessage() {
        return message;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
