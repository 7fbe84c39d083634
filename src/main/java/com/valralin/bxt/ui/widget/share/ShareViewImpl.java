/*
 * Contract for a host that starts sharing from a view, tracks picking, sharing and saving state,
 * and resets or destroys it.
 */
package com.valralin.bxt.ui.widget.share;

import android.view.View;

public interface ShareViewImpl {

    void startSharable(View sharedView);

    boolean isWaitingToPick();
    void setWaitingToPick(boolean waitingToPick);

    boolean isSharing();
    boolean isSaving();

    void resetSharableConfig();
    void destroySharable();
}
