package com.valralin.bxt.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.valralin.bxt.R;

/**
 * Animations of the app's screens.<br/>
 * AnimatorUtil.java
 */
public class AnimatorUtil extends BaseAnimatorUtil {
    /** Log tag. */
    private static final String TAG = LogUtils.makeLogTag(AnimatorUtil.class);

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Listener that runs a task when the animation starts or ends. */
    private static AnimatorListenerAdapter onStart(final Runnable task) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                try {
                    task.run();
                } catch (Exception ignore) {
                }
            }
        };
    }

    private static AnimatorListenerAdapter onEnd(final Runnable task) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    task.run();
                } catch (Exception ignore) {
                }
            }
        };
    }

    private static Runnable visibility(final View view, final int visibility) {
        return new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        };
    }

    private static ObjectAnimator fade(View view, float from, float to, long duration) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", from, to);
        anim.setDuration(duration);
        return anim;
    }

    // ----------------------------------------------------------------------------------------
    // Intro

    /**
     * The notice box slides down from above into its wrapper (platform animator).
     */
    public static android.animation.Animator getIntroLoadingSlideDownAnimator(Context context,
            final RelativeLayout wrapperLayout, final LinearLayout mainLayout) {
        wrapperLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.VISIBLE);
        int height = mainLayout.getHeight() > 0 ? mainLayout.getHeight() : dp(context, 60);
        android.animation.ObjectAnimator slide = android.animation.ObjectAnimator.ofFloat(mainLayout,
                "translationY", -height, 0);
        slide.setDuration(500);
        slide.setInterpolator(new DecelerateInterpolator());
        return slide;
    }

    /**
     * The current page of the flipper slides out to the left and is removed at the end, then the
     * caller's listener runs (it adds the new page), then the new page fades in.
     */
    public static Animator getIntroBetweenPagingAnim(Context context, final ViewFlipper viewFlipper,
            LinearLayout nextLayout, final ViewGroup newPage, Animator.AnimatorListener listener) {
        final View oldPage = viewFlipper.getChildAt(0);
        Animator anim;
        if (oldPage != null) {
            AnimatorSet out = new AnimatorSet();
            out.playTogether(fade(oldPage, 1, 0, 400),
                    ObjectAnimator.ofFloat(oldPage, "translationX", 0, -dp(context, 60)).setDuration(400));
            anim = out;
        } else {
            anim = ValueAnimator.ofInt(0, 1).setDuration(0);
        }
        anim.addListener(onEnd(new Runnable() {
            @Override
            public void run() {
                if (oldPage != null) {
                    viewFlipper.removeView(oldPage);
                }
                ViewHelper.setAlpha(newPage, 0);
            }
        }));
        if (listener != null) {
            anim.addListener(listener);
        }
        anim.addListener(onEnd(new Runnable() {
            @Override
            public void run() {
                fade(newPage, 0, 1, 400).start();
            }
        }));
        return anim;
    }

    /**
     * The reply button rises from below the screen edge and its text fades in.
     */
    public static Animator getIntroReplyBtnSlideUpAnimation(Context context, final LinearLayout replyLayout,
            TextView replyText) {
        int height = replyLayout.getHeight() > 0 ? replyLayout.getHeight() : dp(context, 60);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(replyLayout, "translationY", height, 0).setDuration(400),
                fade(replyText, 0, 1, 400));
        set.addListener(onStart(visibility(replyLayout, View.VISIBLE)));
        return set;
    }

    /**
     * The reply button sinks below the screen edge while its text fades out; it ends hidden.
     */
    public static Animator getIntroReplyBtnSlideDownAnimation(Context context, final LinearLayout replyLayout,
            TextView replyText) {
        int height = replyLayout.getHeight() > 0 ? replyLayout.getHeight() : dp(context, 60);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(replyLayout, "translationY", 0, height).setDuration(400),
                fade(replyText, 1, 0, 400));
        set.addListener(onEnd(visibility(replyLayout, View.INVISIBLE)));
        return set;
    }

    /**
     * Height of the ginger layout from startHeight to endHeight.
     */
    public static Animator getIntroGingerChangeHeightAnimator(Context context, LinearLayout gingerLayout,
            int startHeight, int endHeight, Animator.AnimatorListener listener) {
        return getIntroGingerChangeHeightAnimator(context, gingerLayout, startHeight, endHeight, 0, 0, listener);
    }

    /**
     * Height of the ginger layout from startHeight to endHeight, and its top margin from
     * startMargin to endMargin.
     */
    public static Animator getIntroGingerChangeHeightAnimator(Context context, final LinearLayout gingerLayout,
            int startHeight, int endHeight, int startMargin, int endMargin, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        ValueAnimator height = getHeightValueAnimator(gingerLayout, startHeight, endHeight, 500);
        ValueAnimator margin = ValueAnimator.ofInt(startMargin, endMargin).setDuration(500);
        margin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator val) {
                try {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) gingerLayout.getLayoutParams();
                    params.topMargin = (Integer) val.getAnimatedValue();
                    gingerLayout.setLayoutParams(params);
                } catch (Exception ignore) {
                }
            }
        });
        if (startMargin != endMargin) {
            set.playTogether(height, margin);
        } else {
            set.playTogether(height);
        }
        if (listener != null) {
            set.addListener(listener);
        }
        return set;
    }

    /**
     * The first page joins the (empty) flipper and slides in from the right after startDelay.
     */
    public static Animator getIntroGingerPagingInAnim(Context context, ViewFlipper viewFlipper,
            ViewGroup newView, int startDelay) {
        ViewHelper.setAlpha(newView, 0);
        viewFlipper.addView(newView);
        newView.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(fade(newView, 0, 1, 500),
                ObjectAnimator.ofFloat(newView, "translationX", dp(context, 60), 0).setDuration(500));
        set.setStartDelay(startDelay);
        return set;
    }

    /**
     * The current page slides out to the left while the new page slides in from the right; the old
     * page is removed at the end, leaving the new page as the flipper's first child.
     */
    public static AnimatorSet getIntroGingerPaginInOutAnimator(Context context, final ViewFlipper viewFlipper,
            ViewGroup newView) {
        final View oldView = viewFlipper.getChildAt(0);
        ViewHelper.setAlpha(newView, 0);
        viewFlipper.addView(newView);
        newView.setVisibility(View.VISIBLE);

        int width = viewFlipper.getWidth() > 0 ? viewFlipper.getWidth() : dp(context, 300);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(fade(oldView, 1, 0, 500),
                ObjectAnimator.ofFloat(oldView, "translationX", 0, -width).setDuration(500),
                fade(newView, 0, 1, 500),
                ObjectAnimator.ofFloat(newView, "translationX", width, 0).setDuration(500));
        set.addListener(onEnd(new Runnable() {
            @Override
            public void run() {
                viewFlipper.removeView(oldView);
            }
        }));
        return set;
    }

    /**
     * The reply text fades out, changes to the new reply and fades back in.
     */
    public static AnimatorSet getIntroGingerReplyChangeAnim(final TextView replyText, final String reply) {
        ObjectAnimator out = fade(replyText, 1, 0, 250);
        out.addListener(onEnd(new Runnable() {
            @Override
            public void run() {
                replyText.setText(reply);
            }
        }));
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(out, fade(replyText, 0, 1, 250));
        return set;
    }

    /**
     * The start of the ginger intro: the ginger layout fades in and the reply button rises from
     * below.
     */
    public static Animator getIntroGingerStartAnimSet(Context context, ViewFlipper viewFlipper,
            final LinearLayout gingerLayout, final LinearLayout replyLayout, Animator.AnimatorListener listener) {
        int height = replyLayout.getHeight() > 0 ? replyLayout.getHeight() : dp(context, 60);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(fade(gingerLayout, 0, 1, 500),
                ObjectAnimator.ofFloat(replyLayout, "translationY", height, 0).setDuration(500));
        set.addListener(onStart(new Runnable() {
            @Override
            public void run() {
                gingerLayout.setVisibility(View.VISIBLE);
                replyLayout.setVisibility(View.VISIBLE);
            }
        }));
        if (listener != null) {
            set.addListener(listener);
        }
        return set;
    }

    /**
     * Row of a list page: fades in after position * stagger ms, over duration ms.
     */
    public static Animator getListFadeAnimator(LinearLayout row, int position, int stagger, int duration) {
        ViewHelper.setAlpha(row, 0);
        ObjectAnimator anim = fade(row, 0, 1, duration);
        anim.setStartDelay(Math.max(0, position) * stagger);
        return anim;
    }

    // ----------------------------------------------------------------------------------------
    // Ginger bubbles

    /**
     * Adds the ginger view to root (if it is not there yet), shrunk to nothing with its pivot at
     * the anchor x, so the bubble grows from there when it speaks.
     */
    public static void initMainGinger(RelativeLayout root, View gingerView, int startPos) {
        if (gingerView.getParent() == null) {
            root.addView(gingerView);
        }
        ViewHelper.setPivotX(gingerView, startPos);
        ViewHelper.setPivotY(gingerView, 0);
        ViewHelper.setScaleX(gingerView, 0);
        ViewHelper.setScaleY(gingerView, 0);
    }

    /**
     * The bubble pops up, stays for a time that grows with the text length plus extraDuration,
     * then fades away.
     */
    public static Animator getGingerSayYe(final View gingerView, String talk, int extraDuration) {
        int length = talk == null ? 0 : talk.replaceAll("\\s+", "").length();
        long stay = Math.max(1500, length * 80) + Math.max(0, extraDuration);

        AnimatorSet in = new AnimatorSet();
        in.playTogether(ObjectAnimator.ofFloat(gingerView, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(gingerView, "scaleY", 0, 1),
                ObjectAnimator.ofFloat(gingerView, "alpha", 0, 1));
        in.setDuration(300);
        in.setInterpolator(new OvershootInterpolator());
        in.addListener(onStart(visibility(gingerView, View.VISIBLE)));

        ObjectAnimator out = fade(gingerView, 1, 0, 300);
        out.setStartDelay(stay);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(in, out);
        return set;
    }

    /**
     * Loading dots of the bubble blink one after another until cancelled.
     */
    public static AnimatorSet getGingerLayoutLoadingAnim(LinearLayout loadingLayout) {
        AnimatorSet set = new AnimatorSet();
        Animator[] dots = new Animator[Math.max(1, loadingLayout.getChildCount())];
        for (int i = 0; i < dots.length; i++) {
            View dot = loadingLayout.getChildCount() > 0 ? loadingLayout.getChildAt(i) : loadingLayout;
            ObjectAnimator blink = fade(dot, 1, 0.2f, 400);
            blink.setStartDelay(i * 150);
            blink.setRepeatCount(ValueAnimator.INFINITE);
            blink.setRepeatMode(ValueAnimator.REVERSE);
            dots[i] = blink;
        }
        set.playTogether(dots);
        return set;
    }

    /**
     * After the loading time, the bubble wrapper grows from the old to the new size while the
     * loading dots fade out.
     */
    public static AnimatorSet getGingerLayoutExpandAnim(final LinearLayout loadingLayout, final FrameLayout wrapperLayout,
            int startWidth, int endWidth, int startHeight, int endHeight, int loadingDuration,
            Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(getWidthValueAnimator(wrapperLayout, startWidth, endWidth, 300),
                getHeightValueAnimator(wrapperLayout, startHeight, endHeight, 300),
                fade(loadingLayout, 1, 0, 300));
        set.setStartDelay(loadingDuration);
        if (listener != null) {
            set.addListener(listener);
        }
        set.addListener(onEnd(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = wrapperLayout.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                wrapperLayout.setLayoutParams(params);
            }
        }));
        return set;
    }

    // ----------------------------------------------------------------------------------------
    // Common screens

    /**
     * Swaps the toolbar content: the new view is added and fades in while the old one fades out;
     * the old view is removed at the end.
     */
    public static Animator getActionBarChangeAnimation(Context context, final FrameLayout contentFrame,
            final View oldView, View newView) {
        ViewHelper.setAlpha(newView, 0);
        if (newView.getParent() == null) {
            contentFrame.addView(newView);
        }
        AnimatorSet set = new AnimatorSet();
        if (oldView != null) {
            set.playTogether(fade(oldView, 1, 0, 250), fade(newView, 0, 1, 250));
        } else {
            set.playTogether(fade(newView, 0, 1, 250));
        }
        set.addListener(onEnd(new Runnable() {
            @Override
            public void run() {
                if (oldView != null) {
                    contentFrame.removeView(oldView);
                }
            }
        }));
        return set;
    }

    /**
     * Progress bar moves from its current progress to progress.
     */
    public static ObjectAnimator getProgressAnimation(Context context, ProgressBar progressBar, int progress,
            int duration) {
        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progress);
        anim.setDuration(duration);
        return anim;
    }

    /**
     * Shows the new level and blinks the text colour three times.
     */
    public static Animator getBlinkTextColorAnimation(Context context, final TextView textView, final int level) {
        final int originColor = textView.getCurrentTextColor();
        ValueAnimator blink = animateBetweenColors(textView, originColor, Color.YELLOW, 200, 0, null);
        blink.setRepeatCount(5);
        blink.setRepeatMode(ValueAnimator.REVERSE);
        blink.addListener(onStart(new Runnable() {
            @Override
            public void run() {
                textView.setText("LEVEL " + level);
            }
        }));
        blink.addListener(onEnd(new Runnable() {
            @Override
            public void run() {
                textView.setTextColor(originColor);
            }
        }));
        return blink;
    }

    /**
     * Colour change from fromColor to toColor: the text colour of a TextView, the background of any
     * other view.
     */
    public static ValueAnimator animateBetweenColors(final View view, int fromColor, int toColor, int duration,
            int startDelay, Animator.AnimatorListener listener) {
        ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        anim.setDuration(duration);
        anim.setStartDelay(startDelay);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator val) {
                try {
                    int color = (Integer) val.getAnimatedValue();
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(color);
                    } else {
                        view.setBackgroundColor(color);
                    }
                } catch (Exception ignore) {
                }
            }
        });
        if (listener != null) {
            anim.addListener(listener);
        }
        return anim;
    }

    /**
     * Selected/unselected switch of the cherished select box: background colour, the highlight
     * view and the two texts cross-fade.
     */
    public static Animator getCherishedSelectBoxAnim(Context context, RelativeLayout selectLayout, final View bgView,
            final TextView showText, final TextView hideText, final boolean isSelected) {
        int selected = context.getResources().getColor(R.color.bg_cherished_select_box_selected);
        int unselected = context.getResources().getColor(R.color.bg_cherished_select_box_unselected);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                animateBetweenColors(selectLayout, isSelected ? unselected : selected,
                        isSelected ? selected : unselected, 300, 0, null),
                isSelected ? fade(bgView, 0, 1, 300) : fade(bgView, 1, 0, 300),
                fade(showText, 0, 1, 300),
                fade(hideText, 1, 0, 300));
        set.addListener(onStart(new Runnable() {
            @Override
            public void run() {
                showText.setVisibility(View.VISIBLE);
                if (isSelected) {
                    bgView.setVisibility(View.VISIBLE);
                }
            }
        }));
        set.addListener(onEnd(new Runnable() {
            @Override
            public void run() {
                hideText.setVisibility(View.INVISIBLE);
                ViewHelper.setAlpha(hideText, 1);
                if (!isSelected) {
                    bgView.setVisibility(View.GONE);
                    ViewHelper.setAlpha(bgView, 1);
                }
            }
        }));
        return set;
    }

    /**
     * Coach overlay start: the overlay fades in, the text box rises from below and the pushed view
     * moves up by the text box height.
     */
    public static Animator getCoachStartAnimSet(Context context, RelativeLayout coachLayout, final TextView coachText,
            final View pushUpView, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        Animator fadeIn = fade(coachLayout, 0, 1, 400);
        Animator rise = ObjectAnimator.ofFloat(coachText, "translationY", dp(context, 40), 0).setDuration(400);
        if (pushUpView != null) {
            ValueAnimator push = ValueAnimator.ofFloat(0, 1).setDuration(400);
            push.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator val) {
                    ViewHelper.setTranslationY(pushUpView, -coachText.getHeight() * (Float) val.getAnimatedValue());
                }
            });
            set.playTogether(fadeIn, rise, push);
        } else {
            set.playTogether(fadeIn, rise);
        }
        if (listener != null) {
            set.addListener(listener);
        }
        return set;
    }

    /**
     * Coach overlay end: the pushed-up view moves back down; null when it is not moved.
     */
    public static ValueAnimator getCoachEndPushDownViewAnimSet(Context context, View pushUpView) {
        float translationY = ViewHelper.getTranslationY(pushUpView);
        if (translationY == 0) {
            return null;
        }
        return ObjectAnimator.ofFloat(pushUpView, "translationY", translationY, 0).setDuration(300);
    }

    /**
     * The coach point marker grows from nothing to its size.
     */
    public static ViewPropertyAnimator getCoachPointAnim(Context context, View parent, ImageView point, int size) {
        ViewHelper.setPivotX(point, size / 2f);
        ViewHelper.setPivotY(point, size / 2f);
        ViewHelper.setScaleX(point, 0);
        ViewHelper.setScaleY(point, 0);
        return ViewPropertyAnimator.animate(point).scaleX(1).scaleY(1).setDuration(400)
                .setInterpolator(new OvershootInterpolator());
    }

    /**
     * The energy count part fades away and the buy text moves to the centre of the button; the end
     * state is the same as ReportBuyBtn.disableBuyBtn.
     */
    public static Animator getDisableReportDetailBtnAnim(final TextView button, final View dividerView, int duration,
            boolean moveToCenter) {
        AnimatorSet set = new AnimatorSet();
        Animator fadeOut = fade(dividerView, 1, 0, duration);
        if (moveToCenter && button.getParent() instanceof View) {
            View parent = (View) button.getParent();
            float toCenter = (parent.getWidth() - button.getWidth()) / 2f - button.getLeft();
            set.playTogether(fadeOut, ObjectAnimator.ofFloat(button, "translationX", 0, toCenter).setDuration(duration));
        } else {
            set.playTogether(fadeOut);
        }
        set.addListener(onEnd(new Runnable() {
            @Override
            public void run() {
                dividerView.setVisibility(View.GONE);
                ViewHelper.setAlpha(dividerView, 1);
                ViewHelper.setTranslationX(button, 0);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                button.setLayoutParams(params);
                button.setPadding(0, 0, 0, 0);
            }
        }));
        return set;
    }

    /**
     * Wrong answer: the view shakes sideways (icons a bit harder than text).
     */
    public static Animator getLockVibrateAnim(View view, boolean isIcon) {
        float d = isIcon ? 20 : 12;
        ObjectAnimator shake = ObjectAnimator.ofFloat(view, "translationX", 0, d, -d, d, -d, d / 2, -d / 2, 0);
        shake.setDuration(500);
        return shake;
    }

    /**
     * First migration page: the icon bounces up and down until cancelled.
     */
    public static Animator getMigrationBounceAnim(ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        float up = -imageView.getResources().getDisplayMetrics().density * 12;
        ObjectAnimator bounce = ObjectAnimator.ofFloat(imageView, "translationY", 0, up, 0);
        bounce.setDuration(800);
        bounce.setRepeatCount(ValueAnimator.INFINITE);
        return bounce;
    }

    public static ViewPropertyAnimator getMigrationScaleAnim(Context context, ImageView imageView, int size) {
        return getMigrationScaleAnim(context, imageView, size, size);
    }

    /**
     * Migration page icon: sized to width x height, shown and grown from nothing.
     */
    public static ViewPropertyAnimator getMigrationScaleAnim(Context context, ImageView imageView, int width,
            int height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            imageView.setLayoutParams(params);
        }
        ViewHelper.setScaleX(imageView, 0);
        ViewHelper.setScaleY(imageView, 0);
        imageView.setVisibility(View.VISIBLE);
        return ViewPropertyAnimator.animate(imageView).scaleX(1).scaleY(1).setDuration(500)
                .setInterpolator(new OvershootInterpolator());
    }

    /**
     * The text fades out, changes and fades in; null when it already shows the text.
     */
    public static AnimatorSet getMigrationFadeInOutAnim(Context context, TextView textView, String text) {
        if (text == null || text.equals(textView.getText().toString())) {
            return null;
        }
        return getIntroGingerReplyChangeAnim(textView, text);
    }

    /**
     * The month confirm button pops in.
     */
    public static Animator getMonthConfirmBtnAnim(ImageView confirmBtn) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(confirmBtn, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(confirmBtn, "scaleY", 0, 1));
        set.setDuration(400);
        set.setInterpolator(new OvershootInterpolator());
        return set;
    }

    /**
     * The saved crop frame flies up by translateY and fades out.
     */
    public static Animator getRemoveScreenShotAnimSet(Context context, ImageView imageView, int translateY,
            Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(imageView, "translationY", 0, -translateY),
                ObjectAnimator.ofFloat(imageView, "scaleX", 1, 0.5f),
                ObjectAnimator.ofFloat(imageView, "scaleY", 1, 0.5f),
                fade(imageView, 1, 0, 500));
        set.setDuration(500);
        set.setInterpolator(new AccelerateInterpolator());
        if (listener != null) {
            set.addListener(listener);
        }
        return set;
    }

    public static Animator getWishModifyBtnFadeInAnimator(Context context, TextView modifyButton, int duration) {
        ObjectAnimator anim = fade(modifyButton, 0, 1, duration);
        anim.addListener(onStart(visibility(modifyButton, View.VISIBLE)));
        return anim;
    }

    /**
     * Fades the modify button out; it keeps its space (INVISIBLE).
     */
    public static Animator getWishModifyBtnFadeOutAnimator(Context context, TextView modifyButton, int duration) {
        ObjectAnimator anim = fade(modifyButton, 1, 0, duration);
        anim.addListener(onEnd(visibility(modifyButton, View.INVISIBLE)));
        return anim;
    }

    // ----------------------------------------------------------------------------------------
    // Reward, loading, scroll

    /**
     * The energy icon pops in with a turn.
     */
    public static AnimatorSet getRewardAnimSet(View icon) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(icon, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(icon, "scaleY", 0, 1),
                ObjectAnimator.ofFloat(icon, "rotation", -180, 0));
        set.setDuration(700);
        set.setInterpolator(new OvershootInterpolator());
        return set;
    }

    /**
     * The reward text, then the confirm button fade in.
     */
    public static AnimatorSet getAfterRewardAnimSet(View text, View button) {
        text.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(fade(text, 0, 1, 400), fade(button, 0, 1, 300));
        return set;
    }

    /**
     * Loading circle starts shrunk to nothing.
     */
    public static void initFullLoadingAnim(View view) {
        ViewHelper.setScaleX(view, 0);
        ViewHelper.setScaleY(view, 0);
    }

    /**
     * One loading cycle of a circle: grows and shrinks back, after startDelay.
     */
    public static AnimatorSet getFullLoadingAnim(Context context, View view, long startDelay) {
        AnimatorSet grow = new AnimatorSet();
        grow.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0, 1), ObjectAnimator.ofFloat(view, "scaleY", 0, 1));
        grow.setDuration(400);
        AnimatorSet shrink = new AnimatorSet();
        shrink.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1, 0), ObjectAnimator.ofFloat(view, "scaleY", 1, 0));
        shrink.setDuration(400);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(grow, shrink);
        set.setStartDelay(startDelay);
        return set;
    }

    /**
     * Keeps the sticky layout at its placeholder, or at the top of the scroll view once the
     * placeholder scrolls past it (then on the given background colour).
     */
    public static void doStickyScrollAnimator(int scrollY, View placeHolderView, RelativeLayout stickyLayout,
            int stickyColor) {
        int top = placeHolderView.getTop();
        ViewHelper.setTranslationY(stickyLayout, Math.max(top, scrollY));
        stickyLayout.setBackgroundColor(scrollY >= top ? stickyColor : Color.TRANSPARENT);
    }

    /**
     * Keyword view fades in after delay ms.
     */
    public static void startKeywordFadeInAnim(final View view, int delay) {
        ObjectAnimator anim = fade(view, 0, 1, 300);
        anim.setStartDelay(delay);
        anim.addListener(onStart(visibility(view, View.VISIBLE)));
        ViewHelper.setAlpha(view, 0);
        anim.start();
    }
}
