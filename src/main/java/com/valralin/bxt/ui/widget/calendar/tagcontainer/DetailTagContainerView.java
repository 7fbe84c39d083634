/*
 * Builds and edits the tag views for one day's detail screen, using the row layout of
 * TagContainerView. setDailyDate fills the container directly. addDailyDateTag and
 * removeDailyDateTag first install the layout transition, so their changes animate. Every tag view
 * comes from getCalendarTagView, which wires its delete button to remove the view and report the
 * tag to the detail listener. setViewState and the tutorial loader run their animations from
 * posted runnables, so they start after pending adds have run on the UI thread.
 */
package com.valralin.bxt.ui.widget.calendar.tagcontainer;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.valralin.bxt.model.DailyDate;
import com.valralin.bxt.model.DailyDateTag;
import com.valralin.bxt.ui.sidemenu.calendar.detail.CalendarDetailDelegate;
import com.valralin.bxt.ui.widget.calendar.CalendarTagView;
import com.valralin.bxt.ui.widget.calendar.detail.CalendarDetailListener;
import com.valralin.bxt.util.BaseAnimatorUtil;
import com.valralin.bxt.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailTagContainerView extends TagContainerView {

    private static final String TAG = LogUtils.makeLogTag(DetailTagContainerView.class);

    /**
     * Receives delete clicks from tag views; while it is null, a delete click does nothing at all.
     */
    private CalendarDetailListener detailListener;

    public DetailTagContainerView(Context context) {
        super(context);
    }

    public DetailTagContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailTagContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCalendarDetailListener(CalendarDetailListener detailListener) {
        this.detailListener = detailListener;
    }

    public void setViewState(final CalendarDetailDelegate.ViewState state) {
        // Posted to the UI queue, so tags added by earlier posted runnables, such as those from
        // addDailyDateTag, are already children when the loop runs.
        post(new Runnable() {
            @Override public void run() {
                try {
                    List<Animator> animatorList = new ArrayList<>();

                    for (int i = 0; i < getChildCount(); i++) {
                        // Skips the empty-state image, which the base class adds as an ImageView;
                        // every other child is cast to CalendarTagView.
                        if (getChildAt(i) instanceof ImageView) continue;

                        CalendarTagView calendarTagView = (CalendarTagView) getChildAt(i);

                        if (calendarTagView.getVisibility() == View.GONE) continue;

                        // The second argument is a random integer from 0 to 4, because
                        // Math.random() stays below 1.0; for example, 0.97 * 5 = 4.85 truncates to
                        // 4.
                        Animator anim = calendarTagView.getChangeViewStateAnim(state,
                                (int) (Math.random() * 5));
                        animatorList.add(anim);
                    }

                    AnimatorSet animatorSet = new AnimatorSet();
                    // All per-tag animators start at the same moment; if every tag is hidden, the
                    // list is empty and the set has nothing to play.
                    animatorSet.playTogether(animatorList);
                    animatorSet.start();
                } catch (Exception e) {
                }
            }
        });
    }

    public void setDailyDate(DailyDate dailyDate) {
        // Shows the empty image only when the day has no tags; existing children are not removed
        // here, so new tag views are appended after whatever is already present.
        setEmptyView(dailyDate.getTags().size() == 0);

        for (int i = 0; i < dailyDate.getTags().size(); i++) {
            final DailyDateTag tag = dailyDate.getTags().get(i);
            final CalendarTagView calendarTagView = getCalendarTagView(tag);
            if (calendarTagView == null) {
                continue;
            }

            // Added without enabling the transition, so these tags appear without animation unless
            // an earlier add or remove has already installed it.
            addView(calendarTagView);
        }
    }

    /**
     * Detaches the empty image at once but adds the tag view only when the posted runnable runs,
     * so the returned view has no parent until then.
     */
    public CalendarTagView addDailyDateTag(DailyDateTag tag) {
        setViewTransition();
        setEmptyView(false);

        final CalendarTagView calendarTagView = getCalendarTagView(tag);

        post(new Runnable() {
            @Override public void run() {
                addView(calendarTagView);
            }
        });

        return calendarTagView;
    }

    /**
     * Creates a new tag view with a null highlight and ties its delete click to this container and
     * to the tag object captured here.
     */
    private CalendarTagView getCalendarTagView(final DailyDateTag tag) {
        final CalendarTagView calendarTagView = new CalendarTagView(getContext());
        calendarTagView.setTag(tag, null);
        calendarTagView.setOnDeleteClick(new OnClickListener() {
            @Override public void onClick(View view) {
                if (detailListener == null)
                    return;

                // Clearing the clicked view's listener stops a second tap from removing and
                // reporting the same tag again while it animates away.
                view.setOnClickListener(null);

                removeDailyDateTag(calendarTagView);
                // The tag is identified to the listener only by its hashCode, so the receiver has
                // to match tags by the same value.
                detailListener.onClickDelete(tag.hashCode());
            }
        });

        return calendarTagView;
    }

    /**
     * Installing the transition first makes the removed view shrink and fade; the empty image
     * comes back once no children remain.
     */
    public void removeDailyDateTag(CalendarTagView calendarTagView) {
        setViewTransition();
        removeView(calendarTagView);
        setEmptyView(getChildCount() == 0);
    }

    /**
     * Counts the rows recorded by the last onLayout pass, so the value is stale until layout runs
     * again after a change.
     */
    public int getRowCount() {
        return childHolders.size();
    }

    /**
     * 튜토리얼 전용.
     * 전체 태그가 등장 이펙트와 함께 등장한다.
     */
    public void setTutorialDailyDate(DailyDate dailyDate) {
        // A null day shows the empty image and adds nothing; a day with zero tags hides the image
        // and also adds nothing.
        setEmptyView(dailyDate == null);

        if (dailyDate == null) return;

        for (int i = 0; i < dailyDate.getTags().size(); i++) {
            final DailyDateTag tag = dailyDate.getTags().get(i);
            final CalendarTagView calendarTagView = getCalendarTagView(tag);

            // Starts fully transparent so the tag is not visible before its fade-in begins.
            ViewCompat.setAlpha(calendarTagView, 0f);
            addView(calendarTagView);

            final int finalIndex = i;
            // Posted on the tag view itself; each call gets 750 and an index-scaled value of 0,
            // 200, 400 and so on for successive tags.
            calendarTagView.post(new Runnable() {
                @Override public void run() {
                    try {
                        AnimatorSet animatorSet = BaseAnimatorUtil.getBaseFadeInAnim(calendarTagView, 750, finalIndex * 200, true, null);
                        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                        animatorSet.start();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
}
