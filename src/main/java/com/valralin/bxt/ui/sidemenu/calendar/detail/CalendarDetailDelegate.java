/*
 * Builds the animations and size-change callbacks that move the add-tag button between the detail
 * screen's states, and keeps the current ViewState plus a flag for whether that button may scroll.
 * Each builder sets enableScrollableAddTagBtn as soon as it is called: false for the init and base
 * builders, true for the add and tutorial builders. The flag therefore follows the builder called
 * last, not the value passed to setViewState. The returned AnimatorSets are not started here, so
 * the caller must start them. The returned callbacks act only when AddTagBtn calls
 * onChangeEditable.
 */
package com.valralin.bxt.ui.sidemenu.calendar.detail;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.valralin.bxt.ui.sidemenu.calendar.CalendarAnimation;
import com.valralin.bxt.ui.widget.calendar.detail.AddTagBtn;

public class CalendarDetailDelegate {
    public enum ViewState {
        INIT, BASE, ADD, TUTORIAL
    }
    private ViewState state;
    /**
     * Written when a builder method is called, not when its animation runs or its callback fires.
     */
    private boolean enableScrollableAddTagBtn;

    public boolean isEnableScrollableAddTagBtn() {
        return enableScrollableAddTagBtn;
    }

    public void setViewState(ViewState viewState) {
        state = viewState;
    }

    /**
     * The callback snaps the button to translateY with no animation and ignores the width and
     * height it receives. When enableAddViewState is true it then forces a click with 250 passed
     * to onForceClick.
     */
    public AddTagBtn.OnChangeEditable getInitStateListener(final AddTagBtn addTagBtn, final float translateY, final boolean enableAddViewState) {
        enableScrollableAddTagBtn = false;
        return new AddTagBtn.OnChangeEditable() {
            @Override
            public void onChangeEditable(int width, int height) {
                ViewCompat.setTranslationY(addTagBtn, translateY);
                if (!enableAddViewState) return;
                addTagBtn.onForceClick(250);
            }
        };
    }

    /**
     * Runs three stages in order. The button resizes from its current size to width and height
     * over 200 ms while moving to translateY. Then the background alpha animation runs with false.
     * Then fadeView fades in over 200 ms.
     */
    public AnimatorSet getBaseStateAnim(View bgAlphaView, View fadeView, AddTagBtn addTagBtn, float translateY, int width, int height) {
        enableScrollableAddTagBtn = false;
        AnimatorSet addTagSizeAndTranslateY = new AnimatorSet();
        addTagSizeAndTranslateY.playTogether(
                CalendarAnimation.getWidthValueAnimator(addTagBtn, addTagBtn.getWidth(), width, 200l),
                CalendarAnimation.getHeightValueAnimator(addTagBtn, addTagBtn.getHeight(), height, 200l),
                CalendarAnimation.getAddTagTranslateYAnim(addTagBtn, translateY)
        );
        AnimatorSet baseStateAnim = new AnimatorSet();
        baseStateAnim.playSequentially(
                addTagSizeAndTranslateY,
                CalendarAnimation.getBgAlphaAnim(bgAlphaView, false),
                CalendarAnimation.getBaseFadeInAnim(fadeView, 200l, 0, true, null)
        );
        // Set on the outer set, so it is handed to each child animation, including those inside
        // the nested size set.
        baseStateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        return baseStateAnim;
    }

    /**
     * The button resize and move run at the same time as the background alpha animation with true.
     * webViewWrapper is hidden as soon as the whole set starts.
     */
    public AnimatorSet getAddStateAnim(View bgAlphaView, final View webViewWrapper, AddTagBtn addTagBtn, float translateY, int width, int height) {
        enableScrollableAddTagBtn = true;
        // 하단 태그 채팅 창 크기 변경
        ValueAnimator addTagTranslateY = CalendarAnimation.getAddTagTranslateYAnim(addTagBtn, translateY);
        AnimatorSet addTagSizeAndTranslateY = new AnimatorSet();
        addTagSizeAndTranslateY.playTogether(
                CalendarAnimation.getWidthValueAnimator(addTagBtn, addTagBtn.getWidth(), width, 200l),
                CalendarAnimation.getHeightValueAnimator(addTagBtn, addTagBtn.getHeight(), height, 200l),
                addTagTranslateY
        );
        addTagSizeAndTranslateY.setInterpolator(new AccelerateDecelerateInterpolator());
        addTagTranslateY.setInterpolator(new DecelerateInterpolator());
        AnimatorSet addStateAnim = new AnimatorSet();
        addStateAnim.playTogether(
                addTagSizeAndTranslateY,
                CalendarAnimation.getBgAlphaAnim(bgAlphaView, true)
        );
        addStateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // crash fail safe
                try {
                    webViewWrapper.setVisibility(View.GONE);
                }catch (Exception ignored){}
            }
        });
        return addStateAnim;
    }

    /**
     * The callback runs three animations at once and starts them immediately: fakeBgView fades in,
     * the button rises to translateY, and the button resizes to the reported width and height. The
     * web view wrapper is hidden when the fade begins.
     */
    public AddTagBtn.OnChangeEditable getTutorialStateListener(final View fakeBgView, final View webViewWrapper, final AddTagBtn addTagBtn, final float translateY) {
        enableScrollableAddTagBtn = true;
        return new AddTagBtn.OnChangeEditable() {
            @Override
            public void onChangeEditable(int width, int height) {
                ValueAnimator bgIn = CalendarAnimation.getBgAlphaAnim(fakeBgView, true);
                bgIn.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        super.onAnimationStart(animator);
                        // crash fail safe
                        try {
                            webViewWrapper.setVisibility(View.GONE);
                        }catch (Exception ignored){}
                    }
                });
                ValueAnimator tagUp = CalendarAnimation.getAddTagTranslateYAnim(addTagBtn, translateY);
                tagUp.setInterpolator(new DecelerateInterpolator());
                AnimatorSet tagSize = CalendarAnimation.getAddTagChangeSizeAnim(addTagBtn, width, height);
                AnimatorSet annotationAnim = new AnimatorSet();
                annotationAnim.playTogether(
                        bgIn,
                        tagUp,
                        tagSize
                );
                annotationAnim.start();
            }
        };
    }

    public ViewState getViewState() {
        return state;
    }

}
