/*
 * Runs the calendar coach-mark tutorial on two screens: the calendar list and the date detail. On
 * the list, setBeforeDetailTutorialLayout adds a six-step CoachView, and its step listener changes
 * the list and moves the coach point from step to step. At step 2 the coach pauses, and
 * AddTutorialDailyDateAsyncTask asks the server for a tutorial date, either from the pause
 * listener or from onDoDateClick. On success the date opens in the detail screen with
 * REQUEST_CALENDAR_TUTORIAL_DETAIL, where setDetailTutorialLayout runs a two-step coach. After
 * that, setAfterDetailTutorialLayout resumes the paused list coach. coachAnim is shared by every
 * animation path, so clearViewAnimation can stop whichever one is playing.
 */
package com.valralin.bxt.ui.sidemenu.calendar;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.valralin.bxt.R;
import com.valralin.bxt.business.CalendarHandler;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.DailyDate;
import com.valralin.bxt.ui.widget.calendar.detail.CalendarDetailView;
import com.valralin.bxt.ui.widget.coach.CoachView;
import com.valralin.bxt.ui.widget.coach.OnCoachViewListenerAdapter;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.PrefUtil;
import com.valralin.bxt.util.StringConvertUtil;

import org.json.JSONObject;

public class CalendarTutorialDelegate {

    private static final String TAG = LogUtils.makeLogTag(CalendarTutorialDelegate.class);

    /**
     * Request code that the async task passes to openCalendarDetail; CalendarDetailActivity
     * compares it to choose the tutorial layout instead of tag editing.
     */
    public static final int REQUEST_CALENDAR_TUTORIAL_DETAIL = 5;

    private Context context;
    private CalendarListView calendarListView;
    private RecyclerView calendarRecyclerView;
    /**
     * Read from result.imageUrl when the list tutorial starts, and shown as the month image at
     * step 1.
     */
    private String enableImageUrl;

    public CoachView coachView;
    /**
     * Holds whichever animation is playing, the step-5 set or a date vibe, so clearViewAnimation
     * can cancel it.
     */
    private AnimatorSet coachAnim;
    /**
     * Non-null while a tutorial request runs and after one succeeds; only the error path clears
     * it, so a retry is possible only after a failure.
     */
    private AddTutorialDailyDateAsyncTask addTutorialDailyDateAsync;

    public CalendarTutorialDelegate(Context context, CalendarListView calendarListView) {
        this.context = context;
        this.calendarListView = calendarListView;
    }

    /** 코치마크 활성 여부 */
    public static boolean isTutorial(Context context) {
        // Returns the stored preference as is; setTutorial writes false to that same preference.
        return PrefUtil.isCoachedCalendar(context);
    }

    // 코치마크 본 것으로 하기
    public void setTutorial() {
        // Called once the server has created the tutorial date, so isTutorial reads false from
        // then on.
        PrefUtil.setCoachedCalendar(context, false);
    }

