/*
 * Builds animators on the nineoldandroids API for fading, scaling, resizing and sliding views.
 * Every factory except initScaleAnimator returns its animator unstarted, so the caller decides
 * when to start or combine them. initScaleAnimator, and the optional alpha reset in
 * getBaseFadeInAnim, start at once with zero duration to put a view into its hidden starting
 * state. Update and end callbacks swallow exceptions, so a frame that fails, for instance on a
 * view without layout params, changes nothing while the animation keeps running.
 */
package com.valralin.bxt.util;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * Base animator util class.<br/>
 * BaseAnimatorUtil.java
 */
public class BaseAnimatorUtil {
    /** Log tag. */
    private static final String TAG = LogUtils.makeLogTag(BaseAnimatorUtil.class);

    /**
     * view를 x, y축 scale0으로 초기화하는 함수
     * 
     * @param v
     * @param isMakeVisibility
     *            애니메티션 후에 visibility로 변경할 경우 사용
     * @param initListener
     */
    public static void initScaleAnimator(final View v, final boolean isMakeVisibility,
            final AnimatorListenerAdapter initListener) {

        // Zero duration snaps both scales to 0 at once; the end callback then runs the caller's
        // listener before making the view visible, so the view appears already at scale 0, ready
        // to be grown by a later animation.
        ViewPropertyAnimator.animate(v).scaleX(0).scaleY(0).setDuration(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                try {
                    super.onAnimationEnd(arg0);
                    
                    // initListener may be null, and only its onAnimationEnd is forwarded; start,
                    // cancel and repeat events are not passed on.
                    if (initListener != null) {
                        initListener.onAnimationEnd(arg0);
                    }
                    
                    if (isMakeVisibility) {
                        v.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    /**
     * 서서히 등장하는 형태로 알파값 0 => 1<br/>
     * setInitAlpha 이면 먼저 알파값을 0으로 초기화하고 view를 보이게 한다.
     * 
     * @param view
     * @param duration
     * @param startDelay
     * @param setInitAlpha
     * @param playListener
     * @return
     */
    public static AnimatorSet getBaseFadeInAnim(final View view, final long duration, final int startDelay,
            final boolean setInitAlpha, final Animator.AnimatorListener playListener) {


        // The reset is started right away, before the returned set is started, so the view sits
        // visible at alpha 0 before the fade begins.
        if (setInitAlpha) {
            ObjectAnimator initLifeTextAnim = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
            initLifeTextAnim.setDuration(0);
            initLifeTextAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    try {
                        view.setVisibility(View.VISIBLE);
                    } catch (Exception ignore) {
                    }
                }
            });

            initLifeTextAnim.start();
        }

        // The fade always runs from 0 to 1, whatever the view's current alpha is.
        ObjectAnimator baseFadeInAnim = ObjectAnimator.ofFloat(view, "alpha", 0, 1);

        baseFadeInAnim.setDuration(duration);
        baseFadeInAnim.setStartDelay(startDelay);

        if (playListener != null) {
            baseFadeInAnim.addListener(playListener);
        }

        // The single animator is wrapped so callers receive an AnimatorSet; the set is not started
        // here.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(baseFadeInAnim);

        return animatorSet;
    }

    /**
     * 또렷했다가 서서히 없어지는 형태로 알파값 1 => 0
     * 
     * @param view
     * @param duration
     * @param startDelay
     * @param playListener
     * @return
     */
    public static ObjectAnimator getBaseFadeOutAnim(View view, final long duration, final int startDelay,
            final Animator.AnimatorListener playListener) {
        // The fade always starts from 1, so a view that is already partly faded jumps to full
        // alpha when this animator starts.
        ObjectAnimator baseFadeOutAnim = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        baseFadeOutAnim.setDuration(duration);
        baseFadeOutAnim.setStartDelay(startDelay);

        if (playListener != null) {
            baseFadeOutAnim.addListener(playListener);
        }

        return baseFadeOutAnim;
    }

    /**
     * view의 width를 startWidth에서 endWidth로 변화시키는 ValueAnimator.
     * 
     * @param view
     * @param startWidth
     * @param endWidth
     * @param duration
     * @return
     */
    public static ValueAnimator getWidthValueAnimator(final View view, int startWidth, int endWidth, long duration) {
        // ofInt interpolates whole pixel values; for example, 0 to 300 over 300 ms is at 150
        // halfway with the default timing.
        ValueAnimator widthValueAnim = ValueAnimator.ofInt(startWidth, endWidth);
        widthValueAnim.setDuration(duration);

        widthValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator val) {
                try {
                    int animatedValue = (Integer) val.getAnimatedValue();
                    // The frame's value is written into the existing layout params, which are then
                    // reassigned so the view requests a new layout; a view without params throws,
                    // and that frame is skipped.
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.width = animatedValue;
                    view.setLayoutParams(params);
                } catch (Exception ignore) {
                }
            }
        });

        return widthValueAnim;
    }

    /**
     * view의 height를 startHeight에서 endHeight로 변화시키는 ValueAnimator.
     * 
     * @param view
     * @param startHeight
     * @param endHeight
     * @param duration
     * @return
     */
    public static ValueAnimator getHeightValueAnimator(final View view, int startHeight, int endHeight, long duration) {
        ValueAnimator heightValueAnim = ValueAnimator.ofInt(startHeight, endHeight);
        heightValueAnim.setDuration(duration);

        heightValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator val) {
                try {
                    int animatedValue = (Integer) val.getAnimatedValue();
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    // Same as the width animator, but the height is written; neighbouring views
                    // reflow on each frame because a new layout is requested.
                    params.height = animatedValue;
                    view.setLayoutParams(params);
                } catch (Exception ignore) {
                }
            }
        });

        return heightValueAnim;
    }

    /**
     * view의 translationY를 startTranslationY에서 endTranslationY로 변화시키는 ValueAnimator.
     * 
     * @param view
     * @param startTranslationY
     * @param endTranslationY
     * @param duration
     * @return
     */
    public static ValueAnimator getTranslationYValueAnimator(final View view, int startTranslationY, int endTranslationY,
            long duration) {
        // Unlike the size animators, this moves the view by translation through ViewHelper, so its
        // layout and the views around it stay unchanged.
        ValueAnimator translationYValueAnim = ValueAnimator.ofInt(startTranslationY, endTranslationY);
        translationYValueAnim.setDuration(duration);

        translationYValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator val) {
                try {
                    int animatedValue = (Integer) val.getAnimatedValue();
                    ViewHelper.setTranslationY(view, animatedValue);
                } catch (Exception ignore) {
                }
            }
        });

        return translationYValueAnim;
    }

    /**
     * view의 translationX를 startTranslationX에서 endTranslationX로 변화시키는 ValueAnimator.
     * 
     * @param view
     * @param startTranslationX
     * @param endTranslationX
     * @param duration
     * @return
     */
    public static ValueAnimator getTranslationXValueAnimator(final View view, int startTranslationX,
            int endTranslationX, long duration) {
        ValueAnimator translationXValueAnim = ValueAnimator.ofInt(startTranslationX, endTranslationX);
        translationXValueAnim.setDuration(duration);

        translationXValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator val) {
                try {
                    int animatedValue = (Integer) val.getAnimatedValue();
                    // Only translationX changes on each frame; integer steps come from ofInt, as
                    // in the other animators.
                    ViewHelper.setTranslationX(view, animatedValue);
                } catch (Exception ignore) {
                }
            }
        });

        return translationXValueAnim;
    }
}
