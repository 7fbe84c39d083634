/*
 * Shows a grid of answer buttons from which the user can pick up to a set number, and reports the
 * chosen positions in the order they were picked. setAdapter finds the grid in the content view,
 * registers this page as its click listener and installs the adapter. Each tap toggles a position
 * in the adapter's queue and redraws the grid. getResult reads that queue back, so setAdapter must
 * run before it.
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
import android.widget.GridView;
import android.widget.LinearLayout;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.intro.BetweenLoginFragment;
import com.valralin.bxt.ui.widget.BXTTextView;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.LogUtils;

import java.util.LinkedList;
import java.util.Queue;

public class IntroGridPage extends IntroPage implements AdapterView.OnItemClickListener {
    private final static String TAG = LogUtils.makeLogTag(IntroGridPage.class);
    private GridView selectView;

    public IntroGridPage(Context context, BetweenLoginFragment.BetweenLoginQuestion question) {
        super(context, question);
    }

    public void setAdapter(String[] list, int selectCount) {
        selectView = (GridView) contentViewGroup.findViewById(R.id.inc_intro_grid_selector);
        selectView.setOnItemClickListener(this);
        selectView.setAdapter(new QuestionSelectAdapter(getContext(), 0, list, selectCount));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((QuestionSelectAdapter) parent.getAdapter()).setSelectItem(position);
    }

    @Override
    public int[] getResult() {
        // Positions come back in tap order because the queue keeps insertion order; an empty
        // selection yields null rather than an empty array.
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

    @Override
    public int getIntroPageLayout() {
        return R.layout.inc_intro_grid;
    }

    @Override
    public void setIntroLayout() {

    }

    public class QuestionSelectAdapter extends ArrayAdapter<String> {
        /**
         * True until the first accepted pick; after that, redraws skip the fade-in, so only the
         * first layout animates.
         */
        private boolean isAnimate = true;
        /**
         * Stagger index for the fade-in, carried across getView calls, so it relies on positions
         * being drawn in order from 0.
         */
        private int animPosition;
        private int selectMaxCount = 1;
        private Queue<Integer> selectedItems = new LinkedList<Integer>();
        private DisplayMetrics dm = getResources().getDisplayMetrics();

        private int paddingWrapperBottom, paddingWrapperLeftRight;
        private int paddingItemTopBottom, paddingItemLeftRight;

        public QuestionSelectAdapter(Context context, int textViewResourceId, String[] stringList, int selectCount) {
            super(context, textViewResourceId, stringList);
            this.selectMaxCount = selectCount;
            // dp values are converted to pixels for the screen density and truncated, so 9dp at
            // density 2.0 gives 18px; the item's side padding stays 0.
            paddingWrapperBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
            paddingWrapperLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
            paddingItemLeftRight = 0;
            paddingItemTopBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, dm);
        }

        /**
         * Tapping a held position removes it, and a new position is added only while fewer than
         * selectMaxCount are held. With a max of 2 and picks 3 and 5, a tap on 7 is ignored until
         * one of them is deselected.
         */
        public void setSelectItem(Integer selectPosition) {
            if (selectedItems.contains(selectPosition)) {
                // Removes the matching value, since the queue offers no index-based remove.
                selectedItems.remove(selectPosition);
                notifyDataSetChanged();
                return;
            }
            if(selectedItems.size() >= selectMaxCount) return;
            selectedItems.add(selectPosition);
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
            // A fresh wrapper and text view are built on every call; the recycled view argument is
            // ignored.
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
            wrapperLinearLayout.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Treats every three positions as a row, so row n gets stagger values n, n+1 and n+2.
            // For example, positions 0 to 5 give 0,1,2,1,2,3, and each row starts one step after
            // the previous one.
            if (position == 0) {
                animPosition = 0;
            } else if (position % 3 == 0) {
                animPosition--;
            } else {
                animPosition++;
            }

            if (isAnimate) {
                //리스트 동적으로 Fade-In
                AnimatorUtil.getListFadeAnimator(wrapperLinearLayout, animPosition, 300, 1000).start();
            }

            return wrapperLinearLayout;
        }
    }
}
