/*
 * Lets the user pick a run of chat messages for a new cherished message, or choose which received
 * message represents an existing one; an intent extra sets the mode. In add mode a NetLoader pages
 * messages through CherishedMessageHandler with nextCursor, onLoadFinished turns each page into
 * rows with day headers, and onRefreshPosition asks for the next page. Row taps change check and
 * enable state inside MessageArrayAdapter, after which setSelectedCntLayout redraws the bottom
 * box. Tapping that box ends the screen with setResult: either the checked messages as JSON plus a
 * share choice, or the passed CherishedMessage with its index updated.
 */
package com.valralin.bxt.ui.sidemenu.inneractivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.CherishedMessageHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.business.YourHandler;
import com.valralin.bxt.business.network.NetLoader;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.CherishedMessage;
import com.valralin.bxt.model.Message;
import com.valralin.bxt.model.SelectableMessage;
import com.valralin.bxt.ui.core.BaseActivity;
import com.valralin.bxt.ui.widget.ABBack;
import com.valralin.bxt.ui.widget.CherishedSeletableListView;
import com.valralin.bxt.ui.widget.RefreshableListView;
import com.valralin.bxt.ui.widget.util.RefreshableArrayAdapter;
import com.valralin.bxt.util.AnalyticsUtil;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.DateUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.StringConvertUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 소중한 말들 추가, 수정
 */
