/*
 * Shows a full-size loading view of three circle images that pulse in a staggered, repeating
 * cycle. The constructors run init(), which inflates R.layout.loading_full into this layout, looks
 * up the three circles and lets AnimatorUtil prepare each one. start() builds a fresh set of
 * per-circle animators on every cycle. When a cycle ends, start() calls itself again unless stop()
 * has set isStopFlag in the meantime.
 */
package com.valralin.bxt.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.valralin.bxt.R;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.LogUtils;

public class FullLoadingLayout extends LinearLayout implements View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag(FullLoadingLayout.class);

    private ImageView leftCircle;
    private ImageView middleCircle;
    private ImageView rightCircle;
    /**
     * Read when each cycle ends; true means no further cycle is scheduled. start() resets it to
     * false.
     */
    private boolean isStopFlag;

    public FullLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr, String extra) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflates the loading layout only when this view has no children yet, so a repeated
        // init() doesn't add a second copy.
        if (getChildCount() == 0) {
            // The context must be an Activity, because its layout inflater is used; any other
            // context fails this cast with a ClassCastException.
            Activity activity = (Activity) getContext();
            RelativeLayout view = (RelativeLayout) activity.getLayoutInflater().inflate(
                    R.layout.loading_full, this, false);
            // Inflated with attachToRoot false and then added with MATCH_PARENT params, so the
            // loaded RelativeLayout fills this view.
            addView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        isStopFlag = false;

        // The circles are found through this view, so these lookups rely on the inflated layout
        // containing these ids.
        leftCircle = (ImageView) findViewById(R.id.loading_full_left);
        middleCircle = (ImageView) findViewById(R.id.loading_full_middle);
        rightCircle = (ImageView) findViewById(R.id.loading_full_right);

        initAnimation(leftCircle);
        initAnimation(middleCircle);
        initAnimation(rightCircle);

        setOnClickListener(this);
    }

    public void start() {
        isStopFlag = false;
        // The circles get start delays of 0, 200 and 450, so they begin one after another from
        // left to right. The whole set then waits a further 250 ms before any of them run.
        AnimatorSet leftAnimator = getLoadingAnimator(leftCircle, 0);
        AnimatorSet middleAnimator = getLoadingAnimator(middleCircle, 200);
        AnimatorSet rightAnimator = getLoadingAnimator(rightCircle, 450);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(leftAnimator, middleAnimator, rightAnimator);

        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // Loop the animation until stop() is called
                    if(!isStopFlag) {
                        // Each new cycle rebuilds all three animators rather than reusing this
                        // set.
                        start();
                    }
                    super.onAnimationEnd(animation);
                } catch (Exception e) {}
            }
        });
        set.setStartDelay(250);
        set.start();
    }

    /**
     * The running cycle finishes and no new one is scheduled. A later start() clears the flag and
     * loops again.
     */
    public void stop() {
        isStopFlag = true;
    }


    @Override
    public void onClick(View v) {


    }

    private void initAnimation(View view) {
        AnimatorUtil.initFullLoadingAnim(view);
    }

    private AnimatorSet getLoadingAnimator(View view, long startDelay) {
        return AnimatorUtil.getFullLoadingAnim(getContext(), view, startDelay);
    }

}
