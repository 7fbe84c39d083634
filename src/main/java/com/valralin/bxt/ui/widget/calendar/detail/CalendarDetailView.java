/*
 * Shows one day's detail: a scrolling tag container with an add-tag button pinned to its bottom
 * edge, a web view with the day's content, and a comment box whose text is sent into the page.
 * Switching between the INIT, BASE, ADD and TUTORIAL states is recorded in a
 * CalendarDetailDelegate, which also builds most of the transition animations. This view measures
 * positions once layout is known, through one-shot pre-draw and global-layout listeners, and
 * passes them in. startedAnimator holds the single running transition, and clearStartedAnimation
 * cancels it before another starts. addingTask blocks further tag submissions until a removal, the
 * end of the add animation or a state reset clears it.
 */
package com.valralin.bxt.ui.widget.calendar.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.valralin.bxt.R;
import com.valralin.bxt.business.CalendarHandler;
import com.valralin.bxt.model.DailyDate;
import com.valralin.bxt.model.DailyDateTag;
import com.valralin.bxt.ui.sidemenu.calendar.CalendarAnimation;
import com.valralin.bxt.ui.sidemenu.calendar.detail.CalendarDetailActivity;
import com.valralin.bxt.ui.sidemenu.calendar.detail.CalendarDetailDelegate;
import com.valralin.bxt.ui.widget.ObservableScrollView;
import com.valralin.bxt.ui.widget.calendar.CalendarTagView;
import com.valralin.bxt.ui.widget.calendar.tagcontainer.DetailTagContainerView;
import com.valralin.bxt.ui.widget.calendar.tagcontainer.TagContainerView;
import com.valralin.bxt.ui.widget.webview.BXTWebView;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.DeviceUtil;
import com.valralin.bxt.util.LogUtils;

/**
 * Each constructor runs initLayout, so all child views and the delegate exist before any public
 * method is called.
 */
