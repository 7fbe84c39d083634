/*
 * Shows one wish in an expanded drawer: a done checkbox, an editable title, type and shared icons,
 * a dated list of messages, and modify and delete buttons. The child views are looked up by id and
 * are not inflated by this view. setDrawerLayout builds everything, and refreshDrawerLayout
 * rebuilds all but the messages. Both store the wish and its list position in fields that each
 * click handler reads when it fires, so callbacks report the latest pair. User actions go out
 * through OnWishDrawerListener: the checkbox reports a toggle, delete asks for confirmation first,
 * and title edits are committed from the keyboard's send action or the modify button.
 */
package com.valralin.bxt.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.bxt.R;
import com.valralin.bxt.model.Message;
import com.valralin.bxt.model.Wish;
import com.valralin.bxt.util.AnimatorUtil;
import com.valralin.bxt.util.DateUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.StringConvertUtil;

public class WishDrawerView extends RelativeLayout implements View.OnFocusChangeListener
        , TextView.OnEditorActionListener{
    private static final String TAG = LogUtils.makeLogTag(WishDrawerView.class);
    /**
     * The checkbox, modify and delete handlers check this for null before calling it.
     */
    protected OnWishDrawerListener onWishDrawerListener;
    private Wish wish;
    private int wishPosition;
    /**
     * Set by setDrawerTopLayout and used by the focus, editor and modify handlers, so the top
     * layout must be built before any of them runs.
     */
    private EditText drawerTitle;

    public WishDrawerView(Context context) {
        super(context);
    }

    public void setOnWishDrawerListener(OnWishDrawerListener onWishDrawerListener) {
        this.onWishDrawerListener = onWishDrawerListener;
    }

    /**
     * Each callback receives the wish and position stored by the last setDrawerLayout or
     * refreshDrawerLayout call; the modify callback also gets the new title text.
     */
    public interface OnWishDrawerListener {
        void onWishCheckedListener(Wish wish, int position);

        void onWishDeleteListener(Wish wish, int position);

        void onWishModifyListener(Wish wish, int position, String str);
    }

    public WishDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WishDrawerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawerLayout(Wish wish, int position) {
        this.wishPosition = position;
        this.wish = wish;

        setDrawerTopLayout();
        setDrawerMsgLayout();
        setDrawerBottomLayout();

        final TextView modifyButton = (TextView) findViewById(R.id.inc_wish_modify_textview);
        // Only an undone wish can be edited, so only then is the modify button shown, faded in
        // with a duration of 0.
        if(wish.getLayoutType().equals(Wish.LayoutType.UNDONE)) {
            AnimatorUtil.getWishModifyBtnFadeInAnimator(getContext(), modifyButton, 0)
                    .start();
            modifyButton.setVisibility(VISIBLE);
        }
        else {
            modifyButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Rebuilds the drawer without touching the message list. The modify button is made visible
     * first and then faded in or out over 150 ms, depending on whether the wish is undone.
     */
    public void refreshDrawerLayout(Wish wish, int position) {
        this.wishPosition = position;
        this.wish = wish;

        setDrawerTopLayout();
        setDrawerBottomLayout();

        TextView modifyButton = (TextView) findViewById(R.id.inc_wish_modify_textview);
        modifyButton.setVisibility(VISIBLE);

        final int fadeInOutDuration = 150;
        if(wish.getLayoutType().equals(Wish.LayoutType.UNDONE)) {
            AnimatorUtil.getWishModifyBtnFadeInAnimator(getContext(), modifyButton, fadeInOutDuration)
                    .start();
        }
        else {
            AnimatorUtil.getWishModifyBtnFadeOutAnimator(getContext(), modifyButton, fadeInOutDuration)
                    .start();
            // setDrawerBottomLayout attached a click handler just above; a wish that is not undone
            // drops it, so the faded-out button does nothing.
            modifyButton.setOnClickListener(null);
        }
    }


    public void setDrawerTopLayout() {
        CheckBox wishCheckBox = (CheckBox) findViewById(R.id.inc_wish_checkbox);
        // The checkbox is checked exactly when the wish is DONE; a tap only reports the stored
        // wish and position to the listener.
        wishCheckBox.setChecked(wish.getLayoutType().equals(Wish.LayoutType.DONE));
        wishCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onWishDrawerListener != null) {
                    onWishDrawerListener.onWishCheckedListener(wish, wishPosition);
                }
            }
        });

        drawerTitle = (EditText) findViewById(R.id.inc_wish_subject_title);
        drawerTitle.setText(wish.getWish());

        // A done wish gets a disabled title. An undone one is editable, gets the focus and editor
        // listeners that drive the keyboard and commit edits, and has its text selected on focus.
        if(wish.getLayoutType().equals(Wish.LayoutType.DONE)) {
            drawerTitle.setEnabled(false);
        }
        else {
            drawerTitle.setEnabled(true);
            drawerTitle.setOnFocusChangeListener(this);
            drawerTitle.setOnEditorActionListener(this);
            drawerTitle.setSelectAllOnFocus(true);
        }

        ImageView wishIcon = (ImageView) findViewById(R.id.inc_wish_icon);
        wishIcon.setImageResource(wish.getTypeIcon());

        ImageView wishShareIcon = (ImageView) findViewById(R.id.inc_wish_share_icon);
        if(wish.isShared()) {
            wishShareIcon.setVisibility(VISIBLE);
        }
        else {
            wishShareIcon.setVisibility(GONE);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus opens the soft keyboard and puts the cursor after the last character;
        // losing focus hides the keyboard for this window.
        if (hasFocus) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(drawerTitle, 0);
            drawerTitle.setSelection(drawerTitle.getText().length());
        } else {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(drawerTitle.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {
        boolean isConsumed = false;
        // Only the send action commits the title and is consumed; any other action returns false,
        // so default handling runs.
        if (actionId== EditorInfo.IME_ACTION_SEND) {
            modifiedWishTitle();
            isConsumed = true;
        }
        return isConsumed;
    }

    public void setDrawerMsgLayout() {
        LinearLayout wishMsgLayout = (LinearLayout)findViewById(R.id.inc_wish_msg_layout);
        // Old rows are removed first so a rebuild does not append to the previous list; a null or
        // empty message list leaves the layout empty.
        wishMsgLayout.removeAllViews();

        if(wish.getMessage() == null || wish.getMessage().size() == 0) {
            return;
        }

        // A date header is added before the first message and again whenever the date in the
        // time string changes.
        String lastDate = null;
        for(Message message : wish.getMessage()) {
            // The first eight characters of the time string act as the date key. The content row
            // cuts twelve, so substring throws StringIndexOutOfBoundsException for any time string
            // shorter than that.
            String date = message.getMessageTime().substring(0, 8);
            if(!date.equals(lastDate)) {
                //date layout
                setMsgDateLayout(wishMsgLayout, message);
                lastDate = date;
            }

            setMsgContentLayout(wishMsgLayout, message);
        }
    }

    /**
     * getContext() must be an Activity, because its layout inflater is taken through a cast. The
     * row is inflated with attachToRoot false and then added, so it gets layout params from the
     * parent.
     */
    private void setMsgDateLayout(ViewGroup parentView, Message message) {
        String date = message.getMessageTime().substring(0, 8);
        ViewGroup dateLayout = (ViewGroup)((Activity)getContext()).getLayoutInflater()
                .inflate(R.layout.row_wish_msg_date, parentView, false);

        TextView msgDateTxt = (TextView) dateLayout.findViewById(R.id.row_wish_msg_date);
        msgDateTxt.setText(DateUtil.getYMDWeekWithLocale(getContext(), date));
        parentView.addView(dateLayout);
    }

    private void setMsgContentLayout(ViewGroup parentView, Message message) {
        // The first twelve characters of the time string are passed to DateUtil for the time
        // label.
        String time = message.getMessageTime().substring(0, 12);

        ViewGroup msgLayout;
        String name;
        // Received messages use the recv row and the "you" label; every other type uses the send
        // row and the "me" label.
        if(message.getType().equals(Message.Type.RECV)) {
            msgLayout = (ViewGroup)((Activity)getContext()).getLayoutInflater()
                    .inflate(R.layout.row_wish_msg_content_recv, parentView, false);
            name = getContext().getString(R.string.you);
        }
        else {
            msgLayout = (ViewGroup)((Activity)getContext()).getLayoutInflater()
                    .inflate(R.layout.row_wish_msg_content_send, parentView, false);
            name = getContext().getString(R.string.me);
        }

        TextView msgName = (TextView) msgLayout.findViewById(R.id.row_wish_msg_name_textview);
        msgName.setText(name);

        TextView msgContent = (TextView) msgLayout.findViewById(R.id.row_wish_msg_content_textview);
        msgContent.setText(StringConvertUtil.getMessageText(getContext(), message));

        TextView msgTime = (TextView) msgLayout.findViewById(R.id.row_wish_msg_time_textview);
        msgTime.setText(DateUtil.getAHMWithLocale(getContext(), time));

        parentView.addView(msgLayout);
    }
    /**
     * The handlers read drawerTitle, wish and wishPosition when clicked, not when attached.
     */
    private void setDrawerBottomLayout() {
        View modifyTextView = findViewById(R.id.inc_wish_modify_textview);
        modifyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap on modify focuses the title, which opens the keyboard through
                // onFocusChange; a tap while the title is focused commits the edit.
                if(drawerTitle.isFocused()) {
                    if(onWishDrawerListener != null) {
                        modifiedWishTitle();
                    }
                }
                else {
                    drawerTitle.requestFocus();
                }
            }
        });

        View deleteTextView = findViewById(R.id.inc_wish_delete_textview);
        deleteTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion goes through a confirmation dialog; only the positive button calls the
                // listener, while cancel or back just dismiss it.
                new AlertDialog.Builder(getContext())
                        .setMessage(getResources().getString(R.string.dialog_wish_delete))
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(onWishDrawerListener != null) {
                                    onWishDrawerListener.onWishDeleteListener(wish, wishPosition);
                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    private void modifiedWishTitle() {
        // Focus is cleared first, so the keyboard closes even when nothing changed; unchanged text
        // sends no callback.
        drawerTitle.clearFocus();
        if(drawerTitle.getText().toString().equals(wish.getWish())) {
            return;
        }
        onWishDrawerListener.onWishModifyListener(wish, wishPosition, drawerTitle.getText().toString());
    }
}
