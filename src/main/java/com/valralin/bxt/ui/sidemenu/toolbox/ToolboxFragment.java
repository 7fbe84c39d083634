/*
 * Shows a list of tools under a leading header row and opens a web screen for the tapped tool.
 * getContentView builds the list with an empty adapter and starts the first loader. The background
 * callback fetches the toolbox text through ToolboxHandler. The finish callback turns that text
 * into Tool items, puts a header item first and records whether tools may be opened. A tapped tool
 * starts ToolboxWebActivity for a result; when it returns, the refresh loader runs and updates
 * only the enable flag.
 */
package com.valralin.bxt.ui.sidemenu.toolbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.ToolboxHandler;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.Tool;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ToolboxFragment extends BaseFragment<String> implements BaseFragment.OnAsyncLoadCallback<String> {

    private static final String TAG = LogUtils.makeLogTag(ToolboxFragment.class);
    /**
     * Key of the placeholder Tool inserted at position 0, which the adapter renders as the header
     * row.
     */
    private static final String KEY_HEADER = "key_header";

    /**
     * Both loader ids fetch the same toolbox text, but only LOADER_TOOLBOX fills the list;
     * LOADER_REFRESH only updates the enable flag.
     */
    private static final int LOADER_TOOLBOX = 0;
    private static final int LOADER_REFRESH = 1;
    private static final int REQUEST_TOOL = 0;

    private RecyclerView toolboxView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected ViewGroup getContentView() {
        // Inflated against rootView for layout parameters but not attached, since the view is
        // returned to the caller.
        contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_toolbox, rootView, false);
        toolboxView = (RecyclerView) contentView.findViewById(R.id.toolbox_list);

        toolboxView.setLayoutManager(new LinearLayoutManager(getActivity()));
        toolboxView.setItemAnimator(toolboxView.getItemAnimator());
        // Starts with an empty list so the screen can show before loading ends; items arrive later
        // through addToolbox.
        toolboxView.setAdapter(new ToolboxAdapter(new ArrayList<Tool>()));

        // Started only after toolboxView and its adapter exist, because the finish callback casts
        // and uses that adapter.
        initAsyncLoader(LOADER_TOOLBOX, null, this);
        return contentView;
    }

    @Override
    public AsyncTaskResult<String> onAsyncLoadBackground(int loaderId, Bundle args) {
        try {
            if (!(loaderId == LOADER_TOOLBOX || loaderId == LOADER_REFRESH))
                throw new BXTException("loaderid_false");

            return new AsyncTaskResult<>(ToolboxHandler.getToolbox(getContext()));
        } catch (Exception e) {
            return new AsyncTaskResult<>(e);
        }
    }

    @Override
    public boolean onAsyncLoadFinishError(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> result) {
        return false;
    }

    @Override
    public void onAsyncLoadFinishResult(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> result) {
        try {
            if (loader.getId() == LOADER_TOOLBOX) {
                List<Tool> toolbox = ToolboxHandler.convertToolboxStringToList(result.getResult());
                toolbox.add(0, new Tool(KEY_HEADER));
                ((ToolboxAdapter) toolboxView.getAdapter()).addToolbox(toolbox);
            }
            ((ToolboxAdapter) toolboxView.getAdapter()).setEnableTool(ToolboxHandler.isEnableToolbox(result.getResult()));
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Failed to read toolbox result : ", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (getAsyncLoader(LOADER_REFRESH) == null)
            restartAsyncLoader(LOADER_REFRESH, null, this);
        else
            getAsyncLoader(LOADER_REFRESH).onContentChanged();
    }

    /**
     * Adapter over a list whose position 0 is the header item; every other position is a tool row
     * whose taps come back to this adapter.
     */
    public class ToolboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnViewHolderClickListener {

        private static final int ROW_HEADER = 0;
        private static final int ROW_BASE = 1;

        private List<Tool> mToolbox;
        /**
         * Set only from load results and false until then, so a tap before loading finishes shows
         * the disabled alert.
         */
        private boolean enableTool;

        public ToolboxAdapter(List<Tool> toolbox) {
            this.mToolbox = toolbox;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ROW_HEADER) {
                return new HeaderViewHolder(getActivity().getLayoutInflater().inflate(R.layout.row_tool_header, parent, false));
            } else {
                ToolViewHolder holder = new ToolViewHolder(getActivity().getLayoutInflater().inflate(R.layout.row_tool_base, parent, false));
                // Only tool rows get the click listener; the header row does not react to taps.
                holder.setOnViewHolderClickListener(this);
                return holder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderViewHolder)
                setHeaderLayout();
            else
                setToolLayout(holder, position);
        }

        private void setHeaderLayout() {}

        private void setToolLayout(RecyclerView.ViewHolder holder, int position) {
            Tool toolItem = getItem(position);
            ToolViewHolder toolHolder = (ToolViewHolder) holder;

            // The icon address is the configured base URL with the tool's image path appended.
            NetImageUtil.displayImageWithTransparent(getContext(), com.valralin.bxt.BXTConfig.url("https://api.service.example") + toolItem.getImageUrl(), toolHolder.toolIcon, null);
            toolHolder.toolSubject.setText(toolItem.getSubject());
            toolHolder.toolDescription.setText(toolItem.getDescription());
        }

        @Override
        public int getItemViewType(int position) {
            // The view type depends only on position, so the header item must stay at index 0,
            // where onAsyncLoadFinishResult places it.
            return position == 0 ? ROW_HEADER : ROW_BASE;
        }

        public Tool getItem(int position) {
            return mToolbox.get(position);
        }

        @Override
        public int getItemCount() {
            return mToolbox.size();
        }

        @Override
        public void onRecyclerItemClickListener(View view) {
            if (!isEnableTool()) {
                getBaseUiUtil().defaultAlert(getString(R.string.toolbox_disable));
                return;
            }

            // Maps the tapped row view back to its adapter position; that Tool's key is passed as
            // "url_key" to the web screen.
            int position = toolboxView.getChildAdapterPosition(view);
            Intent intent = new Intent(getContext(), ToolboxWebActivity.class);
            intent.putExtra("url_key", getItem(position).getKey());
            // Started for a result so that onActivityResult triggers the refresh when the tool
            // screen returns.
            startActivityForResult(intent, REQUEST_TOOL);
        }

        public void addToolbox(List<Tool> toolbox) {
            mToolbox.addAll(toolbox);
            // Notifies only the appended range, which starts at the old size. Example: with 0
            // existing items and 4 new ones, the range starts at 4 - 4 = 0 and covers 4 items.
            notifyItemRangeInserted(mToolbox.size() - toolbox.size(), toolbox.size());
        }

        public void setEnableTool(boolean enableTool) {
            this.enableTool = enableTool;
        }

        public boolean isEnableTool() {
            return enableTool;
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Row holder for a tool: looks up the icon and text views once and forwards taps on the whole
     * row to the listener set by the adapter.
     */
    public class ToolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView toolIcon;
        private TextView toolSubject;
        private TextView toolDescription;

        private OnViewHolderClickListener viewHolderClickListener;

        public ToolViewHolder(View itemView) {
            super(itemView);
            toolIcon = (ImageView) itemView.findViewById(R.id.row_toolbox_icon);
            toolSubject = (TextView) itemView.findViewById(R.id.row_toolbox_subject);
            toolDescription = (TextView) itemView.findViewById(R.id.row_toolbox_description);

            itemView.setOnClickListener(this);
        }

        public void setOnViewHolderClickListener(OnViewHolderClickListener viewHolderClickListener) {
            this.viewHolderClickListener = viewHolderClickListener;
        }

        @Override
        public void onClick(View view) {
            // A holder with no listener set ignores taps.
            if (viewHolderClickListener == null)
                return;

            viewHolderClickListener.onRecyclerItemClickListener(view);
        }
    }

    /**
     * Callback through which a tool row reports a tap, passing the row view.
     */
    public interface OnViewHolderClickListener {
        void onRecyclerItemClickListener(View view);
    }
}
