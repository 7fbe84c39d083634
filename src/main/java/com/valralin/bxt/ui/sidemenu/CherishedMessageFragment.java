/*
 * Shows the user's cherished messages as a list of cards grouped under year section rows, and lets
 * the user add, open, modify and delete them. Async loaders fill the list: an initial fetch, a
 * paged fetch keyed by the last row's creation time when the list asks for more, and a full reload
 * after an add. Taps open a detail dialog or a selection activity, and their results come back
 * through onActivityResult. That method starts a CherishedChangeTask to add, delete or modify on a
 * background thread, and the task's onPostExecute then updates the adapter or reloads. The adapter
 * tells section rows apart from cards by the style value on each CherishedMessage.
 */
package com.valralin.bxt.ui.sidemenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.CherishedMessageHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.business.YourHandler;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.CherishedMessage;
import com.valralin.bxt.model.Message;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.ui.dialog.CherishedMessageDialog;
import com.valralin.bxt.ui.sidemenu.inneractivity.CherishedMessageSelectActivity;
import com.valralin.bxt.ui.widget.RefreshableListView;
import com.valralin.bxt.ui.widget.coach.CoachView;
import com.valralin.bxt.ui.widget.coach.OnCoachViewListenerAdapter;
import com.valralin.bxt.ui.widget.util.RefreshableArrayAdapter;
import com.valralin.bxt.util.AnalyticsUtil;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.DateUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.PrefUtil;
import com.valralin.bxt.util.StringConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class CherishedMessageFragment extends BaseFragment<String> implements RefreshableListView.Callbacks,
        BaseFragment.OnAsyncLoadCallback<String>, AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag(CherishedMessageFragment.class);
    /**
     * The GET and RELOAD loaders fetch the same full list; onAsyncLoadFinishResult clears the
     * adapter first only for RELOAD, and REFRESH appends a page after a given creation time.
     */
    private static final int LOADER_GET_CHERISHEDLIST = 0;
    private static final int LOADER_REFRESH_CHERISHEDLIST = 1;
    private static final int LOADER_RELOAD_CHERISHEDLIST = 2;
    /**
     * Request codes for onActivityResult; REQUEST_DETAIL results come from the detail dialog
     * through setTargetFragment, the others from CherishedMessageSelectActivity.
     */
    private static final int REQUEST_DETAIL = 0;
    private static final int REQUEST_SELECTMESSAGE = 1;
    private static final int REQUEST_MODIFYMESSAGE = 2;
    /**
     * Operation selectors for CherishedChangeTask, checked in both doInBackground and
     * onPostExecute.
     */
    private static final int ASYNC_CHERISHED_ADD = 0;
    private static final int ASYNC_CHERISHED_DELETE = 1;
    private static final int ASYNC_CHERISHED_MODIFY = 2;

    private RefreshableListView cherishedListView;
    private ImageView cherishedAddIcon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Starts the first full fetch; rows appear only when onAsyncLoadFinishResult runs.
        initAsyncLoader(LOADER_GET_CHERISHEDLIST, null, this);

        setCoachMark();

        return rootView;
    }

    @Override
    protected ViewGroup getContentView() {
        // Inflated without attaching; the adapter starts empty and is filled by the loaders.
        contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_cherished, rootView, false);

        cherishedListView = (RefreshableListView) contentView.findViewById(R.id.cherished_listview);
        cherishedListView.setAdapter(new CherishedArrayAdapter(getActivity(), R.layout.row_cherished, new ArrayList<CherishedMessage>()));
        cherishedListView.setCallbacks(this);
        cherishedListView.setOnItemClickListener(this);

        cherishedAddIcon = (ImageView) contentView.findViewById(R.id.cherished_add_icon);
        cherishedAddIcon.setOnClickListener(this);

        return contentView;
    }

    /**
     * The coach mark shows only while the preference returns true; finishing it stores false, so
     * later calls return here.
     */
    private void setCoachMark() {
        if (!PrefUtil.isCoachedCherishedMsg(getActivity())) {
            return;
        }
        // Posted so it runs after layout, when the add icon's getLeft and getTop hold laid-out
        // positions for the second coach point.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Two texts are paired with two points; the second sits left of and above the
                    // icon, for example left 900 and top 1500 with margin 20 and coach height 200
                    // give (880, 1280).
                    final CoachView coachView = new CoachView(getActivity(), cherishedAddIcon,
                            new String[] {
                                    getString(R.string.coach_cherishedmsg_0),
                                    getString(R.string.coach_cherishedmsg_1)
                            },
                            new Point[]{new Point(0, 0),
                                    new Point(cherishedAddIcon.getLeft()
                                            - (int) getResources().getDimension(R.dimen.mar_lt_cherished_coach_icon),
                                            cherishedAddIcon.getTop() - (int)getResources().getDimension(R.dimen.mar_lt_cherished_coach_icon) - (int) getResources().getDimension(R.dimen.h_coach_layout))});
                    rootView.addView(coachView);
                    // On finish the overlay is removed and the flag cleared; if anything throws,
                    // the coach mark stays unshown and the flag stays unchanged.
                    coachView.setOnCoachViewListener(new OnCoachViewListenerAdapter() {
                        @Override
                        public void onCoachFinishListener() {
                            try {
                                rootView.removeView(coachView);
                                PrefUtil.setCoachedCherishedMsg(getActivity(), false);
                            }catch (Exception e){
                            }
                        }
                    });
                }catch (Exception e){
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cherished_add_icon) {
            startActivityForResult(new Intent(getActivity(), CherishedMessageSelectActivity.class), REQUEST_SELECTMESSAGE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Year section rows are headers with no message, so taps on them are ignored.
        if (((CherishedArrayAdapter) adapterView.getAdapter()).getItem(position).getStyle() == CherishedArrayAdapter.LIST_SECTION) {
            return;
        }

        Bundle args = new Bundle();
        args.putParcelable("cherished_msg_detail",
                ((CherishedArrayAdapter) adapterView.getAdapter()).getItem(position));

        CherishedMessageDialog dialog = new CherishedMessageDialog();
        dialog.setArguments(args);
        // Setting the target fragment lets the dialog's outcome (delete or modify) reach
        // onActivityResult under REQUEST_DETAIL.
        dialog.setTargetFragment(this, REQUEST_DETAIL);
        dialog.show(getActivity().getSupportFragmentManager(), "dialog");

        AnalyticsUtil.getInstance().eventCherishedMessage(AnalyticsUtil.CherishedMessageEvent.CLICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result is ignored for all three request codes.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case REQUEST_DETAIL:
                if (data != null && data.getBooleanExtra("is_delete", false)) {
                    // Deletion removes the row locally first and then asks the server.
                    removeSectionAndItem(data);
                    AnalyticsUtil.getInstance().eventCherishedMessage(AnalyticsUtil.CherishedMessageEvent.DELETE);
                } else if (data != null && data.getBooleanExtra("is_modify", false)) {
                    // The dialog's extras are passed on to the selection activity, whose result
                    // returns as REQUEST_MODIFYMESSAGE.
                    Intent intent = new Intent(getActivity(), CherishedMessageSelectActivity.class);
                    intent.putExtras(data);
                    startActivityForResult(intent, REQUEST_MODIFYMESSAGE);
                }
                break;
            case REQUEST_SELECTMESSAGE:
                if (data != null && data.hasExtra("selected_message")
                        && data.getStringExtra("selected_message") != null
                        && data.hasExtra("shareType") && data.getStringExtra("shareType") != null) {
                    // Both extras must be present and non-null; the task reads them as params[0]
                    // message and params[1] share type.
                    new CherishedChangeTask(ASYNC_CHERISHED_ADD).execute(data.getStringExtra("selected_message"), data.getStringExtra("shareType"));
                }
                break;
            case REQUEST_MODIFYMESSAGE:
                if (data != null && data.hasExtra("cherished_message") && data.getParcelableExtra("cherished_message") != null) {
                    CherishedMessage aData = data.getParcelableExtra("cherished_message");
                    // The index travels as a string and is parsed back with Integer.valueOf in
                    // findMessageAndModify.
                    new CherishedChangeTask(ASYNC_CHERISHED_MODIFY).execute(aData.getId(), String.valueOf(aData.getIndex()));
                }
                break;
        }
    }

    @Override
    public AsyncTaskResult<String> onAsyncLoadBackground(int asyncLoaderId, Bundle args) {
        try {
            switch (asyncLoaderId) {
                case LOADER_GET_CHERISHEDLIST:
                case LOADER_RELOAD_CHERISHEDLIST: {
                    return new AsyncTaskResult<>(CherishedMessageHandler.getCherishedMessageList(getActivity()));
                }
                case LOADER_REFRESH_CHERISHEDLIST: {
                    if (!args.containsKey("createTimeMillis") || args.getString("createTimeMillis") == null) {
                        throw new BXTException("createtime_false");
                    }
                    return new AsyncTaskResult<>(CherishedMessageHandler.getCherishedMessageList(getActivity(), args.getString("createTimeMillis")));
                }
                default:
                    throw new BXTException("loaderid_false");
            }
        } catch (Exception e) {
            return new AsyncTaskResult<>(e);
        }
    }

    @Override
    public boolean onAsyncLoadFinishError(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> data) {
        return false;
    }

    @Override
    public void onAsyncLoadFinishResult(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> data) {
        try {
            CherishedArrayAdapter adapter = (CherishedArrayAdapter) cherishedListView.getAdapter();
            // After an add the full list is fetched again, so the old rows are dropped rather than
            // kept in front of it.
            if (loader.getId() == LOADER_RELOAD_CHERISHEDLIST) {
                adapter.clear();
            }

            // The year of the current last row is passed on, so a page that continues the same
            // year gets no second header for it.
            String lastSectionYear = adapter.getCount() > 0 ? DateUtil.getYearFromMills(adapter.getItem(adapter.getCount() - 1).getCreateTimeMillis()) : null;
            List<CherishedMessage> itemList = setStyleAndInsertSection(CherishedMessageHandler.getCherishedMessageStringToList(data.getResult()), lastSectionYear);

            adapter.addItemsAndSaveLastItemCnt(itemList);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Exception : ", e);
        }
        try {
            cherishedListView.notifyDataLoadingFinish();
            // The empty view is found by its tag on later loads, so it is created and added only
            // once.
            View emptyView = contentView.findViewWithTag("cherished_empty_view");
            if (emptyView == null) {
                emptyView = getEmptyLayout(getActivity().getResources().getString(R.string.cherished_msg_empty));
                emptyView.setTag("cherished_empty_view");
                contentView.addView(emptyView);
                cherishedListView.setEmptyView(emptyView);
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Exception : ", e);
        }
    }

    // Assigns card styles and inserts a year section row wherever the year changes
    private List<CherishedMessage> setStyleAndInsertSection(List<CherishedMessage> itemList, String lastSectionYear) {
        // The loop bound is read again on each pass because the list grows, so itemList must be
        // mutable. Inserting a section at i moves the current item to i+1, and the next pass
        // styles it again and finds its year already set. Example: A and B in year X and C in year
        // Y, with null last year, become [S, A, B, S2, C] with card styles 1, 2 and 4. The style
        // set before an insert is overwritten, and section rows keep whatever style the
        // one-argument constructor gives them.
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).setStyle(i % 5);
            String curSectionYear = DateUtil.getYearFromMills(itemList.get(i).getCreateTimeMillis());
            if (lastSectionYear == null || !lastSectionYear.equals(curSectionYear)) {
                itemList.add(i, new CherishedMessage(itemList.get(i).getCreateTimeMillis()));
                lastSectionYear = curSectionYear;
            }
        }

        return itemList;
    }

    private void removeSectionAndItem(Intent data) {
        CherishedMessage delMessage = data.getParcelableExtra("delete_cherished");
        removeSectionAndItemInAdapter(delMessage.getId());
        new CherishedChangeTask(ASYNC_CHERISHED_DELETE).execute(delMessage.getId());
    }

    private void removeSectionAndItemInAdapter(String cherishedId) {
        CherishedArrayAdapter adapter = (CherishedArrayAdapter) cherishedListView.getAdapter();
        // Nothing happens if the id is not in the adapter, for example when the row was already
        // removed.
        int delPosition = adapter.getPositionById(cherishedId);
        if (delPosition < 0) {
            return;
        }

        // Neighbours are read before removal because positions shift once the item is gone.
        CherishedMessage preMessage = delPosition - 1 >= 0 ? adapter.getItem(delPosition - 1) : null;
        CherishedMessage nexMessage = delPosition + 1 <= cherishedListView.getCount() - 1 ? adapter.getItem(delPosition + 1) : null;

        adapter.removeItem(delPosition);
        adapter.notifyDataSetChanged();
        // A section left with no card under it, followed by another section or by the end of the
        // list, is removed too. Example: [S, A, S2, C] with C deleted loses S2 at position 2.
        if (preMessage != null && preMessage.getStyle() == CherishedArrayAdapter.LIST_SECTION
                && (nexMessage == null || nexMessage.getStyle() == CherishedArrayAdapter.LIST_SECTION)) {
            adapter.removeItem(delPosition - 1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefreshPosition() {
        CherishedArrayAdapter adapter = (CherishedArrayAdapter) cherishedListView.getAdapter();
        // The next page starts after the creation time of the last row; a section row carries the
        // creation time of the card that follows it.
        CherishedMessage cherishedData = adapter.getItem(adapter.getCount() - 1);

        Bundle args = new Bundle();
        args.putString("createTimeMillis", String.valueOf(cherishedData.getCreateTimeMillis()));
        restartAsyncLoader(LOADER_REFRESH_CHERISHEDLIST, args, this);
    }

    private class CherishedArrayAdapter extends RefreshableArrayAdapter<CherishedMessage> {
        /**
         * Section rows use style 5, just above the card styles 0 to 4 that
         * setStyleAndInsertSection assigns.
         */
        private static final int LIST_SECTION = 5;

        public CherishedArrayAdapter(Context context, int resource, List<CherishedMessage> objects) {
            super(context, resource, objects);
        }

        /**
         * Changes which of the entry's messages is displayed, then redraws.
         */
        public void findMessageAndModify(String cherishedId, String cherishedIndex) {
            int position = getPositionById(cherishedId);
            if (position < 0) {
                return;
            }
            getItem(position).setIndex(Integer.valueOf(cherishedIndex));
            notifyDataSetChanged();
        }

        /**
         * Linear search by id; returns -1 for a null or unknown id.
         */
        public int getPositionById(String id) {
            for (int i = 0; i < getCount(); i++) {
                if (id != null && id.equals(getItem(i).getId())) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            View rowView = view;

            CherishedViewHolder holder;
            CherishedMessage aData = getItem(position);

            // A recycled row reuses its holder; ListView passes back only rows of the same view
            // type, so the holder's fields match this row's kind.
            if (view != null) {
                holder = (CherishedViewHolder) rowView.getTag();
            } else {
                holder = new CherishedViewHolder();
                if (getItemViewType(position) == LIST_SECTION) {
                    rowView = getActivity().getLayoutInflater().inflate(R.layout.row_cherished_section, parent, false);
                    holder.sectionTextView = (TextView) rowView.findViewById(R.id.row_cherished_section_textview);
                } else {
                    rowView = getActivity().getLayoutInflater().inflate(getLayoutResourceId(), parent, false);
                    holder.fromTextView = (TextView) rowView.findViewById(R.id.row_cherished_from_textview);
                    holder.messageTextView = (TextView) rowView.findViewById(R.id.row_cherished_msg_textview);
                    holder.dateTextView = (TextView) rowView.findViewById(R.id.row_cherished_date_textview);
                    holder.shareIcon = (ImageView) rowView.findViewById(R.id.row_cherished_share_icon);
                }
                rowView.setTag(holder);
            }

            if (getItemViewType(position) == LIST_SECTION) {
                holder.sectionTextView.setText(getString(R.string.cherished_section, DateUtil.getYearFromMills(aData.getCreateTimeMillis())));
            } else {
                ((CardView) rowView).setCardBackgroundColor(getResources().getColor(aData.getBackground()));
                setCherishedCardLayout(holder, aData);
            }

            return rowView;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getStyle();
        }

        private void setCherishedCardLayout(CherishedViewHolder holder, CherishedMessage rowMessage) {

            // The displayed message is messages.get(index); received messages are credited to the
            // partner's nickname and others to the user's nickname.
            if (rowMessage.getMessages().get(rowMessage.getIndex()).getType() == Message.Type.RECV) {
                holder.fromTextView.setText(getString(R.string.cherished_from, YourHandler.getInstance().getYour(getContext()).getNickname()));
            } else {
                holder.fromTextView.setText(getString(R.string.cherished_from, UserHandler.getInstance().getUser(getContext()).getNickname()));
            }
            holder.fromTextView.setTextColor(getContext().getResources().getColor(rowMessage.getFromColor()));

            String messageString = StringConvertUtil.getMessageText(getContext(), rowMessage.getMessages().get(rowMessage.getIndex()));
            // Shorter text is drawn larger: under 10 characters 33sp, 10 to 25 characters 23sp, 26
            // or more 18sp; a 15-character message gets 23sp.
            if (messageString.length() < 10) {
                holder.messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 33);
            } else if (messageString.length() < 26) {
                holder.messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
            } else {
                holder.messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            holder.messageTextView.setText(messageString);

            holder.dateTextView.setText(DateUtil.getYMDHMSAWithLocale(getContext(), rowMessage.getMessages().get(rowMessage.getIndex()).getMessageTime()));
            holder.dateTextView.setTextColor(getContext().getResources().getColor(rowMessage.getDateColor()));

            // Shared entries get a translucent oval behind the icon in the date color; unshared
            // rows hide it so recycled rows do not show a stale icon.
            if (rowMessage.isShared()) {
                holder.shareIcon.setBackgroundDrawable(getShareIconBg(getContext().getResources().getColor(rowMessage.getDateColor())));
                ViewCompat.setAlpha(holder.shareIcon, 0.7f);
                holder.shareIcon.setVisibility(View.VISIBLE);
            } else {
                holder.shareIcon.setVisibility(View.GONE);
            }
        }

        public Drawable getShareIconBg(int color) {
            ShapeDrawable shape = new ShapeDrawable(new OvalShape());
            shape.getPaint().setColor(color);
            return shape;
        }

        @Override
        public int getViewTypeCount() {
            // Six view types cover the styles 0 to 5 returned by getItemViewType.
            return 6;
        }

        private class CherishedViewHolder {
            private TextView sectionTextView;
            private TextView fromTextView;
            private TextView messageTextView;
            private TextView dateTextView;
            private ImageView shareIcon;
        }
    }

    private class CherishedChangeTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

        private int asyncId;
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
         * main thread.
         */
        private String cherishedId;
        private String cherishedIndex;

        public CherishedChangeTask(int asyncId) {
            this.asyncId = asyncId;
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                // ADD expects params message and share type, DELETE the id, MODIFY the id and the
                // index as a string.
                if (this.asyncId == ASYNC_CHERISHED_ADD) {
                    String result = CherishedMessageHandler.addCherishedMessage(getActivity(), params[0], params[1]);
                    return new AsyncTaskResult<>(result);
                } else if (this.asyncId == ASYNC_CHERISHED_DELETE) {
                    cherishedId = params[0];
                    String result = CherishedMessageHandler.deleteCherishedMessage(getActivity(), params[0]);
                    return new AsyncTaskResult<>(result);
                } else if (this.asyncId == ASYNC_CHERISHED_MODIFY) {
                    cherishedId = params[0];
                    cherishedIndex = params[1];
                    CherishedMessageHandler.modifyCherishedMessage(getActivity(), cherishedId, cherishedIndex);
                    // Returns an empty string so that the result is non-null and onPostExecute
                    // reaches the modify branch.
                    return new AsyncTaskResult<>("");
                } else
                    throw new BXTException("asyncid_false");
            } catch (Exception e) {
                Log.e("LOG", "Exception : ", e);
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            if (result.getError() != null) {
                // When the server reports this error, the row is removed locally by id; for an add
                // cherishedId is null, so getPositionById returns -1 and nothing is removed.
                if (result.getBXTError() != null && result.getBXTError().getMessage().equals("cherishedmessagefalse")) {
                    removeSectionAndItemInAdapter(cherishedId);
                }
                getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.NO_FINISH);
            } else if (result.getResult() != null) {
                if (this.asyncId == ASYNC_CHERISHED_ADD) {
                    // After an add the whole list is reloaded, which rebuilds the year sections
                    // and styles.
                    restartAsyncLoader(LOADER_RELOAD_CHERISHEDLIST, null, CherishedMessageFragment.this);
                } else if (this.asyncId == ASYNC_CHERISHED_MODIFY) {
                    CherishedArrayAdapter adapter = (CherishedArrayAdapter) cherishedListView.getAdapter();
                    adapter.findMessageAndModify(cherishedId, cherishedIndex);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
