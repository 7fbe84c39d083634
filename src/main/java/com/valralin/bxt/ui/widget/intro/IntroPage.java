package com.valralin.bxt.ui.widget.intro;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.intro.BetweenLoginFragment;
import com.valralin.bxt.ui.intro.GingerLoginFragment;
import com.valralin.bxt.ui.widget.BXTTextView;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.StringConvertUtil;

import java.util.List;
import java.util.Locale;

/**
 * One page of the intro questionnaire: the question's text (when it has one, with the couple's
 * names put in once they are known) above the content
 * inflated from getIntroPageLayout(), which setIntroLayout() then fills. getResult() is the
 * user's answer (null = none yet); isCheckResult(...) checks it and stores it into the answers
 * collected so far.
 */
public abstract class IntroPage extends LinearLayout {
    private final static String TAG = LogUtils.makeLogTag(IntroPage.class);

    private BetweenLoginFragment.BetweenLoginQuestion betweenLoginQuestion;
    private GingerLoginFragment.GingerLoginQuestion gingerLoginQuestion;

    protected ViewGroup contentViewGroup;

    private int selectedIndex = 0;
    private String replyKey;

    public IntroPage(Context context, BetweenLoginFragment.BetweenLoginQuestion question) {
        super(context);
        this.betweenLoginQuestion = question;
        initPage(question.getQuestion());
    }

    public IntroPage(Context context, GingerLoginFragment.GingerLoginQuestion question) {
        super(context);
        this.gingerLoginQuestion = question;
        initPage(question.getQuestion());
    }

    private void initPage(String questionText) {
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (questionText != null && questionText.length() > 0) {
            BXTTextView questionView = new BXTTextView(getContext(), null, R.style.font_23_2e2e33, "NanumBarunGothic.otf");
            try {
                // {:name}/{:name_your} are known only once the couple has signed up
                questionText = StringConvertUtil.convertNameTag(getContext(), questionText);
            } catch (Exception e) {
                LogUtils.LOGI(TAG, "question shown without names: " + e);
            }
            questionView.setText(questionText);
            questionView.setGravity(Gravity.CENTER);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            questionView.setPadding(padding, padding, padding, padding);
            addView(questionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        contentViewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(getIntroPageLayout(), this, false);
        addView(contentViewGroup, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        setIntroLayout();
    }

    public abstract int getIntroPageLayout();

    public abstract void setIntroLayout();

    /**
     * @return the picked positions (or {year, month, day}, or {1/0} for a checkbox), null when
     *         nothing is picked
     */
    public abstract int[] getResult();

    /** Null when the page was built for a GingerLoginQuestion. */
    public BetweenLoginFragment.BetweenLoginQuestion getBetweenLoginQuestion() {
        return betweenLoginQuestion;
    }

    /**
     * Checks this page's answer to a questionnaire question and stores it: COLOR and PARENT keep
     * the one pick, CHARACTER all picks; END needs the consent box ticked; BASE needs nothing.
     */
    public boolean isCheckResult(BetweenLoginFragment.BetweenLoginQuestion question, int position, GingerInfomation infomation) {
        int[] result = getResult();
        switch (question.getType()) {
            case COLOR:
                if (result == null) return false;
                infomation.color = result[0];
                return true;
            case PARENT:
                if (result == null) return false;
                infomation.parent = result[0];
                return true;
            case CHARACTER:
                if (result == null) return false;
                infomation.character = result;
                return true;
            case END:
                return result != null && result[0] == 1;
            default:
                return true;
        }
    }

    /**
     * Checks this page's answer to questions.get(position) and stores it. A DATE answer is stored
     * as yyyyMMdd by the order of DATE questions in the list: the first is the user's birthday, the
     * second the partner's, any later one the relationship day. A MARRIED answer is married when
     * the first option (index 0) is picked. Afterwards getSelectedIndex() is the picked option (0
     * for a date) and getReplyKey() names the question's replies ("reply_" + its index).
     */
    public boolean isCheckResult(List<GingerLoginFragment.GingerLoginQuestion> questions, int position, UserInfomation infomation) {
        GingerLoginFragment.GingerLoginQuestion question = questions.get(position);
        int[] result = getResult();
        if (result == null) {
            return false;
        }

        if (question.getType() == GingerLoginFragment.GingerLoginQuestion.QuestionType.DATE) {
            String date = String.format(Locale.US, "%04d%02d%02d", result[0], result[1], result[2]);
            int dateOrder = 0;
            for (int i = 0; i < position; i++) {
                if (questions.get(i).getType() == GingerLoginFragment.GingerLoginQuestion.QuestionType.DATE) {
                    dateOrder++;
                }
            }
            if (dateOrder == 0) {
                infomation.userBirthDay = date;
            } else if (dateOrder == 1) {
                infomation.yourBirthDay = date;
            } else {
                infomation.period = date;
            }
            selectedIndex = 0;
        } else {
            if (question.getType() == GingerLoginFragment.GingerLoginQuestion.QuestionType.MARRIED) {
                infomation.married = result[0] == 0;
            }
            selectedIndex = result[0];
        }
        replyKey = "reply_" + question.getIndex();
        return true;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getReplyKey() {
        return replyKey;
    }

    /**
     * Answers of the first questionnaire: indices into the color, parent and character arrays
     * (-1 and an empty array while unanswered).
     */
    public static class GingerInfomation {
        private int color = -1;
        private int parent = -1;
        private int[] character = new int[0];

        public int getColor() {
            return color;
        }

        public int getParent() {
            return parent;
        }

        public int[] getCharacter() {
            return character;
        }
    }

    /**
     * Answers of the profile questions: dates as yyyyMMdd ("" while unanswered) and married.
     */
    public static class UserInfomation {
        private String userBirthDay = "";
        private String yourBirthDay = "";
        private String period = "";
        private boolean married = false;

        public String getUserBirthDay() {
            return userBirthDay;
        }

        public String getYourBirthDay() {
            return yourBirthDay;
        }

        public String getPeriod() {
            return period;
        }

        public boolean isMarried() {
            return married;
        }
    }
}
