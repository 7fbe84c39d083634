/*
 * Shows a three-tab collection screen in which a TabLayout and a ViewPager stay in step, with the
 * pages built only after a background load finishes. onCreateView inflates through the base class,
 * creates the tabs, the adapter and the pager, reads an optional "index" argument, and then starts
 * the loader. The loaded string is parsed three ways by CollectionHandler into achievements, love
 * signals and symbols. Each list goes to its own CollectionPageFragment, and only then is the
 * adapter attached to the pager.
 */
package com.valralin.bxt.ui.sidemenu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.CollectionHandler;
import com.valralin.bxt.model.Achievement;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.LoveSignal;
import com.valralin.bxt.model.Symbol;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends BaseFragment<String> implements BaseFragment.OnAsyncLoadCallback<String> {

    private static final String TAG = LogUtils.makeLogTag(CollectionFragment.class);
    private CollectionFragmentAdapter adapter;
    private ViewPager pager;


    /**
     * Both loader callbacks check this id. A background load with any other id is returned as a
     * wrapped BXTException.
     */
    private static final int LOADER_COLLECTION = 0;

    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        disableActionBarShadow();
        // Must run before the index check below, because setTabLayout is what assigns pager.
        setTabLayout();
        if (getArguments() != null && getArguments().containsKey("index")) {
            pager.setCurrentItem(getArguments().getInt("index"));
        }
        initAsyncLoader(LOADER_COLLECTION, null, this);
        return rootView;
    }

    private void setTabLayout() {
        final TabLayout tabLayout = (TabLayout) contentView.findViewById(R.id.collection_tabs);
        // Matches the three ICONS entries and the three pages created in onAsyncLoadFinishResult.
        final int tabCount = 3;

        for (int i = 0; i < tabCount; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        adapter = new CollectionFragmentAdapter(getChildFragmentManager());
        pager = (ViewPager) contentView.findViewById(R.id.collection_pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Selecting the tab when the user swipes keeps the tab strip in step with the
                // pager.
                if (tabLayout != null) {
                    tabLayout.getTabAt(i).select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Breaks the feedback loop. A swipe calls onPageSelected, which selects the tab
                // and fires this listener, but the pager is already at that position, so
                // setCurrentItem is skipped.
                if (pager.getCurrentItem() != position) {
                    pager.setCurrentItem(position, true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Each tab gets an icon-and-title view from the adapter, for positions 0 to 2.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
    }

    @Override
    protected ViewGroup getContentView() {
        // Assigns contentView as a side effect. Inflating against rootView with attachToRoot false
        // applies its layout params without adding the view.
        return contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_collection, rootView,
                false);
    }

    @Override
    public AsyncTaskResult<String> onAsyncLoadBackground(int id, Bundle args) {
        try {
            if (id == LOADER_COLLECTION) {
                // The raw collection string is wrapped as a result. Any exception is caught below
                // and wrapped instead of being thrown.
                return new AsyncTaskResult<>(CollectionHandler.getCollectionList(getActivity()));
            } else {
                throw new BXTException("collectionid_false");
            }
        } catch (Exception e) {
            return new AsyncTaskResult<>(e);
        }
    }

    @Override
    public void onAsyncLoadFinishResult(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> data) {
        try {
            if (loader.getId() == LOADER_COLLECTION) {
                // The same raw string is parsed three times, once for each kind of collection
                // item.
                List<Achievement> achievements = CollectionHandler.getAchievementStringToList(data.getResult());
                List<LoveSignal> loveSignals = CollectionHandler.getLoveSignalStringToList(data.getResult());
                List<Symbol> symbols = CollectionHandler.getSymbolStringToList(data.getResult());

                ArrayList<Fragment> fragments = new ArrayList<>();
                fragments.add(CollectionPageFragment.newInstance(0, achievements, false));
                fragments.add(CollectionPageFragment.newInstance(1, loveSignals, false));
                // Only the symbols page gets true for the third argument.
                fragments.add(CollectionPageFragment.newInstance(2, symbols, true));
                // The list must be set before setAdapter, since getItem reads it directly.
                adapter.setFragmentsList(fragments);
                pager.setAdapter(adapter);
            }
        } catch (Exception e) {
            // A parse failure is only logged, and the pager is left without an adapter.
            LogUtils.LOGE(TAG, "Exception : ", e);
        }
    }

    @Override
    public boolean onAsyncLoadFinishError(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> data) {
        return false;
    }

    public class CollectionFragmentAdapter extends FragmentStatePagerAdapter {

        /**
         * Reading the string array in a field initializer needs getContext, so the adapter must be
         * built while the fragment is attached.
         */
        private final String TITLES[] = getContext().getResources().getStringArray(R.array.collection_tabs);
        private final int ICONS[] = {R.drawable.tab_collection_archieve, R.drawable.tab_collection_lovesignal, R.drawable.tab_collection_symbol};
        private List<Fragment> fragments;
        private FragmentManager fm;

        public CollectionFragmentAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        public void setFragmentsList(ArrayList<Fragment> fragments) {
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // The page count comes from the titles array, not from the fragments list, so the
            // array must hold exactly as many entries as the list.
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public View getTabView(int position) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.inc_collection_tab, null);
            ((ImageView) view.findViewById(R.id.inc_collection_tab_icon)).setImageResource(ICONS[position]);
            ((TextView) view.findViewById(R.id.inc_collection_tab_name)).setText(TITLES[position]);

            // The first tab view starts out selected to match the pager's default page 0.
            if (position == 0) {
                view.setSelected(true);
            }

            return view;
        }

        // Always recreate pages when the adapter's data changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
