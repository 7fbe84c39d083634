/*
 * Shows one month of keyword history as a single page and lets the user open a speech bubble for
 * any keyword. getContentView checks that the needed arguments are present and inflates the row.
 * It then labels the month and chooses one of three displays: an analyze prompt with a price, an
 * empty message, or the keyword view. A tap on a keyword toggles one bubble at a time, which is
 * found again by its view tag and placed after layout, below or above the keyword. A tap on the
 * month label opens a month picker whose result goes to the parent fragment, and any other click
 * on the content removes the bubble.
 */
package com.valralin.bxt.ui.sidemenu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.bxt.R;
import com.valralin.bxt.model.Keyword;
import com.valralin.bxt.model.KeywordHistory;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.ui.dialog.MonthPickerDialog;
import com.valralin.bxt.ui.widget.BXTTextView;
import com.valralin.bxt.ui.widget.KeywordView;
import com.valralin.bxt.util.AnalyticsUtil;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.LogUtils;

public class KeywordPageFragment extends BaseFragment<Void> implements KeywordView.OnKeywordClickListener,
        View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag(KeywordPageFragment.class);

    /**
     * Request code given with the target fragment, so the parent can tell which result came back
     * from the month picker.
     */
    private final static int REQUEST_KEYWORDDIALOG = 1;

    private KeywordView keywordView;

    /**
     * Set by the host through the setter below; while it is null, tapping the analyze layout does
     * nothing.
     */
    protected OnKeywordAnalyzeClickListener onKeywordAnalyzeClickListener;

    public void setOnKeywordAnalyzeClickListener(OnKeywordAnalyzeClickListener onKeywordAnalyzeClickListener) {
        this.onKeywordAnalyzeClickListener = onKeywordAnalyzeClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected ViewGroup getContentView() {
        // all required argument keys must be present
        if (getArguments() == null || !getArguments().containsKey("keyword_history")
                || !getArguments().containsKey("key_month_current") || !getArguments().containsKey("key_month_start")
                || !getArguments().containsKey("key_month_end")) {
            getBaseUiUtil().defaultAlert(getString(R.string.err_unknown));
            return null;
        }

        // The value must have at least four characters: the first four are shown as the year and
        // the rest as the month, e.g. "201503" gives "2015" and "03".
        String currentMoth = getArguments().getString("key_month_current");
        contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.row_keyword, rootView, false);
        // Clicks on the content background reach the else branch of onClick, which closes any open
        // bubble.
        contentView.setOnClickListener(this);
        keywordView = ((KeywordView) contentView.findViewById(R.id.row_keyword_keywordview));

        TextView monthTextView = (TextView) contentView.findViewById(R.id.row_keyword_month);
        monthTextView.setText(getString(R.string.dialog_monthpicker_year_month, currentMoth.substring(0, 4),
                currentMoth.substring(4)));
        monthTextView.setOnClickListener(this);

        final KeywordHistory keywordHistory = getArguments().getParcelable(
                "keyword_history");

        // The key may be present with a null value; the page then shows only the month label.
        if (keywordHistory == null) {
            keywordView.setVisibility(View.GONE);
        } else if (keywordHistory.isNeedAnalyze()) {
            keywordView.setVisibility(View.GONE);
            LinearLayout analyzeLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(
                    R.layout.inc_keyword_analyze, contentView, false);
            ((TextView) analyzeLayout.findViewById(R.id.inc_keyword_analyze_textview)).setText(String
                    .valueOf(keywordHistory.getPrice()));
            // The captured history is passed to the listener, so the host knows which month to
            // analyze.
            analyzeLayout.findViewById(R.id.inc_keyword_analyze_layout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (onKeywordAnalyzeClickListener != null)
                        onKeywordAnalyzeClickListener.onKeywordAnalyzeClickListener(keywordHistory);
                }
            });
            contentView.addView(analyzeLayout);
        } else if (keywordHistory.getKeywords().size() == 0) {
            keywordView.setVisibility(View.GONE);
            LinearLayout emptyLayout = getEmptyLayout(getActivity().getResources().getString(
                    R.string.keyword_history_empty));
            contentView.addView(emptyLayout);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            // Optional flag, false when absent, passed on to the keyword view unchanged.
            final boolean recycled = getArguments().getBoolean("isRecycled", false);
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The click listener is registered in the same runnable, after the keywords
                    // are set.
                    keywordView.setKeywords(keywordHistory.getKeywords(), recycled);
                    keywordView.setOnKeywordClickListener(KeywordPageFragment.this);
                }
            });
        }

        return contentView;
    }

    // Listener
    @Override
    public void onKeywordClickListener(final Keyword keyword, int left, int top, int right, int bottom) {
        // Works as a toggle: if a bubble was open, this tap only closes it, and the next tap opens
        // the new one.
        if (!removeKeywordBubble())
            setKeywordBubble(keyword, left, top, right, bottom);
    }

    @Override
    public void onClick(View view) {
        // The dialog gets this page's own arguments, including the current, start and end months,
        // and reports back to the parent fragment rather than to this page.
        if (view.getId() == R.id.row_keyword_month) {
            Bundle extras = getArguments();
            MonthPickerDialog keywordDialog = new MonthPickerDialog();
            keywordDialog.setArguments(extras);
            keywordDialog.setTargetFragment(getParentFragment(), REQUEST_KEYWORDDIALOG);
            keywordDialog.show(getActivity().getSupportFragmentManager(), "dialog");
        } else {
            removeKeywordBubble();
        }
    }

    public boolean removeKeywordBubble() {
        // Only one bubble exists at a time, identified by this tag; returns true only when one was
        // removed.
        RelativeLayout keywordBubble = (RelativeLayout) contentView.findViewWithTag("last_bubble_cardview");
        if (keywordBubble != null) {
            contentView.removeView(keywordBubble);
            return true;
        } else
            return false;

    }

    private void setKeywordBubble(final Keyword keyword, final int left, final int top, final int right,
            final int bottom) {
        // Keywords with no message get no bubble, and no analytics event is logged because the
        // method returns first.
        if (keyword.isEmptyMessage())
            return;

        final RelativeLayout bubbleCardView = (RelativeLayout) getActivity().getLayoutInflater().inflate(
                R.layout.inc_keyword_bubble, contentView, false);
        bubbleCardView.setTag("last_bubble_cardview");
        // Kept invisible until the posted runnable has positioned it and faded it in, so it never
        // shows at its default spot.
        bubbleCardView.setVisibility(View.INVISIBLE);
        final BXTTextView bubbleText = (BXTTextView) bubbleCardView.findViewById(R.id.inc_keyword_bubble_textview);
        bubbleText.setText(keyword.getNextMessage().getText());
        final ImageView topArrow = (ImageView) bubbleCardView.findViewById(R.id.inc_keyword_bubble_top_arrow);
        final ImageView bottomArrow = (ImageView) bubbleCardView.findViewById(R.id.inc_keyword_bubble_bottom_arrow);

        contentView.addView(bubbleCardView);

        // Posted so that the bubble has been measured; before layout, getMeasuredWidth and
        // getMeasuredHeight are not ready.
        bubbleCardView.post(new Runnable() {

            @Override
            public void run() {
                // Centers the bubble on the keyword: with left 100, right 200 and width 80,
                // bubbleLeft is 100 + 50 - 40 = 110 and bubbleRight 190.
                int bubbleLeft = left + ((right - left) / 2) - (bubbleCardView.getMeasuredWidth() / 2);
                int bubbleRight = bubbleLeft + bubbleCardView.getMeasuredWidth();

                // The keyword's bottom is offset by keywordView's top, so keyword coordinates are
                // taken as relative to keywordView.
                int bubbleTop = keywordView.getTop() + bottom;
                int bubbleBottom = bubbleTop + bubbleCardView.getMeasuredHeight();

                // Keeps the bubble within the left edge; the check on the next line instead shifts
                // it left until its right edge meets keywordView's right edge.
                if (bubbleLeft < 0)
                    bubbleLeft = 0;
                if (bubbleRight > keywordView.getRight())
                    bubbleLeft = keywordView.getRight() - bubbleCardView.getMeasuredWidth();
                // If the bubble would extend past keywordView's bottom, it is moved above the
                // keyword with the bottom arrow; otherwise it stays below with the top arrow.
                if (bubbleBottom > keywordView.getBottom()) {
                    bottomArrow.setVisibility(View.VISIBLE);
                    bubbleTop = top + keywordView.getTop() - bubbleCardView.getMeasuredHeight();
                } else
                    topArrow.setVisibility(View.VISIBLE);

                // Copies the inflated params to keep the bubble's size; only the margins change to
                // place it.
                RelativeLayout.LayoutParams bubbleParams = new RelativeLayout.LayoutParams(bubbleCardView
                        .getLayoutParams());
                bubbleParams.leftMargin = bubbleLeft;
                bubbleParams.topMargin = bubbleTop;
                bubbleCardView.setLayoutParams(bubbleParams);

                if (topArrow.getVisibility() == View.VISIBLE) {
                    RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(topArrow
                            .getLayoutParams());

                    // Points the arrow at the keyword center, relative to the bubble: with left
                    // 100, right 200, bubbleLeft 110 and an arrow 20 wide, the margin is -10 + 40
                    // = 30, so the arrow's center sits at x 150.
                    arrowParams.leftMargin = (left - bubbleLeft)
                            + (((right - left) / 2) - (topArrow.getMeasuredWidth() / 2));

                    topArrow.setLayoutParams(arrowParams);
                } else {
                    RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(bottomArrow
                            .getLayoutParams());

                    arrowParams.leftMargin = (left - bubbleLeft)
                            + (((right - left) / 2) - (bottomArrow.getMeasuredWidth() / 2));
                    // The bottom arrow is aligned with the bottom of the bubble text, so it points
                    // down from the bubble.
                    arrowParams.addRule(RelativeLayout.ALIGN_BOTTOM, bubbleText.getId());

                    bottomArrow.setLayoutParams(arrowParams);
                }

                AnimatorUtil.startKeywordFadeInAnim(bubbleCardView, 50);
            }
        });
        // Logged when the bubble is added, before the posted positioning runs.
        AnalyticsUtil.getInstance().eventKeywordHistory(AnalyticsUtil.KeywordHistoryEvent.CLICK);
    }

    /**
     * Implemented by the host to handle a tap on the analyze prompt for a given history.
     */
    public interface OnKeywordAnalyzeClickListener {
        void onKeywordAnalyzeClickListener(KeywordHistory keywordHistory);
    }

}
