/*
 * Lays out keyword labels as a cloud of rounded cards around a horizontal line at 38% of the
 * view's height. setKeywords builds one card per keyword, styled by importance. The measure pass
 * then gives every card a position: one card picked by findLargestBrick goes centred just below
 * the line, and the rest go alternately above and below it into 100 equal columns, with each side
 * tracked by a per-column height profile. onLayout centres the whole arrangement in the view, can
 * fade cards in by importance, and routes clicks to the registered listener. Placement needs a
 * non-zero measured height from an earlier pass, so it happens only on a later measure.
 */
package com.valralin.bxt.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valralin.bxt.R;
import com.valralin.bxt.model.Keyword;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class KeywordView extends ViewGroup implements View.OnClickListener {
    private static final String TAG = LogUtils.makeLogTag(KeywordView.class);

   /**
    * Top-left of a card relative to the arrangement, before onLayout adds the centring offsets.
    */
   public static class Position {
        private int top;
        private int left;

        public int getTop() {
            return top;
        }

        public int getLeft() {
            return left;
        }

    }

   /**
    * Pairs a card with its computed position; setBrickQueue fills a list of these in placement
    * order and onLayout reads it.
    */
   public static class BrickStyle {
        private CardView brick;
        private Position position;

        public void setBrick(CardView brick) {
            this.brick = brick;
        }

        public CardView getBrick() {
            return brick;
        }

        public void setPosition(Position position) {
            this.position = position;
        }

        public Position getPosition() {
            return position;
        }
    }

    /**
     * Every card added by setKeywords, in keyword order; setBrickQueue works on a copy, so this
     * list is not consumed.
     */
    private final List<CardView> bricks = new ArrayList<CardView>();
    /**
     * Computed placements; onMeasure compares its size with keywordSize to decide whether to
     * recompute.
     */
    private List<BrickStyle> brickQueue;

    /**
     * Leftmost and rightmost pixels reached by placed cards, used by onLayout to centre
     * horizontally.
     */
    private int minWidth;
    private int maxWidth;
    private int defaultBrickWidth;
    /**
     * setBrickQueue resets this to 100 before any placement happens.
     */
    private int maxColumnCount = 9;
    private int blockMargin;
    /**
     * Y of the line dividing upper and lower cards: 38% of the measured height, e.g. 380 for a
     * height of 1000.
     */
    private int largestBrickPositionY;

    /**
     * Filled height per column above (horizonUp) and below (horizonDown) the dividing line.
     * horizonUp starts at blockMargin so upper cards keep a gap from the line, while horizonDown
     * starts at 0.
     */
    private List<Integer> horizonUp;
    private List<Integer> horizonDown;

    private int keywordSize;

    private boolean isAnimated;

    /**
     * Counts of importance 0 and 1 cards created, used to delay the fade-in of less important
     * cards.
     */
    private int impotantCnt0, impotantCnt1;

    public KeywordView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    protected OnKeywordClickListener onKeywordClickListener;


    public interface OnKeywordClickListener {
        void onKeywordClickListener(Keyword keyword, int l, int t, int r, int b);
    }

    public void setOnKeywordClickListener(OnKeywordClickListener onKeywordClickListener) {
        this.onKeywordClickListener = onKeywordClickListener;
    }

    /**
     * Each card is tagged with its Keyword so clicks and the fade-in can read it back. Cards are
     * appended to bricks and earlier cards stay. A null list changes nothing.
     */
    public void setKeywords(List<Keyword> keywords, boolean isAnimated) {
        if(keywords == null) return;

        this.isAnimated = isAnimated;
        keywordSize = keywords.size();
        for (int i = 0; i < keywords.size(); i++) {
            CardView cardView = getKeywordTextView(keywords.get(i), i);
            cardView.setTag(keywords.get(i));
            addView(cardView);
            bricks.add(cardView);
        }
        blockMargin = (int)(getContext().getResources().getDimension(R.dimen.pad_keyword));
    }

    /**
     * Importance 0 gets the largest font, radius and padding, importance 1 the medium set, and any
     * other value keeps the small defaults assigned first.
     */
    private CardView getKeywordTextView(Keyword keyword, int cnt){

        CardView cardView = new CardView(getContext());

        int style = R.style.font_13_ffffff;
        int radius = R.dimen.r_card_radius_small;
        int font_padding_t = (int) getContext().getResources().getDimension(R.dimen.pad_t_keyword_0);
        int font_padding_lr= (int) getContext().getResources().getDimension(R.dimen.pad_l_keyword_0);
        int font_top_offset = (int) getContext().getResources().getDimension(R.dimen.h_offset_keyword_font_0);

        if(keyword.getImportant() == 0) {
            impotantCnt0 ++;
            style = R.style.font_47_ffffff;
            radius = R.dimen.r_card_radius_large;
            font_padding_t = (int) getContext().getResources().getDimension(R.dimen.pad_t_keyword_2);
            font_padding_lr= (int) getContext().getResources().getDimension(R.dimen.pad_l_keyword_2);
            font_top_offset = (int) getContext().getResources().getDimension(R.dimen.h_offset_keyword_font_2);
        }
        else if(keyword.getImportant() == 1) {
            impotantCnt1 ++;
            style = R.style.font_27_ffffff;
            radius = R.dimen.r_card_radius_medium;
            font_padding_t = (int) getContext().getResources().getDimension(R.dimen.pad_t_keyword_1);
            font_padding_lr= (int) getContext().getResources().getDimension(R.dimen.pad_l_keyword_1);
            font_top_offset = (int) getContext().getResources().getDimension(R.dimen.h_offset_keyword_font_1);
        }
        BXTTextView textView = new BXTTextView(getContext(), null, style, "NanumBarunGothic.otf");
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setText(keyword.getKeyword());

        // The background colour cycles through six indexes by position, so card 7 uses index 1.
        cardView.setCardBackgroundColor(keyword.getBackground(cnt % 6));
        cardView.setRadius(getResources().getDimension(radius));
        cardView.setContentPadding(font_padding_lr, font_padding_t, font_padding_lr, font_padding_t - font_top_offset);
        cardView.addView(textView);

        return cardView;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A spec of 0 is UNSPECIFIED with size 0, so each card measures at its natural size, which
        // the column maths needs.
        measureChildren(0,0);


        // On the first pass the measured height is still 0, and largestBrickPositionY depends on
        // it, so placement waits for a later pass.
        if (bricks == null || bricks.size() <= 0 || getMeasuredHeight() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (brickQueue == null || brickQueue.size() != keywordSize)
            setBrickQueue();

        // With an unconstrained height, the view takes exactly the deepest extent below the line;
        // otherwise the parent's spec is kept.
        super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(Collections.max(horizonDown), MeasureSpec.EXACTLY) : heightMeasureSpec);
    }

    /**
     * Column width is the measured width / 100, at least 1, so 1080 pixels gives 10-pixel columns.
     * After the largest card is placed, each turn switches side and fills that side's lowest,
     * leftmost run of columns with the first card that fits.
     */
    private void setBrickQueue(){
        maxColumnCount = 100;

        defaultBrickWidth = Math.max(new Double(Math.floor((double) getMeasuredWidth() / (double) maxColumnCount)).intValue(), 1);

        largestBrickPositionY = new Double(Math.floor((double) getMeasuredHeight() * 0.38)).intValue();

        this.horizonUp = new ArrayList<Integer>();
        this.horizonDown = new ArrayList<Integer>();

        for (int i = 0; i < maxColumnCount; i++) {
            this.horizonUp.add(blockMargin);
            this.horizonDown.add(0);
        }

        brickQueue = new ArrayList<BrickStyle>();

        List<CardView> _bricks = new ArrayList<CardView>();
        _bricks.addAll(bricks);
        // findLargestBrick needs a non-empty list, which the guard in onMeasure ensures.
        _bricks.remove(findLargestBrick(_bricks, brickQueue));

        boolean isUpper = false;
        for (; _bricks.size() > 0;) {
            // The side flips on every turn, including turns that only raise a level.
            isUpper = !isUpper;

            List<Integer> horizont = isUpper ? horizonUp : horizonDown;
            // Despite its name, this is the lowest level on this side, where the next card goes.
            int largest = Collections.min(horizont);

            int minimumSpan = getMinimumSpan(horizont, largest);

            CardView bestMatchBrick = findBrick(_bricks, minimumSpan);

            if (bestMatchBrick == null) {
                // no brick fits the lowest gap: raise it to the next higher level
                int start = -1;
                // Example: heights [40,20,20,60] and no card two columns wide gives [40,40,40,60],
                // a three-column run next time. nearest could stay at MAX_VALUE only if every
                // column were at the minimum, and then the run spans all 100 columns, which every
                // card fits.
                int runningValue = -1;
                int nearest = Integer.MAX_VALUE;
                for (int index = 0; index < horizont.size(); index++) {
                    if(start == -1 && horizont.get(index) == largest) start = index;

                    if (horizont.get(index) < nearest && horizont.get(index) > largest)
                        nearest = horizont.get(index);
                }

                runningValue = nearest;

                for (int index = 0; index < minimumSpan; index++)
                    horizont.set(start + index, runningValue);
                continue;
            }

            // The span covers the width plus one margin, rounded up: a width of 95 with a margin
            // of 10 on 10-pixel columns gives 11.
            int columnSpan = Math.min(new Double(Math.ceil((float) (bestMatchBrick.getMeasuredWidth() + blockMargin) / defaultBrickWidth)).intValue(), maxColumnCount);
            if (columnSpan == 1) {
                placeBrick(bestMatchBrick, horizont, brickQueue, isUpper);
                _bricks.remove(bestMatchBrick);
                continue;
            }

            // For each possible left column, the card would rest on the highest column beneath it.
            // An 11-column card has 90 such positions.
            int columns = maxColumnCount - columnSpan + 1;
            List<Integer> optimalQueue = new ArrayList<Integer>();
            for (int index = 0; index < columns; index++)
                optimalQueue.add(Collections.max(horizont.subList(index, index + columnSpan)));

            placeBrick(bestMatchBrick, optimalQueue, brickQueue, isUpper);
            _bricks.remove(bestMatchBrick);
        }
    }

    /**
     * Length of the first left-to-right run of columns at the given level: [5,3,3,7,3] at level 3
     * gives 2. The result is 0 if no column has that level.
     */
    private int getMinimumSpan(List<Integer> horizont, int largest){
        int span = 0;
        for (int index = 0; index < horizont.size(); index++) {
            if (span != 0) {
                if (horizont.get(index) != largest) {
                    break;
                }
                span++;
            } else if (horizont.get(index) == largest) {
                span = 1;
            }
        }
        return span;
    }
    /**
     * Scanning in order, a later card replaces the pick unless it is narrower or shorter, so the
     * result is not always the card with the largest area. The pick is centred on the middle
     * columns just below the line, and those columns are marked in horizonDown.
     */
    private CardView findLargestBrick(List<CardView> _bricks, List<BrickStyle> targetQueue) {
        CardView largest = null;
        for (CardView v : _bricks) {
            if (largest != null) {
                if (v.getMeasuredWidth() < largest.getMeasuredWidth() || v.getMeasuredHeight() < largest.getMeasuredHeight())
                    continue;
            }

            largest = v;
        }

        int columns = Math.min(new Double(Math.ceil((float) (largest.getMeasuredWidth() + blockMargin) / defaultBrickWidth)).intValue(), maxColumnCount);
        // Both divisions are integer divisions done before ceil, so a 31-column card starts at
        // column 50 - 15 = 35.
        int columnIndex = new Double(Math.ceil(maxColumnCount / 2 - (columns / 2))).intValue();

        Position position = new Position();
        position.top = largestBrickPositionY;
        position.left = blockMargin + defaultBrickWidth * columnIndex;

        BrickStyle style = new BrickStyle();
        style.setBrick(largest);
        style.setPosition(position);
        targetQueue.add(style);
        int height0 = blockMargin + largest.getMeasuredHeight();


        minWidth = position.left;
        maxWidth = position.left + largest.getMeasuredWidth();

        for (int index = 0; index < columns; index++)
            horizonDown.set(columnIndex + index, height0);

        return largest;
    }

    /**
     * Returns the first remaining card whose width in columns (margin excluded, capped at 100)
     * fits the span, or null if none does.
     */
    private CardView findBrick(List<CardView> _bricks, int span){
        int owidth;

        for (CardView brick : _bricks) {

            owidth = new Double(Math.ceil((float) brick.getMeasuredWidth() / defaultBrickWidth)).intValue();
            if (Math.min(owidth, maxColumnCount) <= span) {
                return brick;
            }
        }

        return null;
    }

    /**
     * Rests the card at the lowest value in queue, which is either the side's profile (one-column
     * cards) or the per-position levels. The span comes back from the queue length: 101 - 90 = 11,
     * or 1 for the full 100-entry profile.
     */
    private void placeBrick(CardView bestMatchBrick, List<Integer> queue, List<BrickStyle> targetQueue, boolean isUpper){
        int baseValue = Collections.min(queue);
        int height = blockMargin + bestMatchBrick.getMeasuredHeight() + baseValue;
        int columns = maxColumnCount + 1 - queue.size();

        int startIndex = 0;
        int span = 0;
        // Finds the first run at the lowest level. If the run ends before the queue does, span
        // ends up as the run length minus one.
        for (int index = 0; index < queue.size(); index++) {
            if (span != 0) {
                if (queue.get(index) != baseValue) {
                    span--;
                    break;
                }
                span++;

            } else if (queue.get(index) == baseValue) {
                startIndex = index;
                span = 1;
            }
        }

        // A run that starts at column 0 and stops short moves the card to the run's last position,
        // against the higher neighbour: [5,5,5,7] gives 2.
        if (startIndex == 0 && span != queue.size())
            startIndex += span;

        Position position = new Position();
        // Above the line the card's bottom sits baseValue over it; below, its top sits baseValue
        // under it.
        if (isUpper) {
            position.top = largestBrickPositionY - baseValue - bestMatchBrick.getMeasuredHeight();
        }else {
            position.top = largestBrickPositionY + baseValue;
        }
        position.left = blockMargin + defaultBrickWidth * startIndex;

        if (maxWidth < position.left + bestMatchBrick.getMeasuredWidth()){
            maxWidth = position.left + bestMatchBrick.getMeasuredWidth();
        }

        if (minWidth > position.left){
            minWidth = position.left;
        }


        BrickStyle style = new BrickStyle();
        style.setBrick(bestMatchBrick);
        style.setPosition(position);
        targetQueue.add(style);

        // The columns under the card rise to its resting level plus its height and one margin.
        for (int index = 0; index < columns; index++) {
            if(isUpper) {
                horizonUp.set(startIndex + index, height);
            }else {
                horizonDown.set(startIndex + index, height);
            }
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs only once measuring has built brickQueue, and only when the bounds changed.
        if (brickQueue == null || !changed) return;

        int offsetX = ((getMeasuredWidth() / 2) - ((maxWidth + minWidth) / 2) );

        int  offsetY = new Double(Math.ceil((getMeasuredHeight() - (largestBrickPositionY + Collections.max(horizonDown)) - (largestBrickPositionY - Collections.max(horizonUp)))/ 2)).intValue();

        int cnt0 = 0;
        int cnt1 = 0;
        int otherCnt = 0;

        for (BrickStyle brickStyle : brickQueue) {

            CardView brick = brickStyle.brick;
            Position position = brickStyle.position;

            int left = position.left + offsetX;
            int top  = position.top + offsetY;


            // Cards that would cross the top or bottom edge are neither laid out nor made
            // clickable.
            if(top >= 0 && (top + brick.getMeasuredHeight()) <= getMeasuredHeight()) {
                // When isAnimated is false, importance 0 cards fade in first at steps of 100, then
                // importance 1, then the rest. With two importance 0 keywords, the first
                // importance 1 card gets 200. The totals also count cards that were not laid out.
                if(!isAnimated){
                    brick.setVisibility(View.INVISIBLE);
                    Keyword keyword = (Keyword) brick.getTag();
                    int delay;
                    if(keyword.getImportant() == 0){
                        delay = cnt0 * 100;
                        cnt0 ++;
                    }else if(keyword.getImportant() == 1){
                        delay = cnt1 * 100 + impotantCnt0*100;
                        cnt1 ++;
                    }else{
                        delay = otherCnt * 100 + impotantCnt0*100 + impotantCnt1*100 ;
                        otherCnt ++;
                    }

                    AnimatorUtil.startKeywordFadeInAnim(brick, delay);

                }
                brick.layout(left, top,
                        left + brick.getMeasuredWidth(),
                        top + brick.getMeasuredHeight());

                brick.setOnClickListener(this);
            }
        }

    }


    /**
     * Passes the card's Keyword and its bounds in this view's coordinates; clicks are dropped when
     * no listener is set.
     */
    @Override
    public void onClick(View v) {
        if(!(v instanceof CardView))
            return;
        if(onKeywordClickListener == null){
            return;
        }
        Keyword keyword = (Keyword) v.getTag();
        onKeywordClickListener.onKeywordClickListener(keyword, v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }
}