    public void setBeforeDetailTutorialLayout(final String result, final ViewGroup rootView, final RecyclerView calendarRecyclerView, final FloatingActionButton addFab) throws Exception {
        // Parsed before any view changes, so a result without result.imageUrl throws while the fab
        // is still shown and no coach view has been added.
        enableImageUrl = new JSONObject(result).getJSONObject("result").getString("imageUrl");

        this.calendarRecyclerView = calendarRecyclerView;
        addFab.hide();
        // Every step starts at point (0, 0); steps 2 and 4 set their point at run time from views
        // that are already laid out.
        coachView = new CoachView(context, addFab, new String[] {
                context.getString(R.string.coach_calendar_0),
                StringConvertUtil.convertNameTag(context, context.getString(R.string.coach_calendar_1)),
                context.getString(R.string.coach_calendar_2),
                context.getString(R.string.coach_calendar_3),
                context.getString(R.string.coach_calendar_4),
                context.getString(R.string.coach_calendar_5)
        }, new Point[] {
                new Point(0, 0),
                new Point(0, 0),
                new Point(0, 0),
                new Point(0, 0),
                new Point(0, 0),
                new Point(0, 0)
        });

        coachView.setOnCoachViewListener(new OnCoachViewListenerAdapter() {
            @Override
            public void onCoachStepListener(int position) {
                clearViewAnimation(calendarRecyclerView);

                // The checks use getCurrentPosition rather than the position argument. Step 1 adds
                // the date parsed from the same result to the adapter, and any failure here is
                // ignored.
                if(coachView.getCurrentPosition() == 1) {
                    try {
                        CalendarAdapter adapter = (CalendarAdapter)calendarRecyclerView.getAdapter();
                        adapter.addDailyDate(CalendarHandler.convertDailyDate(result));
                        calendarListView.updateMonthImage(enableImageUrl);
                    } catch (Exception e) {
                    }
                }

                if(coachView.getCurrentPosition() == 2) {
                    // Step 2 points at the yes button inside the recycler's second child (index
                    // 1), which must exist or the findViewById calls fail.
                    View childView = calendarRecyclerView.getChildAt(1);
                    View tutorialBeforeReplyLayout = childView.findViewById(R.id.row_calendar_card_reply_layout);
                    View tutorialBeforeBtnYes = childView.findViewById(R.id.row_calendar_card_yes);

                    int childTop = childView.getTop();
                    int childLeft = childView.getLeft();
                    // Centers the icon on the button horizontally, e.g. button left 40, width 100,
                    // icon 48 gives 40 + (50 - 24) = 66, then childLeft is added.
                    int iconOffsetX = tutorialBeforeBtnYes.getLeft()
                            + ( (tutorialBeforeBtnYes.getWidth() / 2 ) - (int)context.getResources().getDimension(R.dimen.wh_coachmark_icon) / 2 );
                    // Centers vertically inside the reply layout, e.g. layout top 200, button top
                    // 10, height 60, icon 48 gives 200 + (30 + 10) - 24 = 216.
                    int iconOffsetY = tutorialBeforeReplyLayout.getTop()
                            + ( ( tutorialBeforeBtnYes.getHeight() / 2 ) + tutorialBeforeBtnYes.getTop() )
                            - (int)context.getResources().getDimension(R.dimen.wh_coachmark_icon) / 2;

                    coachView.setCoachPoint(iconOffsetX + childLeft, iconOffsetY + childTop);
                    // Pausing fires onCoachPauseListener with position 2, which starts the
                    // tutorial request.
                    coachView.pauseCoachStep();
                }

                if(coachView.getCurrentPosition() == 4) {
                    calendarListView.updateEmptyMonth(false);

                    // Posted so the fab's left and top are read on a later UI pass; e.g. fab at
                    // (600, 1000), margin 16, coach layout 200 gives the point (584, 784).
                    addFab.post(new Runnable() {
                        @Override
                        public void run() {
                            int margin = (int) context.getResources().getDimension(R.dimen.mar_lt_calendar_coach_icon);
                            int left = addFab.getLeft();
                            int top = addFab.getTop();
                            coachView.setCoachPoint(left - margin, top - margin - (int) context.getResources().getDimension(R.dimen.h_coach_layout));
                        }
                    });
                }

                if(coachView.getCurrentPosition() == 5) {
                    // Slides the list up by the coach layout height over 250 ms, and only then
                    // plays the vibe on the second child.
                    ValueAnimator heightAnim = CalendarAnimation.getTranslationYValueAnimator(calendarRecyclerView, 0,
                            -(int)context.getResources().getDimension(R.dimen.h_coach_layout),
                            250);

                    AnimatorSet tutorialVibeAnim = CalendarAnimation.getTutorialVibeAnim(calendarRecyclerView.getChildAt(1));

                    coachAnim = new AnimatorSet();
                    coachAnim.playSequentially(heightAnim, tutorialVibeAnim);
                    coachAnim.start();
                }
            }

            @Override
            public void onCoachPauseListener(int position) {
                // The null check allows a single tutorial request at a time, since this field
                // is cleared only when a request fails.
                if(position == 2 && addTutorialDailyDateAsync == null) {
                    addTutorialDailyDateAsync = new AddTutorialDailyDateAsyncTask();
                    addTutorialDailyDateAsync.execute();
                }
            }

            @Override
            public void onCoachFinishListener() {
                try {
                    // Stops animations and restores the list before removing the coach and
                    // reporting the finish; any exception is swallowed.
                    clearViewAnimation(calendarRecyclerView);
                    rootView.removeView(coachView);
                    calendarListView.onTutorialFinish();
                } catch (Exception e) {
                }
            }
        });

        rootView.addView(coachView);
    }

