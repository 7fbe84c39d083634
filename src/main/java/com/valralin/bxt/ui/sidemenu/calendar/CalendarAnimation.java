/*
 * Static factories that build nineoldandroids animators for the calendar screen, such as the add
 * button tint, the search toolbar fade, the dimmed background, the moving and resizing add-tag
 * button, the growing detail holder and the tutorial shake. None of them starts its animator;
 * callers compose them and call start(). Most per-frame and lifecycle callbacks wrap the view
 * update in a try block that drops any exception.
 */
package com.valralin.bxt.ui.sidemenu.calendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.valralin.bxt.R;
import com.valralin.bxt.ui.widget.calendar.detail.AddTagBtn;
import com.valralin.bxt.util.BaseAnimatorUtil;
import com.valralin.bxt.util.LogUtils;

/**
 * 캘린더 애니메이션 주관
 */
public class CalendarAnimation extends BaseAnimatorUtil {
    private static final String TAG = LogUtils.makeLogTag(CalendarAnimation.class);

    /**
     * Builds, but does not start, a tint animation between two colours; emptyWhite chooses which
     * one it starts from. Despite the name it returns a single ObjectAnimator.
     */
    public static ObjectAnimator getChangeFabAnimSet(final FloatingActionButton addFab, final boolean emptyWhite){
        final int startBgColor = Color.parseColor( (emptyWhite) ? "#ffffff" : "#f76149");
        final int endBgColor = Color.parseColor((emptyWhite) ? "#f76149" : "#ffffff");

        ObjectAnimator bgColorAnim = ObjectAnimator.ofInt(addFab, "backgroundTint",
                startBgColor, endBgColor);

        bgColorAnim.setDuration(500);
        // ArgbEvaluator blends each colour channel separately; plain int interpolation would pass
        // through unrelated colours.
        bgColorAnim.setEvaluator(new ArgbEvaluator());
        bgColorAnim.setInterpolator(new DecelerateInterpolator(2));

        // Each frame's colour is also applied directly as a background tint list on the button.
        bgColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try{
                    addFab.setBackgroundTintList(ColorStateList.valueOf((Integer)valueAnimator.getAnimatedValue()));
                }catch(Exception e){ }
            }
        });

        // The icon is swapped once when the animation starts, to match the colour it animates
        // towards.
        bgColorAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                try{
                    addFab.setImageResource(emptyWhite ? R.drawable.icon_fab_add_white : R.drawable.icon_fab_add_black);
                }catch (Exception e){}
            }

        });

        return bgColorAnim;
    }

    public static AnimatorSet getSearchToolbarAnimation(boolean isOpen, View toolbarView, AnimatorListenerAdapter listener){
        // Opening fades the toolbar in. Closing wraps the fade-out in a set so both branches
        // return an AnimatorSet.
        if(isOpen) {
            return BaseAnimatorUtil.getBaseFadeInAnim(toolbarView, 250, 0, true, listener);
        } else{
            AnimatorSet set = new AnimatorSet();
            set.playTogether(BaseAnimatorUtil.getBaseFadeOutAnim(toolbarView, 250, 0, listener));
            return set;
        }
    }

    public static ValueAnimator getBgAlphaAnim(final View fakeBgView, boolean isShow){
        // Showing animates alpha from 0 to 0.4 and hiding from 0.4 to 0, over 250 ms.
        ValueAnimator anim = ValueAnimator.ofFloat((isShow) ? 0.0f : 0.4f, (!isShow) ? 0.0f : 0.4f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try{
                    ViewCompat.setAlpha(fakeBgView, (Float)valueAnimator.getAnimatedValue());
                }catch(Exception e){}
            }
        });
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(250);
        return anim;
    }

    public static ValueAnimator getAddTagTranslateYAnim(final View v, float translateY){
        // The start value is the view's translation Y when the animator is built, not when it
        // starts.
        ValueAnimator anim = ValueAnimator.ofFloat(ViewCompat.getTranslationY(v), translateY);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try{
                    ViewCompat.setTranslationY(v, (float) valueAnimator.getAnimatedValue());
                }catch(Exception e){}
            }
        });
        anim.setDuration(250);
        return anim;
    }

    public static AnimatorSet getAddTagChangeSizeAnim(View view, int targetW, int targetH) {
        AnimatorSet set = new AnimatorSet();
        // Both dimensions run from the view's current size to the target over 200 ms in parallel.
        set.playTogether(getWidthValueAnimator(view, view.getWidth(), targetW, 200),
                getHeightValueAnimator(view, view.getHeight(), targetH, 200));
        return set;
    }

    public static AnimatorSet getCalenderTagAddAnim(final Context context, final AddTagBtn addTagBtn, View targetView, float targetX, float targetY) {
        // Width and height morph the button to the target view's size while it moves to targetX
        // and targetY, all over 250 ms.
        ValueAnimator width = getWidthValueAnimator(addTagBtn, addTagBtn.getWidth(), targetView.getWidth(), 250);

        ValueAnimator height = getHeightValueAnimator(addTagBtn, addTagBtn.getHeight(), targetView.getHeight(), 250);
        ValueAnimator textSize = ValueAnimator.ofFloat(20,13);
        textSize.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    float animatedValue = (float)animation.getAnimatedValue();
                    addTagBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, animatedValue);

                    // Left padding grows as the text shrinks: at 20 sp it is 0 dp, and at 13 sp it
                    // is (20 - 13) * 3.57 = 24.99 dp, converted to pixels and truncated to an int.
                    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) ((20 - animatedValue) * 3.57), context.getResources().getDisplayMetrics());
                    addTagBtn.setPadding(margin, 0,0,0);
                } catch (Exception e) { }
            }
        });
        // A 50 ms delay plus 200 ms makes the text change end at 250 ms, together with the size
        // and position animators.
        textSize.setStartDelay(50);
        textSize.setDuration(200);

        ObjectAnimator x = ObjectAnimator.ofFloat(addTagBtn,"translationX", targetX).setDuration(250);

        ObjectAnimator y = ObjectAnimator.ofFloat(addTagBtn,"translationY", targetY).setDuration(250);


        AnimatorSet set = new AnimatorSet();
        set.playTogether(width, height, x, y, textSize);
        set.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet finalSet = new AnimatorSet();
        // The fade-out runs only after the whole morph has finished.
        finalSet.playSequentially(set, getBaseFadeOutAnim(addTagBtn, 250, 0,null));

        return finalSet;
    }

    public static AnimatorSet getDetailHolderViewAnim(final View holderView, View fakeBgView, int holderHeight) {
        // Builds a set that dims the background from 0 to 0.4 alpha while the holder grows.
        ValueAnimator fakeBgViewAlpha = getBgAlphaAnim(fakeBgView, true);

        // The holder becomes visible when the dimming starts, so its growth can be seen from the
        // first frame.
        fakeBgViewAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                try{
                    holderView.setVisibility(View.VISIBLE);
                } catch (Exception e){}
            }
        });

        // Height grows from 1 pixel to holderHeight over 250 ms; layout params are reassigned each
        // frame so the new height is laid out.
        ValueAnimator holderViewAnim = ValueAnimator.ofInt(1, holderHeight);
        holderViewAnim.setDuration(250);
        holderViewAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try{
                    int value = (int)animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = holderView.getLayoutParams();
                    layoutParams.height = value;
                    holderView.setLayoutParams(layoutParams);
                } catch(Exception e){
                }
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(fakeBgViewAlpha, holderViewAnim);
        return set;
    }

    public static AnimatorSet getTutorialVibeAnim(final View childView) {
        // Shakes the view by 0 to 10 pixels on X. With REVERSE and 7 repeats it runs 8 legs of 70
        // ms, 560 ms in all.
        ObjectAnimator anim = ObjectAnimator.ofFloat(childView, "translationX", 0, 10);

        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setRepeatCount(7);
        anim.setDuration(70);
        // The end callback puts the view back at translation 0 wherever the shake stopped.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try{

                    ViewCompat.setTranslationX(childView, 0);

                } catch(Exception e) {
                }

            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim);
        return set;
    }

}
