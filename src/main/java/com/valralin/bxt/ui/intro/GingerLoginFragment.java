/*
 * Runs an intro questionnaire. While a loading animation plays, a loader reads question records
 * from the asset "intro_ginger.txt" and filters them by the intro type from LoginHandler. The
 * questions are then shown one at a time in the ViewFlipper, with animated ginger text and a reply
 * button. Tapping the reply layout moves the flow forward. A BASE question advances at once. A
 * DATE or MARRIED page must first pass validation, then a second loader picks a reply set from
 * "intro_ginger_reply.txt" and advances questionPosition. An END question hands the collected
 * answers to IntroActivity.callMainBXT.
 */
package com.valralin.bxt.ui.intro;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.LoginHandler;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.IntroType;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.ui.widget.gingerview.GingerTextView;
import com.valralin.bxt.ui.widget.intro.IntroDatePickerPage;
import com.valralin.bxt.ui.widget.intro.IntroListPage;
import com.valralin.bxt.ui.widget.intro.IntroPage;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.FileUtil;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GingerLoginFragment
        extends BaseFragment<String>
        implements View.OnClickListener,
            BaseFragment.OnAsyncLoadCallback<String> {

    /**
     * One reply set, picked by index from the list stored under the page's reply key. No setters
     * are shown, so instances come from JSONConvertUtil.convertResultToList in
     * onAsyncLoadBackground.
     */
    public static class GingerReplies {

        private int index;

        private String reply_1;
        private String reply_2;
        private String reply_3;
        private String reply_4;

        public int getIndex() {
            return index;
        }

        public String getReply_1() {
            return reply_1;
        }

        public String getReply_2() {
            return reply_2;
        }

        public String getReply_3() {
            return reply_3;
        }

        public String getReply_4() {
            return reply_4;
        }
    }

    /**
     * One questionnaire step. Its index is an identifier matched by findQuestionByIndex, not its
     * position in the list, and the two drift apart once questions are removed.
     */
    public static class GingerLoginQuestion {
        /**
         * BASE advances without input, DATE and MARRIED show an input page whose answer triggers a
         * reply load, and END finishes the flow.
         */
        public enum QuestionType {
            BASE, DATE, MARRIED, END
        }

        private int index;
        private String[] ginger;
        private String question;
        private QuestionType type;
        /**
         * Label for the reply button; it is only animated in when it differs from lastReply.
         */
        private String reply;

        /**
         * Attached after a reply load; showNext uses it instead of ginger when the first ginger
         * line holds "{:custom_question}".
         */
        private GingerReplies gingerReplies;

        public int getIndex() {
            return index;
        }

        public String[] getGinger() {
            return ginger;
        }

        public void setGinger(String[] ginger) {
            this.ginger = ginger;
        }

        public void setGingerReplies(GingerReplies gingerReplies) {
            this.gingerReplies = gingerReplies;
        }

        public GingerReplies getGingerReplies() {
            return gingerReplies;
        }

        public String getQuestion() {
            return question;
        }

        public QuestionType getType() {
            return type;
        }

        public String getReply() {
            return reply;
        }
    }

    private static final String TAG = LogUtils.makeLogTag(GingerLoginFragment.class);

    /**
     * Loader ids: 0 loads and filters the question list, 1 loads the reply set for the current
     * answer.
     */
    private static final int LOADER_GETINTRO = 0;
    private static final int LOADER_GETINTROREPLY = 1;

    /**
     * Labels for the MARRIED list page, read from a string array when the content view is built.
     */
    private String[] married;

    private ViewFlipper introViewFlipper;
    private LinearLayout gingerLayout;

    private GingerTextView gingerText;
    private TextView replyText;

    /**
     * Holds the user's answers; it is replaced when the questions finish loading and read on the
     * END tap.
     */
    private IntroPage.UserInfomation userInfomation;

    private List<GingerLoginQuestion> gingerLoginQuestions;
    /**
     * Reply set found by the last LOADER_GETINTROREPLY run, or null if no entry matched the
     * selected index.
     */
    private GingerReplies gingerReplies;

    /**
     * Loader start time, used to delay the start animation until at least 1000 ms after loading
     * began.
     */
    private long startTime;

    /**
     * Toggled by page changes in getChangeQuestionAnimator and cleared by setEndSelectorView.
     */
    private boolean isExpand;
    /**
     * List position of the shown question; moved by a BASE tap or by the reply loader.
     */
    private int questionPosition = 0;

    private String lastReply;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The reply layout gets no click listener here; it is attached only once the questions have
     * loaded. With the "isDirectStart" argument, loading begins 5000 ms after the view is built;
     * otherwise startLoadData must be called from outside.
     */
    @Override
    protected ViewGroup getContentView() {
        married = getResources().getStringArray(R.array.intro_ginger_married);

        contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_intro_ginger, rootView, false);

        introViewFlipper = (ViewFlipper) contentView.findViewById(R.id.intro_ginger_viewpager);
        introViewFlipper.setOnClickListener(this);

        gingerLayout = (LinearLayout) contentView.findViewById(R.id.intro_ginger_layout);

        gingerText = (GingerTextView) contentView.findViewById(R.id.login_ginger_text);
        gingerText.setIsVisible(true);

        replyText = (TextView) contentView.findViewById(R.id.intro_ginger_reply_btn);

        userInfomation = new IntroPage.UserInfomation();

        startLoadGinger();
        if (getArguments() != null && getArguments().containsKey("isDirectStart")) {
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLoadData();
                }
            }, 5000L);
        }

        return contentView;
    }

    /**
     * Fades the loading text in for 500 ms, then fades it out. When the fade-out ends, the frame
     * drawable is set on the loading image and started. Any exception from that step is dropped,
     * so the frame animation may simply not play.
     */
    public void startLoadGinger() {
        TextView introLoadingText = (TextView) contentView.findViewById(R.id.intro_ginger_loading_text);
        final ImageView introLoading = (ImageView) contentView.findViewById(R.id.intro_ginger_loading);

        AnimatorSet in = AnimatorUtil.getBaseFadeInAnim(introLoadingText, 500L, 0, true, null);
        ObjectAnimator out = AnimatorUtil.getBaseFadeOutAnim(introLoadingText, 500L,  1000, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    introLoading.setBackgroundResource(R.drawable.frame_intro_ginger);
                    ((AnimationDrawable) introLoading.getBackground()).start();
                } catch (Exception e) {
                }
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(in, out);
        animatorSet.start();
    }

    /**
     * Results arrive in onAsyncLoadFinishResult, or in onAsyncLoadFinishError on failure.
     */
    public void startLoadData() {
        restartAsyncLoader(LOADER_GETINTRO, null, this);
    }

    /**
     * Only the reply layout id is handled; taps on the flipper fall through to the default case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.intro_ginger_reply_layout : {
            LinearLayout replyLayout = (LinearLayout) contentView.findViewById(R.id.intro_ginger_reply_layout);
            // Unhooking first blocks repeat taps while the step advances. Each path that stays on
            // this question rehooks at once. A path that advances leaves rehooking to showNext or
            // to the reply load.
            replyLayout.setOnClickListener(null);

            GingerLoginQuestion question = gingerLoginQuestions.get(questionPosition);
            if (question.getType() == GingerLoginQuestion.QuestionType.BASE) {
                // Pre-increment so the following list entry is shown; no loader runs for BASE
                // steps.
                showNext(gingerLoginQuestions.get(++questionPosition));
            } else if (question.getType() == GingerLoginQuestion.QuestionType.END) {
                ((IntroActivity) getActivity()).callMainBXT(
                        String.valueOf(userInfomation.getUserBirthDay()),
                        String.valueOf(userInfomation.getYourBirthDay()),
                        userInfomation.getPeriod(), String.valueOf(userInfomation.isMarried()));
            } else {
                // The current input page is the flipper's first child; the reply-set lookup needs
                // its selected index and reply key.
                IntroPage introPage = (IntroPage)introViewFlipper.getChildAt(0);
                if (introPage != null && introPage instanceof IntroPage) {
                    Bundle args = new Bundle();

                    // When the page rejects the answer, the user sees an alert and the listener is
                    // restored so they can answer again.
                    if (!introPage.isCheckResult(gingerLoginQuestions, questionPosition, userInfomation)) {
                        getBaseUiUtil().defaultAlert(getString(R.string.intro_reply_not_select));
                        replyLayout.setOnClickListener(this);
                        return;
                    }

                    args.putInt("replies_index", introPage.getSelectedIndex());
                    args.putString("replies_key", introPage.getReplyKey());

                    restartAsyncLoader(LOADER_GETINTROREPLY, args, this);
                } else {
                    replyLayout.setOnClickListener(this);
                }
            }

            break;
        }
        default :
            break;
        }
    }

    @SuppressLint("InflateParams")
    private void showNext(GingerLoginQuestion question) {
        gingerText.setIsVisible(false);
        // Reads the first ginger line, so ginger must be non-empty; the placeholder switches the
        // text source to the loaded reply set.
        if (question.getGinger()[0].contains("{:custom_question}")) {
            gingerText.initTexts(question.getGingerReplies());
        } else {
            gingerText.initTexts(question.getGinger());
        }

        IntroPage newView = null;
        // BASE builds no page, so the previous page stays on screen; END collapses the layout
        // instead.
        if (question.getType().equals(GingerLoginQuestion.QuestionType.MARRIED)) {
            newView = new IntroListPage(getActivity(), question);
            ((IntroListPage) newView).setAdapter(married, 1);
        } else if (question.getType().equals(GingerLoginQuestion.QuestionType.DATE)) {
            newView = new IntroDatePickerPage(getActivity(), question);
            ((IntroDatePickerPage) newView).setDatePicker();
        } else if (question.getType().equals(GingerLoginQuestion.QuestionType.END)) {
            setEndSelectorView();
        }

        gingerText.show();

        List<Animator> animators = new ArrayList<>();
        final LinearLayout replyLayout = (LinearLayout) contentView.findViewById(R.id.intro_ginger_reply_layout);

        // A page change is animated only for a newly built page with question text.
        if (newView != null && question.getQuestion() != null) {
            animators.add(getChangeQuestionAnimator(newView, question));
        }

        // The reply-label animation is skipped when the label is unchanged. For example, two steps
        // both labelled "Next" keep the button still.
        if (lastReply == null || !lastReply.equals(question.getReply())) {
            animators.add(changeReplyAnimator(question));
        }

        if (animators.size() > 0) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        replyLayout.setOnClickListener(GingerLoginFragment.this);
                        super.onAnimationEnd(animation);
                    } catch (Exception e) {
                    }
                }
            });
            set.start();
        } else {
            replyLayout.setOnClickListener(this);
        }
    }

    /**
     * With an empty flipper, gingerLayout height animates from the flipper's bottom to its top
     * while the new page pages in. That paging gets a start delay of 4000 when the question has
     * more than one ginger line, else 0. Otherwise the flipper pages the old view out and the new
     * one in.
     */
    private AnimatorSet getChangeQuestionAnimator(final ViewGroup newView, GingerLoginQuestion question) {
        AnimatorSet animSet = new AnimatorSet();

        if (introViewFlipper.getChildAt(0) == null) {
            // Local variable that shadows the startTime field.
            int startTime = 0;
            if (question.getGinger().length > 1) {
                startTime = 4000;
            }

            animSet.playTogether(
                    AnimatorUtil.getIntroGingerChangeHeightAnimator(getActivity(), gingerLayout, introViewFlipper.getBottom(), introViewFlipper.getTop(), null),
                    AnimatorUtil.getIntroGingerPagingInAnim(getActivity(), introViewFlipper, newView, startTime)
            );
        } else {
            animSet = AnimatorUtil.getIntroGingerPaginInOutAnimator(getActivity(), introViewFlipper, newView);
            // The flag becomes true only for a non-BASE question while it was false; for example,
            // DATE then DATE gives true, then false.
            isExpand = !question.getType().equals(GingerLoginQuestion.QuestionType.BASE) && !isExpand;
        }

        return animSet;
    }

    /**
     * lastReply is updated when the animator is built, before it plays, so the comparison in
     * showNext sees the new label next time.
     */
    private AnimatorSet changeReplyAnimator(GingerLoginQuestion question) {
        lastReply = question.getReply();

        return  AnimatorUtil.getIntroGingerReplyChangeAnim(replyText, question.getReply());
    }

    /**
     * Rehooks the reply layout at once so the END tap can finish. It then animates gingerLayout
     * from the flipper's top to its bottom, bringing it to the front as it starts. All flipper
     * pages are removed when it ends.
     */
    private void setEndSelectorView() {
        LinearLayout replyLayout = (LinearLayout) contentView.findViewById(R.id.intro_ginger_reply_layout);
        replyLayout.setOnClickListener(this);

        AnimatorUtil.getIntroGingerChangeHeightAnimator(getActivity(), gingerLayout, introViewFlipper.getTop(), introViewFlipper.getBottom(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                try {
                    gingerLayout.bringToFront();
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    introViewFlipper.removeAllViews();
                } catch (Exception e) {
                }
            }
        }).start();

        isExpand = false;
    }

    /**
     * LOADER_GETINTRO reads and filters the question list. Any other id looks up the reply set for
     * the chosen answer, drops a question after a MARRIED answer, and advances questionPosition. A
     * BXTException is returned as the result's error; any other exception becomes
     * BXTException("asset_exception").
     */
    @Override
    public AsyncTaskResult<String> onAsyncLoadBackground(int loaderId, Bundle args) {
        try {
            startTime = System.currentTimeMillis();

            if (loaderId == LOADER_GETINTRO) {
                gingerLoginQuestions = getGingerLoginQuestions(
                        FileUtil.getFileStringInAsset(getActivity(), "intro_ginger.txt"));
                return new AsyncTaskResult<>("result_ginger");
            } else {
                // Cleared first so a reply set from an earlier question is never reused when
                // nothing matches.
                gingerReplies = null;
                int repliesIndex = args.getInt("replies_index");
                String replyKey = args.getString("replies_key");

                // Takes the first entry under replyKey whose index equals the selected index.
                for (GingerReplies g : JSONConvertUtil.convertResultToList(FileUtil.getFileStringInAsset(getActivity(), "intro_ginger_reply.txt"), replyKey, GingerReplies.class)) {
                    if (g.getIndex() == repliesIndex) {
                        gingerReplies = g;
                        break;
                    }
                }

                GingerLoginQuestion gingerLoginQuestion = gingerLoginQuestions.get(questionPosition);

                // After a MARRIED answer, selected index 1 removes question 8 and any other index
                // removes question 7. This happens before the increment, so the next position
                // lands on the following question that remains.
                if (GingerLoginQuestion.QuestionType.MARRIED.equals(gingerLoginQuestion.getType())) {
                    GingerLoginQuestion removeQuestion = null;

                    if (repliesIndex == 1) {
                        removeQuestion = findQuestionByIndex(gingerLoginQuestions, 8);
                    } else {
                        removeQuestion = findQuestionByIndex(gingerLoginQuestions, 7);
                    }

                    gingerLoginQuestions.remove(removeQuestion);
                }

                // The position advances here rather than in onClick, so the finish callback reads
                // the next question.
                questionPosition += 1;

                return new AsyncTaskResult<>("result_ginger_reply");
            }
        } catch (BXTException e) {
            return new AsyncTaskResult<>(e);
        } catch (Exception e) {
            return new AsyncTaskResult<>(new BXTException("asset_exception"));
        }
    }

    /**
     * Parses the list under the "intro_ginger" key. Intro types 1 and 4 keep only question 1 of
     * questions 1 to 3, types 2 and 5 keep only 2, types 3 and 6 keep only 3, and type 0 keeps all
     * three. For example, type 5 removes questions 1 and 3.
     */
    private List<GingerLoginQuestion> getGingerLoginQuestions(String result) throws Exception {
        IntroType introType = LoginHandler.getInstance(getContext()).getIntroType(false);

        List<GingerLoginQuestion> gingerLoginQuestions = JSONConvertUtil.convertResultToList(result, "intro_ginger", GingerLoginQuestion.class);

        // drop the questions that don't apply to this intro type
        if (introType.getType() == 1 || introType.getType() == 4) {
            removeQuestionByIndex(gingerLoginQuestions, 2);
            removeQuestionByIndex(gingerLoginQuestions, 3);
        }

        if (introType.getType() == 2 || introType.getType() == 5) {
            removeQuestionByIndex(gingerLoginQuestions, 1);
            removeQuestionByIndex(gingerLoginQuestions, 3);
        }

        if (introType.getType() == 3 || introType.getType() == 6) {
            removeQuestionByIndex(gingerLoginQuestions, 1);
            removeQuestionByIndex(gingerLoginQuestions, 2);
        }

        // For any non-zero type, question 4 keeps only its first ginger line.
        if (introType.getType() != 0) {
            GingerLoginQuestion enddDateQuestion = findQuestionByIndex(gingerLoginQuestions, 4);
            if (enddDateQuestion != null) {
                enddDateQuestion.setGinger(Arrays.copyOfRange(enddDateQuestion.getGinger(), 0, 1));
            }
        }

        return gingerLoginQuestions;
    }

    /**
     * Removes by question index, not list position; an index with no match passes null to remove.
     */
    private void removeQuestionByIndex(List<GingerLoginQuestion> gingerLoginQuestions, int idx) {
        GingerLoginQuestion findQuestion = findQuestionByIndex(gingerLoginQuestions, idx);

        gingerLoginQuestions.remove(findQuestion);
    }

    /**
     * Linear search returning the first question with the given index, or null when none has it.
     */
    private GingerLoginQuestion findQuestionByIndex(List<GingerLoginQuestion> gingerLoginQuestions, int idx) {
        for (GingerLoginQuestion question : gingerLoginQuestions) {
            if (question.getIndex() == idx) {
                return question;
            }
        }

        return null;
    }

    /**
     * An error is handed to exceptionHandler with ACTIVITY_FINISH, and true is returned; a result
     * without an error returns false.
     */
    @Override
    public boolean onAsyncLoadFinishError(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> result) {
        if (result.getError() != null) {
            getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.ACTIVITY_FINISH);
            return true;
        }
        return false;
    }

    /**
     * Dispatches on the marker string returned by onAsyncLoadBackground.
     */
    @Override
    public void onAsyncLoadFinishResult(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> result) {
        if (result.getResult().equals("result_ginger")) {
            // Fresh answers for each question load, so a reload starts from empty.
            userInfomation = new IntroPage.UserInfomation();
            final LinearLayout replyLayout = (LinearLayout) contentView.findViewById(R.id.intro_ginger_reply_layout);
            replyLayout.setOnClickListener(this);

            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Plays the start animation set, then grows gingerLayout height from 0 to the
                    // flipper's bottom and shows the first question. The flipper and indicator
                    // become visible and the loading image is hidden when the start set ends,
                    // while the height animation runs.
                    AnimatorUtil.getIntroGingerStartAnimSet(getActivity(), introViewFlipper, gingerLayout, replyLayout, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            AnimatorUtil.getIntroGingerChangeHeightAnimator(getActivity(), gingerLayout, 0, introViewFlipper.getBottom(), 0, 0, new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    try {
                                        super.onAnimationEnd(animation);
                                        // Exceptions are dropped here, so an empty question list
                                        // leaves the screen without a first question.
                                        showNext(gingerLoginQuestions.get(0));
                                    } catch (Exception e) {
                                    }
                                }
                            }).start();

                            introViewFlipper.setVisibility(View.VISIBLE);
                            contentView.findViewById(R.id.intro_ginger_viewpager_indicator).setVisibility(View.VISIBLE);
                            contentView.findViewById(R.id.intro_ginger_loading).setVisibility(View.GONE);
                        }
                    }).start();
                }
            }, 1000L - (System.currentTimeMillis() - startTime));
        } else if (result.getResult().equals("result_ginger_reply")) {
            // questionPosition was already advanced by the loader, so this is the next question;
            // it receives the loaded reply set before being shown.
            GingerLoginQuestion question = gingerLoginQuestions.get(questionPosition);
            question.setGingerReplies(gingerReplies);
            showNext(question);
        }
    }
}
