/*
 * Shows one saved message group, read as a CherishedMessage parcelable from
 * "cherished_msg_detail". The dialog shows the group's background, its creation date and its
 * messages in a ListView. Delete asks for confirmation and then sends is_delete with the object to
 * the target fragment's onActivityResult, while modify sends is_modify straight away. Each of
 * those paths, and the close layout, dismisses the dialog. The inner MessageArrayAdapter splits
 * messages into received and sent rows, which differ in alignment and in whose profile image and
 * nickname they show.
 */
package com.valralin.bxt.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valralin.bxt.R;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.business.YourHandler;
import com.valralin.bxt.model.CherishedMessage;
import com.valralin.bxt.model.Message;
import com.valralin.bxt.ui.core.BaseDialogFragment;
import com.valralin.bxt.util.DateUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetImageUtil;
import com.valralin.bxt.util.StringConvertUtil;

import java.util.List;

public class CherishedMessageDialog extends BaseDialogFragment<Void> implements View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag(CherishedMessageDialog.class);

    private CherishedMessage cherishedMsgDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without the parcelable there is nothing to render, so an error alert is shown and no
        // view is returned.
        if (getArguments() == null || !getArguments().containsKey("cherished_msg_detail")) {
            getBaseUiUtil().defaultAlert(getString(R.string.err_unknown));
            return null;
        }
        cherishedMsgDetail = getArguments().getParcelable("cherished_msg_detail");
        setContentLayout();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cherished_detail_delete_layout) {
            // The result is sent only from the confirm alert's positive callback, which dismisses
            // the alert first and then this dialog.
            getBaseUiUtil().defaultSelctableAlert(getString(R.string.dialog_cherished_msg_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent()
                            .putExtra("is_delete", true)
                            .putExtra("delete_cherished", cherishedMsgDetail));
                    dialog.dismiss();
                    getDialog().dismiss();
                }
            });
        } else if (v.getId() == R.id.cherished_detail_modify_layout) {
            // Modify has no confirmation step and hands the same CherishedMessage object back
            // under "modify_cherished".
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent()
                    .putExtra("is_modify", true).putExtra("modify_cherished", cherishedMsgDetail));
            getDialog().dismiss();
        } else if (v.getId() == rootView.getId()) {
            getDialog().dismiss();
        }
    }

    private void setContentLayout() {
        // The close control has its own listener rather than going through this class's onClick.
        rootView.findViewById(R.id.cherished_detail_close_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        rootView.findViewById(R.id.cherished_detail_top_layout).setBackgroundResource(cherishedMsgDetail.getBackground());
        ((TextView) rootView.findViewById(R.id.cherished_date_title_textview)).setText(DateUtil.getYMDWithDot(cherishedMsgDetail.getCreateTimeMillis()));
        ListView listView = (ListView) rootView.findViewById(R.id.cherished_detail_msg_listview);
        // The resource id 0 is never used for inflation, because getView inflates
        // row_cherished_detail itself.
        listView.setAdapter(new MessageArrayAdapter(getActivity(), 0, cherishedMsgDetail.getMessages()));

        rootView.findViewById(R.id.cherished_detail_delete_layout).setOnClickListener(this);
        rootView.findViewById(R.id.cherished_detail_modify_layout).setOnClickListener(this);
    }

    private class MessageArrayAdapter extends ArrayAdapter<Message> {
        /**
         * These values are returned by getItemViewType, so each must be below getViewTypeCount.
         */
        private static final int VIEWTYPE_RECV = 0;
        private static final int VIEWTYPE_SEND = 1;

        public MessageArrayAdapter(Context context, int resource, List<Message> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageViewHolder messageHolder;
            Message message = getItem(position);
            View rowView = convertView;

            // A new row is inflated only when nothing is recycled, and its child views are cached
            // in a holder stored as the row's tag. Recycled rows fetch that holder back instead of
            // repeating the findViewById calls.
            if (convertView == null) {
                messageHolder = new MessageViewHolder();
                rowView = getActivity().getLayoutInflater().inflate(R.layout.row_cherished_detail, parent, false);
                messageHolder.contentLayout = (LinearLayout) rowView.findViewById(R.id.row_cherished_detail_content_layout);
                messageHolder.thumbImage = (ImageView) rowView.findViewById(R.id.row_cherished_detail_thumb_imageview);
                messageHolder.fromTextView = (TextView) rowView.findViewById(R.id.row_cherished_detail_from_textview);
                messageHolder.messageTextView = (TextView) rowView.findViewById(R.id.row_cherished_detail_message_textview);
                messageHolder.dateTextView = (TextView) rowView.findViewById(R.id.row_cherished_detail_date_textview);
                messageHolder.divider = rowView.findViewById(R.id.row_cherished_detail_divider);
                rowView.setTag(messageHolder);
            } else {
                messageHolder = (MessageViewHolder) convertView.getTag();
            }

            // Gravity is set on every bind because a recycled row still has the alignment of the
            // message it showed before.
            if (getItemViewType(position) == VIEWTYPE_RECV) {
                messageHolder.contentLayout.setGravity(Gravity.LEFT);
            } else {
                messageHolder.contentLayout.setGravity(Gravity.RIGHT);
            }

            setMessageLayout(messageHolder, message, position);

            // Only the last row hides its divider. Visibility is set in both branches so that a
            // recycled last row gets its divider back at another position.
            if (position == getCount() - 1) {
                messageHolder.divider.setVisibility(View.GONE);
            } else {
                messageHolder.divider.setVisibility(View.VISIBLE);
            }

            return rowView;
        }

        private void setMessageLayout(MessageViewHolder messageHolder, Message rowMessage, int position) {
            if (getItemViewType(position) == VIEWTYPE_RECV) {
                // Received rows show the other party's profile image and nickname from
                // YourHandler, and sent rows show the user's own from UserHandler. The image URL
                // is the configured base plus the stored profile image path, drawn rounded at the
                // thumb size, with the dimension truncated to an int.
                NetImageUtil.displayRoundedImage(getContext(),
                        com.valralin.bxt.BXTConfig.url("https://api.chat-service.example") + YourHandler.getInstance().getUserProfileImage(getActivity()),
                        messageHolder.thumbImage,
                        (int) getResources().getDimension(R.dimen.wh_cherished_detail_thumb),
                        0, 0);
                messageHolder.fromTextView.setText(getString(R.string.cherished_from, YourHandler.getInstance().getYour(getContext()).getNickname()));
            } else {
                NetImageUtil.displayRoundedImage(getContext(),
                        com.valralin.bxt.BXTConfig.url("https://api.chat-service.example") + UserHandler.getInstance().getUserProfileImage(getActivity()),
                        messageHolder.thumbImage,
                        (int) getResources().getDimension(R.dimen.wh_cherished_detail_thumb),
                        0, 0);
                messageHolder.fromTextView.setText(getString(R.string.cherished_from, UserHandler.getInstance().getUser(getContext()).getNickname()));
            }

            // The message text and timestamp are formatted the same way whichever direction the
            // message went.
            messageHolder.messageTextView.setText(StringConvertUtil.getMessageText(getContext(), rowMessage));
            messageHolder.dateTextView.setText(DateUtil.getYMDHMSAWithLocale(getContext(), rowMessage.getMessageTime()));
        }

        private class MessageViewHolder {
            private LinearLayout contentLayout;
            private ImageView thumbImage;
            private TextView fromTextView;
            private TextView messageTextView;
            private TextView dateTextView;
            private View divider;
        }

        @Override
        public int getItemViewType(int position) {
            // Any type other than RECV is treated as a sent message.
            return getItem(position).getType().equals(Message.Type.RECV) ? VIEWTYPE_RECV : VIEWTYPE_SEND;
        }

        @Override
        public int getViewTypeCount() {
            // The count equals the number of Message.Type constants. It must be at least 2,
            // because getItemViewType returns 0 or 1.
            return Message.Type.values().length;
        }

    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected int getRootRscId() {
        return R.layout.dialog_cherished_detail_wrapper;
    }
}
