/*
 * Builds the animator that flips a two-faced card about its X axis. The animator turns the card
 * through half a revolution and swaps which face is visible once it passes the middle. The caller
 * supplies the card and both faces, and must start the returned animator.
 */
package com.valralin.bxt.ui.main.home;

import android.animation.ValueAnimator;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.view.View;

import com.valralin.bxt.util.BaseAnimatorUtil;
import com.valralin.bxt.util.LogUtils;

public class HomeAnimatorUtil extends BaseAnimatorUtil {

	private static final String TAG = LogUtils.makeLogTag(HomeAnimatorUtil.class);

	public static ValueAnimator getCardFlipAnimator(CardView cardView, View showView, View hideView, boolean isFlip) {
		// A forward flip turns from 0 to 180 degrees, and a reverse flip goes on from 180 to 360,
		// so the card keeps turning the same way.
		int startDegree = (isFlip) ? 0 : 180;
		int endDegree = (isFlip) ? 180 : 360;

		ValueAnimator animator = ValueAnimator.ofInt(startDegree, endDegree);

		animator.setDuration(500);

		final int endDegreeValue = endDegree;
		final int startDegreeValue = startDegree;

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				try {
					int rotationValue = (Integer) animation.getAnimatedValue();

					ViewCompat.setRotationX(cardView, rotationValue);

					// Swap the visible face once the card passes its midpoint
					if ((endDegreeValue + startDegreeValue) / 2 < rotationValue) {
						ViewCompat.setAlpha(showView, 1);
						ViewCompat.setAlpha(hideView, 0);
					}

					// Turning 360 back to 0 leaves the card at the same angle, and the next
					// forward flip, which starts at 0, then begins from where the card really is.
					if (rotationValue == 360) {
						ViewCompat.setRotationX(cardView, 0);
					}

				} catch (Exception e) {
				}
			}
		});

		return animator;
	}
}
