/*
 * Builds the side-menu drawer: a grid of menu entries with "new" and beta badges, an optional
 * banner web view shown only while a "BANNER" notification is stored, and an underlined link that
 * opens the migration help screen. onCreateView runs the base-class setup and then configures the
 * grid, the banner and the link in that order. Grid taps and link taps are both ignored while the
 * tutorial holds the menu lock. A tap on a badged entry clears its notification locally at once
 * and then on the server in a background task.
 */
package com.valralin.bxt.ui.sidemenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.bxt.BXTConfig;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.HomeHandler;
import com.valralin.bxt.business.TutorialHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.model.Notification;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.ui.main.MainActivity;
import com.valralin.bxt.ui.sidemenu.migratioin.MigrationActivity;
import com.valralin.bxt.ui.widget.webview.BXTWebView;
import com.valralin.bxt.ui.widget.webview.BaseRequestBridge;
import com.valralin.bxt.util.AnalyticsUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NotificationUtil;

import java.util.ArrayList;
import java.util.List;

public class SideMenuFragment extends BaseFragment<Void> implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag(SideMenuFragment.class);

    /**
     * Kept so notifySideMenu can reach the adapter after the view is built.
     */
    private GridView menuGrid;

    public SideMenuFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three setup steps below read contentView, so they come after the base-class call.
        super.onCreateView(inflater, container, savedInstanceState);
        setMenuGridLayout();
        setBannerLayout();
        setMigrationLayout();
        return rootView;
    }


    @Override
    protected ViewGroup getContentView() {
        // Assigns the contentView field as well as returning it, and the setup methods look up
        // their views through that field.
        return contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.menu_list, rootView, false);
    }


    private void setMenuGridLayout() {
        menuGrid = (GridView) contentView.findViewById(R.id.menu_gridview);
        // The list starts empty, and the adapter constructor fills it with the fixed entries.
        SideMenuFragment.SideMenuListAdapter adapter = new SideMenuFragment.SideMenuListAdapter(getActivity(), R.layout.menu_row_item, new ArrayList<SideMenu>());
        menuGrid.setOnItemClickListener(this);
        menuGrid.setAdapter(adapter);
    }

    /**
     * If no "BANNER" notification is stored, the wrapper is hidden and no web view is loaded;
     * otherwise the web view loads that notification's link.
     */
    public void setBannerLayout() {

        final Notification noti = NotificationUtil.getNotificationByKey(getContext(), "BANNER");
        final LinearLayout bannerLayout = (LinearLayout) contentView.findViewById(R.id.menu_banner_wrapper);
        //Dismiss Case
        if (noti == null) {
            bannerLayout.setVisibility(View.GONE);
            return;
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
        }
        BXTWebView bannerWebView = (BXTWebView) contentView.findViewById(R.id.menu_banner_webview);
        bannerWebView.initWebView(null);
        bannerWebView.loadUrl(noti.getLink(), new BaseRequestBridge(getContext()));
    }

    private void setMigrationLayout() {

        final RelativeLayout migrationLayout = (RelativeLayout) contentView.findViewById(R.id.menu_migration_layout);
        final TextView menuText = (TextView) contentView.findViewById(R.id.menu_text);
        menuText.setText(String.format(getString(R.string.sidemenu_how_load_migration)));
        // Adds the underline flag while keeping the view's existing paint flags.
        menuText.setPaintFlags(menuText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The fragment is the listener, so taps on this layout go to onClick.
        migrationLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // While the tutorial holds the menu lock, the migration screen does not open.
        if (TutorialHandler.isTutorial() && TutorialHandler.getInstance().getTutorialLockMode().equals(TutorialHandler.LockMode.UNLOCK_MENU)) {
            return;
        }
        Intent intent = new Intent(getActivity(), MigrationActivity.class);
        // Marks the migration screen as opened from the help link.
        intent.putExtra("isHelpPage", true);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final SideMenu sideMenu = ((SideMenuListAdapter) parent.getAdapter()).getItem(position);
        // During the menu-lock tutorial, only the grid position given by the lock mode's index
        // responds; every other tap is dropped.
        if (TutorialHandler.isTutorial() && TutorialHandler.getInstance().getTutorialLockMode().equals(TutorialHandler.LockMode.UNLOCK_MENU) &&
                TutorialHandler.getInstance().getTutorialLockMode().getIndex() != position) {
            return;
        }
        // Padding cells added to fill the last grid row are not selectable.
        if (sideMenu == null || sideMenu.getSideMenu().equals(BXTConfig.SideMenu.EMPTY)) {
            return;
        }

        ((MainActivity) getActivity()).closeDrawerAndCallSideFragment(sideMenu.getSideMenu());

        // A badge exists only while the entry holds a notification. Its local record is removed
        // for every entry except PREFERENCE, then the badge is cleared and the grid redrawn before
        // the server call runs.
        if (sideMenu.isNew()) {
            if (!BXTConfig.SideMenu.PREFERENCE.equals(sideMenu.getSideMenu())) {
                NotificationUtil.removeSidemenuNotification(getActivity(), sideMenu.getSideMenu());
            }
            sideMenu.setNotification(null);
            ((SideMenuListAdapter) parent.getAdapter()).notifyDataSetChanged();

            (new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        HomeHandler.getInstance().removeNotification(getActivity(), NotificationUtil.getSideMenuNotiName(sideMenu.getSideMenu()));
                    } catch (BXTException e) {
                        LogUtils.LOGE(TAG, "Exception removeNotification in SideMenuFragment : ", e);
                    }
                    return null;
                }
            }).execute();
        }
        // Logged for every tap that passes the tutorial and padding checks, whether or not the
        // entry had a badge.
        AnalyticsUtil.getInstance().eventSideMenu(sideMenu.getSideMenu());
    }

    /**
     * Call only after onCreateView has run, because menuGrid is set during view creation.
     */
    public void notifySideMenu() {
        ((SideMenuListAdapter) menuGrid.getAdapter()).notifySideMenu();
    }

    /**
     * Holds the menu entries for the grid and binds each one to a recycled row view.
     */
    private class SideMenuListAdapter extends ArrayAdapter<SideMenu> {

        private int layoutRsc;

        public SideMenuListAdapter(Context context, int layoutRsc, List<SideMenu> objects) {
            super(context, layoutRsc, objects);
            this.layoutRsc = layoutRsc;
            initSideMenu();
        }

        /**
         * The order of the adds sets the grid order, and the tutorial lock index refers to these
         * positions. CALENDAR is added only when the user has a calendar.
         */
        private void initSideMenu() {
            add(new SideMenu(BXTConfig.SideMenu.COLLECTION));
            add(new SideMenu(BXTConfig.SideMenu.WISHLIST));
            add(new SideMenu(BXTConfig.SideMenu.CHERISHEDMSG));
            add(new SideMenu(BXTConfig.SideMenu.KEYWORDHISTORY));
            add(new SideMenu(BXTConfig.SideMenu.REPORTREPOSITORY));
            add(new SideMenu(BXTConfig.SideMenu.STORE));
            add(new SideMenu(BXTConfig.SideMenu.TOOLBOX, true));
            if (UserHandler.getInstance().getUser(getContext()).hasCalendar()) {
                add(new SideMenu(BXTConfig.SideMenu.CALENDAR));
            }
            add(new SideMenu(BXTConfig.SideMenu.PREFERENCE));
            // getCount() is read again on each pass, so padding stops once the count is a multiple
            // of three. With no calendar there are 8 entries: 8 % 3 = 2, one EMPTY is added,
            // making 9, and then 9 % 3 = 0 ends the loop. With a calendar there are 9 entries and
            // nothing is added.
            for (int i = 0; i < getCount() % 3; i++) {
                add(new SideMenu(BXTConfig.SideMenu.EMPTY));
            }
        }

        /**
         * Re-reads each entry's stored notification, including the padding cells, so badges match
         * the stored state before the grid redraws.
         */
        public void notifySideMenu() {
            for (int i = 0; i < getCount(); i++) {
                getItem(i).setNotification(NotificationUtil.getSidemenuNotification(getContext(), getItem(i).getSideMenu()));
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            SideMenuViewHolder holder = null;
            SideMenu item = getItem(position);

            // Inflates and caches the child views only for a new row; a recycled row reuses the
            // holder stored in its tag.
            if (rowView == null) {

                holder = new SideMenuViewHolder();
                rowView = getActivity().getLayoutInflater().inflate(layoutRsc, null, false);

                holder.icon = (ImageView) rowView.findViewById(R.id.menu_row_icon);
                holder.title = (TextView) rowView.findViewById(R.id.menu_row_title);
                holder.notiCircle = (ImageView) rowView.findViewById(R.id.menu_row_noticircle);
                holder.betaIcon = (ImageView) rowView.findViewById(R.id.menu_row_betaicon);
                rowView.setTag(holder);

            } else {
                holder = (SideMenuViewHolder) rowView.getTag();
            }

            holder.icon.setBackgroundResource(item.getIcon());
            holder.title.setText(item.getTitle());
            // Recycled rows keep their old visibility, so the beta icon is reset each time. It is
            // shown only when the entry is beta and has no "new" badge, so the badge takes
            // precedence.
            holder.betaIcon.setVisibility(View.GONE);
            if (item.isNew()) {
                holder.notiCircle.setVisibility(View.VISIBLE);
                holder.notiCircle.setImageResource(R.drawable.icon_sidemenu_new);
            } else {
                holder.notiCircle.setVisibility(View.GONE);
                holder.betaIcon.setVisibility(item.isBeta() ? View.VISIBLE : View.GONE);
            }

            return rowView;
        }

        /**
         * Caches a row's child views so getView does not search for them again on recycled rows.
         */
        private class SideMenuViewHolder {

            private ImageView icon;
            private TextView title;
            private ImageView notiCircle;
            private ImageView betaIcon;
        }
    }


    /**
     * Pairs a menu enum value with its current notification and beta flag; the icon and title come
     * from the enum value.
     */
    private class SideMenu {

        private BXTConfig.SideMenu sideMenu;
        /**
         * Null means no badge; isNew is derived only from this field.
         */
        private Notification notification;
        private boolean beta;

        private SideMenu(BXTConfig.SideMenu sideMenu) {
            this.sideMenu = sideMenu;
            beta = false;
        }

        private SideMenu(BXTConfig.SideMenu sideMenu, boolean beta) {
            this.sideMenu = sideMenu;
            this.beta = beta;
        }

        public BXTConfig.SideMenu getSideMenu() {
            return this.sideMenu;
        }

        public int getIcon() {
            return this.sideMenu.getIcon();
        }

        public String getTitle() {
            // Resolved through the fragment's getString, so it needs the fragment to be attached.
            return getString(this.sideMenu.getNameStrRscId());
        }

        public boolean isNew() {
            return notification != null;
        }

        public void setNotification(Notification noti) {
            this.notification = noti;
        }

        public boolean isBeta() {
            return beta;
        }
    }


}