    public void setAfterDetailTutorialLayout() {
        // Resumes the step that was paused at position 2, then advances to the next step.
        coachView.resumeCoachStep();
        coachView.nextCoachStep();
    }

    public void setDetailTutorialLayout(final CalendarDetailView calendarDetailView, final DailyDate dailyDate, final CalendarTutorialListener listener) {
        // Has no anchor view and does not touch calendarListView, so this path works with a
        // delegate built with a null list view.
        coachView = new CoachView(context, new String[]{
                context.getString(R.string.coach_calendar_detail_0),
                context.getString(R.string.coach_calendar_detail_1)
        }, new Point[]{
                new Point(0, 0),
                new Point(0, 0)
        });

        coachView.setOnCoachViewListener(new OnCoachViewListenerAdapter() {
            @Override
            public void onCoachStepListener(int position) {
                super.onCoachStepListener(position);

                if(position == 1) {
                    calendarDetailView.setTutorialStep1(dailyDate);
                }
            }

            @Override
            public void onCoachFinishListener() {
                super.onCoachFinishListener();

                // Removes the coach and reports the finish; CalendarDetailActivity finishes itself
                // in response.
                calendarDetailView.removeView(coachView);
                listener.onTutorialFinish();
            }
        });
        calendarDetailView.addView(coachView);

        // Step 0 is set up directly here, since the step listener only handles step 1.
        calendarDetailView.setTutorialStep0(dailyDate);
    }

    /** 튜토리얼 날짜 클릭시 */
    public void onDoDateClick(View target, boolean isAddDateRequest) {
        // Date clicks matter only while the coach is paused at step 2.
        if(coachView == null || coachView.getCurrentPosition() != 2) return;

        if(!isAddDateRequest) {
            // A click that is not an add request just vibrates the target, and clearViewAnimation
            // cancels that vibe at the next step.
            coachAnim = CalendarAnimation.getTutorialVibeAnim(target);
            coachAnim.start();
            return;
        }

        // Same single-request guard as the pause listener.
        if (addTutorialDailyDateAsync == null) {
            addTutorialDailyDateAsync = new AddTutorialDailyDateAsyncTask();
            addTutorialDailyDateAsync.execute();
        }
    }

    public void clearViewAnimation(RecyclerView calendarRecyclerView) {
        if(coachAnim != null) {
            // Listeners are removed before cancel, so cancelling does not fire their callbacks.
            coachAnim.removeAllListeners();
            coachAnim.cancel();
            coachAnim = null;
        }

        // With fewer than two children nothing is reset, including the list's translation.
        View childAt = calendarRecyclerView.getChildAt(1);
        if(childAt == null) return;

        ViewCompat.setTranslationY(calendarRecyclerView, 0);
        ViewCompat.setAlpha(childAt, 1);
        ViewCompat.setTranslationX(childAt, 0);
    }

    /**
     * 튜토리얼용 날짜 추가 요청
     */
    private class AddTutorialDailyDateAsyncTask extends AsyncTask<Void, Void, AsyncTaskResult<String>> {

        @Override
        protected AsyncTaskResult<String> doInBackground(Void... voids) {
            try {
                // Runs off the UI thread and returns either the server's string or the exception,
                // for onPostExecute.
                String result = CalendarHandler.setTutorial(context);
                return new AsyncTaskResult<>(result);
            } catch (Exception e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(final AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            try {
                if (result.getError() != null) {
                    new BaseUiUtil(context).exceptionHandler(result.getError(), BaseUiUtil.FRAGMENT_FINISH);
                    // Clearing the field lets the next pause or date click send a new request.
                    addTutorialDailyDateAsync = null;
                    return;
                }

                // Marks the tutorial as seen before the detail screen opens.
                setTutorial();

                final DailyDate dailyDate = CalendarHandler.convertDailyDate(result.getResult());
                calendarListView.openCalendarDetail(dailyDate, REQUEST_CALENDAR_TUTORIAL_DETAIL);

                // After 100 ms, removes the adapter's first date and adds the date from the
                // server; failures are ignored.
                calendarRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CalendarAdapter adapter = (CalendarAdapter) calendarRecyclerView.getAdapter();
                            adapter.removeDailyDate(adapter.getDailyDate(0), true);
                            adapter.addDailyDate(dailyDate);
                        } catch (Exception e) {
                        }
                    }
                }, 100);
            } catch (Exception e) {
            }
        }
    }
}
