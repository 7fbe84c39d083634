/*
 * Feeds a RecyclerView with DailyDate cards under an optional header row, using a question card
 * when an entry has no tags and a tag card otherwise. When a header view is set, every adapter
 * position is shifted by one, so data indices and adapter positions differ by hasHeader() ? 1 : 0
 * throughout. The list changes through setCalendars, setCalendarsWithoutDuplicate, addDailyDate,
 * modifyDailyDate and removeDailyDate, and each sends its own RecyclerView change notifications.
 * Card clicks and emptiness changes go to a CalendarAdapterListener, and an optional empty view
 * fades in or out as the list empties or fills.
 */
package com.valralin.bxt.ui.sidemenu.calendar;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.valralin.bxt.R;
import com.valralin.bxt.model.DailyDate;
import com.valralin.bxt.ui.widget.calendar.tagcontainer.ListTagContainerView;
import com.valralin.bxt.ui.widget.calendar.tagcontainer.TagContainerView;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.BitmapUtil;
import com.valralin.bxt.util.DateUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetImageUtil;

import java.util.ArrayList;
import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = LogUtils.makeLogTag(CalendarAdapter.class);

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; values
     * other than ROW_HEADER and ROW_QUESTION get the tag layout.
     */
    public static final int ROW_HEADER = 0;
    public static final int ROW_QUESTION = 1;
    public static final int ROW_TAG = 2;

    /**
     * Common base so onBindViewHolder can tell the card kinds apart by their concrete subclass.
     */
    public class CalendarViewHolder extends RecyclerView.ViewHolder {

        public CalendarViewHolder(View itemView) {
            super(itemView);
        }

    }

    public class CalendarHeaderViewHolder extends CalendarViewHolder {
        public CalendarHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class CalendarTagViewHolder extends CalendarViewHolder {
        TextView date, subject, commentCnt, tagCnt, photoCnt;
        ListTagContainerView tagView;
        FrameLayout tagWrapper, overflowMenu;
        View tagHighlightBgView;

        /**
         * Looks up every subview once when the holder is created, so binding only sets values.
         */
        public CalendarTagViewHolder(View itemView) {
            super(itemView);
            overflowMenu = (FrameLayout)itemView.findViewById(R.id.row_calendar_card_menu);
            date = (TextView) itemView.findViewById(R.id.row_calendar_card_date);
            subject = (TextView) itemView.findViewById(R.id.row_calendar_card_subject);
            tagWrapper = (FrameLayout)itemView.findViewById(R.id.row_calendar_card_tag_wrapper);
            tagHighlightBgView = itemView.findViewById(R.id.row_calendar_card_highlight_bg_view);
            tagView = (ListTagContainerView) itemView.findViewById(R.id.row_calendar_card_tagview);
            commentCnt = (TextView) itemView.findViewById(R.id.row_calendar_card_msg_cnt);
            tagCnt = (TextView) itemView.findViewById(R.id.row_calendar_card_tag_cnt);
            photoCnt = (TextView) itemView.findViewById(R.id.row_calendar_card_pic_cnt);
        }
    }

    public class CalendarQuestionViewHolder extends CalendarViewHolder {
        LinearLayout cardLayout, noLayout, yesLayout;
        TextView date, subject, showMessageBtn;

        public CalendarQuestionViewHolder(View itemView) {
            super(itemView);

            cardLayout = (LinearLayout)itemView.findViewById(R.id.row_calendar_card_question_layout);
            date = (TextView) itemView.findViewById(R.id.row_calendar_card_date);
            subject = (TextView) itemView.findViewById(R.id.row_calendar_card_subject);
            showMessageBtn = (TextView) itemView.findViewById(R.id.row_calendar_card_show_message);
            noLayout = (LinearLayout) itemView.findViewById(R.id.row_calendar_card_no);
            yesLayout = (LinearLayout) itemView.findViewById(R.id.row_calendar_card_yes);

        }
    }

    /**
     * Notified of clicks and of emptiness changes; updateEmptyView checks it for null, but the
     * click handlers call it directly.
     */
    private CalendarAdapterListener listener;
    private Context context;
    private List<DailyDate> dailyDates;
    /**
     * When non-null, tag cards are bound in highlight mode: the highlight background is shown and
     * the overflow menu is hidden.
     */
    private String highlightTag;
    private View headerView;
    private View emptyView;

    public CalendarAdapter(Context context, CalendarAdapterListener listener) {
        this.context = context;
        this.dailyDates = new ArrayList<>();
        this.listener = listener;
    }

    public void setEmptyView(View view){this.emptyView = view;}

    /**
     * Only acts when the empty view's visibility differs from the wanted state, so repeated calls
     * don't restart the fade. Fading out ends by setting GONE, which the next call checks. The
     * listener is told the current emptiness on every call, even when no animation runs.
     */
    private void updateEmptyView(){
        if(emptyView == null)return;

        if(dailyDates.size() == 0 && emptyView.getVisibility() != View.VISIBLE){
            AnimatorUtil.getBaseFadeInAnim(emptyView, 250, 250, true, null).start();
        }else if(dailyDates.size() != 0 && emptyView.getVisibility() != View.GONE){
            AnimatorUtil.getBaseFadeOutAnim(emptyView, 250, 0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animration) {
                    super.onAnimationEnd(animration);
                    try{
                        emptyView.setVisibility(View.GONE);
                    } catch (Exception e) { }
                }
            }).start();
        }

        if(listener != null) {
            listener.updateEmptyMonth(dailyDates.size() == 0);
        }
    }

    public void setHeaderView(View view){this.headerView = view;}

    public boolean hasHeader(){
        return headerView != null;
    }

    //setCalendars with highLight tag
    public void setCalendars(List<DailyDate> dailyDates, String highlightTag) {
        this.highlightTag = highlightTag;
        setCalendars(dailyDates);
    }

    //initial set of dailyDates
    public void setCalendars(List<DailyDate> dailyDates) {
        // The old size must be read before clear(), because the removal notifications need the
        // count of rows that are going away.
        int prevSize = this.dailyDates.size();
        this.dailyDates.clear();

        notifyItemRangeRemoved(hasHeader() ? 1 : 0, prevSize);
        notifyItemRangeChanged(hasHeader() ? 1 : 0, prevSize);

        // The adapter keeps the caller's list object rather than a copy, so later add and remove
        // calls also change that list.
        this.dailyDates = dailyDates;
        notifyItemRangeInserted(hasHeader() ? 1 : 0, this.dailyDates.size());
        updateEmptyView();
    }

    /**
     * Applies a new list as small item changes rather than a full reset, matching entries by
     * analysis date. Example: old [A(d1), B(d2)], new [B'(d2) with changed content, C(d3)]. A is
     * removed because d1 is absent, B is removed and B' added because equalDailyDate fails, and C
     * is added. When the adapter is empty, it falls back to setCalendars.
     */
    public void setCalendarsWithoutDuplicate(List<DailyDate> dailyDates) {
        if(this.dailyDates.size() != 0) {
            // The loops iterate over this snapshot because removeDailyDate changes this.dailyDates
            // while they run.
            List<DailyDate> tempDailyDates = new ArrayList<>(this.dailyDates);
            boolean isContain = false;
            for(DailyDate temp : tempDailyDates) {
                isContain = false;
                for(DailyDate dailyDate : dailyDates){
                    if(temp.getAnalysisDate().equals(dailyDate.getAnalysisDate())){
                        isContain = true;
                        break;
                    }
                }

                // Passes false so the empty view is updated only once, after both passes.
                if(!isContain)removeDailyDate(temp, false);
            }

            for(DailyDate dailyDate : dailyDates){
                isContain = false;
                for(DailyDate temp : tempDailyDates){
                    if(temp.getAnalysisDate().equals(dailyDate.getAnalysisDate())){
                        isContain = temp.equalDailyDate(dailyDate);
                        // A changed entry with the same date is replaced by removing the old one
                        // here and adding the new one below.
                        if(!isContain) removeDailyDate(temp, false);
                        break;
                    }
                }

                if(!isContain) {
                    addDailyDate(dailyDate);
                }
            }

        }else{
            setCalendars(dailyDates);
        }
        updateEmptyView();
    }


    // add new dailyDate Data
    public void addDailyDate(DailyDate dailyDate) {
        // Scans for the first existing entry where DateUtil.getDateDiff(new date, existing date)
        // is positive and inserts before it. If none qualifies, i ends at size() and the entry is
        // appended, so the list order follows the sign convention of getDateDiff.
        int i = 0;
        for (; i < dailyDates.size(); i++) {

            if (DateUtil.getDateDiff(dailyDate.getAnalysisDate(), dailyDates.get(i)
                    .getAnalysisDate()) > 0) {
                break;
            }
        }

        dailyDates.add(i, dailyDate);
        notifyItemInserted(i + (hasHeader() ? 1 : 0));
    }

    // modify
    public void modifyDailyDate(DailyDate dailyDate) {
        // Replaces only the first entry with the same analysis date. With no match, nothing is
        // replaced, but the full refresh below still runs.
        for (int i = 0; i < dailyDates.size(); i++) {
            if (dailyDates.get(i).getAnalysisDate().equals(dailyDate.getAnalysisDate())) {
                dailyDates.set(i, dailyDate);
                break;
            }
        }
        notifyDataSetChanged();
    }

    // remove
    public void removeDailyDate(DailyDate dailyDate, boolean checkCount) {
        // Lookup uses DailyDate.equals. The index is taken before removal because the removal
        // notice needs the old position, shifted past the header.
        int index = dailyDates.indexOf(dailyDate);
        if (index < 0) return;

        dailyDates.remove(dailyDate);
        notifyItemRemoved(index + (hasHeader() ? 1 : 0));

        // checkCount false lets batch callers postpone the empty-view update until they finish.
        if(checkCount) updateEmptyView();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The header type always reuses the single view given to setHeaderView.
        if(viewType == ROW_HEADER)return new CalendarHeaderViewHolder(headerView);
        else if(viewType == ROW_QUESTION)return new CalendarQuestionViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.row_calendar_card_question, parent, false));
        else return new CalendarTagViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.row_calendar_card_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof CalendarHeaderViewHolder)
            return;
        else if(viewHolder instanceof CalendarQuestionViewHolder)
            bindQuestionViewHolder((CalendarQuestionViewHolder) viewHolder, position);
        else
            bindTagViewHolder((CalendarTagViewHolder) viewHolder, position);

    }

    private void bindQuestionViewHolder(final CalendarQuestionViewHolder holder, int position) {
        // Converts the adapter position back to a data index by removing the header offset.
        final DailyDate dailyDate = getDailyDate(position - (hasHeader() ? 1 : 0));

        NetImageUtil.displayBgImage(context, com.valralin.bxt.BXTConfig.url("https://api.service.example") + dailyDate.getImageUrl(), holder.cardLayout);

        // A null subject shows the placeholder string resource instead.
        holder.subject.setText(dailyDate.getSubject() == null ? context.getResources().getString(R.string.calendar_row_empty_subject) : dailyDate.getSubject());

        holder.showMessageBtn.setBackgroundDrawable(BitmapUtil.getRoundedBg(1, 90, Color.parseColor(dailyDate.getButtonColor()), Color.parseColor(dailyDate.getButtonColor())));

        // Both answer listeners are cleared on the first tap, so neither button can fire again
        // until the holder is bound again.
        holder.noLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.yesLayout.setOnClickListener(null);
                holder.noLayout.setOnClickListener(null);

                // Answering "no" removes the card, except for tutorial cards, and passes true so
                // the empty view and the listener see the new count.
                if (!dailyDate.isTutorial()) removeDailyDate(dailyDate, true);

                listener.onQuestionDailyDateClick(holder.itemView, dailyDate, false);
            }
        });

        holder.yesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.yesLayout.setOnClickListener(null);
                holder.noLayout.setOnClickListener(null);

                listener.onQuestionDailyDateClick(holder.itemView, dailyDate, true);
            }
        });

        // Tutorial cards show the tutorial date, and their message-button listener is cleared
        // here.
        if(dailyDate.isTutorial()) {
            holder.date.setText(DateUtil.getMDWeekWithLocale(context, dailyDate.getTutorialAnalysisDate()));
            holder.showMessageBtn.setOnClickListener(null);
        }else {
            holder.date.setText(DateUtil.getMDWeekWithLocale(context, dailyDate.getAnalysisDate()));

            holder.showMessageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.openCalendarMessage(dailyDate);
                }
            });
        }

    }

    private void bindTagViewHolder(final CalendarTagViewHolder holder, int position) {
        // Same header-offset conversion as for question cards.
        final DailyDate dailyDate = getDailyDate(position - (hasHeader() ? 1 : 0));

        holder.subject.setText(dailyDate.getSubject());
        holder.tagView.setGravity(TagContainerView.TagGravity.MIDDLE);
        // The highlight tag is passed to the tag view along with the entry, and null means no
        // highlight.
        holder.tagView.setDailyDate(dailyDate, highlightTag);
        holder.tagWrapper.setBackgroundColor(Color.parseColor(dailyDate.getColor()));
        holder.tagHighlightBgView.setVisibility(highlightTag == null ? View.GONE : View.VISIBLE);
        holder.commentCnt.setText(String.valueOf(dailyDate.getCommentCount()));
        holder.tagCnt.setText(String.valueOf(dailyDate.getTagCnt()));
        holder.photoCnt.setText(String.valueOf(dailyDate.getPhotoCount()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openCalendarDetail(dailyDate, CalendarFragment.REQUEST_CALENDAR_DETAIL);
            }
        });

        // Tutorial entries display their tutorial date instead of the analysis date, as question
        // cards do.
        holder.date.setText(DateUtil.getYMDWeekWithLocale(context, String.valueOf(dailyDate.isTutorial() ? dailyDate.getTutorialAnalysisDate() : dailyDate.getAnalysisDate())));

        // In highlight mode the overflow menu is hidden and its click listener is left unchanged.
        if(highlightTag != null) {
            holder.overflowMenu.setVisibility(View.GONE);

        } else {
            holder.overflowMenu.setVisibility(View.VISIBLE);

            //for click
            holder.overflowMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.showDailyDatePopupMenu(holder.overflowMenu, dailyDate);
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only when one is set; otherwise position 0 is the first entry.
        // Entries with null tags become question cards.
        if(hasHeader() && position == 0){
            return ROW_HEADER;
        } else if(dailyDates.get(position - (hasHeader() ? 1 : 0)).getTags() == null)
            return ROW_QUESTION;

        else
            return ROW_TAG;
    }

    @Override
    public int getItemCount() {
        // Example: 3 entries plus a header give 4 rows.
        return dailyDates.size() + (hasHeader() ? 1 : 0);
    }

    /**
     * Takes a data index, not an adapter position; callers subtract the header offset first.
     */
    public DailyDate getDailyDate(int position) {
        return dailyDates.get(position);
    }
}
