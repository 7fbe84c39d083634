/*
 * Shows the user's wishes in one RecyclerView: an add box, then the undone wishes, then a
 * done-count box, then the done wishes, which appear only while that box is expanded. Three
 * loaders feed it: the undone list at start, the first done page on the first expansion, and
 * further done pages when the list is scrolled to the bottom, using the last done wish's done time
 * as the cursor. Tapping a row opens a right-side WishDrawerView, and its listener sends check,
 * modify and delete actions to WishAsyncTask. That task calls WishHandler off the main thread,
 * then applies the returned JSON to the adapter. The shared loadingFlag lets only one check or
 * delete request run at a time.
 */
package com.valralin.bxt.ui.sidemenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.WishHandler;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.Wish;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.ui.widget.WishDrawerView;
import com.valralin.bxt.ui.widget.coach.CoachView;
import com.valralin.bxt.ui.widget.coach.OnCoachViewListenerAdapter;
import com.valralin.bxt.ui.widget.util.recyclerview.RecyclerScrollListener;
import com.valralin.bxt.util.AnalyticsUtil;
import com.valralin.bxt.util.AnalyticsUtil.WishEvent;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.DateUtil;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the loader callback for its own three loader ids and as the bottom-of-list listener
 * that pages in more done wishes.
 */
