/*
 * Wraps a Message with checked and enabled flags for a selectable list row, and derives the row
 * kind from the message type.
 */
package com.valralin.bxt.model;

public class SelectableMessage {
    public enum RowType {
        RECV,
        SEND,
        DAY
    }

    private Message message;
    protected boolean check;
    protected boolean enable = false;

    public SelectableMessage(Message message, boolean check) {
        this.message = message;
        this.check = check;
    }

    /**
     * Creates a new Message from the text; check stays false and enable stays false.
     */
    public SelectableMessage(String message) {
        this.message = new Message(message);
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isCheck() {
        return check;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * A null message type gives DAY, RECV gives RECV, and every other type gives SEND.
     */
    public RowType getRowType() {
        if (message.getType() == null) {
            return RowType.DAY;
        } else if (message.getType().equals(Message.Type.RECV)) {
            return RowType.RECV;
        } else {
            return RowType.SEND;
        }
    }
}
