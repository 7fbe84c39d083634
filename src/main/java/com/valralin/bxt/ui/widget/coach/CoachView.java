/*
 * Shows a step-by-step coach overlay made of a text box and a marker image placed at a point for
 * each step. The current step index is kept in the tag of the inflated layout. Construction shows
 * step 0 and runs a start animation whose end places the first marker. Each tap on the layout, or
 * a call to nextCoachStep, advances the tag, updates the box and marker and notifies the listener.
 * A tap past the last text plays the optional push-down animation and reports finish, and while
 * paused a tap reports the pause instead of advancing.
 */
package com.valralin.bxt.ui.widget.coach;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.valralin.bxt.R;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.LogUtils;

public class CoachView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = LogUtils.makeLogTag(CoachView.class);
    private RelativeLayout coachLayout;
    private String[] coachTexts;
    /**
     * Indexed with the same position as coachTexts, so it needs at least as many entries.
     */
    private Point[] coachPoint;
    private boolean isPause;
    private View pushUpView;

    public interface OnCoachViewListener {
        void onCoachStepListener(int position);
        void onCoachFinishListener();
        void onCoachPauseListener(int position);
    }

    protected OnCoachViewListener onCoachViewListener;
    public void setOnCoachViewListener(OnCoachViewListener onCoachViewListener) {
        this.onCoachViewListener = onCoachViewListener;
    }

    public CoachView(Context context, String[] coachTexts, Point[] coachPoint) {
        super(context);
        this.coachTexts = coachTexts;
        this.coachPoint = coachPoint;
        init();
    }

    public CoachView(Context context, View upView, String[] coachTexts, Point[] coachPoint) {
        super(context);
        this.coachTexts = coachTexts;
        this.coachPoint = coachPoint;
        this.pushUpView = upView;
        init();
    }

    private void init() {
        this.setBackgroundColor(Color.TRANSPARENT);
        LayoutInflater.from(getContext()).inflate(R.layout.inc_sidemenu_coach, this, true);
        this.coachLayout = (RelativeLayout) findViewById(R.id.sidemenu_coach_layout);
        this.coachLayout.setOnClickListener(this);
        // The tag holds the current step index; onClick and getCurrentPosition read it back as an
        // Integer.
        this.coachLayout.setTag(0);

        setCoachBox(0);
        AnimatorUtil.getCoachStartAnimSet(getContext(),
            this.coachLayout,
            (TextView) findViewById(R.id.sidemenu_coach_textview),
            pushUpView,
            new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Any failure here, such as an empty point array, is dropped, so the start
                    // animation still completes.
                    try{
                        setCoachPoint(coachPoint[0].x, coachPoint[0].y);
                    }catch (Exception e){}
                }

            }).start();
    }

    public int getCurrentPosition() {
        return (Integer) coachLayout.getTag();
    }

    @Override
    public void onClick(View view) {
        // The listener must be set before the first tap, since every branch below calls it without
        // a check.
        int currentPosition = (Integer) view.getTag();

        if(this.isPause){
            onCoachViewListener.onCoachPauseListener(currentPosition);
            return;
        }
        currentPosition++;

        // Example with three texts: taps move the tag 0→1→2; a tap at 2 gives 3, which is not
        // below 3, so the finish branch runs and the tag stays at 2, and each later tap reports
        // finish again.
        if(currentPosition < coachTexts.length) {
            view.setTag(currentPosition);
            setCoachBox(currentPosition);
            setCoachPoint(coachPoint[currentPosition].x, coachPoint[currentPosition].y);
            this.onCoachViewListener.onCoachStepListener(currentPosition);
        } else {
            if(pushUpView != null) {
                ValueAnimator upViewAnim = AnimatorUtil.getCoachEndPushDownViewAnimSet(getContext(), pushUpView);
                if(upViewAnim != null) upViewAnim.start();
            }

            onCoachViewListener.onCoachFinishListener();
        }
    }

    public void resumeCoachStep() {
        isPause = false;
    }

    public void pauseCoachStep() {
        isPause = true;
    }

    /**
     * Takes the same path as a tap, so while paused it only reports the pause.
     */
    public void nextCoachStep() {
        onClick(coachLayout);
    }

    private void setCoachBox(int index) {
        // A null text leaves both the box text and the icon from the previous step in place.
        if(coachTexts[index] == null) return;
        TextView coachBox = (TextView) findViewById(R.id.sidemenu_coach_textview);
        coachBox.setText(coachTexts[index]);
        ImageView coachIcon = (ImageView) findViewById(R.id.sidemenu_coach_icon);
        // The last step shows the cancel icon and the others show the next icon; with three texts
        // only index 2 gets cancel.
        coachIcon.setImageResource(
                index==coachTexts.length-1 ?
                        R.drawable.icon_coach_cancel :
                        R.drawable.icon_coach_next);
    }

    public void setCoachPoint(int left, int top) {
        // A point of (0, 0) means the step has no marker, so the old marker stays where it was.
        if(left == 0 && top == 0)
            return;

        // Only one marker exists at a time: the previous one is found by its tag and removed
        // before a new one is added with the same tag.
        ImageView preCoachPoint = (ImageView) findViewWithTag("coach_mark_point");
        if(preCoachPoint != null && preCoachPoint.getParent() != null)
            ((ViewGroup) preCoachPoint.getParent()).removeView(preCoachPoint);

        int pointSize = (int) getContext().getResources().getDimension(R.dimen.wh_coachmark_icon);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                pointSize, pointSize);
        // The point is the marker's top-left corner, set through margins in this layout's
        // coordinates.
        lp.setMargins(left, top, 0, 0);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.fg_coach_point);
        imageView.setLayoutParams(lp);
        imageView.setTag("coach_mark_point");
        this.addView(imageView);

        ViewPropertyAnimator coachPointAnim =
                AnimatorUtil.getCoachPointAnim(
                        getContext(), this, imageView,
                        (int) getContext().getResources().getDimension(R.dimen.wh_coachmark_icon));
        if(coachPointAnim != null) coachPointAnim.start();
    }
}