public class CalendarDetailView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag(CalendarDetailView.class);
    /**
     * Tracks the current view state; the scroll callback, the back handling and the tag-add
     * animation all read it.
     */
    private CalendarDetailDelegate calendarDetailDelegate;
    private AddTagBtn addTagBtn;
    private View fakeBgView;
    private LinearLayout webViewWrapper;
    private BXTWebView detailWebView;
    private ObservableScrollView calendarScrollView;
    private DetailTagContainerView tagContainerView;
    private View holderView;
    /**
     * The one transition currently running, or null; animations null it when they end, and
     * clearStartedAnimation cancels and nulls it.
     */
    public AnimatorSet startedAnimator;
    /**
     * Registered by setAddViewState and removed and nulled by clear; a pending delayed check
     * treats null as "stop".
     */
    private ViewTreeObserver.OnGlobalLayoutListener detectKeyboardLayoutListener;
    private BaseUiUtil baseUiUtil;
    private EditText commentEditText;
    /**
     * Top of the keyboard-detection layout captured in the INIT state; the ADD listener ignores
     * layout passes where the top is still this value.
     */
    private int originTop;
    /**
     * True from an accepted Done on the add-tag field until removeDailyDateTag, the end of the add
     * animation, or a BASE reset clears it; while true, editor actions are consumed.
     */
    private boolean addingTask;

    public CalendarDetailView(Context context) {
        super(context);
        initLayout();
    }

    public CalendarDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public CalendarDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * 현재 화면 Setting
     **/
    private void initLayout() {
        baseUiUtil = new BaseUiUtil(getContext());
        // Inflated with attachToRoot true, so the findViewById calls below search this view's own
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_calendar_detail, this, true);

        fakeBgView = findViewById(R.id.calendar_detail_fake_layout);
        // The fake background starts fully transparent; the delegate's state animations are handed
        // this view.
        ViewCompat.setAlpha(fakeBgView, 0.f);

        calendarScrollView = (ObservableScrollView) findViewById(R.id.calendar_detail_tag_scrollview);

        tagContainerView = (DetailTagContainerView) findViewById(R.id.calendar_detail_tag_layout);
        tagContainerView.setGravity(TagContainerView.TagGravity.MIDDLE);

        webViewWrapper = (LinearLayout) findViewById(R.id.calendar_detail_loading_wrapper);
        detailWebView = (BXTWebView) findViewById(R.id.calendar_detail_webview);

        detailWebView.initWebView(new BXTWebView.OnWebViewLoadListener() {
            @Override
            public void readyWebLoading() {

            }

            @Override
            public void finishWebLoading() {
            	try {
                    // The comment area is faded in over 200 ms only once the page has finished
                    // loading; any exception is swallowed, leaving the area as it was.
                    CalendarAnimation.getBaseFadeInAnim(findViewById(R.id.calendar_detail_comment_layout), 200L, 0, true, null).start();
				} catch (Exception ignore) { }
            }
        }, true);


        View notifyCommentBtn = findViewById(R.id.layout_calendar_detail_comment_btn);
        notifyCommentBtn.setOnClickListener(this);

        commentEditText = (EditText) findViewById(R.id.layout_calendar_detail_comment_edittext);
        // Pressing Done on the keyboard is routed through the same path as tapping the send
        // button, and the event is consumed.
        commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(notifyCommentBtn);
                    return true;
                }
                return false;
            }
        });

        addTagBtn = (AddTagBtn) findViewById(R.id.calendar_detail_tagbtn);

        holderView = findViewById(R.id.calendar_detail_tagbtn_holder);

        // Created last, so no callback above can reach the delegate before it exists.
        calendarDetailDelegate = new CalendarDetailDelegate();
    }

    /**
     * Click Listener
     **/
    @Override
    public void onClick(View view) {
        // A tap anywhere on the tag wrapper is forwarded to the add button as a forced click.
        if (view.getId() == R.id.calendar_detail_tag_wrapper) {
            addTagBtn.onForceClick(0);
        }

        if (view.getId() == R.id.layout_calendar_detail_comment_btn) {
            // Empty text does nothing; text over 500 characters shows an alert and is left in the
            // field so it can be shortened.
            if (commentEditText.getText().length() == 0) {
                return;
            } else if (commentEditText.getText().length() > 500) {
                baseUiUtil.defaultAlert(getResources().getString(R.string.calendar_comment_max_length));
                return;
            }

            // preHeight is taken when this listener is built, while the keyboard is still open;
            // once the web view grows taller (the keyboard closed), the keyboard is hidden, the
            // scroll view goes to the bottom, and returning false unregisters the listener.
            setGlobalLayoutListener(detailWebView, new OnGlobalLayoutListener() {
                int preHeight = detailWebView.getHeight();

                @Override
                public boolean onGlobalLayout() {
                    if (preHeight < detailWebView.getHeight()) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
                        calendarScrollView.smoothScrollTo(0, calendarScrollView.getBottom());

                        return false;
                    } else {
                        return true;
                    }
                }
            });

            // Backslashes are escaped first so the backslashes added for quotes are not doubled;
            // for example, It's becomes addComment('It\'s').
            executeJavascript("javascript:" +
                    "addComment('" +
                    commentEditText.getText().toString().replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"") + "'" +
                    ")"
            );

            // The field is cleared right after the script call is issued; the text was already
            // copied into the script string.
            commentEditText.setText("");
        }
    }

    /**
     * Wraps a boolean callback so that a false result unregisters the listener.
     * removeOnGlobalLayoutListener only exists from API 16, so older devices fall back to the
     * deprecated removeGlobalOnLayoutListener.
     */
    private void setGlobalLayoutListener(final View view, final OnGlobalLayoutListener listener) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                if (!listener.onGlobalLayout()) {
                    if (DeviceUtil.isLessThanVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////                set Calendar Data                    /////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * DailyDate Setting
     **/
    public void setDailyDateTags(final DailyDate dailyDate, CalendarDetailActivity.CalendarRequestBridge javascriptListener, final CalendarDetailListener calendarDetailListener) {
        // Color.parseColor throws IllegalArgumentException if the day's color string cannot be
        // parsed.
        holderView.setBackgroundColor(Color.parseColor(dailyDate.getColor()));

        // The page URL is built from the day's analysis date, and javascriptListener is handed to
        // the web view together with it.
        detailWebView.loadUrl(CalendarHandler.getCalendarDetailUrl(getContext(), dailyDate.getAnalysisDate()), javascriptListener);

        calendarScrollView.setCallbacks(new ObservableScrollView.Callbacks() {
            @Override
            public void onScrollChanged(int scrollY) {
                // When the delegate allows the button to scroll freely, it is left where it is;
                // otherwise it follows the tag container.
                if (calendarDetailDelegate.isEnableScrollableAddTagBtn() == true) return;

                // The button is kept at the content bottom of the tags in viewport coordinates:
                // bottom 900, padding 200 and scrollY 100 give a translation of 600.
                ViewCompat.setTranslationY(addTagBtn, tagContainerView.getBottom() - tagContainerView.getPaddingBottom() - scrollY);
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent() {

            }
        });

        findViewById(R.id.calendar_detail_tag_wrapper).setOnClickListener(this);

        tagContainerView.setCalendarDetailListener(calendarDetailListener);
        tagContainerView.setDailyDate(dailyDate);


        addTagBtn.setOnDetectKeyboard(calendarDetailListener);
        // The first Done while idle goes to the listener, and its return value becomes addingTask,
        // so a true result blocks later Done presses. Every action is consumed while a task is in
        // progress.
        addTagBtn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!addingTask) {
                        addingTask = calendarDetailListener.onClickActionDone(v.getEditableText().toString());
                        return true;
                    }
                }
                return addingTask;
            }
        });
    }

    public void removeDailyDateTag(CalendarTagView calendarTagView) {
        // Clearing the flag here lets the next Done on the add field reach the listener again.
        addingTask = false;

        tagContainerView.removeDailyDateTag(calendarTagView);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////                Change View State                    /////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * DailyDate 데이터가 Setting 되었을 때 처리
     **/
    public void setInitViewState(final View detectKeyboardLayout, final boolean enableAddViewState) {
        // The state is recorded first; the pre-draw work below only runs once the container has a
        // position.
        calendarDetailDelegate.setViewState(CalendarDetailDelegate.ViewState.INIT);

        // 53 dp converted to pixels is the gap kept under the button; on a density of 2.0 it is
        // 106 px.
        final float marginBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53, getContext().getResources().getDisplayMetrics());
        setPreDrawListener(tagContainerView, new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Bottom stays 0 until the container is laid out; returning true lets that frame
                // draw and keeps waiting.
                if (tagContainerView.getBottom() > 0) {
                    // The button's starting Y is the container bottom minus the current scroll,
                    // giving a position in the visible area.
                    int addBtnY = tagContainerView.getBottom() - calendarScrollView.getScrollY();
                    addTagBtn.disableEditable(calendarDetailDelegate.getInitStateListener(addTagBtn, addBtnY, enableAddViewState));

                    // The bottom padding reserves the button's height plus the margin, so the last
                    // tag row is never hidden under the button.
                    int containerBottomPadding = (int) (addTagBtn.getHeight() + marginBottom);
                    tagContainerView.setViewState(CalendarDetailDelegate.ViewState.INIT);
                    tagContainerView.setPadding(0, 0, 0, containerBottomPadding);

                    // Recorded for setAddViewState, which treats a different top as a sign that
                    // the keyboard changed the layout.
                    originTop = detectKeyboardLayout.getTop();

                    return false;
                } else {
                    return true;
                }
            }
        });
    }

    public void setTutorialStep0(DailyDate dailyDate) {
        // The container starts the tutorial with no date; setTutorialStep1 supplies it later.
        tagContainerView.setTutorialDailyDate(null);
        holderView.setBackgroundColor(Color.parseColor(dailyDate.getColor()));

        // The button is disabled while this tutorial step is shown.
        addTagBtn.setEnabled(false);

        final float marginBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53, getContext().getResources().getDisplayMetrics());
        calendarDetailDelegate.setViewState(CalendarDetailDelegate.ViewState.TUTORIAL);
        setPreDrawListener(tagContainerView, new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (tagContainerView.getBottom() > 0) {
                    // The button is placed above the coach area: a scroll bottom of 1800, coach
                    // height 300, button height 120 and margin 106 give 1274.
                    int addBtnY = (int) (calendarScrollView.getBottom() - getResources().getDimension(R.dimen.h_coach_layout) - addTagBtn.getHeight() - marginBottom);
                    addTagBtn.enableEditable(calendarDetailDelegate.getTutorialStateListener(fakeBgView, webViewWrapper, addTagBtn, addBtnY));

                    int containerBottomPadding = (int) (addTagBtn.getHeight() + marginBottom);
                    tagContainerView.setPadding(0, 0, 0, containerBottomPadding);
                    return false;
                } else {
                    return true;
                }
            }
        });
    }

    public void setTutorialStep1(DailyDate dailyDate) {
        // Hands the day to the container for the next tutorial step.
        tagContainerView.setTutorialDailyDate(dailyDate);
    }

    /**
     * One-shot wrapper: once the callback returns false, the listener is removed and that frame's
     * draw is cancelled, as a false onPreDraw result requests.
     */
    private void setPreDrawListener(final View view, final ViewTreeObserver.OnPreDrawListener listener) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                if (!listener.onPreDraw()) {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                } else {
                    return true;
                }
            }
        });
    }

    public void setBaseViewState() {
        // The state is set before the animation so that a pending tag-add layout callback sees
        // BASE and skips its own animation.
        calendarDetailDelegate.setViewState(CalendarDetailDelegate.ViewState.BASE);
        addTagBtn.disableEditable(new AddTagBtn.OnChangeEditable() {
            @Override
            public void onChangeEditable(int width, int height) {
                // If a transition was still running, it is cancelled, the button's saved layout is
                // restored and the adding flag is cleared.
                boolean hasStartedAnimation = clearStartedAnimation();
                if (hasStartedAnimation) {
                    addTagBtn.loadLayoutConfig();
                    addingTask = false;
                }

                // The height is taken before the transition so it can be compared after the
                // transition ends.
                int heightTagContainer = tagContainerView.getHeight();

                int paddingValue = 0;
                if(tagContainerView.getChildCount() > 0){//Single view 사라질 때, 위치 보정값.
                    int count = tagContainerView.getRowCount();
                    // Example: a first child with a bottom padding of 8 px and 3 rows gives a
                    // correction of 24 px.
                    paddingValue = tagContainerView.getChildAt(0).getPaddingBottom() * count;
                }

                // The start Y is the container's content bottom minus the correction and the
                // scroll offset.
                final float initTransY = tagContainerView.getBottom() - tagContainerView.getPaddingBottom() - paddingValue - calendarScrollView.getScrollY();
                startedAnimator = calendarDetailDelegate.getBaseStateAnim(fakeBgView, webViewWrapper, addTagBtn, initTransY, width, height);
                final int changeValue = paddingValue;
                startedAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The holder is hidden as soon as the base transition starts.
                        holderView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        try {
                            clearStartedAnimation();
                            // If the container no longer matches its expected height (the earlier
                            // height minus the correction), the button slides to the real content
                            // bottom over 250 ms.
                            if (tagContainerView.getHeight() != heightTagContainer - changeValue) {
                                CalendarAnimation.getTranslationYValueAnimator(addTagBtn, (int) addTagBtn.getTranslationY(), tagContainerView.getBottom() - tagContainerView.getPaddingBottom() - calendarScrollView.getScrollY(), 250L).start();
                            }
                        } catch (Exception ignore) { }
                    }
                });
                startedAnimator.start();
                // The container's state is switched only after the animation has been started.
                tagContainerView.setViewState(CalendarDetailDelegate.ViewState.BASE);
            }
        });
    }


    public void setAddViewState(final View detectKeyboardLayout) {
        calendarDetailDelegate.setViewState(CalendarDetailDelegate.ViewState.ADD);

        // Looked up inside the holder; it is passed to the holder animation in animateAddTagBtn.
        final View holderFakeView = holderView.findViewById(R.id.calendar_detail_tagbtn_holder_fakeview);
        final float marginBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53, getContext().getResources().getDisplayMetrics());

        detectKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A layout pass with the same top as recorded in the INIT state is not treated as
                // a keyboard change.
                if (originTop == detectKeyboardLayout.getTop()) return;

                // The bottom is checked again after 100 ms, and the button is only animated if it
                // has not moved since and the listener is still registered, so the transition
                // waits for the keyboard to settle.
                final int currentBottom = detectKeyboardLayout.getBottom();

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        	if ((detectKeyboardLayoutListener == null) || (currentBottom != detectKeyboardLayout.getBottom())) {
                                return;
                            }

                            // Unregistering first makes the add transition run once per
                            // setAddViewState call.
                            clear(detectKeyboardLayout);
                            addTagBtn.enableEditable(new AddTagBtn.OnChangeEditable() {
                                @Override
                                public void onChangeEditable(int width, int height) {
                                    animateAddTagBtn(detectKeyboardLayout, width, height, marginBottom, holderFakeView);
                                }
                            });
						} catch (Exception ignore) { }
                    }
                }, 100L);
            }
        };

        // Registered on the layout passed in, which must be the same view later passed to clear.
        detectKeyboardLayout.getViewTreeObserver().addOnGlobalLayoutListener(detectKeyboardLayoutListener);
    }

    /**
     * Does nothing if nothing is registered; nulling the field also stops any delayed check that
     * is still pending.
     */
    public void clear(View detectKeyboardLayout) {
        if (detectKeyboardLayoutListener == null) return;

        if (DeviceUtil.isLessThanVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            detectKeyboardLayout.getViewTreeObserver().removeGlobalOnLayoutListener(detectKeyboardLayoutListener);
        } else {
            detectKeyboardLayout.getViewTreeObserver().removeOnGlobalLayoutListener(detectKeyboardLayoutListener);
        }

        detectKeyboardLayoutListener = null;
    }

    private void animateAddTagBtn(final View detectKeyboardLayout, int width, int height, float marginBottom, View holderFakeView) {
        // Any running transition is cancelled so that two animations never drive the button at
        // once.
        clearStartedAnimation();

        // The target sits above the detected bottom: a bottom of 1000, button height 120 and
        // margin 106 give 774.
        float initTransY = detectKeyboardLayout.getBottom() - addTagBtn.getHeight() - marginBottom;
        startedAnimator = calendarDetailDelegate.getAddStateAnim(fakeBgView, webViewWrapper, addTagBtn, initTransY, width, height);
        // The holder animation is added to the delegate's set, so both run together.
        startedAnimator.playTogether(CalendarAnimation.getDetailHolderViewAnim(holderView, holderFakeView, tagContainerView.getPaddingBottom()));
        startedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                clearStartedAnimation();
            }
        });
        startedAnimator.start();
        tagContainerView.setViewState(CalendarDetailDelegate.ViewState.ADD);
    }

    /**
     * Listeners are removed before cancel, because cancel still calls onAnimationEnd, and those
     * listeners would clear state or move the button again. Returns whether anything had been
     * running.
     */
    private boolean clearStartedAnimation() {
        if (startedAnimator != null) {
            try {
                startedAnimator.removeAllListeners();
                startedAnimator.cancel();
                startedAnimator = null;
            } catch (Exception ignore) { }
            return true;
        }
        return false;
    }

    /**
     * Returns true while a tag add is in progress or while the view is in the ADD state, and false
     * otherwise.
     */
    public boolean onBackPressed() {
        if (addingTask == true) {
            return true;
        }

        return CalendarDetailDelegate.ViewState.ADD.equals(calendarDetailDelegate.getViewState());
    }

    @SuppressLint("NewApi")
    public CalendarTagView addDailyDateTag(final DailyDateTag dailyDateTag) {
        // The container creates the tag view; the flying animation waits for its first layout so
        // its position is known.
        final CalendarTagView calendarTagView = tagContainerView.addDailyDateTag(dailyDateTag);
        setGlobalLayoutListener(calendarTagView, new CalendarDetailView.OnGlobalLayoutListener() {
            @Override
            public boolean onGlobalLayout() {
                try {
                    // Every path returns false, so this runs on one layout pass only; when the
                    // animation is not allowed, availableAnimate has already restored the button.
                    if (!availableAnimate()) return false;

                    // Scrolling to the bottom brings the new tag into view before its offsets are
                    // read.
                    calendarScrollView.scrollTo(0, calendarScrollView.getBottom());
                    // The button's layout is saved so it can be restored after the animation
                    // reshapes it.
                    addTagBtn.saveLayoutConfig();

                    LinearLayout addedTagRow = (LinearLayout) calendarTagView.findViewById(R.id.row_calendar_tag_wrapper);

                    ViewGroup.MarginLayoutParams addedLayoutParams = (ViewGroup.MarginLayoutParams) addedTagRow.getLayoutParams();
                    ViewGroup.MarginLayoutParams tagContainerLayoutParams = (ViewGroup.MarginLayoutParams) tagContainerView.getLayoutParams();

                    // Horizontal start offset from the button to the new row, centred by half the
                    // width difference: 40 + 10 - 30 + 20 - (300 - 200) / 2 gives -10.
                    float fromTransX = (float) (calendarTagView.getLeft() + addedLayoutParams.leftMargin - addTagBtn.getLeft() + tagContainerLayoutParams.leftMargin - (addTagBtn.getWidth() - addedTagRow.getWidth()) / 2);
                    // The vertical start offset subtracts the scroll so both positions are in
                    // viewport terms.
                    float fromTransY = calendarTagView.getTop() + addedLayoutParams.topMargin - addTagBtn.getTop() + tagContainerLayoutParams.topMargin - calendarScrollView.getScrollY();

                    startedAnimator = new AnimatorSet();
                    startedAnimator.playTogether(
                            CalendarAnimation.getCalenderTagAddAnim(getContext(), addTagBtn, addedTagRow, fromTransX, fromTransY),
                            calendarTagView.getChangeViewStateAnim(CalendarDetailDelegate.ViewState.ADD, 0)
                    );
                    startedAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The cursor is hidden while the text moves into the new tag.
                            addTagBtn.setCursorVisible(false);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            addTagBtn.setCursorVisible(true);
                            // The button returns to 20 sp, empty text and its saved layout, and
                            // clearing addingTask allows the next Done press.
                            addTagBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                            addTagBtn.setText("");
                            addTagBtn.loadLayoutConfig();

                            addingTask = false;
                            startedAnimator = null;
                        }
                    });
                    startedAnimator.start();
				} catch (Exception ignore) { }
                return false;
            }

            // The animation is skipped in the BASE state, or in the ADD state while another
            // transition is running; in those cases the button is restored and the flag is cleared
            // at once.
            private boolean availableAnimate() {
                if (CalendarDetailDelegate.ViewState.BASE.equals(calendarDetailDelegate.getViewState())) {
                    addTagBtn.loadLayoutConfig();
                    addingTask = false;
                    return false;
                } else if (CalendarDetailDelegate.ViewState.ADD.equals(calendarDetailDelegate.getViewState()) && startedAnimator != null) {
                    addTagBtn.loadLayoutConfig();
                    addingTask = false;
                    return false;
                } else {
                    return true;
                }
            }
        });
        return calendarTagView;
    }

    public void reloadWebView() {
        // Reloads the current page in the detail web view.
        detailWebView.reload();
    }

    /**
     * The whole string is forwarded as is, including its javascript: prefix, as in the comment
     * call above.
     */
    public void executeJavascript(String apiMethod) {
        detailWebView.executeJavascript(apiMethod);
    }

    /**
     * Local layout callback: returning false tells setGlobalLayoutListener to unregister it, and
     * true keeps it.
     */
    private interface OnGlobalLayoutListener {
        public boolean onGlobalLayout();
    }
}
