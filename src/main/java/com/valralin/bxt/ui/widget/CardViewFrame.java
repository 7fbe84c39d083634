/*
 * Turns a card over about its horizontal axis to show a back face with the card's reward or
 * experience, then turns it back. getFlipAnimation fills the back face through setBackCardLayout,
 * drops elevation, marks transient state and builds a two-step sequential AnimatorSet from
 * HomeAnimatorUtil, whose end listener restores elevation and transient state. The set is kept in
 * a field so that onDetachedFromWindow can cancel it and reset front and back alpha, back height,
 * rotation and elevation. The returned set is not started here, so the caller must start it.
 */
package com.valralin.bxt.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.bxt.R;
import com.valralin.bxt.model.Card;
import com.valralin.bxt.ui.main.home.HomeAnimatorUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.StringConvertUtil;

public class CardViewFrame extends CardView {
    private static final String TAG = LogUtils.makeLogTag(CardViewFrame.class);

    private AnimatorSet mAnimatorSet;

    public CardViewFrame(Context context) {
        super(context);

        initLayout();
    }

    public CardViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout();
    }

    private void initLayout() {
        float scale = getResources().getDisplayMetrics().density;
        // A large camera distance softens the perspective stretch while the card rotates, and
        // scaling by density keeps it alike across screens: for example, density 2 gives 16000.
        setCameraDistance(8000 * scale);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // If no flip set was ever built, there is nothing to undo.
        if (mAnimatorSet == null)
            return;

        // cancel animator
        mAnimatorSet.removeAllListeners();
        // Listeners are removed first because cancel() still sends onAnimationEnd, which would
        // otherwise restore state and call the caller's flip-out listener on a detached view.
        mAnimatorSet.cancel();
        mAnimatorSet = null;

        // recover mode
        final LinearLayout frontLayout = (LinearLayout) findViewById(R.id.row_home_card_front_wrapper);
        ViewCompat.setAlpha(frontLayout, 1f);

        final LinearLayout backLayout = (LinearLayout) findViewById(R.id.row_home_card_back_wrapper);
        // The back wrapper is collapsed to zero height and hidden so that only the front shows;
        // setBackCardLayout expands it again.
        backLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0
        ));
        ViewCompat.setAlpha(backLayout, 0f);

        ViewCompat.setRotationX(this, 0f);

        ViewCompat.setElevation(this, getContext().getResources().getDimension(R.dimen.h_card_elevation));
        if (ViewCompat.hasTransientState(this))
            ViewCompat.setHasTransientState(this, false);
    }

    /**
     * A positive reward picks the energy icon and text with the reward number, while zero or a
     * negative reward picks the check icon and experience text. For example, reward 5 shows "5",
     * and reward 0 with exp 30 shows 30.
     */
    public void setBackCardLayout(Card card) {
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.row_home_card_back_wrapper);
        ImageView imageView = (ImageView) backLayout.findViewById(R.id.inc_card_back_icon);
        TextView textView = (TextView) backLayout.findViewById(R.id.inc_card_back_noti_textview);

        if (card.getReward() > 0) {
            imageView.setImageResource(R.drawable.icon_cardback_energy);
            textView.setText(StringConvertUtil.convertNumberTag(
                    getContext().getString(R.string.card_back_energy), String.valueOf(card.getReward())
            ));
        } else {
            imageView.setImageResource(R.drawable.icon_cardback_check);
            textView.setText(StringConvertUtil.convertExpTag(
                    getContext().getString(R.string.card_back_exp), String.valueOf(card.getExp())
            ));
        }

        // The back face fills the content area from the last measure pass: for example, a measured
        // height of 300 with padding of 10 top and 10 bottom gives 280.
        backLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getMeasuredHeight() - (getPaddingTop() + getPaddingBottom())
        ));

        // The back face starts half a turn about the horizontal axis from the front.
        ViewCompat.setRotationX(backLayout, 180f);
    }

    /**
     * animatorListener hears only the first half turn, and flipOutAnimatorListener is called when
     * the whole set ends. If setup throws, both are called at once with null and the set comes
     * back with no children.
     */
    public AnimatorSet getFlipAnimation(Card card, final Animator.AnimatorListener animatorListener
            , final Animator.AnimatorListener flipOutAnimatorListener) {
        mAnimatorSet = new AnimatorSet();

        try {
            // The pivot is the card's centre, and integer division drops half a pixel on odd
            // sizes.
            ViewCompat.setPivotX(this, getWidth() / 2);
            ViewCompat.setPivotY(this, getHeight() / 2);

            setBackCardLayout(card);
            ViewCompat.setElevation(this, 0f);
            // Transient state asks an adapter-backed parent not to recycle this view during the
            // flip, and it is cleared at the end, on failure, or on detach.
            ViewCompat.setHasTransientState(this, true);

            final LinearLayout frontLayout = (LinearLayout) findViewById(R.id.row_home_card_front_wrapper);
            final LinearLayout backLayout = (LinearLayout) findViewById(R.id.row_home_card_back_wrapper);

            ValueAnimator flipAnimatorIn = HomeAnimatorUtil.getCardFlipAnimator(this, backLayout, frontLayout, true);
            flipAnimatorIn.addListener(animatorListener);
            flipAnimatorIn.setStartDelay(200);

            ValueAnimator flipAnimatorOut = HomeAnimatorUtil.getCardFlipAnimator(this, frontLayout, backLayout, false);
            // Because the set plays sequentially, this 700 ms delay counts from the end of the
            // first turn, which holds the back face in view before it turns back.
            flipAnimatorOut.setStartDelay(700);

            mAnimatorSet.playSequentially(flipAnimatorIn, flipAnimatorOut);
            // Set on the AnimatorSet, the interpolator applies to both child animators.
            mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);

                    // Exceptions from the restore steps or from the caller's listener are
                    // swallowed here.
                    try {
                        ViewCompat.setElevation(CardViewFrame.this, getContext().getResources().getDimension(R.dimen.h_card_elevation));
                        ViewCompat.setHasTransientState(CardViewFrame.this, false);
                        flipOutAnimatorListener.onAnimationEnd(animator);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            // On the failure path, the card is restored as the end listener would restore it, so
            // callers still get both end callbacks.
            ViewCompat.setElevation(this, getContext().getResources().getDimension(R.dimen.h_card_elevation));
            ViewCompat.setHasTransientState(CardViewFrame.this, false);
            animatorListener.onAnimationEnd(null);
            flipOutAnimatorListener.onAnimationEnd(null);
        }

        return mAnimatorSet;
    }
}
