/*
 * Shows a reward screen for energy gained. The layout is inflated with the icon turned edge-on and
 * the text and button hidden. Once the activity is created, one animator set runs on the icon, and
 * when it ends a second set runs on the text and button. The energy amount comes from the
 * "newEnergy" argument and is written into the text both at creation and on each refresh. Tapping
 * the confirm button closes the hosting activity.
 */
package com.valralin.bxt.ui.main.reward;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.valralin.bxt.R;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.LogUtils;

public class EnergyRecieveFragment extends BaseFragment<Void> implements View.OnClickListener {

	private static final String TAG = LogUtils.makeLogTag(EnergyRecieveFragment.class);

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected ViewGroup getContentView() {
		// The layout takes rootView as its parent for layout params but is not attached to it.
		// contentView has to be set here because setRewardEnergy and onActivityCreated both read
		// it.
		contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.fragment_reward, rootView, false);

		ImageView rewardImageView = (ImageView) contentView.findViewById(R.id.dialog_reward_energy_icon);
		TextView rewardTextView = (TextView) contentView.findViewById(R.id.dialog_reward_energy_text);
		TextView rewardIntroductionTextView = (TextView) contentView.findViewById(R.id.dialog_reward_confirm_btn);

		rewardIntroductionTextView.setOnClickListener(this);

		// These are the starting states before the animations run: the icon is rotated -270
		// degrees on Y, and the text and button are fully transparent.
		ViewCompat.setRotationY(rewardImageView, -270);
		ViewCompat.setAlpha(rewardTextView, 0);
		ViewCompat.setAlpha(rewardIntroductionTextView, 0);

		setRewardEnergy();

		return contentView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// This relies on getContentView having already set contentView. The second set is
			// built and started only inside onAnimationEnd, so the two sets play one after the
			// other.
			AnimatorSet set = AnimatorUtil.getRewardAnimSet(contentView.findViewById(R.id.dialog_reward_energy_icon));
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					
					try {
						AnimatorSet afterAnimSet = AnimatorUtil.getAfterRewardAnimSet(
								contentView.findViewById(R.id.dialog_reward_energy_text),
								contentView.findViewById(R.id.dialog_reward_confirm_btn));
						
						afterAnimSet.start();
					}catch (Exception e) {
						
					}
				}
			});

			set.start();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onClick(View v) {
		// This closes the whole hosting activity, not just this fragment.
		getActivity().finish();	
	}
	
	@Override
	protected void refreshFragment() {
		super.refreshFragment();
		setRewardEnergy();
	}

	private void setRewardEnergy() {
		// The arguments must be present, or this call throws. If the "newEnergy" key is missing,
		// getInt returns 0.
		int newEnergy = getArguments().getInt("newEnergy");

		TextView rewardTextView = (TextView) contentView.findViewById(R.id.dialog_reward_energy_text);
		rewardTextView.setText(getString(R.string.reward_dialog_description, newEnergy));
	}
}