public class WishFragment
        extends BaseFragment<String>
        implements BaseFragment.OnAsyncLoadCallback<String>, RecyclerScrollListener.OnScrollBottomListener {
    private static final String TAG = LogUtils.makeLogTag(WishFragment.class);

    private DrawerLayout drawerLayout;
    private RecyclerView wishRecyclerView;
    private RecyclerScrollListener wishRecyclerScrollListener;
    /**
     * Set each time the add row is bound, so onDestroyView can hide the keyboard opened for it.
     */
    private EditText focusedEditText;
    /**
     * Loader ids, matched in onAsyncLoadBackground and onAsyncLoadFinishResult; they share values
     * 0 to 2 with the task types below, so the two sets must not be mixed.
     */
    private final static int LOADER_GETWISHLIST = 0;
    private final static int LOADER_GETWISHDONELIST = 1;
    private final static int LOADER_REFRESHWISHDONELIST = 2;
    /**
     * Values of WishAsyncTask.sendType; each picks one WishHandler call in doInBackground.
     */
    private final static int ASYNC_ADDWISH = 0;
    private final static int ASYNC_DONEWISH = 1;
    private final static int ASYNC_UNDONEWISH = 2;
    private final static int ASYNC_MODIFYWISH = 3;
    private final static int ASYNC_DELETEWISH = 4;

    /**
     * Built once in the constructor, attached to the drawer on every row click, and also called
     * straight from each row's checkbox area.
     */
    private WishDrawerView.OnWishDrawerListener wishDrawerListener;

    /**
     * Set to true just before a check or delete task starts and cleared in that task's
     * onPostExecute; while it is true, further check and delete taps are ignored.
     */
    private boolean loadingFlag;

    public WishFragment() {
        super();
        this.wishDrawerListener = new WishDrawerView.OnWishDrawerListener() {
            @Override
            public void onWishCheckedListener(Wish wish, int recyclerPostion) {
                // Ignores the tap while an earlier check or delete is still waiting for its
                // result.
                if (loadingFlag) return;
                loadingFlag = true;

                // Any layout type other than UNDONE is treated as done, so tapping a done wish
                // reverts it and tapping an undone wish completes it.
                int actionType = (!wish.getLayoutType().equals(Wish.LayoutType.UNDONE))
                        ? ASYNC_UNDONEWISH : ASYNC_DONEWISH;
                new WishAsyncTask(actionType, wish).execute();
            }

            @Override
            public void onWishModifyListener(Wish wish, int recyclerPostition, String wishText) {
                // The new text is shown at once, before the request; onPostExecute returns early
                // for modify, so the adapter is not touched again.
                WishRecyclerViewAdapter adapter = (WishRecyclerViewAdapter) wishRecyclerView.getAdapter();
                wish.setWish(wishText);
                adapter.notifyDataSetChanged();

                new WishAsyncTask(ASYNC_MODIFYWISH, wish).execute(wishText);
            }

            @Override
            public void onWishDeleteListener(Wish wish, int recyclerPostion) {
                if (loadingFlag) return;
                loadingFlag = true;

                // The drawer is closed first because the row it shows is about to leave the list.
                closeDrawer();
                WishRecyclerViewAdapter adapter = (WishRecyclerViewAdapter) wishRecyclerView.getAdapter();
                // removeWish matches by id and returns false when the wish is no longer listed;
                // the flag is then released and no request is sent.
                if (!adapter.removeWish(wish)) {
                    loadingFlag = false;
                    return ;
                }

                // Removing a done row lowers the done count and may page in more done rows so that
                // the section keeps filling.
                if (wish.getLayoutType().equals(Wish.LayoutType.DONE)) {
                    adapter.setDoneDecreaseCnt();
                    loadMoreList();
                }
                // The request goes out after the local removal; on success onPostExecute only logs
                // the default DELETE event.
                new WishAsyncTask(ASYNC_DELETEWISH, wish).execute();
            }
        };


    }

    /**
     * Asks the scroll listener for the next done page only when fewer than 10 rows remain after
     * the count row, e.g. 9 rows load more and 10 rows do not.
     */
    private void loadMoreList() {
        WishRecyclerViewAdapter adapter = (WishRecyclerViewAdapter) wishRecyclerView.getAdapter();
        if (adapter.getDoneWishList().size() >= 10) return;    // 하단을 넘지 못했고 나타나지 않은 리스트값이 들어어온다면 한번만 자동로딩한다

        wishRecyclerScrollListener.loadMoreList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Starts the undone-list load; its JSON arrives in onAsyncLoadFinishResult under
        // LOADER_GETWISHLIST.
        initAsyncLoader(LOADER_GETWISHLIST, null, this);

        setCoachMark();

        return rootView;
    }

    @Override
    protected ViewGroup getContentView() {
        // Inflated without attaching; the drawer and recycler references are kept for later calls.
        contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_wish, rootView, false);
        drawerLayout = (DrawerLayout) contentView.findViewById(R.id.wish_drawerlayout);

        // Locked closed so a swipe cannot open the drawer; it opens only through openDrawer on a
        // row click, is unlocked once open so it can be swiped shut, and is locked again on close.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerSlide(View view, float slideOffset) {

            }

            public void onDrawerOpened(View view) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            public void onDrawerClosed(View view) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            }
            public void onDrawerStateChanged(int state) {

            }
        });
        wishRecyclerView = (RecyclerView) contentView.findViewById(R.id.wish_recyclerview);
        wishRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        wishRecyclerView.setItemAnimator(wishRecyclerView.getItemAnimator());
        // The adapter starts out holding only the two header rows, and loaders fill it afterwards.
        wishRecyclerView.setAdapter(new WishRecyclerViewAdapter());

        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Hides the soft keyboard opened for the add box before the view is torn down.
        if (focusedEditText != null) {
            InputMethodManager imm =  (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedEditText.getWindowToken(),0);
        }

        super.onDestroyView();
    }

    private void setCoachMark() {
        // The coach overlay is shown only while this preference is true; finishing it stores
        // false, so it appears once.
        if (!PrefUtil.isCoachedWish(getActivity())) {
            return;
        }

        // Posted so that layout has run and the add button, tagged "coach_position_layout" in
        // setAddLayout, has its bounds.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout coachPositionLayout = (LinearLayout) contentView.findViewWithTag("coach_position_layout");

                    // x is the button's left edge minus half of its width less the icon size, e.g.
                    // left 40, right 240, icon 40 gives 40 - (200 - 40) / 2 = -40.
                    int x = coachPositionLayout.getLeft() - ((coachPositionLayout.getRight() - coachPositionLayout.getLeft() -
                            ((int) getResources().getDimension(R.dimen.mar_l_coachmark_icon))) / 2);
                    int y = 0;

                    // The two messages pair with the two points by index; the first message is
                    // placed at the origin.
                    final CoachView coachView = new CoachView(getActivity(),
                            new String[]{getString(R.string.coach_wish_0), getString(R.string.coach_wish_1)},
                            new Point[]{new Point(0, 0), new Point(x, y)});
                    rootView.addView(coachView);
                    coachView.setOnCoachViewListener(new OnCoachViewListenerAdapter() {
                        @Override
                        public void onCoachFinishListener() {
                            // Any failure here, such as a detached fragment, is swallowed so that
                            // closing the overlay cannot crash.
                            try {
                                rootView.removeView(coachView);
                                PrefUtil.setCoachedWish(getActivity(), false);
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Looks only at the drawer on the right edge, the side that closeDrawer and the row click use.
     */
    public boolean isDrawerOpen() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            return true;
        }
        return false;
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.RIGHT);

    }

    @Override
    public AsyncTaskResult<String> onAsyncLoadBackground(int id, Bundle args) {
        try {
            if (id == LOADER_GETWISHLIST) {
                return new AsyncTaskResult<>(WishHandler.getWishList(getActivity()));
            }
            else if (id == LOADER_GETWISHDONELIST) {
                return new AsyncTaskResult<>(WishHandler.getWishDoneList(getActivity()));
            }
            else if (id == LOADER_REFRESHWISHDONELIST) {
                // The cursor is put there by onScrollBottom as the string form of the last done
                // wish's done time.
                if (args != null && args.containsKey("doneTimeMillis") && args.getString("doneTimeMillis") != null) {
                    return new AsyncTaskResult<String>(WishHandler.refreshWishList(getActivity(), args.getString("doneTimeMillis")));
                }
                throw new BXTException("doneTimeMillis_false");
            }
            throw new BXTException("wishid_false");
        } catch (Exception e) {
            return new AsyncTaskResult<>(e);
        }
    }

    @Override
    public void onAsyncLoadFinishResult(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> data) {
        try {
            // Every load returns its rows under "wishes"; a BXTException or JSONException skips
            // whatever steps remain, without a message.
            List<Wish> wishList = JSONConvertUtil.convertResultToList(data.getResult(), "wishes", Wish.class);

            WishRecyclerViewAdapter adapter = (WishRecyclerViewAdapter) wishRecyclerView.getAdapter();
            // For the first load, the done count comes from result.doneWishCount when present, and
            // the undone rows go just below the add row.
            if (data.getResult() != null && loader.getId() == LOADER_GETWISHLIST) {
                if (new JSONObject(data.getResult()).getJSONObject("result").has("doneWishCount")) {
                    int doneCnt = new JSONObject(data.getResult()).getJSONObject("result").getInt("doneWishCount");
                    adapter.setDoneCnt(doneCnt);
                }

                adapter.addUndoneWishList(wishList);
            } else if (data.getResult() != null && (loader.getId() == LOADER_GETWISHDONELIST || loader.getId() == LOADER_REFRESHWISHDONELIST)) {
                // The first done load replaces any done rows already shown with the fresh first
                // page.
                if (loader.getId() == LOADER_GETWISHDONELIST) {
                    adapter.removeAllDoneWish();

                    // The scroll listener is created only here, so paging and loadMoreList depend
                    // on the first done load having finished.
                    wishRecyclerScrollListener = new RecyclerScrollListener(
                            (LinearLayoutManager) wishRecyclerView.getLayoutManager(), this);
                    wishRecyclerView.addOnScrollListener(wishRecyclerScrollListener);
                }
                // The listener's loading state is cleared only for a non-empty page; an empty page
                // leaves it as it was.
                if (wishList.size() > 0) {
                    wishRecyclerScrollListener.setLoading(false);
                }
                adapter.addDoneWishList(wishList);
            }
        } catch (BXTException | JSONException e) {
        }
    }

    @Override
    public boolean onAsyncLoadFinishError(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> data) {
        // Load errors get no handling here; false is returned for each one.
        return false;
    }

    @Override
    public void onScrollBottom() {
        try {
            WishRecyclerViewAdapter adapter = (WishRecyclerViewAdapter) wishRecyclerView.getAdapter();
            // The last row decides the case: paging runs only while the done list is expanded and
            // that row is a done wish.
            Wish wish = adapter.getItem(adapter.getItemCount() - 1);
            if (adapter.isExpandedDoneList() && Wish.LayoutType.DONE.equals(wish.getLayoutType())) {
                Bundle args = new Bundle();
                args.putString("doneTimeMillis", String.valueOf(wish.getDoneTimeMillis()));

                // restartAsyncLoader lets the same loader id run again with the new cursor; the
                // page is then appended in onAsyncLoadFinishResult.
                restartAsyncLoader(LOADER_REFRESHWISHDONELIST, args, this);
            } else {
                // With nothing to page, the listener's loading state is released so that a later
                // scroll can try again.
                wishRecyclerScrollListener.setLoading(false);
            }

        }catch (Exception e) {
        }
    }

    /**
     * One instance per request. wish is the target row: it is null for an add, and for an add or a
     * done it is replaced with the server's copy before analytics use it.
     */
    private class WishAsyncTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

        private Wish wish;
        private int sendType;

        /**
         * Used for adding, when no wish exists yet; the text and the shared flag come in as
         * execute arguments.
         */
        public WishAsyncTask(int sendType) {
            this.sendType = sendType;
        }

        public WishAsyncTask(int sendType, Wish wish) {
            this.wish = wish;
            this.sendType = sendType;
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                if (sendType == ASYNC_ADDWISH) {
                    return new AsyncTaskResult<>(WishHandler.addWish(getActivity(), params[0], params[1]));
                }
                else if (sendType == ASYNC_DELETEWISH) {
                    return new AsyncTaskResult<>(WishHandler.deleteWish(getActivity(), wish.getId()));
                }
                else if (sendType == ASYNC_MODIFYWISH) {
                    return new AsyncTaskResult<>(WishHandler.modifyWish(getActivity(), wish.getId(), params[0]));
                }
                else if (sendType == ASYNC_DONEWISH) {
                    return new AsyncTaskResult<>(WishHandler.doneWish(getActivity(), wish.getId()));
                }
                else if (sendType == ASYNC_UNDONEWISH) {
                    return new AsyncTaskResult<>(WishHandler.undoneWish(getActivity(), wish.getId()));
                }
                else {
                    throw new BXTException("asynctype_false");
                }
            } catch (BXTException e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> data) {
            super.onPostExecute(data);

            // Cleared before the error check, so a failed request also releases the guard on check
            // and delete.
            loadingFlag = false;

            if (data.getError() != null) {
                getBaseUiUtil().exceptionHandler(data.getError(), BaseUiUtil.NO_FINISH);
                return ;
            }

            try {
                // For modify, the adapter was updated in the listener and no analytics event is
                // sent.
                if (sendType == ASYNC_MODIFYWISH) return;

                WishRecyclerViewAdapter adapter = (WishRecyclerViewAdapter) wishRecyclerView.getAdapter();
                // DELETE is the default, so a delete needs no branch of its own.
                AnalyticsUtil.WishEvent event = WishEvent.DELETE;

                if (sendType == ASYNC_ADDWISH) {
                    applyAddedWishToAdapter(adapter, data.getResult());
                    event = WishEvent.ADD;
                } else if (sendType == ASYNC_UNDONEWISH || sendType == ASYNC_DONEWISH) {
                    applyChangedWishToAdapter(adapter, data.getResult());
                    event = (sendType == ASYNC_UNDONEWISH ? WishEvent.COMPLETE_CANCEL : WishEvent.COMPLETE);
                    // Done and undone move the row, so an open drawer is given its new position;
                    // this is -1 when a completed wish went into the hidden saved list.
                    if (isDrawerOpen()) {
                        ((WishDrawerView) contentView.findViewById(R.id.wish_drawer_frame)).refreshDrawerLayout(wish, adapter.getPositionById(wish.getId()));
                    }
                }
                AnalyticsUtil.getInstance().eventWish(event, wish);
            } catch (Exception e) {}
        }

        /**
         * The server's "wish" object becomes this task's wish, so the analytics call below
         * receives it.
         */
        private void applyAddedWishToAdapter(WishRecyclerViewAdapter adapter, String result) throws Exception {
            wish = JSONConvertUtil.convertToRequestClass(result, "wish", Wish.class);
            adapter.addUndoneWish(wish);

        }

        private void applyChangedWishToAdapter(WishRecyclerViewAdapter adapter, String result) throws Exception {
            // The original is kept so its row can be found by id; a completion uses the server's
            // copy as the new row, while an undo reinserts the same object.
            Wish originWish = wish;

            if (sendType == ASYNC_DONEWISH) {
                wish = JSONConvertUtil.convertToRequestClass(result, "wish", Wish.class);
            }

            adapter.changeWish(originWish, wish, (sendType == ASYNC_DONEWISH ? true : false));
        }
    }

    /**
     * Hands row clicks to the adapter, which opens the drawer for that row.
     */
    public class WishChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnViewHolderClickListener viewHolderClickListener;

        private LinearLayout wishCheckBoxLayout;
        private CheckBox wishCheckBox;
        private TextView subjectTextView;
        private TextView doneTimeTextView;
        private ImageView wishIcon;
        private ImageView wishShareIcon;

        public WishChildViewHolder(View view) {
            super(view);

            wishCheckBoxLayout = (LinearLayout) view.findViewById(R.id.row_wish_checkbox_layout);
            wishCheckBox = (CheckBox) view.findViewById(R.id.row_wish_checkbox);
            subjectTextView = (TextView) view.findViewById(R.id.row_wish_subject_title);
            doneTimeTextView = (TextView) view.findViewById(R.id.row_wish_donetime_text);
            wishIcon = (ImageView) view.findViewById(R.id.row_wish_icon);
            wishShareIcon = (ImageView) view.findViewById(R.id.row_wish_share_icon);

            view.setOnClickListener(this);
        }

        public void setOnRecyclerItemClickListener(OnViewHolderClickListener viewHolderClickListener) {
            this.viewHolderClickListener = viewHolderClickListener;
        }

        @Override
        public void onClick(View view) {
            if (viewHolderClickListener == null) return;

            viewHolderClickListener.onRecyclerItemClickListener(view);
        }
    }

    public interface OnViewHolderClickListener {
        void onRecyclerItemClickListener(View view);
    }

    /**
     * Only the fields for the given rowType are looked up; the others stay null.
     */
    public class WishGroupViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout addBtn;
        private EditText addWishEditText;
        private TextView doneCntTextView;

        public WishGroupViewHolder(View view, int rowType) {
            super(view);

            if (rowType == WishRecyclerViewAdapter.ROW_ADD) {
                addBtn = (LinearLayout) view.findViewById(R.id.row_wish_header_add_layout);
                addWishEditText = (EditText) view.findViewById(R.id.row_wish_header_add_edittext);

            } else {
                doneCntTextView = (TextView) view.findViewById(R.id.wish_donecnt_text);
            }
        }
    }

    /**
     * Holds every row in wishes in a fixed order: the add row at index 0, then the undone wishes,
     * then the count row, then the done wishes, which are present only while expanded. Positions
     * are found by scanning ids, never cached.
     */
    public class WishRecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements OnViewHolderClickListener {

        private final List<Wish> wishes = new ArrayList<>();

        //wish group type
        public static final int ROW_ADD = 0;
        public static final int ROW_COMPLETE_COUNT = 1;

        public static final int ROW_UNDONE = 2;
        public static final int ROW_DONE = 3;

        public static final String ID_ADD = "wish_add";
        public static final String ID_COMPLETE_COUNT = "wish_comlete_count";


        /**
         * The number shown in the count row, changed locally on each done, undo and done-row
         * delete.
         */
        private int doneCnt;
        /**
         * Holds the done rows while the section is collapsed; it is null before the first collapse
         * and again after each expansion.
         */
        private List<Wish> savedDoneWishes;
        private boolean expandedDoneList;

        public boolean isExpandedDoneList() {
            return expandedDoneList;
        }

        /**
         * Only records while a saved list exists, and puts the newest completion first.
         */
        private void addSaveDoneWish(Wish wish) {
            if (savedDoneWishes == null) return;

            savedDoneWishes.add(0, wish);
        }

        private void setSaveDoneWish(List<Wish> savedDoneWish) {
            this.savedDoneWishes = savedDoneWish;
        }

        public WishRecyclerViewAdapter() {
            initWish();
        }

        /**
         * The two header rows are placeholder wishes known by their ids; with no undone wishes
         * they sit at positions 0 and 1.
         */
        private void initWish() {
            wishes.add(new Wish(ID_ADD));
            wishes.add(new Wish(ID_COMPLETE_COUNT));
        }

        /**
         * Rebinds the count row so that it shows the new number.
         */
        public void setDoneCnt(int doneCnt) {
            this.doneCnt = doneCnt;
            notifyItemChanged(getPositionById(ID_COMPLETE_COUNT));
        }

        public void setDoneIncreaseCnt() {
            // Pre-increment changes the field before the call, e.g. 4 becomes 5 and then
            // setDoneCnt(5) runs.
            setDoneCnt(++doneCnt);
        }

        public void setDoneDecreaseCnt() {
            setDoneCnt(--doneCnt);
        }

        @Override
        public void onRecyclerItemClickListener(View view) {
            // NO_POSITION means the view is being removed, so the click is ignored.
            int position = wishRecyclerView.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return ;
            }

            Wish wish = getItem(position);

            WishDrawerView wishDrawerView = (WishDrawerView) contentView.findViewById(R.id.wish_drawer_frame);
            // The drawer gets the wish and its position at click time, and the listener is
            // attached again on every open.
            wishDrawerView.setDrawerLayout(wish, position);
            wishDrawerView.setOnWishDrawerListener(wishDrawerListener);
            drawerLayout.openDrawer(Gravity.RIGHT);

            AnalyticsUtil.getInstance().eventWish(WishEvent.CLICK, wish);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ROW_UNDONE and ROW_DONE share one row layout; setWishLayout styles the two
            // differently.
            if (viewType == ROW_ADD) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.inc_wish_addbox, parent, false);
                WishGroupViewHolder viewHolder = new WishGroupViewHolder(view, viewType);

                return viewHolder;
            } else if (viewType == ROW_COMPLETE_COUNT) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.inc_wish_cntbox, parent, false);
                WishGroupViewHolder viewHolder = new WishGroupViewHolder(view, viewType);

                return viewHolder;
            } else {
                View view = getActivity().getLayoutInflater().inflate(R.layout.row_wish_base, parent, false);
                WishChildViewHolder viewHolder = new WishChildViewHolder(view);
                viewHolder.setOnRecyclerItemClickListener(this);

                return viewHolder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Wish wish = getItem(position);

            // Binding dispatches on the header ids, matching getItemViewType.
            if (ID_ADD.equals(wish.getId())) {
                setAddLayout(holder);
            } else if (ID_COMPLETE_COUNT.equals(wish.getId())) {
                setCntLayout(holder);
            } else {
                setWishLayout(holder, position);
            }
        }

        private void setAddLayout(RecyclerView.ViewHolder holder) {
            final WishGroupViewHolder viewHolder = (WishGroupViewHolder) holder;
            // Remembered so that onDestroyView can hide the keyboard.
            focusedEditText = viewHolder.addWishEditText;

            viewHolder.addWishEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's Done key behaves like tapping the add button.
                    if (actionId == EditorInfo.IME_ACTION_DONE ) {
                        viewHolder.addBtn.performClick();
                        return true;
                    }

                    return false;
                }
            });

            viewHolder.addWishEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) viewHolder.addWishEditText.setHint("");
                    else viewHolder.addWishEditText.setHint(getString(R.string.wish_addbox_hint));
                }
            });

            // setCoachMark finds this tag to place its pointer.
            viewHolder.addBtn.setTag("coach_position_layout");
            viewHolder.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String wishStr = viewHolder.addWishEditText.getText().toString();
                    InputMethodManager imm =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // An empty entry refocuses the box and shows the keyboard instead of adding.
                    if (wishStr == null || wishStr.length() == 0) {
                        viewHolder.addWishEditText.requestFocus();
                        imm.showSoftInput(viewHolder.addWishEditText, 0);
                        return ;
                    }
                    imm.hideSoftInputFromWindow(viewHolder.addWishEditText.getWindowToken(),0);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    // The positive button adds a shared wish ("true") and the negative button a
                    // private one ("false"); both clear the box before the request is sent.
                    builder.setMessage("'" + wishStr + "'" + getString(R.string.dialog_wish_add_sharetype))
                            .setPositiveButton(getActivity().getString(R.string.wish_share_we), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // public wish
                                    viewHolder.addWishEditText.setText("");
                                    viewHolder.addWishEditText.clearFocus();
                                    new WishAsyncTask(ASYNC_ADDWISH).execute(wishStr, String.valueOf(true));
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getActivity().getString(R.string.wish_share_me), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // private wish
                                    viewHolder.addWishEditText.setText("");
                                    viewHolder.addWishEditText.clearFocus();
                                    new WishAsyncTask(ASYNC_ADDWISH).execute(wishStr, String.valueOf(false));
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }

        private void setCntLayout(RecyclerView.ViewHolder holder) {
            WishGroupViewHolder viewHolder = (WishGroupViewHolder) holder;
            // doneCnt is formatted into the section label.
            viewHolder.doneCntTextView.setText(getString(R.string.wish_done_cnt_section, doneCnt));
            viewHolder.doneCntTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickDoneCntBox();
                }
            });
        }

        /**
         * Toggles the done section. Expanding restores the saved rows (none the first time) and
         * starts the done loader only if that loader does not exist yet. Collapsing copies the
         * done rows into savedDoneWishes and removes them, e.g. 12 done rows are saved and the
         * list shrinks to the headers plus the undone rows.
         */
        private void onClickDoneCntBox() {
            expandedDoneList = !expandedDoneList;
            if (expandedDoneList) {
                addDoneWishList(savedDoneWishes);
                setSaveDoneWish(null);

                if (getAsyncLoader(LOADER_GETWISHDONELIST) == null) {
                    initAsyncLoader(LOADER_GETWISHDONELIST, null, WishFragment.this);
                }
            } else {
                setSaveDoneWish(getDoneWishList());
                removeAllDoneWish();
            }
        }

        private void setWishLayout(RecyclerView.ViewHolder holder, int position) {
            WishChildViewHolder viewHolder = (WishChildViewHolder) holder;

            final Wish wish = getItem(position);

            // The position is captured at bind time and passed on as the listener's position
            // argument.
            final int inPosition = position;
            viewHolder.wishCheckBoxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wishDrawerListener.onWishCheckedListener(wish, inPosition);
                }
            });

            // Holders are recycled, so the checkbox and done-time text are reset before styling;
            // the checkbox is display-only, since taps go through its layout.
            viewHolder.wishCheckBox.setChecked(false);
            viewHolder.wishCheckBox.setClickable(false);
            viewHolder.wishIcon.setImageResource(wish.getTypeIcon());
            viewHolder.doneTimeTextView.setText("");

            int layoutType = getItemViewType(position);

            if (layoutType == WishRecyclerViewAdapter.ROW_DONE) {
                // Done rows are struck through and grey, and they show the done date.
                viewHolder.subjectTextView.setPaintFlags(viewHolder.subjectTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.subjectTextView.setTextColor(0xFFA9A9A9);
                viewHolder.subjectTextView.setText(wish.getWish());

                viewHolder.doneTimeTextView.setVisibility(View.VISIBLE);
                viewHolder.doneTimeTextView.setText(getString(R.string.wish_done_time, DateUtil.getYMDWithDot(wish.getDoneTimeMillis())));

                viewHolder.wishCheckBox.setChecked(true);

            }
            else {
                // The mask clears strike-through left on a recycled holder that last showed a done
                // row.
                viewHolder.subjectTextView.setPaintFlags(viewHolder.subjectTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.subjectTextView.setTextColor(0xFF2E2E33);
                viewHolder.subjectTextView.setText(wish.getWish());
                viewHolder.doneTimeTextView.setVisibility(View.GONE);
            }

            if (wish.isShared()) { viewHolder.wishShareIcon.setVisibility(View.VISIBLE); }
            else { viewHolder.wishShareIcon.setVisibility(View.GONE); }
        }

        public Wish getItem(int position) {
            return wishes.get(position);
        }

        @Override
        public int getItemCount() {
            return wishes.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Header rows are known by id; for any other row, every layout type other than UNDONE
            // maps to ROW_DONE.
            if (ID_ADD.equals(getItem(position).getId())) {
                return ROW_ADD;
            } else if (ID_COMPLETE_COUNT.equals(getItem(position).getId())) {
                return ROW_COMPLETE_COUNT;
            }

            return Wish.LayoutType.UNDONE.equals(getItem(position).getLayoutType()) ? ROW_UNDONE : ROW_DONE;
        }

        public void addUndoneWish(Wish wish) {
            wish.setLayoutType(Wish.LayoutType.UNDONE);
            // A new wish goes to the top of the undone section, just under the add row.
            wishes.add(1, wish);
            notifyItemRangeInserted(1, 1);   // right below the add row
        }

        public void addUndoneWishList(List<Wish> inUndoneWishes) {
            for (Wish inWish : inUndoneWishes) {
                inWish.setLayoutType(Wish.LayoutType.UNDONE);
            }

            // The whole batch goes in, in the given order, ahead of any existing undone rows.
            wishes.addAll(1, inUndoneWishes);  // right below the add row

            notifyItemRangeInserted(1, inUndoneWishes.size());
        }

        public void addDoneWishList(List<Wish> inDoneWishes) {
            // A null list, e.g. savedDoneWishes before the first collapse, is ignored.
            if (inDoneWishes == null) return;

            for (Wish inWish : inDoneWishes) {
                inWish.setLayoutType(Wish.LayoutType.DONE);
            }

            wishes.addAll(inDoneWishes);

            // The done section is last, so rows are appended; e.g. 3 rows making 8 in total start
            // at position 5.
            notifyItemRangeInserted(wishes.size() - inDoneWishes.size(), inDoneWishes.size());
        }

        private List<Wish> getDoneWishList() {
            // Copies every row after the count row, which is the done section.
            int index = getPositionById(ID_COMPLETE_COUNT) + 1;
            List<Wish> oldDoneWishes = new ArrayList<>();
            for ( ; index < wishes.size(); index++) {
                oldDoneWishes.add(getItem(index));
            }

            return oldDoneWishes;
        }

        public void changeWish(Wish oldWish, Wish newWish, boolean addDoneWish) {
            // The old row is removed by id; if it is missing, nothing is inserted.
            if (!removeWish(oldWish)) {
                return ;
            }

            if (addDoneWish) changeDoneWish(newWish);
            else changeUndoneWish(newWish);
        }

        private void changeDoneWish(Wish inWish) {
            // A completion goes to the top of the done section, and the count rises even while
            // collapsed, when the wish goes into the saved list instead.
            int index = getPositionById(ID_COMPLETE_COUNT) + 1;

            setDoneIncreaseCnt();
            inWish.setLayoutType(Wish.LayoutType.DONE);

            if (!expandedDoneList) {
                addSaveDoneWish(inWish);
            } else {
                wishes.add(index, inWish);
                notifyItemInserted(index);
            }

        }

        private void changeUndoneWish(Wish inWish) {
            // Inserting at the count row's index pushes that row down, so the wish becomes the
            // last undone row; e.g. with the count row at 3 it goes to 3 and the count row moves
            // to 4.
            int index = getPositionById(ID_COMPLETE_COUNT);

            setDoneDecreaseCnt();
            inWish.setLayoutType(Wish.LayoutType.UNDONE);
            wishes.add(index, inWish);
            notifyItemInserted(index);
        }

        /**
         * Matches by id rather than by reference, so a server copy with the same id removes the
         * shown row.
         */
        public boolean removeWish(Wish wish) {
            if (wish == null) {
                return false;
            }

            int index = getPositionById(wish.getId());
            if (index < 0) {
                return false;
            }

            wishes.remove(index);
            notifyItemRemoved(index);

            return true;
        }

        public void removeAllDoneWish() {
            int index = getPositionById(ID_COMPLETE_COUNT) + 1;
            int size = wishes.size();

            int cnt = 0;

            for (int i = index; i < size; i++) {
                // Removes at the same index each time because the list shifts; e.g. with the count
                // row at 3 and a size of 7, four rows go from index 4.
                wishes.remove(index);
                cnt++;
            }

            if (cnt == 0) return ;

            notifyItemRangeRemoved(index, cnt);
        }

        /**
         * Linear scan that returns the first row with an equal id, or -1 when none matches.
         */
        public int getPositionById(String id) {
            for (int i = 0; i < wishes.size(); i++) {
                if (getItem(i).getId().equals(id)) {
                    return i;
                }
            }
            return -1;
        }
    }

}
