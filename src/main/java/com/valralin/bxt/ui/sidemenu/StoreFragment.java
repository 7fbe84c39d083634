/*
 * Lists energy packs and a free reward entry, and sells the packs through Google Play in-app
 * billing via IabHelper. Creating the view starts billing setup. When setup succeeds the inventory
 * is queried, and purchases that were never consumed are reported to StoreHandler.buyStoreItem and
 * consumed before LoadStoreListTask fetches the store list into the adapter. Tapping a paid row
 * launches the purchase flow, and its result comes back through onActivityResult to
 * purchaseFinishedListener, which runs the same report-then-consume path in PurchaseItemTask. All
 * of these callbacks share mHelper and lastClickedStoreItem.
 */
package com.valralin.bxt.ui.sidemenu;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.StoreHandler;
import com.valralin.bxt.business.store.IabHelper;
import com.valralin.bxt.business.store.IabResult;
import com.valralin.bxt.business.store.Inventory;
import com.valralin.bxt.business.store.Purchase;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.Store;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.ui.main.reward.EnergyRecieveActivity;
import com.valralin.bxt.util.ActionUtil;
import com.valralin.bxt.util.AnalyticsUtil;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.PrefUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list's click listener itself, so every row tap reaches onItemClick with the
 * fragment's billing state at hand.
 */
public class StoreFragment extends BaseFragment<Void> implements AdapterView.OnItemClickListener {

    private static final String TAG = LogUtils.makeLogTag(StoreFragment.class);

    // start for activityResult
    public static final int PLAYSTORE_REQUEST = 1001;

    // in-app billing helper
    private IabHelper mHelper;

    // constants
    private static final int ASYNC_GETSTORELIST = 0;

    //views
    private ListView storeList;

