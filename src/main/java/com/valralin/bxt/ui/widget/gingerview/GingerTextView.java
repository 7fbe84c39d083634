/*
 * Fades text in or out one character at a time and can play a list of replies in turn. A single
 * ValueAnimator runs from 0 to 2, and each frame rebuilds the text as a spannable with a
 * per-character alpha derived from that value. The value is read upward when showing and downward
 * when hiding. Any text set on the view resets the per-character offsets. A sequence set through
 * initTexts is advanced by the listener that show installs: each finished show is followed by a
 * hide 2 s later, then by the next reply.
 */
package com.valralin.bxt.ui.widget.gingerview;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.valralin.bxt.ui.intro.GingerLoginFragment;
import com.valralin.bxt.ui.widget.BXTTextView;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.StringConvertUtil;

public class GingerTextView extends BXTTextView {
    private static final String TAG = LogUtils.makeLogTag(GingerTextView.class);
    /**
     * Fade time per non-space character, in ms; the total is capped at 700 ms.
     */
    private static final int CHAR_ALPHACHANGE_PER_DURATION = 100;
    private static final int DEFAULT_PER_DURATION = 1500;

    private boolean mIsTextResetting = false;
    private boolean mIsVisible;
    private String mTextString;
    /**
     * One alpha offset per character of mTextString; resetIfNeeded replaces both together.
     */
    private double[] mAlphas;

    private SpannableString mSpannableString;

    ValueAnimator animator;

    public GingerTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GingerTextView(final Context context, final AttributeSet attrs, final int defStyleAttr, final String styleName) {
        super(context, attrs);
        init();
    }

    ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
        public void onAnimationUpdate(ValueAnimator animation) {
            final Float value = (Float) animation.getAnimatedValue();
            // Showing uses the value as is, and hiding uses 2 - value, so the same run takes the
            // text from opaque back to transparent.
            resetSpannableString(mIsVisible ? (double) value : 2.f - value);
        }
    };

    // values must be between 0-2, 0-1 for showing from 0 ~ 100% to 0
    // and 1-2 for 0% ~ 100%
    private void init() {
        this.mIsVisible = false;
        this.setOnClickListener(null);
        animator = ValueAnimator.ofFloat(0, 2.0f);
        animator.addUpdateListener(listener);
        animator.setDuration(DEFAULT_PER_DURATION); // default
    }

    public void setIsVisible(boolean isVisible) {
        this.mIsVisible = isVisible;
        // Jumps straight to fully shown (2) or fully hidden (0) without animating.
        resetSpannableString(this.mIsVisible ? 2d : 0d);
    }

    private void resetSpannableString(double deltaAlpha) {
        // The flag stops the setText override from resetting the alphas while this method sets the
        // spannable it just built.
        mIsTextResetting = true;

        mSpannableString = new SpannableString(mTextString);
        int textColor = getCurrentTextColor();
        for (int i = 0; i < mSpannableString.length(); i++) {
            // Alpha is the offset plus the delta, clamped: at delta 0.5 the first character gets
            // 0.49 (124) and the tenth gets 0.40 (102), so earlier characters lead.
            mSpannableString.setSpan(
                    new ForegroundColorSpan(
                            Color.argb(
                                    clamp(mAlphas[i] + deltaAlpha),
                                    Color.red(textColor),
                                    Color.green(textColor),
                                    Color.blue(textColor)
                            )
                    ),
                    i,
                    i + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(mSpannableString);
        invalidate();

        mIsTextResetting = false;
    }

    private int clamp(double alpha) {
        // Maps 0..1 to 0..255 with truncation, so 0.5 gives 127; values outside the range are
        // pinned to the ends.
        return (int) (255 * Math.min(Math.max(alpha, 0d), 1d));
    }

    private void resetAlphas(int length) {
        mAlphas = new double[length];
        // Offsets are -0.01, -0.02 and so on, so each character trails the one before it by one
        // hundredth of the animated range.
        for (int i = 0; i < mAlphas.length; i++)
            mAlphas[i] = -0.01 * (i + 1);
    }

    private void resetIfNeeded() {
        // Skipped while resetSpannableString writes its own spannable, which would otherwise reset
        // the alphas from inside that method.
        if (!mIsTextResetting) {
            mTextString = getText().toString();
            resetAlphas(mTextString.length());
            resetSpannableString(mIsVisible ? 2d : 0d);
        }
    }

    public void initTexts(GingerLoginFragment.GingerReplies replies) {
        setTextGinger(
                replies.getReply_1(),
                replies.getReply_2(),
                replies.getReply_3(),
                replies.getReply_4());
    }

    public void initTexts(String... gingerReplies) {
        setTextGinger(gingerReplies);
    }

    private int index;
    private String[] gingerReplies;
    private boolean isPlaying = false;
    private void setTextGinger(String... gingerReplies) {

        // isPlaying is cleared before end(), so the end callback of the running show sees no
        // sequence and schedules no next reply.
        if(isPlaying) {
            isPlaying = false;
            animator.end();
        }
        isPlaying = true;
        index = 0;
        this.gingerReplies = gingerReplies;
        // Sets only the first reply's text, so at least one reply is needed; the sequence advances
        // once show() runs.
        setText(this.gingerReplies[0]);

    }

    private void setText(String text) {
        if(text == null) return;
        super.setText(StringConvertUtil.convertNameTag(getContext(), text));
        // Example: "hello there" has 10 non-space characters, which gives 1000 ms, capped to 700;
        // "hi" gives 200 ms.
        int duration = text.replace(" ", "").length() * CHAR_ALPHACHANGE_PER_DURATION;
        animator.setDuration(
                duration > 700 ?
                        700 : duration);
        resetIfNeeded();
    }

    @Override
    public void setText(final CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        resetIfNeeded();
    }

    public void removeAnimator() {
        // Call this only once the view is finished with, since show, hideDelay and setTextGinger
        // all use the animator it clears.
        if(animator == null) return;
        animator.removeAllListeners();
        animator.cancel();
        animator = null;
    }

    private AnimatorListenerAdapter lastListener;
    AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            try{

                // A single reply stays shown. With three replies the sequence shows 0, hides,
                // shows 1, hides, shows 2, then hides it and stops because index reaches 3.
                if(!isPlaying || gingerReplies == null
                        || gingerReplies.length == 1) {
                    return;
                }

                index++;

                hideDelay(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        try{
                            if(index < gingerReplies.length) {
                                setText(gingerReplies[index]);
                                show();
                            }

                        }catch (Exception e){}
                    }
                }, 2000);
            }catch
                    (Exception e){}
        }
    };

    public void show() {
        show(100, animatorListener);
    }

    public void show(int delay) {
        show(delay, animatorListener);
    }

    public void show(int delay, AnimatorListenerAdapter listener) {
        mIsVisible = true;

        animator.setStartDelay(delay);
        // Only one end listener is attached at a time: the previous one from show or hideDelay is
        // swapped out.
        animator.removeListener(lastListener);
        lastListener = listener;
        animator.addListener(listener);

        animator.start();
    }

    public void hideDelay(AnimatorListenerAdapter animatorListenerAdapter, int delay) {
        // Hiding reuses the same animator, which the update listener reads downward.
        mIsVisible = false;

        animator.setStartDelay(delay);
        animator.removeListener(lastListener);
        lastListener = animatorListenerAdapter;
        animator.addListener(animatorListenerAdapter);

        animator.start();
    }
}
