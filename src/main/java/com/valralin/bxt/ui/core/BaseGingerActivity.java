/*
 * Plays animated speech-bubble talks over the base root layout, one talk at a time, ranked by each
 * talk's order. Each show call first asks stopGingerBubble whether the new talk may replace the
 * current one. It then builds bubble views and animators and gives an AnimatorSet to
 * startGingerBubble. playAnimSet and currentGingerTalks hold the running set and its talk, and the
 * set's end listener clears both. Bubble views call back through the GingerBubbleView methods to
 * cancel, to be removed, or to hand over a ready loading animator.
 */
package com.valralin.bxt.ui.core;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.valralin.bxt.R;
import com.valralin.bxt.model.GingerTalks;
import com.valralin.bxt.ui.widget.gingerview.GingerBubbleView;
import com.valralin.bxt.ui.widget.gingerview.GingerBubbleViewImpl;
import com.valralin.bxt.ui.widget.gingerview.GingerTextView;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseGingerActivity<T> extends BaseActivity<T> implements GingerBubbleView {
    private static final String TAG = LogUtils.makeLogTag(BaseGingerActivity.class);

    /**
     * Talk order used for forced stops. stopGingerBubble refuses only orders below the current
     * talk's, so 99 replaces any talk whose order is 99 or less.
     */
    public static final int ORDER_FORCE_CLOSE = 99;

    protected OnDrawerListener onDrawerListener;
    /**
     * Set now playing, or null. startGingerBubble, stopGingerBubble and the end listener all read
     * and write it.
     */
    private AnimatorSet playAnimSet;
    /**
     * Talk whose animation is playing, or null when nothing plays. Its order is the bar a new talk
     * must meet.
     */
    private GingerTalks currentGingerTalks;

    public void setOnDrawerListener(OnDrawerListener listener) {
        onDrawerListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Wraps the subclass layout inside activity_base, which supplies the base_root_layout that the
     * bubble methods look up.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base, layoutResID);
    }

    public interface OnDrawerListener {
        void onDrawerClosed(View drawerView);
        void onDrawerOpened(View drawerView);
    }

    /**
     * Builds one animator per non-null line of the talk and plays them one after another. For each
     * line, any view with the bubble id is removed from root before a new bubble is added, so only
     * one view with that id stays attached. Any exception, such as a missing root, ends the call
     * without playing.
     */
    protected void showGingerTalk(GingerTalks talk, AnimatorListenerAdapter listener, int loadingStartPos) {
        try {
            RelativeLayout root = (RelativeLayout) findViewById(R.id.base_root_layout);
            // A talk with a lower order than the one playing is dropped. For example, with current
            // order 5, new order 3 returns false. New order 5 or higher cancels the current set
            // and continues.
            if(stopGingerBubble(talk.getTalkOrder()) == false) {
                return;
            }

            currentGingerTalks = talk;

            List<Animator> animList = new ArrayList<Animator>();
            for(int i=0; i<talk.getGingerTalks().size(); i++) {
                if(talk.getGingerTalks().get(i) == null) {
                    continue;
                }

                root.removeView(root.findViewById(R.id.ginger_bubble_view_imple));
                GingerBubbleViewImpl gingerBubbleViewImpl = new GingerBubbleViewImpl(this);
                gingerBubbleViewImpl.setGingerAnimListener(this);
                gingerBubbleViewImpl.setId(R.id.ginger_bubble_view_imple);

                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // The bubble starts at the horizontal center, for example x = 540 on a
                // 1080-pixel-wide screen.
                int startPos = displayMetrics.widthPixels / 2;
                AnimatorUtil.initMainGinger(root, gingerBubbleViewImpl, startPos);

                Animator animator = gingerBubbleViewImpl.getGingerTalkAnim(talk.getGingerTalks(), i, listener, loadingStartPos, talk.isTalkCancelable());
                if(animator != null) {
                    animList.add(animator);
                }
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(animList);
            startGingerBubble(animatorSet);

        } catch (Exception e) {}
    }

    @Override
    public void onGingerBubbleAnimatorCancel() {
        // A cancel raised by the bubble view stops the current talk through the forced order, so
        // any talk with order 99 or less is cleared.
        stopGingerBubble(ORDER_FORCE_CLOSE);
    }

    @Override
    public void removeGingerBubbleView(GingerBubbleViewImpl gingerBubbleViewImpl) {
        removeGingerView(gingerBubbleViewImpl);
    }

    /**
     * Shows only the first line of the talk, with a loading icon. The animator is not returned
     * here: the bubble builds it and passes it back through onReadyGingerBubbleLoadingAnimator,
     * which starts it. A null first line returns early, and an empty list throws inside the try,
     * so the call does nothing.
     */
    protected void showGingerTalkWithLoadingIcon(GingerTalks talk, AnimatorListenerAdapter listener) {
        try {
            RelativeLayout root = (RelativeLayout) findViewById(R.id.base_root_layout);
            if (talk.getGingerTalks().get(0) == null) {
                return;
            }

            if(stopGingerBubble(talk.getTalkOrder()) == false) {
                return;
            }

            currentGingerTalks = talk;

            GingerBubbleViewImpl gingerBubbleViewImpl = new GingerBubbleViewImpl(this);
            gingerBubbleViewImpl.setGingerAnimListener(this);
            gingerBubbleViewImpl.setId(R.id.ginger_bubble_view_imple);

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int startPos = displayMetrics.widthPixels / 2;
            AnimatorUtil.initMainGinger(root, gingerBubbleViewImpl, startPos);

            String guideTxt = talk.getGingerTalks().get(0);
            gingerBubbleViewImpl.getGingerTalkWithLoadingIconAnim(guideTxt, listener, talk.isTalkCancelable());
        } catch (Exception e) {}
    }

    @Override
    public void onReadyGingerBubbleLoadingAnimator(AnimatorSet animatorSet) {
        startGingerBubble(animatorSet);
    }

    /**
     * Records the set as playing before starting it, so stopGingerBubble can cancel it. On end,
     * the listener removes its own listeners and clears the shared state, so the next talk is
     * accepted whatever its order.
     */
    private void startGingerBubble(AnimatorSet animatorSet) {
        playAnimSet = animatorSet;
        playAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    playAnimSet.removeAllListeners();
                    playAnimSet = null;
                    currentGingerTalks = null;
                } catch (Exception e) {}

                super.onAnimationEnd(animation);
            }
        });
        playAnimSet.start();
    }

    /**
     * Returns false and leaves the current talk running when talkOrder is below the current talk's
     * order. Otherwise it cancels any playing set, clears the current talk and returns true. With
     * no current talk it returns true.
     */
    public boolean stopGingerBubble(int talkOrder) {
        try {
            if(currentGingerTalks != null && talkOrder < currentGingerTalks.getTalkOrder()) {
                return false;
            }

            if(playAnimSet != null) {
                playAnimSet.cancel();
            }
            currentGingerTalks = null;
        } catch (Exception e) {}

        return true;
    }

    /**
     * Stops the text view's animator before detaching the bubble from the root. A null bubble is
     * ignored and exceptions are swallowed.
     */
    public void removeGingerView(GingerBubbleViewImpl gingerBubbleViewImpl) {
        if(gingerBubbleViewImpl == null) {
            return;
        }

        try {
            GingerTextView gingerTextView = (GingerTextView) gingerBubbleViewImpl.findViewById(R.id.base_ginger_text);
            gingerTextView.removeAnimator();

            RelativeLayout root = (RelativeLayout) findViewById(R.id.base_root_layout);
            root.removeView(gingerBubbleViewImpl);
        } catch (Exception e) {}
    }
}
