/*
 * Binds a home-screen header showing energy, points, level and a level progress bar, and animates
 * it when the user's stats change. setHeaderLayout() must run first, because it looks up the views
 * into the fields that the animation methods use. startUserInfoChangedAnimation() compares the new
 * User with the HomeInfo in item 0 of the card adapter. It builds level/progress and energy
 * animations and plays them together, and if the user has a comment it waits for a comment bubble
 * in MainActivity first. When they finish, item 0 is replaced with a HomeInfo built from the user,
 * so later comparisons start from the new values.
 */
package com.valralin.bxt.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.valralin.bxt.R;
import com.valralin.bxt.model.GingerTalks;
import com.valralin.bxt.model.HomeInfo;
import com.valralin.bxt.model.User;
import com.valralin.bxt.ui.main.HomeFragment;
import com.valralin.bxt.ui.main.MainActivity;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeHeader extends RelativeLayout {

    private static final String TAG = LogUtils.makeLogTag(HomeHeader.class);

    // ActionBar - Header
    private TextView energyTextView;        // 에너지 텍스트
    private ImageSwitcher energyIcon;       // 에너지 아이콘

    private TextView pointTextView;         // 포인트 텍스트
    private TextView levelTextView;         // 레벨 텍스트
    private ProgressBar levelProgressBar;   // 레벨에 따른 경험치 프로그레스 바

    public HomeHeader(Context context) {
        super(context);
    }

    public HomeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderLayout(HomeInfo currentStatus) {
        energyTextView = (TextView) findViewById(
                R.id.inc_card_header_energycnt_textview);
        // Counts above 999 are capped to "999+" and smaller ones get a leading space: 1200 shows
        // "999+" and 42 shows " 42". getEnergyAnimatorSet applies the same rule.
        energyTextView.setText(currentStatus.getEnergy() > 999 ? "999+" :
                " " + currentStatus.getEnergy());
        energyIcon = (ImageSwitcher) findViewById(
                R.id.inc_card_header_energy_icon);
        energyIcon.setInAnimation(AnimationUtils.loadAnimation(getContext(),
                android.R.anim.fade_in));
        energyIcon.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
                android.R.anim.fade_out));
        // ViewSwitcher.setFactory() adds two views made by makeView(). The factory is therefore
        // installed only when the switcher doesn't already hold exactly two children, and on
        // repeated calls the existing pair is kept.
        if(energyIcon.getChildCount() != 2) {
            energyIcon.removeAllViews();
            energyIcon.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    ImageView view = new ImageView(getContext());
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    view.setImageResource(R.drawable.icon_power_achr);
                    return view;
                }
            });
        }

        pointTextView = (TextView) findViewById(
                R.id.inc_card_header_point_textview);
        pointTextView.setText(String.valueOf(currentStatus.getExp()) + " P");
        levelTextView = (TextView) findViewById(
                R.id.inc_card_header_level_textview);
        levelTextView.setText("LEVEL " + currentStatus.getLevel());

        levelProgressBar = (ProgressBar) findViewById(
                R.id.inc_card_header_level_progressbar);
        // The bar's max is the base exp and its progress is base exp minus exp: base 200 and exp
        // 50 give 150 of 200. getLevelAndExpAnimatorSet targets the same difference.
        levelProgressBar.setMax(currentStatus.getBaseExp());
        levelProgressBar.setProgress(currentStatus.getBaseExp() - currentStatus.getExp());
    }

    public void startUserInfoChangedAnimation(
            final User user, final HomeFragment.HomeCardRecycleAdapter adapter) {

        final AnimatorSet userInfoChangedAnimator =
            getUserInfoChangedAnimation(user, adapter);

        // Null means neither level/exp nor energy changed, so nothing plays, although the point
        // text has already been updated by then.
        if(userInfoChangedAnimator == null) {
            return;
        }

        // With a comment, the header animation waits until MainActivity's action-bar talk
        // animation ends, so the context must be a MainActivity.
        if(user.getComment() == null) {
            userInfoChangedAnimator.start();
        }
        else {
            ((MainActivity) getContext()).showActionBarGingerTalk(
                new GingerTalks(GingerTalks.TalkType.COMMENT, user.getComment().getComment()),
                        new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    userInfoChangedAnimator.start();
                }
            });
        }

    }

    private AnimatorSet getUserInfoChangedAnimation(
            final User user, final HomeFragment.HomeCardRecycleAdapter adapter) {
        // 포인트 텍스트 뷰 변경
        pointTextView.setText(String.valueOf(user.getExp()) + " P");

        // Item 0 of the adapter must be a HomeInfo holding the previously shown header values;
        // every diff below is taken against it.
        final HomeInfo prevHead = (HomeInfo) adapter.getItem(0);

        List<Animator> animations = new ArrayList<Animator>();

        AnimatorSet levelAndExpAnimatorSet =
                getLevelAndExpAnimatorSet(user, prevHead);
        if(levelAndExpAnimatorSet != null) {
            animations.add(levelAndExpAnimatorSet);
        }

        AnimatorSet energyAnimatorSet =
                getEnergyAnimatorSet(user, prevHead);
        if(energyAnimatorSet != null) {
            animations.add(energyAnimatorSet);
        }

        // When both sets are present they play at the same time. An empty list means nothing
        // changed, and null is returned.
        if(animations.size() > 0) {

            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animations);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        // 애니메이션이 끝나고 약간의 딜레이를 주기.
                        levelProgressBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Replacing item 0 with the user's values makes the next call diff
                                // against them instead of the old header.
                                adapter.modifyItem(0,
                                    new HomeInfo(
                                            "HEADER", user));
                            }
                        }, 500);
                    } catch (Exception e) {}
                }
            });
            return animatorSet;
        }

        return null;
    }

    public AnimatorSet getLevelAndExpAnimatorSet(
            final User user, HomeInfo prevHead) {
        // levelDiffCount compares user and prevHead, but expDiff comes from the user alone. An
        // unchanged level therefore still animates whenever the user's base exp and exp differ;
        // base 200 and exp 50 give a target of 150.
        int levelDiffCount = user.getLevel() - prevHead.getLevel();
        int expDiff = user.getBaseExp() - user.getExp();

        if(levelDiffCount == 0 && expDiff == 0) {
            return null;
        }

        List<Animator> progressAnimations = new ArrayList<Animator>();
        // Only a level increase adds the fill step; an equal or lower level goes straight to the
        // final progress animation.
        if(levelDiffCount > 0) {
            // The target is read from getMax() here, before setMax() below changes it, so the fill
            // runs toward the old level's max.
            ObjectAnimator progressBarAnim =
                    AnimatorUtil.getProgressAnimation(
                            getContext(), levelProgressBar,
                            levelProgressBar.getMax(), 1000);

            progressBarAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        // 애니메이션 끝나고 난 후 진행하는 명령
                        AnimatorUtil.getBlinkTextColorAnimation(
                                getContext(), levelTextView,
                                user.getLevel()).start();
                        AnimatorUtil.getProgressAnimation(getContext(),
                                levelProgressBar, 0, 0).start();
                    } catch (Exception e) {}
                }
            });

            progressAnimations.add(progressBarAnim);
            // The new max is set while the set is being built, not when it plays, so it is already
            // in place before any of these animations start.
            levelProgressBar.setMax(user.getBaseExp());
            expDiff = user.getBaseExp() - user.getExp();
        }

        progressAnimations.add(AnimatorUtil.getProgressAnimation(
                getContext(), levelProgressBar, expDiff, 1000));

        AnimatorSet set = new AnimatorSet();
        // The steps run one after another: first the optional fill to the old max, then the move
        // to expDiff.
        set.playSequentially(progressAnimations);
        return set;
    }

    public AnimatorSet getEnergyAnimatorSet(User user, HomeInfo prevHead) {
        int userEnergyDest = user.getEnergy();
        int prevEnergy = prevHead.getEnergy();

        int energyDiffCount = userEnergyDest - prevEnergy;
        // No energy change means no energy animation, and the null lets the caller skip it.
        if(energyDiffCount == 0) {
            return null;
        }
        final String userEnergy =
                (user.getEnergy() > 999) ? "999+" :
                    " " + user.getEnergy();

        // Before Honeycomb the change is shown without animators. White text and the icon_power
        // image appear right away, and a post 1000 ms later restores the original text colors and
        // icon_power_achr.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            final ColorStateList originColor = energyTextView.getTextColors();
            energyIcon.setImageResource(R.drawable.icon_power);
            energyTextView.setTextColor(
                    getContext().getResources().getColor(android.R.color.white));
            energyTextView.setText(userEnergy);
            energyTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        energyTextView.setTextColor(originColor);
                        energyIcon.setImageResource(R.drawable.icon_power_achr);
                    } catch (Exception e) {}
                }
            }, 1000);

            // An empty set is returned rather than null, so the caller still treats energy as
            // changed and runs the item 0 update at the end.
            return new AnimatorSet();

        }
        else {
            // The text fades from opaque grey to opaque white and back. The icon swap and the new
            // count are applied when the first fade starts, and icon_power_achr returns when the
            // second one starts.
            ValueAnimator firstColor =
                    AnimatorUtil.animateBetweenColors(
                            energyTextView, 0xFFBEBEBE, 0xFFFFFFFF,
                            500, 0, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            try {
                                energyIcon.setImageResource(R.drawable.icon_power);
                                energyTextView.setText(userEnergy);
                            } catch (Exception e) {}
                        }
                    });
            ValueAnimator secondColor =
                        AnimatorUtil.animateBetweenColors(
                                energyTextView, 0xFFFFFFFF, 0xFFBEBEBE,
                                500, 1000, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                try {
                                    energyIcon.setImageResource(R.drawable.icon_power_achr);
                                } catch (Exception e) {}
                            }
                        });
            AnimatorSet set = new AnimatorSet();
            // Playing the two in sequence keeps the second fade from starting until the first has
            // ended.
            set.playSequentially(firstColor, secondColor);
            return set;
        }
    }
}
