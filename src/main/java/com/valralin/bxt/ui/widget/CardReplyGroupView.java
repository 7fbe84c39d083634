/*
 * List of selectable replies for a Card. addViews rebuilds one inflated row per talk, with thin
 * separators between rows, and a tap selects one reply, highlighting it and disabling the rest.
 * Each row carries a tag made of the card id, an underscore and its 1-based position, which
 * onClick parses to find the chosen row. An optional OnClickReply can veto the choice.
 */
package com.valralin.bxt.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.valralin.bxt.R;
import com.valralin.bxt.model.Card;
import com.valralin.bxt.util.LogUtils;

import java.util.List;

public class CardReplyGroupView extends LinearLayout implements View.OnClickListener {

  private static final String TAG = LogUtils.makeLogTag(CardReplyGroupView.class);

  private static final String SEPERATE_VIEW = "SEPERATOR_VIEW";

  public void setOnClickReplyListener(OnClickReply onClickReply) {
    this.onClickReply = onClickReply;
  }

  public interface OnClickReply {
    boolean onClickReplyAndLoading(int position);
  }

  protected OnClickReply onClickReply;

  public CardReplyGroupView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // nothing
  }

  public CardReplyGroupView(Context context) {
    super(context);
    // nothing
  }

  public void addViews(Card card) {
    try {
      // Existing rows are cleared first so that repeated calls don't stack. Any exception stops
      // the build and keeps the rows added so far.
      removeAllViews();

      for (int i = 0; i < card.getTalks().size(); i++) {
        if (i != 0) {
          View view = new View(getContext());
          view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                  TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())));
          view.setBackgroundColor(0xffe1e1e1);

          // Separators are tagged so that onClick can skip them when it matches positions.
          view.setTag(SEPERATE_VIEW);
          addView(view);
        }
        View textView = getReplyTextView(card, i);
        addView(textView);
      }
    } catch (Exception e) {
    }
  }

  private View getReplyTextView(final Card cardData, int position) {
    // The index is shifted to be 1-based, so tags and comparisons with the card's selection use
    // 1..n; for example, index 0 becomes 1.
    position = position + 1;

    // The context must be an Activity. The row is inflated with this view's layout params but not
    // attached; addViews attaches it.
    View gingerTalkReplyView =
      ((Activity) getContext()).getLayoutInflater().inflate(R.layout.inc_card_ginger_reply, this, false);

    gingerTalkReplyView.setTag(cardData.getId() + "_" + position);
    gingerTalkReplyView.setOnClickListener(this);

    // When a selection is already stored, only the matching row stays clickable and highlighted;
    // the other rows are greyed and lose their listener.
    if (cardData.getSelect() != null) {
      setReplyLayout(gingerTalkReplyView, cardData.getSelect() == position);
    }

    BXTTextView replyTextView = (BXTTextView) gingerTalkReplyView.findViewById(R.id.row_card_gingertalk_reply_textview);
    replyTextView.setText(cardData.getTalks().get(position - 1).get(0));
    return gingerTalkReplyView;
  }

  @Override
  public void onClick(View v) {
    int position = Integer.valueOf(v.getTag().toString().split("_")[1]);

    // A false result vetoes the tap and leaves every row unchanged; with no listener, the
    // selection always applies.
    if (onClickReply != null && !onClickReply.onClickReplyAndLoading(position)) {
      return;
    }

    for (int i = 0; i < getChildCount(); i++) {
      View replyView = getChildAt(i);

      if (replyView.getTag() == null || SEPERATE_VIEW.equals(replyView.getTag())) {
        continue;
      }

      int replyViewPosition = Integer.valueOf(replyView.getTag().toString().split("_")[1]);

      if (position == replyViewPosition) {
        setReplyLayout(replyView, true);
      } else {
        setReplyLayout(replyView, false);
      }
    }
  }

  private void setReplyLayout(View view, boolean enable) {
    BXTTextView replyTextView = (BXTTextView) view.findViewById(R.id.row_card_gingertalk_reply_textview);

    if (enable) {
      replyTextView.setTextColor(0xffff591f);
      view.setOnClickListener(this);
      view.setEnabled(true);
    } else {
      replyTextView.setTextColor(0xffa9a9a9);
      view.setOnClickListener(null);
      view.setEnabled(false);
    }
  }
}
