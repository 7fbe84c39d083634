/*
 * Hosts a speech bubble under the toolbar and builds the animators that play text in it.
 * getGingerTalkAnim returns one animator for a single talk taken from a list.
 * getGingerTalkWithLoadingIconAnim returns nothing: it measures the bubble over two pre-draw
 * passes, before and after the text is set, and then hands a combined loading, grow and talk
 * animation to the GingerBubbleView callback. Both builders need that callback set first through
 * setGingerAnimListener. Each talk animator asks the callback to remove this view when it ends.
 */
package com.valralin.bxt.ui.widget.gingerview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.valralin.bxt.R;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.LogUtils;

import java.util.List;

public class GingerBubbleViewImpl extends RelativeLayout {
    private static final String TAG = LogUtils.makeLogTag(GingerBubbleViewImpl.class);
    private RelativeLayout gingerLayout;
    private FrameLayout gingerWrapperLayout;
    private LinearLayout gingerLoadingLayout;
    private GingerTextView gingerBubble;

    private ViewTreeObserver.OnPreDrawListener onPreDrawListener;

    private GingerBubbleView gingerBubbleView;

    public GingerBubbleViewImpl(Context context) {
        super(context);
        initView();
    }

    public GingerBubbleViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GingerBubbleViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.base_toolbar);
        // A -3dp top margin pulls the bubble up so it overlaps the toolbar's bottom edge slightly.
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -3, getResources().getDisplayMetrics());
        this.setLayoutParams(layoutParams);
        // The context must be an Activity, since its layout inflater is reached through a cast.
        this.gingerLayout = (RelativeLayout)
                ((Activity) getContext()).getLayoutInflater()
                        .inflate(R.layout.inc_ginger_home_bubble, this, true);

        this.gingerWrapperLayout = (FrameLayout) gingerLayout.findViewById(R.id.base_ginger_layout);
        this.gingerLoadingLayout = (LinearLayout) gingerLayout.findViewById(R.id.base_ginger_loading_layout);
        this.gingerBubble = (GingerTextView) gingerLayout.findViewById(R.id.base_ginger_text);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The text may take up to three quarters of the screen width, for example 810 px on a 1080
        // px wide display.
        this.gingerBubble.setMaxWidth((int) (displayMetrics.widthPixels * 0.75));

        // Starts invisible; this class only changes the visibility of its child views afterwards.
        this.setVisibility(INVISIBLE);
    }

    /**
     * Required by both animation builders, and called on cancel taps and at the end of every talk.
     */
    public void setGingerAnimListener(GingerBubbleView gingerBubbleView) {
        this.gingerBubbleView = gingerBubbleView;
    }

    public Animator getGingerTalkAnim(List<String> datas,
                                      int talkId,
                                      AnimatorListenerAdapter listener, int startTalkId,
                                      boolean isCancelable) {
        // Any failure, including a talkId outside datas, is logged and becomes a null return.
        try {

            if(this.gingerBubbleView == null) throw new Exception("Ginger Bubble Impl false");

            // The text is reset to hidden before the new talk, so its fade-in starts from fully
            // transparent.
            this.gingerBubble.setIsVisible(false);
            this.gingerBubble.initTexts(datas.get(talkId));
            setCancelListener(isCancelable);
            Animator animator =
                    AnimatorUtil.getGingerSayYe(gingerLayout, datas.get(talkId), 0);
            // The outer listener's start fires only when talkId equals startTalkId. Its end fires
            // only for the last talk, datas.size() - 1.
            animator.addListener(getAnimatorListener(gingerLayout,
                    talkId, datas.size() - 1, listener, startTalkId, false));
            return animator;
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Exception in Ginger Bubble View : " + e.getMessage(), e);
        }
        return null;
    }

    public void getGingerTalkWithLoadingIconAnim(final String gingerTalk,
                                                 AnimatorListenerAdapter listener,
                                                 boolean isCancelable) {

        try{
            if(this.gingerBubbleView == null) throw new Exception("Ginger Bubble Impl false");

            // Duration grows by 500 ms for every seven non-whitespace characters and is capped at
            // 1200: 10 characters give (1+1)*500 = 1000, and 14 give 1500, which is cut to 1200.
            int length = gingerTalk.replaceAll("\\s+","").length();
            int duration = (((length/7)+1) * 500);
            if(duration > 1200 ) duration = 1200;

            setCancelListener(isCancelable);
            final Animator animator =
                    AnimatorUtil.getGingerSayYe(gingerLayout, gingerTalk, duration+4500);
            // talkId, totalTalk and startTalkId are all 1, so the outer listener gets both start
            // and end.
            animator.addListener(getAnimatorListener(gingerLayout, 1, 1, listener, 1, true));

            // The loading-icon animation runs until the grow animation ends and stops it.
            final AnimatorSet loadingAnimSet
                    = AnimatorUtil.getGingerLayoutLoadingAnim(gingerLoadingLayout);

            final int loadingDuration = duration;
            onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                int initWidth = 0;
                int initHeight = 0;

                @Override
                public boolean onPreDraw() {

                    try{
                        int measuredWidth = gingerWrapperLayout.getWidth();
                        int measuredHeight = gingerWrapperLayout.getHeight();

                        // On the first pass it records the current size, puts the text in hidden
                        // and returns false to cancel this frame, so layout runs again with the
                        // text. A 0×0 first size keeps this branch active on later passes until a
                        // nonzero size appears.
                        if(initWidth == 0 && initHeight == 0) {
                            initWidth = measuredWidth;
                            initHeight = measuredHeight;

                            gingerBubble.setIsVisible(false);
                            gingerBubble.initTexts(gingerTalk);
                            return false;
                        }

                        // On the second pass the wrapper has been measured with the text. The
                        // listener removes itself so this runs once, and it pins the wrapper to
                        // the old size so the grow animation can widen it to the measured size.
                        gingerWrapperLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        ViewGroup.LayoutParams params = gingerWrapperLayout.getLayoutParams();
                        params.width = initWidth;
                        params.height = initHeight;
                        gingerWrapperLayout.setLayoutParams(params);

                        AnimatorSet animatorSet = AnimatorUtil.getGingerLayoutExpandAnim(
                                gingerLoadingLayout, gingerWrapperLayout,
                                initWidth, measuredWidth,
                                initHeight, measuredHeight,
                                loadingDuration, new AnimatorListenerAdapter() {

                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        try{
                                            // Shows the text as the wrapper starts to grow, since
                                            // the loading-mode talk listener sets it GONE at its
                                            // own start.
                                            gingerBubble.setVisibility(VISIBLE);
                                            gingerBubble.show();
                                        }catch (Exception e){}
                                        super.onAnimationStart(animation);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        try{
                                            // Listeners are removed before cancel, so stopping the
                                            // loading animation fires none of its end handlers.
                                            loadingAnimSet.removeAllListeners();
                                            loadingAnimSet.cancel();
                                            gingerLoadingLayout.clearAnimation();
                                        } catch(Exception e){
                                            LogUtils.LOGE(TAG, "Exception : ", e);
                                        }
                                        super.onAnimationEnd(animation);
                                    }

                                });

                        // Whoever receives this set starts the three animators together; nothing
                        // here starts it.
                        AnimatorSet loadingTotalAnim = new AnimatorSet();
                        loadingTotalAnim.playTogether(
                                animator, animatorSet, loadingAnimSet
                        );
                        gingerBubbleView.onReadyGingerBubbleLoadingAnimator(loadingTotalAnim);
                    } catch (Exception e){

                    }



                    return true;
                }
            };
            gingerWrapperLayout.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);

        } catch (Exception e) {}
    }

    private void setCancelListener(boolean isCancelable) {
        // A non-cancelable call leaves the text's click listener as it is.
        if(!isCancelable)
            return;

        gingerBubble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap only reports the cancel; stopping the animations is left to the callback.
                gingerBubbleView.onGingerBubbleAnimatorCancel();
            }
        });
    }

    /**
     * Wraps the caller's listener so it hears only the first and last talks of a sequence.
     * Example: three talks with startTalkId 0; talk 0 forwards start, talk 2 forwards end, and
     * talk 1 forwards neither.
     */
    private AnimatorListenerAdapter getAnimatorListener(final RelativeLayout gingerLayout, final int talkId, final int totalTalk, final AnimatorListenerAdapter listener, final int startTalkId, final boolean loadingView) {
        return new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                try{
                    // Loading mode shows the loading icon and hides the text; otherwise the text's
                    // own fade-in starts with the animator.
                    if(loadingView) {
                        gingerLayout.findViewById(R.id.base_ginger_loading_layout).setVisibility(VISIBLE);
                        gingerLayout.findViewById(R.id.base_ginger_text).setVisibility(GONE);
                    } else {
                        ((GingerTextView) gingerLayout.findViewById(R.id.base_ginger_text)).show();
                    }

                    if(talkId == startTalkId && listener != null)
                        listener.onAnimationStart(animation);

                }catch (Exception e){}
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // Clearing listeners first keeps this end handler from running again for the
                    // same animator.
                    animation.removeAllListeners();

                    if(talkId == totalTalk && listener != null)
                        listener.onAnimationEnd(animation);

                    // Removal is requested after every talk, not only the last one.
                    gingerBubbleView.removeGingerBubbleView(GingerBubbleViewImpl.this);

                } catch (Exception e){
                }
                super.onAnimationEnd(animation);
            }
        };
    }
}
