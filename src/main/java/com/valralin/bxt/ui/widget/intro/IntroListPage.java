/*
 * Shows a vertical list of answer buttons, keeps up to a set number of picks and reports the
 * picked positions oldest first. The layout depends on whether a Between question is present.
 * setAdapter wires the list view, registers this page as its click listener and installs the
 * adapter. Taps feed the adapter's bounded queue, which getResult reads back after setAdapter has
 * run.
 */
package com.valralin.bxt.ui.widget.intro;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.intro.BetweenLoginFragment;
import com.valralin.bxt.ui.intro.GingerLoginFragment;
import com.valralin.bxt.ui.widget.BXTTextView;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.LogUtils;

import java.util.LinkedList;
import java.util.Queue;

public class IntroListPage extends IntroPage implements AdapterView.OnItemClickListener {
    private final static String TAG = LogUtils.makeLogTag(IntroListPage.class);
    private ListView selectView;

    public IntroListPage(Context context, BetweenLoginFragment.BetweenLoginQuestion question) {
        super(context, question);
    }

    public IntroListPage(Context context, GingerLoginFragment.GingerLoginQuestion question) {
        super(context, question);
    }

    @Override
    public int getIntroPageLayout() {
        // When the Between question is null, the page falls back to the ginger layout.
        if (getBetweenLoginQuestion() != null)
            return R.layout.inc_intro_between_list;
        return R.layout.inc_intro_ginger_list;
    }

    @Override
    public void setIntroLayout() {

    }

    public void setAdapter(String[] list, int selectCount) {
        selectView = (ListView) contentViewGroup.findViewById(R.id.inc_intro_list_selector);
        selectView.setOnItemClickListener(this);
        selectView.setAdapter(new QuestionSelectAdapter(getContext(), 0, list, selectCount));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((QuestionSelectAdapter) parent.getAdapter()).setSelectItem(position);
    }

    @Override
    public int[] getResult() {
        // Order is oldest pick first because the queue evicts from its head; an empty queue gives
        // null.
        Object[] selectedArr = ((QuestionSelectAdapter) selectView.getAdapter()).getSelectedItems();
        if (selectedArr.length == 0) {
            return null;
        }

        int[] result = new int[selectedArr.length];
        for (int i = 0; i < selectedArr.length; i++) {
            result[i] = (Integer) selectedArr[i];
        }

        return result;
    }

    public class QuestionSelectAdapter extends ArrayAdapter<String> {
        /**
         * Cleared on the first tap, so later redraws show selection changes without replaying the
         * fade-in.
         */
        private boolean isAnimate = true;
        private int selectMaxCount = 1;
        private Queue<Integer> selectedItems = new LinkedList<Integer>();
        private DisplayMetrics dm = getResources().getDisplayMetrics();

        /**
         * paddingWrapperLeftRight is never assigned and stays 0, so the wrapper has only bottom
         * padding.
         */
        private int paddingWrapperBottom, paddingWrapperLeftRight;
        private int paddingItemTopBottom, paddingItemLeftRight;

        public QuestionSelectAdapter(Context context, int textViewResourceId, String[] stringList, int selectCount) {
            super(context, textViewResourceId, stringList);
            this.selectMaxCount = selectCount;
            // 12dp below each row and 45dp on either side of the text, converted to whole pixels
            // for the screen density; for example 45dp at density 1.5 gives 67.5, which truncates
            // to 67px.
            paddingWrapperBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
            paddingItemLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, dm);
            paddingItemTopBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, dm);
        }

        /**
         * Tapping never deselects; a position already picked is moved to the newest end. The
         * queue then drops its head once it exceeds selectMaxCount. With a max of 2, taps on 3, 5,
         * 7 leave 5, 7; with a max of 1, each tap replaces the previous pick.
         */
        public void setSelectItem(Integer selectPosition) {
            // Remove-then-add moves an existing pick to the tail; removal is by value because the
            // argument is an Integer.
            selectedItems.remove(selectPosition);
            selectedItems.add(selectPosition);
            if (selectedItems.size() > selectMaxCount) {
                // A single add can push the size at most one over the limit, so one head removal
                // brings it back within selectMaxCount.
                selectedItems.remove();
            }

            isAnimate = false;
            notifyDataSetChanged();
        }

        /**
         * @return selected items' position
         */
        public Object[] getSelectedItems() {
            return selectedItems.toArray();
        }

        public boolean isSelected(int position) {
            if (selectedItems.contains(position)) {
                return true;
            }

            return false;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Every row is built anew and the recycled view is ignored, so the selected state
            // always comes from isSelected.
            LinearLayout wrapperLinearLayout = new LinearLayout(getContext());
            AbsListView.LayoutParams params =
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wrapperLinearLayout.setLayoutParams(params);
            wrapperLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            wrapperLinearLayout.setPadding(paddingWrapperLeftRight, 0,
                    paddingWrapperLeftRight, paddingWrapperBottom);

            BXTTextView textView = new BXTTextView(getContext(), null, R.style.font_intro_selector, "NanumBarunGothic.otf");
            textView.setText(getItem(position));
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.btn_intro_select);
            textView.setPadding(paddingItemLeftRight, paddingItemTopBottom,
                    paddingItemLeftRight, paddingItemTopBottom);

            if (isSelected(position)) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
            // WRAP_CONTENT width keeps each button as wide as its text plus the 45dp side padding,
            // and the wrapper's gravity centres it.
            wrapperLinearLayout.addView(textView,
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // The list position itself is passed as the stagger index, so row n gets n, unlike the
            // grid's row-based index.
            if (isAnimate) {
                //리스트 동적으로 Fade-In
                AnimatorUtil.getListFadeAnimator(wrapperLinearLayout, position, 300, 1000).start();
            }

            return wrapperLinearLayout;
        }
    }
}