public class CherishedMessageSelectActivity extends BaseActivity<String>
        implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        RefreshableListView.Callbacks {
    private static final String TAG = LogUtils.makeLogTag(CherishedMessageSelectActivity.class);

    /**
     * Looked up in setLayout; in add mode insertDaySection reads its adapter, so it must be
     * assigned before any rows are built in that mode.
     */
    private CherishedSeletableListView messageListView;
    /**
     * Tags stored on the bottom box layout that remember whether it was last drawn enabled or
     * disabled; a null tag means it has not been drawn yet.
     */
    private static final String SELECTED_MESSAGE = "select";
    private static final String UNSELECTED_MESSAGE = "unselect";
    /**
     * Both loader ids fetch a page with the current nextCursor; onLoadFinished uses the id only to
     * decide how to reposition the list and finish loading.
     */
    private static final int LOADER_GET_MESSAGELIST = 0;
    private static final int LOADER_REFRESH_MESSAGELIST = 1;
    /**
     * Paging cursor sent with each fetch: null for the first request, and null again once a
     * response carries the string "null"; onRefreshPosition loads nothing while it is null.
     */
    private String nextCursor;

    /**
     * Set by the runnable posted after a refresh load and cleared by the pre-draw listener, so
     * drawing is held back until the list has been repositioned.
     */
    private boolean updateScreen;

    private enum SelectType {
        ADD, MODIFY
    }

    /**
     * Fixed in onCreate and never changed; it decides click handling, box labels and checkbox
     * drawables throughout the screen.
     */
    private SelectType type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cherished_selectmsg);

        enableActionbar();

        // A missing is_modify extra defaults to false, which means add mode.
        type = getIntent().getBooleanExtra("is_modify", false) ? SelectType.MODIFY
                : SelectType.ADD;

        // Add mode starts with an empty list and fills it from the network; modify mode builds all
        // rows at once from the parcelled CherishedMessage and starts no loader, so it never
        // pages.
        if (type.equals(SelectType.ADD)) {
            setLayout();
            initAsyncLoader(LOADER_GET_MESSAGELIST, null);
        } else {
            setLayout((CherishedMessage) getIntent().getParcelableExtra(
                    "modify_cherished"));
        }
    }

    private void enableActionbar() {

        setActionToolBar(new ABBack(this));
        getActionToolBarContent().setTitle(
                getString(R.string.cherished_msg_select_title));

        homeBtnIcon.setImageResource(R.drawable.icon_back);

        homeBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Add-mode layout: stack-from-bottom with normal transcript mode keeps the list anchored to
     * its bottom rows as data arrives, and the callbacks let the list ask for more rows through
     * onRefreshPosition.
     */
    private void setLayout() {
        messageListView = (CherishedSeletableListView) findViewById(R.id.cherished_selectmsg_listview);
        messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        messageListView.setStackFromBottom(true);
        messageListView.setOnItemClickListener(this);
        MessageArrayAdapter adapter = new MessageArrayAdapter(
                CherishedMessageSelectActivity.this, 0,
                new ArrayList<SelectableMessage>());
        messageListView.setAdapter(adapter);
        messageListView.setCallbacks(this);
        setSelectedCntLayout(adapter);
    }

    /**
     * Modify-mode layout: the rows are built before the list view is looked up, which works
     * because insertDaySection touches messageListView only in add mode. The adapter constructor
     * finds the preselected row, and no paging callbacks or transcript settings are applied here.
     */
    private void setLayout(CherishedMessage message) {
        MessageArrayAdapter adapter = new MessageArrayAdapter(
                CherishedMessageSelectActivity.this, 0,
                insertDaySection(message), message);
        messageListView = (CherishedSeletableListView) findViewById(R.id.cherished_selectmsg_listview);
        messageListView.setAdapter(adapter);
        messageListView.setOnItemClickListener(this);
        setSelectedCntLayout(adapter);
    }

    /**
     * Add mode enables the box once any row is checked and puts the count in its label. Modify
     * mode enables it only while the checked row is a received message, matching onClick, which
     * ignores taps when the checked row was sent.
     */
    private void setSelectedCntLayout(MessageArrayAdapter adapter) {
        if (type.equals(SelectType.ADD)) {
            if (adapter.getSelectedItemCount() > 0) {
                enableSelectedCtnBtn(getString(
                        R.string.cherished_msg_select_complete,
                        adapter.getSelectedItemCount()));
            } else {
                disableSelectedCtnBtn(getString(R.string.cherished_msg_select_empty));
            }
        } else {
            if (adapter.getItem(adapter.getCherishedMessageIndexInAdapter()).getRowType().equals(SelectableMessage.RowType.RECV)) {
                enableSelectedCtnBtn(getString(R.string.cherished_select_complete));
            } else {
                disableSelectedCtnBtn(getString(R.string.cherished_select_complete));
            }
        }
    }

    /**
     * Shows the enabled look and keeps the box clickable; onClick itself rechecks whether there is
     * anything to save.
     */
    private void enableSelectedCtnBtn(String title) {
        RelativeLayout selectLayout = (RelativeLayout) findViewById(R.id.cherished_selectbox_layout);
        selectLayout.setOnClickListener(this);

        TextView enableText = (TextView) findViewById(R.id.row_cherished_selectedcnt_textview);
        TextView disableText = (TextView) findViewById(R.id.row_cherished_unselectedcnt_textview);
        View bgView = findViewById(R.id.row_cherished_bg_btn);

        enableText.setText(title);

        // Already enabled: only the label changes, so repeated taps don't replay the animation.
        if (SELECTED_MESSAGE.equals(selectLayout.getTag())) {
            return;
        } else if (selectLayout.getTag() == null) {
            bgView.setVisibility(View.VISIBLE);
            selectLayout.setBackgroundColor(
                    getResources().getColor(R.color.bg_cherished_select_box_selected));
        } else {
            // Switching from the disabled look animates between the two labels;
            // disableSelectedCtnBtn makes the same call with the labels swapped and false.
            AnimatorUtil.getCherishedSelectBoxAnim(CherishedMessageSelectActivity.this,
                    selectLayout,
                    bgView,
                    enableText,
                    disableText,
                    true).start();
        }

        // Recorded so the next call can tell whether the look actually changes.
        selectLayout.setTag(SELECTED_MESSAGE);
    }

    /**
     * Mirror of enableSelectedCtnBtn for the disabled look; the click listener is still set, and
     * onClick drops taps that have nothing to save.
     */
    private void disableSelectedCtnBtn(String title) {
        RelativeLayout selectLayout = (RelativeLayout) findViewById(R.id.cherished_selectbox_layout);
        selectLayout.setOnClickListener(this);

        TextView enableText = (TextView) findViewById(R.id.row_cherished_selectedcnt_textview);
        TextView disableText = (TextView) findViewById(R.id.row_cherished_unselectedcnt_textview);
        View bgView = findViewById(R.id.row_cherished_bg_btn);

        disableText.setText(title);

        if (UNSELECTED_MESSAGE.equals(selectLayout.getTag())) {
            return;
        } else if (selectLayout.getTag() == null) {
            bgView.setVisibility(View.GONE);
            selectLayout.setBackgroundColor(
                    getResources().getColor(R.color.bg_cherished_select_box_unselected));
        } else {
            AnimatorUtil.getCherishedSelectBoxAnim(CherishedMessageSelectActivity.this,
                    selectLayout,
                    bgView,
                    disableText,
                    enableText,
                    false).start();
        }

        selectLayout.setTag(UNSELECTED_MESSAGE);
    }

    @Override
    public void onClick(View view) {

        final MessageArrayAdapter adapter = (MessageArrayAdapter) messageListView.getAdapter();

        if (type.equals(SelectType.ADD)) {
            // The disabled box still forwards taps here, so an empty selection is dropped without
            // a dialog.
            if (adapter.getSelectedItemCount() <= 0) {
                return;
            } else {
                // 선택된 메시지가 1개 이상일 경우

                new AlertDialog.Builder(CherishedMessageSelectActivity.this)
                        .setMessage(StringConvertUtil.convertNameTag(CherishedMessageSelectActivity.this,
                                getString(R.string.dialog_cherished_add_sharetype)))
                        .setPositiveButton(getString(R.string.cherished_share_we),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        saveCherishedMessage(adapter, true);
                                    }
                                })
                        .setNegativeButton(getString(R.string.cherished_share_me),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        saveCherishedMessage(adapter, false);
                                    }
                                })
                        .show();
            }

        } else {
            // A sent message cannot be returned as the representative one, so the tap is ignored;
            // the box is drawn disabled in the same case.
            if (adapter.getItem(adapter.getCherishedMessageIndexInAdapter()).getRowType()
                    .equals(SelectableMessage.RowType.SEND)) {
                return;
            } else {
                modifyCherishedMessage(adapter);
            }
        }

    }

    /**
     * The isShared parameter is the share choice (true for the positive button). The result holds
     * the checked messages in adapter order as JSON, plus shareType as the string "true" or
     * "false".
     */
    private void saveCherishedMessage(MessageArrayAdapter adapter, boolean isShared) {
        // Collects checked rows in adapter order and notes whether any of them is a received
        // message.
        List<Message> messageObjs = new ArrayList<>();
        boolean isYourMessageSelected = false;

        for (int i = 0; i < adapter.getCount(); i++) {
            SelectableMessage message = adapter.getItem(i);
            if (message.isCheck()) {
                messageObjs.add(message.getMessage());
                if (message.getRowType() == SelectableMessage.RowType.RECV) {
                    isYourMessageSelected = true;
                }
            }
        }

        // A selection made only of sent messages is refused with an alert and the screen stays
        // open, so at least one received message is required.
        if (!isYourMessageSelected) {
            getBaseUiUtil().defaultAlert(getString(R.string.dialog_cherished_msg_selectfalse));
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("selected_message", new Gson().toJson(messageObjs));
        intent.putExtra("shareType", String.valueOf(isShared));

        AnalyticsUtil.getInstance().eventCherishedMessage(AnalyticsUtil.CherishedMessageEvent.ADD);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the same CherishedMessage instance that came in through the intent, changed only by
     * getModifiedCherishedMessage setting its index.
     */
    private void modifyCherishedMessage(MessageArrayAdapter adapter) {
        Intent intent = new Intent();
        intent.putExtra("cherished_message", adapter.getModifiedCherishedMessage());

        AnalyticsUtil.getInstance().eventCherishedMessage(AnalyticsUtil.CherishedMessageEvent.MODIFY);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Each accepted tap ends with setSelectedCntLayout so the bottom box follows the new
     * selection; ignored taps return before it.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        MessageArrayAdapter adapter = (MessageArrayAdapter) messageListView.getAdapter();

        SelectableMessage message = adapter.getItem(position);

        if (type.equals(SelectType.ADD)) {
            // Disabled rows are those a tap may not change (see changeEnable). The cap lets at
            // most 50 rows be checked but still allows checked rows to be unchecked at the limit.
            if (!message.isEnable()
                    || message.getRowType().equals(SelectableMessage.RowType.DAY)) {
                return;
            } else if (adapter.getSelectedItemCount() >= 50 && !message.isCheck()) {
                //   50개 이상의 메시지를 체크하려는 상황이다...
                return;
            }

            // Toggles the row and updates its neighbors' enable state and the selected count.
            adapter.modifyAndDisableItem(position);
        } else {
            // Day headers, sent messages and the already checked row are ignored, so only a
            // different received message can become the representative one.
            if (message.getRowType().equals(SelectableMessage.RowType.DAY)) {
                return;
            } else if (message.getRowType().equals(SelectableMessage.RowType.SEND)) {
                return;
            } else if (message.isCheck()) {
                return;
            }
            adapter.modifyAndChangRepresentativeItem(position);
        }
        setSelectedCntLayout(adapter);
    }

    /**
     * Both ids build the same request; any failure, including an unknown id, is wrapped in the
     * AsyncTaskResult so onLoadFinished reports it instead of the loader throwing.
     */
    @Override
    public Loader<AsyncTaskResult<String>> onCreateLoader(final int loaderId,
                                                          Bundle arg1) {
        NetLoader<String> loader = new NetLoader<>(CherishedMessageSelectActivity.this);
        loader.setLoaderObserver(new NetLoader.LoaderObserver<String>() {
            @Override
            public AsyncTaskResult<String> loadInBackground() {
                try {
                    // nextCursor is read on the loader thread when the load runs, so
                    // onLoadFinished must store the new cursor before the next restart.
                    if (loaderId == LOADER_GET_MESSAGELIST || loaderId == LOADER_REFRESH_MESSAGELIST) {
                        return new AsyncTaskResult<>(CherishedMessageHandler
                                .getSelectableMessageList(CherishedMessageSelectActivity.this, nextCursor));
                    } else {
                        throw new BXTException("loaderid_false");
                    }

                } catch (Exception e) {
                    return new AsyncTaskResult<>(e);
                }
            }
        });

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<AsyncTaskResult<String>> arg0,
                               AsyncTaskResult<String> result) {
        try {
            if (result.getError() != null) {
                getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.ACTIVITY_FINISH);
            } else if (result.getResult() != null) {
                MessageArrayAdapter adapter = (MessageArrayAdapter) messageListView
                        .getAdapter();

                // The response is parsed twice: once into messages grouped under day headers, and
                // again as a JSONObject to read result.nextCursor.
                List<SelectableMessage> selectableMessages = insertDaySection(
                        CherishedMessageHandler.getSelectableMessageStringToList(
                                result.getResult()));

                JSONObject jsonResult = new JSONObject(result.getResult());
                nextCursor = jsonResult.getJSONObject("result").getString("nextCursor");
                // A JSON null comes back from getString as the text "null"; turning it into a real
                // null is what makes onRefreshPosition stop paging.
                if (nextCursor != null && nextCursor.equals("null")) {
                    nextCursor = null;
                }

                adapter.addItemsAndSaveLastItemCnt(selectableMessages);

                // The first page finishes loading at once; a refresh page first moves the list to
                // the position equal to the number of rows just added, e.g. after 12 new rows it
                // selects position 12.
                if (arg0.getId() == LOADER_GET_MESSAGELIST) {
                    messageListView.notifyDataLoadingFinish();
                } else {
                    final int scrollLength = selectableMessages.size();

                    // Returning false cancels each draw pass until the posted runnable has set
                    // updateScreen, so the list isn't drawn at its old position; on that pass the
                    // listener ends loading and removes itself.
                    messageListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (updateScreen) {
                                updateScreen = false;
                                messageListView.notifyDataLoadingFinish();
                                messageListView.getViewTreeObserver().removeOnPreDrawListener(this);
                                return true;
                            }

                            return false;
                        }
                    });

                    // Posted so the selection is applied after the current pass has handled the
                    // adapter change.
                    messageListView.post(new Runnable() {
                        @Override
                        public void run() {
                            updateScreen = true;
                            messageListView.setSelection(scrollLength);
                        }
                    });
                }
            }

        } catch (Exception e) {
            LogUtils.LOGE(TAG, "loader finish Exception : ", e);
        }
    }

    /**
     * Called by the list when it wants more rows; does nothing while nextCursor is null, which
     * covers both before the first page arrives and after the last one.
     */
    @Override
    public void onRefreshPosition() {
        if (nextCursor == null) {
            return;
        }
        restartAsyncLoader(LOADER_REFRESH_MESSAGELIST, null);
    }

    /**
     * An index of -1 matches no message, so every row gets false as its second constructor
     * argument.
     */
    private List<SelectableMessage> insertDaySection(List<Message> messages) {
        return insertDaySection(-1, messages);
    }

    /**
     * Passes the stored index so the message at that position gets the true flag, which
     * getCherishedMessageIndexInAdapter later finds.
     */
    private List<SelectableMessage> insertDaySection(CherishedMessage cherishedMessage) {
        return insertDaySection(cherishedMessage.getIndex(), cherishedMessage.getMessages());
    }

    /**
     * Builds display rows, inserting a DAY header before each message whose first eight characters
     * of messageTime differ from the previous message's. Example: keys A, A, B give header, m0,
     * m1, header, m2, so adapter positions run ahead of message indexes (m2 sits at position 4,
     * not 2).
     */
    private List<SelectableMessage> insertDaySection(int defaultIndex, List<Message> messages) {
        List<SelectableMessage> selectableMessages = new ArrayList<>();
        String prevDate = null;
        for (int i = 0; i < messages.size(); i++) {
            SelectableMessage selectableMessage = new SelectableMessage(messages.get(i), defaultIndex == i);
            String curDate = selectableMessage.getMessage().getMessageTime().substring(0, 8);
            if (type.equals(SelectType.ADD)) {
                // In add mode, rows built while any row is checked start disabled; with nothing
                // checked they start enabled.
                selectableMessage.setEnable(((MessageArrayAdapter) messageListView.getAdapter()).getSelectedItemCount() == 0);
            }

            if (prevDate == null || !prevDate.equals(curDate)) {
                selectableMessages.add(new SelectableMessage(messages.get(i).getMessageTime()));
                prevDate = curDate;
            }
            selectableMessages.add(selectableMessage);
        }

        return selectableMessages;
    }

    /**
     * Holds the rows and their selection state for both modes: add mode toggles rows and counts
     * them, modify mode moves a single check between received rows.
     */
    private class MessageArrayAdapter extends RefreshableArrayAdapter<SelectableMessage> {

        /**
         * Set only by the modify-mode constructor; null in add mode.
         */
        private CherishedMessage cherishedMessage;
        /**
         * Changed only by modifyAndDisableItem, so it stays 0 in modify mode.
         */
        private int selectedItemCount = 0;
        /**
         * Adapter position of the currently checked representative row, or -1 when none is
         * checked.
         */
        private int cherishedMessageIndex = -1;

        public MessageArrayAdapter(Context context, int textViewResourceId,
                                   List<SelectableMessage> objects) {
            super(context, textViewResourceId, objects);
            setReverseAddMode(true);
        }

        public MessageArrayAdapter(Context context, int textViewResourceId,
                                   List<SelectableMessage> objects, CherishedMessage cherishedMessage) {
            super(context, textViewResourceId, objects);
            setReverseAddMode(true);
            this.cherishedMessage = cherishedMessage;
            // Finds the row that insertDaySection flagged from the stored index.
            cherishedMessageIndex = getCherishedMessageIndexInAdapter();
        }

        /**
         * Flips the check, updates the neighbors' enable state, then changes the count;
         * changeEnable relies on still seeing the count from before this tap.
         */
        public void modifyAndDisableItem(int position) {
            SelectableMessage message = getItem(position);
            message.setCheck(!message.isCheck());
            changeEnable(position, message);
            notifyDataSetChanged();

            selectedItemCount = message.isCheck() ? selectedItemCount + 1
                    : selectedItemCount - 1;
        }

        /**
         * Checks the new row and unchecks the previous one so a single row stays checked;
         * selectedItemCount is left untouched.
         */
        public void modifyAndChangRepresentativeItem(int position) {
            getItem(position).setCheck(true);
            if (cherishedMessageIndex >= 0) {
                SelectableMessage prevMessage = getItem(cherishedMessageIndex);
                if (prevMessage.isCheck()) {
                    prevMessage.setCheck(false);
                }
            }
            cherishedMessageIndex = position;

            notifyDataSetChanged();
        }

        /**
         * Keeps the checked rows a contiguous run in which only the two ends can be unchecked, by
         * enabling just the rows a tap may change. It finds the nearest non-header row on each
         * side and uses the count from before the tap. Example with rows m1..m4: checking m2
         * disables everything else, then enables m1 and m3; checking m3 (old count 1) enables m4;
         * checking m4 (old count 2) disables m3, leaving m2 and m4 as the removable ends.
         */
        private void changeEnable(int position, SelectableMessage message) {
            int i;
            SelectableMessage prev = null, next = null;
            for (i = position - 1; i >= 0; i--) {
                if (getItemViewType(i) != SelectableMessage.RowType.DAY.ordinal()) {
                    prev = getItem(i);
                    break;
                }
            }
            for (i = position + 1; i < getCount(); i++) {
                if (getItemViewType(i) != SelectableMessage.RowType.DAY.ordinal()) {
                    next = getItem(i);
                    break;
                }
            }

            // With no message row on either side there is nothing to enable or disable.
            if (prev == null && next == null) {
                // No items to change enable
                return;
            }

            // A first check (old count 0) disables every other row, headers included, before its
            // neighbors are re-enabled below; unchecking the last one (old count 1) re-enables all
            // rows and stops.
            if ((message.isCheck() && getSelectedItemCount() == 0) ||
                    (!message.isCheck() && getSelectedItemCount() == 1)) {
                for (i = 0; i < getCount(); i++) {
                    if (i == position) {
                        continue;
                    }
                    getItem(i).setEnable(!message.isCheck());
                }
                if (!message.isCheck()) {
                    return;
                }
            }

            // When checking, an unchecked neighbor becomes selectable, and a checked one becomes
            // an inner row and is disabled once more than one row was already checked. When
            // unchecking, a checked neighbor becomes an end again and is enabled, while an
            // unchecked one is no longer adjacent and is disabled.
            if (prev != null) {
                if (prev.isCheck() && getSelectedItemCount() > 1) {
                    prev.setEnable(!message.isCheck());
                } else if (!prev.isCheck()) {
                    prev.setEnable(message.isCheck());
                }
            }

            if (next != null) {
                if (next.isCheck() && getSelectedItemCount() > 1) {
                    next.setEnable(!message.isCheck());
                } else if (!next.isCheck()) {
                    next.setEnable(message.isCheck());
                }
            }
        }

        public int getSelectedItemCount() {
            return selectedItemCount;
        }

        /**
         * Maps the checked adapter row back to an index in the message list by matching both text
         * and messageTime, since header rows make the two indexes differ. With duplicates the last
         * match wins, and with no match the old index is kept; the stored CherishedMessage is
         * changed in place and returned.
         */
        public CherishedMessage getModifiedCherishedMessage() {
            SelectableMessage selectedMessage = getItem(cherishedMessageIndex);
            for (int i = 0; i < cherishedMessage.getMessages().size(); i++) {
                if (cherishedMessage.getMessages().get(i).getText()
                        .equals(selectedMessage.getMessage().getText()) &&
                        cherishedMessage.getMessages().get(i).getMessageTime()
                                .equals(selectedMessage.getMessage().getMessageTime())) {
                    cherishedMessage.setIndex(i);
                }
            }
            return cherishedMessage;
        }

        /**
         * Scans from the top and returns the first checked row, or -1 if none; in add mode that is
         * just the first row of the selection.
         */
        public int getCherishedMessageIndexInAdapter() {
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).isCheck()) {
                    return i;
                }
            }
            return -1;
        }

        private class CherishedMessageViewHolder {
            private TextView sectionTextView;

            private CheckBox checkbox;
            private TextView name;
            private TextView message;
            private TextView date;
        }

        /**
         * Row views are reused only within the same view type, which getItemViewType and
         * getViewTypeCount set up, so the holder found in a recycled view matches the row kind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup itemView = (ViewGroup) convertView;

            CherishedMessageViewHolder viewHolder;
            SelectableMessage message = getItem(position);

            if (convertView == null) {
                viewHolder = new CherishedMessageViewHolder();

                if (getItemViewType(position) == SelectableMessage.RowType.RECV.ordinal() ||
                        getItemViewType(position) == SelectableMessage.RowType.SEND.ordinal()) {

                    itemView = (ViewGroup) getLayoutInflater().inflate(
                            getItemViewType(position) == SelectableMessage.RowType.RECV.ordinal() ?
                                    R.layout.row_cherished_msg_recv :
                                    R.layout.row_cherished_msg_send,
                            parent,
                            false);

                    viewHolder.checkbox = (CheckBox) itemView
                            .findViewById(R.id.row_cherished_msg_checkbox);
                    viewHolder.name = (TextView) itemView
                            .findViewById(R.id.row_cherished_msg_name_textview);
                    viewHolder.message = (TextView) itemView
                            .findViewById(R.id.row_cherished_msg_textview);
                    viewHolder.date = (TextView) itemView
                            .findViewById(R.id.row_cherished_msg_date_textview);
                } else {
                    itemView = (ViewGroup) getLayoutInflater().inflate(
                            R.layout.row_cherished_section, parent, false);

                    // 7dp of top and bottom padding, converted to pixels for the current screen
                    // density.
                    int padding = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 7,
                            getResources().getDisplayMetrics());
                    itemView.setPadding(0, padding, 0, padding);

                    viewHolder.sectionTextView = (TextView) itemView.findViewById(R.id.row_cherished_section_textview);
                }
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (CherishedMessageViewHolder) itemView.getTag();
            }

            // Headers show the date built from the first eight characters of their messageTime,
            // the same key insertDaySection groups by.
            if (getItemViewType(position) == SelectableMessage.RowType.DAY.ordinal()) {
                viewHolder.sectionTextView.setText(DateUtil.getYMDWithLocale(CherishedMessageSelectActivity.this, message.getMessage().getMessageTime().substring(0, 8)));
            } else {
                // Set on every bind because recycled views keep the background from their previous
                // row.
                itemView.setBackgroundColor(getResources().getColor(message.isCheck() ? R.color.bg_cherished_select_row_selected : R.color.transparent));
                setMessageLayout(viewHolder, message, position);
            }

            return itemView;
        }

        /**
         * The RowType ordinal is the view type, and getViewTypeCount returns the number of RowType
         * values, so every ordinal is in range.
         */
        @Override
        public int getItemViewType(int position) {
            return getItem(position).getRowType().ordinal();
        }

        @Override
        public int getViewTypeCount() {
            return SelectableMessage.RowType.values().length;
        }

        private void setMessageLayout(CherishedMessageViewHolder viewHolder, SelectableMessage message, int position) {
            if (type.equals(SelectType.ADD)) {
                // In add mode checked rows keep the active drawable even when disabled, so inner
                // rows of the selection still look checked.
                if (message.isEnable() || message.isCheck()) {
                    viewHolder.checkbox.setButtonDrawable(R.drawable.btn_cherishedmsg_checkbox);
                } else {
                    viewHolder.checkbox.setButtonDrawable(R.drawable.bg_checkbox_orange_off);
                }
            } else {
                viewHolder.checkbox.setButtonDrawable(R.drawable.btn_cherishedmsg_radio);
                if (message.getRowType().equals(SelectableMessage.RowType.SEND)) {
                    // INVISIBLE rather than GONE keeps the checkbox's space in the row.
                    viewHolder.checkbox.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.checkbox.setVisibility(View.VISIBLE);
                }
            }
            viewHolder.checkbox.setChecked(message.isCheck());
            // Not clickable, so taps reach the list's onItemClick, which handles every check
            // change.
            viewHolder.checkbox.setClickable(false);

            viewHolder.message.setText(StringConvertUtil.getMessageText(CherishedMessageSelectActivity.this, message.getMessage()));
            viewHolder.date.setText(DateUtil.getAHMWithLocale(CherishedMessageSelectActivity.this, message.getMessage().getMessageTime()));

            // Names appear only at the start of a run of the same row type, and a header row
            // breaks a run. Example: RECV, RECV, SEND shows names on the first and third rows.
            if (position > 0 && getItemViewType(position - 1) == getItemViewType(position)) {
                // If the message's view type is same as previous one
                // Don't show name
                viewHolder.name.setVisibility(View.GONE);
            } else {
                viewHolder.name.setVisibility(View.VISIBLE);
                // Received rows use the nickname from YourHandler, sent rows the user's own
                // nickname.
                viewHolder.name.setText(
                        getItemViewType(position) == SelectableMessage.RowType.RECV.ordinal() ?
                                YourHandler.getInstance().getYour(getContext()).getNickname() :
                                UserHandler.getInstance().getUser(getContext()).getNickname());
            }
        }
    }
}
