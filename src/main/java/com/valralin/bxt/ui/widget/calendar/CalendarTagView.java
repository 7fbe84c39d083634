/*
 * A row view for one daily tag. It inflates a tag layout, fills the icon and name from a
 * DailyDateTag, marks the wrapper selected when there is no search tag or the tag matches it, and
 * exposes the delete-button click hook. getChangeViewStateAnim builds an AnimatorSet but leaves
 * starting it to the caller. The set fades the delete icon in for the ADD state or out for any
 * other state, and animates the bottom padding between 15 and 0 px. Only the latest set is kept,
 * and building a new one strips and cancels the previous one first.
 */
package com.valralin.bxt.ui.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.valralin.bxt.R;
import com.valralin.bxt.model.DailyDateTag;
import com.valralin.bxt.ui.sidemenu.calendar.detail.CalendarDetailDelegate;
import com.valralin.bxt.util.BaseAnimatorUtil;
import com.valralin.bxt.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CalendarTagView extends RelativeLayout
{
            private static final String TAG = LogUtils.makeLogTag(CalendarTagView.class);
            /**
             * Most recent set from getChangeViewStateAnim, kept only so the next call can cancel
             * it.
             */
            private AnimatorSet animatorSet;
            
            public CalendarTagView(final Context context)
            {
                        super(context);
                        
                        initView();
            }
            
            public CalendarTagView(final Context context, final AttributeSet attrs)
            {
                        super(context, attrs);
                        
                        initView();
            }
            
            public CalendarTagView(final Context context, final AttributeSet attrs, final int defStyle)
            {
                        super(context, attrs, defStyle);
                        
                        initView();
            }
            
            private void initView()
            {
                        LayoutInflater.from(getContext()).inflate(R.layout.row_calendar_tag, this, true);
            }
            
            /**
             * The icon URL is the configured base plus the tag's image path, and
             * CalendarTagIconView shows its indicator unless that URL ends in ".png". A null
             * searchTag selects every row; otherwise only the row whose tag text equals searchTag
             * is selected.
             */
            public void setTag(final DailyDateTag dailyDateTag, final String searchTag)
            {
                        ((CalendarTagIconView) findViewById(R.id.row_calendar_tag_icon)).loadImage(com.valralin.bxt.BXTConfig.url("https://api.tagcal.example") + dailyDateTag.getImageUrl());
                        ((TextView) findViewById(R.id.row_calendar_tag_name)).setText(dailyDateTag.getTag());
                        
                        setVisibility(VISIBLE);
                        
                        findViewById(R.id.row_calendar_tag_wrapper).setSelected((null == searchTag) || (searchTag.equals(dailyDateTag.getTag())));
            }
            
            /**
             * Refreshes only the icon. Name, visibility and selection stay as setTag left them.
             */
            public void updateDailyDateTag(final DailyDateTag dailyDateTag)
            {
                        ((CalendarTagIconView) findViewById(R.id.row_calendar_tag_icon)).loadImage(com.valralin.bxt.BXTConfig.url("https://api.tagcal.example") + dailyDateTag.getImageUrl());
            }
            
            public void setOnDeleteClick(final View.OnClickListener onClickListener)
            {
                        // The listener goes on the delete icon's wrapper layout, the same view the
                        // state animation fades and makes clickable or not.
                        findViewById(R.id.row_calendar_tag_delete_icon_layout).setOnClickListener(onClickListener);
            }
            
            public AnimatorSet getChangeViewStateAnim(final CalendarDetailDelegate.ViewState viewState, final int searchIndex)
            {
                        // Listeners are removed first so cancelling the old set does not fire its
                        // callbacks. Cancelling it stops the previous transition before a new one
                        // is built.
                        if (null != animatorSet)
                        {
                                    animatorSet.removeAllListeners();
                                    animatorSet.cancel();
                                    animatorSet = null;
                        }
                        
                        final FrameLayout deleteIcon = (FrameLayout) findViewById(R.id.row_calendar_tag_delete_icon_layout);
                        
                        // Any state other than ADD, including null, takes the fade-out branch.
                        final boolean isAddState = CalendarDetailDelegate.ViewState.ADD.equals(viewState);
                        
                        final List<Animator> animatorList = new ArrayList<Animator>();
                        if (isAddState)
                        {
                                    // The fade-in delay is staggered by searchIndex: index 3
                                    // begins 150 ms (3 × 50) after the set starts, so icons appear
                                    // one after another.
                                    final AnimatorSet baseFadeInAnim =
                                    BaseAnimatorUtil.getBaseFadeInAnim(deleteIcon, 250, searchIndex * 50, true, new AnimatorListenerAdapter()
                                    {
                                                @Override
                                                public void onAnimationStart(final Animator animation)
                                                {
                                                            super.onAnimationStart(animation);
                                                            
                                                            try
                                                            {
                                                                        // The icon becomes clickable as soon as its fade-in
                                                                        // starts, not when it finishes.
                                                                        deleteIcon.setClickable(isAddState);
                                                            }
                                                            catch (Exception ex) {}
                                                }
                                    });
                                    baseFadeInAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                                    animatorList.add(baseFadeInAnim);
                        }
                        else
                        {
                                    // The fade-out has no delay, so every row hides its icon at
                                    // the same moment regardless of searchIndex. The icon stops
                                    // accepting taps as the fade begins.
                                    animatorList.add(BaseAnimatorUtil.getBaseFadeOutAnim(deleteIcon, 250, 0, new AnimatorListenerAdapter()
                                    {
                                                @Override
                                                public void onAnimationStart(final Animator animation)
                                                {
                                                            super.onAnimationStart(animation);
                                                            
                                                            try
                                                            {
                                                                        deleteIcon.setClickable(isAddState);
                                                            }
                                                            catch (Exception ex) {}
                                                }
                                    }));
                        }
                        
                        // Padding is read from its current value, so a transition cancelled midway
                        // continues from wherever the padding stands.
                        final float oldPaddingBottom = getPaddingBottom();
                        final float newPaddingBottom = isAddState ? 15f : 0f;
                        
                        // No padding animator is added when the padding already matches the
                        // target. For example, requesting ADD twice only replays the fade.
                        if (oldPaddingBottom != newPaddingBottom)
                        {
                                    final ValueAnimator paddingAnimator = ValueAnimator.ofFloat(oldPaddingBottom, newPaddingBottom);
                                    paddingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                                    {
                                                @Override
                                                public void onAnimationUpdate(final ValueAnimator animation)
                                                {
                                                            try
                                                            {
                                                                        final float size = (Float) animation.getAnimatedValue();
                                                                        
                                                                        // Each frame sets left, top and right padding to 0
                                                                        // and only bottom to the animated value.
                                                                        setPadding(0, 0, 0, (int) size);
                                                            }
                                                            catch (Exception ex) {}
                                                }
                                    });
                                    animatorList.add(paddingAnimator);
                        }
                        
                        // The fade and the padding animation run in parallel, and the fade-in's
                        // own start delay still applies inside the set. The padding animator has
                        // no duration set, so it uses the animator default.
                        animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animatorList);
                        
                        return animatorSet;
            }
}
