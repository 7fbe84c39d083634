/*
 * A RecyclerView adapter that shows calendar messages as received or sent chat rows, with optional
 * selection of rows. Each CalendarMessage's check flag holds its selection state. Tapping a row
 * toggles the flag, capped at 50 selected, and reports the new count to the activity.
 * getSelectedCalendarMessages groups the checked messages into runs of adjacent ones for
 * submission. In showOnly mode the holders hide their checkboxes and binding stops before any
 * selection handling.
 */
package com.valralin.bxt.ui.sidemenu.calendar.message;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valralin.bxt.R;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.business.YourHandler;
import com.valralin.bxt.model.CalendarMessage;
import com.valralin.bxt.model.Message;
import com.valralin.bxt.util.DateUtil;
import com.valralin.bxt.util.StringConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class CalendarMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row types returned by getItemViewType; any message type other than RECV is shown as a sent
     * row.
     */
    public static final int ROW_RECV = 0;
    public static final int ROW_SEND = 1;
    private final Context context;
    private final boolean showOnly;
    /**
     * Replaced whole by setCalendarMessages, which stores the list it is given.
     */
    private List<CalendarMessage> calendarMessages;
    private CalendarMessageActivity calendarListener;

    public CalendarMessageAdapter(Context context, boolean showOnly) {
        this.context = context;
        this.calendarMessages = new ArrayList<>();
        this.showOnly = showOnly;
    }

    public void setCalendarMessages(List<CalendarMessage> calendarMessages) {
        this.calendarMessages = calendarMessages;
        notifyDataSetChanged();
    }

    public void setCalendarListener(CalendarMessageActivity calendarListener) {
        this.calendarListener = calendarListener;
    }

    /**
     * An unchecked message ends the current run. For example, flags [on, on, off, on, off, off,
     * on] give [[m0, m1], [m3], [m6]]. When nothing is checked the result is an empty list.
     */
    public List<List<Message>> getSelectedCalendarMessages() {
        List<List<Message>> messagesSet = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        for (CalendarMessage m : calendarMessages) {
            if (!m.isCheck()) {
                if (messages.size() > 0) {
                    messagesSet.add(messages);
                    messages = new ArrayList<>();
                }
                continue;
            }
            messages.add(m.getMessage());
        }
        if (messages.size() > 0) {
            messagesSet.add(messages);
        }
        return messagesSet;
    }

    public int getSelectedCalendarMessageCount() {
        int c = 0;
        for (CalendarMessage m : calendarMessages)
            if (m.isCheck()) c++;
        return c;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == ROW_RECV)
            return new CalendarMessageAdapter.CalendarMessageViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.row_calendar_msg_recv, viewGroup, false));
        else
            return new CalendarMessageAdapter.CalendarMessageViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.row_calendar_msg_send, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final CalendarMessageViewHolder viewHolder = (CalendarMessageViewHolder) holder;
        final CalendarMessage calendarMessage = calendarMessages.get(position);

        viewHolder.message.setText(StringConvertUtil.getMessageText(context, calendarMessage.getMessage()));
        viewHolder.date.setText(DateUtil.getAHMWithLocale(context, calendarMessage.getMessage().getMessageTime()));

        // 첫번째가 아니고, 이전 메시지가 현재 메시지 type 과 일치할때
        if (position > 0 && getItemViewType(position - 1) == getItemViewType(position)) {
            viewHolder.name.setVisibility(View.GONE);
        } else {
            viewHolder.name.setVisibility(View.VISIBLE);
            // Received rows show the partner's nickname from YourHandler; sent rows show the
            // user's own nickname.
            viewHolder.name.setText(
                    getItemViewType(position) == ROW_RECV ?
                            YourHandler.getInstance().getYour(context).getNickname() : UserHandler.getInstance().getUser(context).getNickname());
        }

        // A hidden checkbox means showOnly mode, so the row gets no highlight and no click
        // handler.
        if (viewHolder.checkbox.getVisibility() == View.GONE) return;

        viewHolder.itemView.setBackgroundColor(
                context.getResources().getColor(calendarMessage.isCheck() ? R.color.bg_cherished_select_row_selected : R.color.transparent)
        );
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (calendarListener == null) return;
                // This is the count the toggle would produce. For example, with 50 selected,
                // tapping an unchecked row gives 51 and is refused, while unchecking a row is
                // always allowed.
                int messageCount = getSelectedCalendarMessageCount() + (calendarMessage.isCheck() ? -1 : 1);
                if (messageCount > 50) return;

                calendarMessage.setCheck(!calendarMessage.isCheck());
                // Uses the holder's current position rather than the bound position, because rows
                // may have moved since binding.
                notifyItemChanged(holder.getAdapterPosition());
                calendarListener.onClickItemChild(messageCount);
                viewHolder.checkbox.performClick();
            }
        });
        viewHolder.checkbox.setChecked(calendarMessage.isCheck());
        // Selection changes only through row taps, since the checkbox itself is not clickable.
        viewHolder.checkbox.setClickable(false);
    }

    @Override
    public int getItemCount() {
        return calendarMessages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // equals is called on the constant, so a null message type yields ROW_SEND.
        if (Message.Type.RECV.equals(calendarMessages.get(position).getMessage().getType()))
            return ROW_RECV;
        else
            return ROW_SEND;
    }

    public class CalendarMessageViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView message;
        private TextView date;
        private AppCompatCheckBox checkbox;
        
        public CalendarMessageViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.row_calendar_msg_name_textview);
            message = (TextView) itemView.findViewById(R.id.row_calendar_msg_textview);
            date = (TextView) itemView.findViewById(R.id.row_calendar_msg_date_textview);
            checkbox = (AppCompatCheckBox) itemView.findViewById(R.id.row_calendar_msg_checkbox);
            checkbox.setVisibility(showOnly ? View.GONE : View.VISIBLE);
        }
    }
}
