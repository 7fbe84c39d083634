/*
 * Bundles one or more talk lines with a TalkType that supplies an order value and whether the talk
 * may be cancelled; the two convenience getters forward to the type.
 */
package com.valralin.bxt.model;

import java.util.ArrayList;
import java.util.List;

public class GingerTalks {

    private TalkType talkType;
    private List<String> gingerTalks;

    public GingerTalks(TalkType talkType, List<String> gingerTalks) {
        this.talkType = talkType;
        this.gingerTalks = gingerTalks;
    }

    /**
     * Wraps a single line in a new list, whereas the other constructor keeps the caller's list as
     * given.
     */
    public GingerTalks(TalkType talkType, String gingerTalk) {
        this.talkType = talkType;
        this.gingerTalks = new ArrayList<>();
        this.gingerTalks.add(gingerTalk);
    }

    public enum TalkType {
        /**
         * Order values run from 25 for INTRO down to 1 for COMMON; INTRO and GREET are the only
         * non-cancelable types.
         */
        INTRO(25, false),
        REPLY(20, true),
        REPLY_WRONG(15, true),
        COMMENT(10, true),
        GREET(5, false),
        COMMON(1, true);

        private int talkOrder;
        private boolean cancelable;

        TalkType(int talkOrder, boolean cancelable) {
            this.talkOrder = talkOrder;
            this.cancelable = cancelable;
        }

        public int getTalkOrder() {
            return talkOrder;
        }

        public boolean isCancelable() {
            return cancelable;
        }
    }

    public List<String> getGingerTalks() {
        return gingerTalks;
    }

    public int getTalkOrder (){
        return talkType.getTalkOrder();
    }

    public boolean isTalkCancelable (){
        return talkType.isCancelable();
    }
}
