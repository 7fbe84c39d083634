/*
 * Callbacks through which the bubble view hands over its combined loading animation, reports a
 * cancel tap and asks to be removed.
 */
package com.valralin.bxt.ui.widget.gingerview;

import com.nineoldandroids.animation.AnimatorSet;

public interface GingerBubbleView {
    void onReadyGingerBubbleLoadingAnimator(AnimatorSet loadingTotalAnimator);
    void onGingerBubbleAnimatorCancel();
    void removeGingerBubbleView(GingerBubbleViewImpl gingerBubbleViewImpl);
}