    //variables
    private Store lastClickedStoreItem;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Billing setup starts here, and the store list is only loaded later from its callbacks,
        // so the list stays empty until setup and the inventory query finish.
        registerPlayStoreBilling();
        return rootView;
    }

    @Override
    protected ViewGroup getContentView() {
        contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_store, rootView, false);

        storeList = (ListView) contentView.findViewById(R.id.store_listview);

        // The adapter starts with an empty list; LoadStoreListTask later swaps in the real items
        // through addItems.
        storeList.setAdapter(new StoreListAdapter(getActivity(), R.layout.row_store_base, new ArrayList<Store>()));

        storeList.setOnItemClickListener(this);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing can throw if setup never completed; any such exception is swallowed so that
        // teardown still reaches the loading reset below.
        try {
            if (mHelper != null) {
                mHelper.dispose();
                mHelper = null;
            }
        } catch (Exception e) {
        }

        showBaseLoading(false);
    }

    private void registerPlayStoreBilling() {
        // The loading indicator stays up from here until the inventory callback either fails or
        // hands off to one of the tasks.
        showBaseLoading(true);
        mHelper = new IabHelper(getActivity(), ""); //개발자 라이센스키
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup shows the Play Store error and closes the fragment, so no
                // inventory query or store list load happens.
                if (result.isSuccess() == false) {
                    showBaseLoading(false);
                    getBaseUiUtil().defaultAlert(getString(R.string.err_playstore), BaseUiUtil.FRAGMENT_FINISH);
                    return;
                }

                // The null check covers the view having been destroyed while setup was still
                // running.
                if (mHelper != null) {
                    mHelper.queryInventoryAsync(gotInventoryListener);
                }
            }
        });
    }

    /**
     * Decides whether the store can be shown straight away or whether leftover purchases must be
     * settled first.
     */
    private IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (mHelper == null) return;

            if (result.isFailure()) {
                showBaseLoading(false);
                getBaseUiUtil().defaultAlert(getString(R.string.err_playstore), BaseUiUtil.FRAGMENT_FINISH);
                return;
            }

            //check products that is NOT consume
            List<Purchase> purchaseList = inventory.getAllPurchases();
            // With nothing pending the store list loads at once; otherwise PurchaseItemTask
            // settles the purchases and its consume callback starts the list load.
            if (purchaseList.size() == 0) {
                showBaseLoading(false);
                new LoadStoreListTask().execute(ASYNC_GETSTORELIST);
                return;
            }

            new PurchaseItemTask(purchaseList).execute();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper sees the result first; only results it does not claim fall through to
        // the base fragment.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        if (lastClickedStoreItem != null) {
            return;
        }

        StoreListAdapter adapter = (StoreListAdapter) adapterView.getAdapter();
        // Setting the field before dispatch makes it act as the lock checked above.
        lastClickedStoreItem = adapter.getItem(i);

        if ("reward".equals(lastClickedStoreItem.getItem())) {
            clickRewardItem();
        } else {
            clickStoreItem();
        }

        AnalyticsUtil.getInstance().eventStore(AnalyticsUtil.StoreEvent.CLICK, lastClickedStoreItem);
    }

    private void clickRewardItem() {
        ActionUtil.goReward(getContext());
        // A reward tap starts no purchase, so the lock is released at once.
        lastClickedStoreItem = null;
    }

    private void clickStoreItem() {
        showBaseLoading(true);

        // Back is disabled while the purchase runs; the failure path, the task error path and the
        // consume callback re-enable it.
        this.setEnableBackPressed(false);
        // The owned-product flag is set before the flow starts and removed on a failed purchase or
        // once every consume succeeds, so it stays set if a purchase is made but not yet consumed.
        PrefUtil.setHasOwnedProduct(getActivity(), true);
        mHelper.launchPurchaseFlow(getActivity(), lastClickedStoreItem.getItem(), PLAYSTORE_REQUEST,
                purchaseFinishedListener, "");
    }

    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {

            if (mHelper == null) {
                setEnableBackPressed(true);
                return;
            }

            // On failure the lock, loading indicator, back button and owned flag are all reset
            // before the alert, so the user can try again.
            if (result.isFailure()) {
                lastClickedStoreItem = null;

                showBaseLoading(false);
                //failed purchasing
                setEnableBackPressed(true);
                PrefUtil.removeHasOwnedProduct(getActivity());

                // The response code picks which of two alerts is shown; neither alert closes the
                // fragment.
                if (result.getResponse() == -1005) {
                    //cancel purchase
                    getBaseUiUtil().defaultAlert(getString(R.string.err_cancel_purchase), BaseUiUtil.NO_FINISH);
                } else {
                    //failed purchase
                    getBaseUiUtil().defaultAlert(getString(R.string.err_purchasefalse), BaseUiUtil.NO_FINISH);
                }
            } else {

                // A successful purchase is reported to the server and consumed through the
                // single-purchase constructor, which later opens the energy screen.
                new PurchaseItemTask(info).execute();
            }
        }
    };

    /**
     * Reports each purchase to StoreHandler.buyStoreItem on a background thread, then consumes the
     * accepted ones with mHelper and reloads the store list.
     */
    private class PurchaseItemTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
        private List<Purchase> purchases;
        /**
         * True when the task settles leftover purchases from the inventory query; then no energy
         * screen or purchase event is produced.
         */
        private boolean isStartSetup = false;

        public PurchaseItemTask(Purchase purchase) {
            isStartSetup = false;
            purchases = new ArrayList<>();
            purchases.add(purchase);
        }

        public PurchaseItemTask(List<Purchase> purchases) {
            isStartSetup = true;
            this.purchases = purchases;
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            try {
                List<Purchase> successList = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    try {
                        StoreHandler.buyStoreItem(getActivity(), purchase.getOriginalJson(),
                                purchase.getSignature());
                    } catch (Exception e) {
                        // A failure whose message is "alreadypurchased" still counts as accepted,
                        // so that purchase is consumed; any other failure leaves the purchase out
                        // and unconsumed.
                        if (!"alreadypurchased".equals(e.getMessage())) {
                            continue;
                        }
                    }

                    successList.add(purchase);
                }


                // Only accepted purchases are kept for consumeAsync; for example, if two purchases
                // come in and one fails with another error, just one is consumed.
                purchases = successList;
            } catch (Exception exception) {
                return new AsyncTaskResult<>(exception);
            }

            return new AsyncTaskResult<>("result_ok");
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            // The fragment may have been detached while the background work ran; then nothing is
            // touched.
            if (getActivity() == null) return;

            if (result.getError() != null) {
                showBaseLoading(false);
                setEnableBackPressed(true);

                lastClickedStoreItem = null;

                getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.NO_FINISH);
                return;
            }

            // Consuming removes the purchases from the Play inventory so that the same products
            // can be bought again.
            mHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
                @Override
                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                    if (mHelper == null) return;

                    boolean hasError = false;
                    // Any single failed consume marks the whole batch as failed, which keeps the
                    // owned-product flag set.
                    for (int i = 0; i < purchases.size(); i++) {
                        IabResult result = results.get(i);

                        if (result.isFailure()) {
                            hasError = true;
                        }
                    }

                    showBaseLoading(false);
                    setEnableBackPressed(true);
                    if (!hasError) {
                        PrefUtil.removeHasOwnedProduct(getActivity());
                    }

                    // Only a fresh purchase has a clicked item to credit, so only then is the
                    // energy screen opened with that item's energy count.
                    if (!isStartSetup) {
                        Intent intent = new Intent(getContext(), EnergyRecieveActivity.class);
                        intent.putExtra("newEnergy", lastClickedStoreItem.getEnergyCount());
                        startActivity(intent);
                        AnalyticsUtil.getInstance().eventStore(AnalyticsUtil.StoreEvent.PURCHASE, lastClickedStoreItem);
                    }

                    lastClickedStoreItem = null;

                    // The list is reloaded after every consume, whether the purchase was fresh or
                    // a leftover.
                    new LoadStoreListTask().execute(ASYNC_GETSTORELIST);
                }
            });
        }
    }

    private class LoadStoreListTask extends AsyncTask<Integer, Void, AsyncTaskResult<String>> {

        /**
         * Written in doInBackground and read in onPostExecute to choose how the result is handled;
         * AsyncTask orders the two calls.
         */
        private int asyncId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showBaseLoading(true);
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(Integer... asyncOptions) {
            try {
                asyncId = asyncOptions[0];
                switch (asyncId) {
                    case ASYNC_GETSTORELIST:
                        String storeResult = StoreHandler.getStoreList(getActivity());

                        return new AsyncTaskResult<>(storeResult);

                    default:
                        // Any other id becomes an error result, which closes the fragment in
                        // onPostExecute.
                        throw new BXTException("storeid_false");
                }
            } catch (Exception e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);
            // Skips the UI update if the activity is gone or closing, since the alerts and adapter
            // need it.
            if (getActivity() == null || getActivity().isFinishing()) return;

            showBaseLoading(false);
            if (result.getError() != null) {
                //exception handle
                getBaseUiUtil().exceptionHandler(result.getError(), BaseUiUtil.FRAGMENT_FINISH);
            } else {
                if (result.getResult() != null) {
                    switch (asyncId) {
                        case ASYNC_GETSTORELIST:
                            List<Store> lists = getStoreList(result.getResult());
                            // A missing or empty list is treated as an error and closes the
                            // fragment, because a store with no items cannot be used.
                            if (lists == null || lists.size() == 0) {
                                getBaseUiUtil().defaultAlert(getString(R.string.err_storelist), BaseUiUtil.FRAGMENT_FINISH);
                                return;
                            }

                            StoreListAdapter adapter = (StoreListAdapter) storeList.getAdapter();
                            adapter.addItems(lists);
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }
            }
        }

        private List<Store> getStoreList(String jsonString) {
            // A null conversion becomes an empty list, which the caller reports as a store list
            // error.
            List<Store> lists = StoreHandler.convertStoreList(getActivity(), jsonString);
            if (lists == null) {
                return new ArrayList<>();
            } else {
                return lists;
            }
        }
    }

    /**
     * Keeps its own item list so that getCount and getItem read the list swapped in by addItems
     * instead of the one passed to the super constructor.
     */
    private class StoreListAdapter extends ArrayAdapter<Store> {

        /**
         * Caches the row's child views in the row's tag so that recycled rows skip the
         * findViewById calls.
         */
        private class StoreViewHolder {
            private ImageView itemIcon;
            private ImageView hotIcon;
            private TextView itemName;
            private TextView discountText;
            private RelativeLayout discountLayout;
            private TextView energyOriginCount;
            private TextView energyCount;
            private TextView buyBtn;
        }

        private int rscId;
        private List<Store> storeItems;

        private static final int ROW_STORE_ITEM = 0;
        private static final int ROW_REWARD_ITEM = 1;

        public StoreListAdapter(Context context, int resource, List<Store> objects) {
            super(context, resource, objects);

            rscId = resource;
            storeItems = objects;
        }

        @Override
        public int getCount() {
            return storeItems.size();
        }

        @Override
        public Store getItem(int position) {
            return storeItems.get(position);
        }

        public void addItems(List<Store> items) {
            // Replaces the list without notifying; the caller calls notifyDataSetChanged
            // afterwards.
            storeItems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Store item = getItem(position);
            StoreViewHolder holder;

            if (convertView == null) {
                holder = new StoreViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(rscId, null, false);

                holder.itemIcon = (ImageView) convertView.findViewById(R.id.row_store_icon);
                holder.hotIcon = (ImageView) convertView.findViewById(R.id.row_store_hot_icon);
                holder.itemName = (TextView) convertView.findViewById(R.id.row_store_name);
                holder.discountText = (TextView) convertView.findViewById(R.id.row_store_sale_text);
                holder.discountLayout = (RelativeLayout) convertView.findViewById(R.id.row_store_discount_layout);
                holder.energyOriginCount = (TextView) convertView.findViewById(R.id.row_store_origin_count);
                holder.energyCount = (TextView) convertView.findViewById(R.id.row_store_bonus_count);
                holder.buyBtn = (TextView) convertView.findViewById(R.id.row_price_layout);

                convertView.setTag(holder);
            } else {
                holder = (StoreViewHolder) convertView.getTag();
            }

            // getViewTypeCount and getItemViewType keep store and reward rows in separate recycle
            // pools, so a holder is only reused for the same kind of row.
            switch (getItemViewType(position)) {
                case ROW_STORE_ITEM:
                    setFrontCardLayout(holder, item);
                    break;

                case ROW_REWARD_ITEM:
                    setRewardCardLayout(holder, item);
                    break;
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // store & reward
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if ("reward".equals(getItem(position).getItem())) {
                return ROW_REWARD_ITEM;
            } else {
                return ROW_STORE_ITEM;
            }
        }

        private void setFrontCardLayout(StoreViewHolder holder, Store item) {
            // Every optional view is reset before the sale and first checks below, because a
            // recycled row may still show the previous item's badges.
            holder.itemIcon.setImageResource(getStoreIcon(item));
            if (item.isHot()) {
                holder.hotIcon.setVisibility(View.VISIBLE);
            } else {
                holder.hotIcon.setVisibility(View.INVISIBLE);
            }
            holder.itemName.setText(item.getName(getContext()));

            holder.discountText.setVisibility(View.GONE);
            holder.discountText.setText("");
            holder.energyOriginCount.setVisibility(View.GONE);
            holder.discountLayout.setVisibility(View.GONE);

            if (item.getSale() != null) {

                // Only the digits of the sale text are kept; a sale of "30%" gives 30, and an
                // energy count of 130 then shows an original count of round(130 / 1.3) = 100.
                int discountRate = Integer.valueOf(item.getSale().replaceAll("[^\\d]", ""));
                holder.discountText.setVisibility(View.VISIBLE);
                holder.discountText.setBackgroundResource(R.drawable.bg_store_sale);
                holder.discountText.setText(String.valueOf(discountRate));
                holder.energyOriginCount.setVisibility(View.VISIBLE);
                holder.energyOriginCount.setText(String.valueOf(Math.round(item.getEnergyCount() / (1 + ((float) discountRate / 100)))));
                holder.discountLayout.setVisibility(View.VISIBLE);
            }

            // A first-purchase item shows half its energy as the original count and uses its own
            // badge background, and it is applied after the sale block so it takes precedence
            // there.
            if (item.isFirst()) {
                holder.discountText.setVisibility(View.VISIBLE);
                holder.discountText.setBackgroundResource(R.drawable.bg_store_first);
                holder.energyOriginCount.setVisibility(View.VISIBLE);
                holder.energyOriginCount.setText(String.valueOf(Math.round(item.getEnergyCount() / 2)));
                holder.discountLayout.setVisibility(View.VISIBLE);
            }

            holder.energyCount.setText(String.valueOf(item.getEnergyCount()));

            // Groups thousands, so a price of 3300 is written as "3,300" into the monetary unit
            // string.
            DecimalFormat df = new DecimalFormat("#,###");
            holder.buyBtn.setText(getString(R.string.monetary_unit, df.format(item.getPrice())));
        }

        private void setRewardCardLayout(StoreViewHolder holder, Store item) {
            holder.itemIcon.setImageResource(getStoreIcon(item));
            holder.hotIcon.setVisibility(View.INVISIBLE);
            holder.itemName.setText(getString(R.string.store_free_content));

            holder.discountText.setVisibility(View.GONE);
            holder.energyOriginCount.setVisibility(View.GONE);
            holder.discountLayout.setVisibility(View.GONE);

            holder.buyBtn.setText(getString(R.string.store_free_recieve));
            // The reward background is not reset in setFrontCardLayout, which is harmless because
            // reward rows are only recycled into reward rows.
            holder.buyBtn.setBackgroundResource(R.drawable.bg_store_reward_btn);
        }

        private int getStoreIcon(Store item) {
            // Looks up a drawable named after the item at runtime; an item "e03" would map to
            // icon_store_e03.
            int resourceId = getContext().getResources().getIdentifier("icon_store_" + item.getItem(), "drawable", getContext().getPackageName());
            // getIdentifier returns 0 when no such drawable exists, so the default store icon is
            // used instead.
            if (resourceId == 0) {
                resourceId = R.drawable.icon_store_e01;
            }
            return resourceId;
        }
    }

}
