/*
 * Hosts the app's main screen: a two-page pager (home and report) inside a drawer layout with two
 * left drawers, one holding the side-menu list and one holding whichever side-menu screen is open.
 * onCreate sends the user to the splash screen until login is done, then registers reward, lock
 * and home-refresh receivers (released in onDestroy), forwards a shared file to migration, builds
 * the drawers, then the pager, and finally opens a side screen if the launch intent names one.
 * Opening a side screen swaps the action bar, locks the menu drawer and attaches the fragment only
 * once the fragment drawer reports itself opened, using one-shot listeners installed with
 * setOnDrawerListener and cleared inside their own callback. Closing reverses this, restores the
 * main action bar and refreshes home. Back presses unwind in a fixed order: wish drawer, calendar
 * tag search, drawers, report page, then the default.
 */
package com.valralin.bxt.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.valralin.bxt.BXTConfig;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.EnergyRecieveHandler;
import com.valralin.bxt.business.GingerTalkPoolHandler;
import com.valralin.bxt.business.HomeHandler;
import com.valralin.bxt.business.LockHandler;
import com.valralin.bxt.business.LoginHandler;
import com.valralin.bxt.business.TutorialHandler;
import com.valralin.bxt.model.GingerTalks;
import com.valralin.bxt.model.Report;
import com.valralin.bxt.model.User;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.ui.core.BaseGingerActivity;
import com.valralin.bxt.ui.dialog.ReportDetailDialog;
import com.valralin.bxt.ui.intro.SplashActivity;
import com.valralin.bxt.ui.main.reward.EnergyRecieveActivity;
import com.valralin.bxt.ui.sidemenu.CherishedMessageFragment;
import com.valralin.bxt.ui.sidemenu.CollectionFragment;
import com.valralin.bxt.ui.sidemenu.KeywordHistoryFragment;
import com.valralin.bxt.ui.sidemenu.ReportRepositoryFragment;
import com.valralin.bxt.ui.sidemenu.SideMenuFragment;
import com.valralin.bxt.ui.sidemenu.StoreFragment;
import com.valralin.bxt.ui.sidemenu.WishFragment;
import com.valralin.bxt.ui.sidemenu.calendar.CalendarFragment;
import com.valralin.bxt.ui.sidemenu.inneractivity.LockActivity;
import com.valralin.bxt.ui.sidemenu.migratioin.MigrationActivity;
import com.valralin.bxt.ui.sidemenu.preference.PreferenceFragment;
import com.valralin.bxt.ui.sidemenu.toolbox.ToolboxFragment;
import com.valralin.bxt.ui.widget.ABBase;
import com.valralin.bxt.ui.widget.ABDrawerBack;
import com.valralin.bxt.ui.widget.ABMain;
import com.valralin.bxt.ui.widget.ABMenu;
import com.valralin.bxt.ui.widget.BXTViewPager;
import com.valralin.bxt.ui.widget.util.DrawerArrowDrawable;
import com.valralin.bxt.ui.widget.util.DrawerListenerAdapter;
import com.valralin.bxt.ui.widget.util.IconPagerAdapter;
import com.valralin.bxt.util.AnalyticsUtil;
import com.valralin.bxt.util.EnumUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NotificationUtil;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseGingerActivity<Void> implements View.OnClickListener {
    private static final String TAG = LogUtils.makeLogTag(MainActivity.class);

    private BXTViewPager mainPager;
    private DrawerLayout mainDrawerLayout;
    private FrameLayout sideMenuDrawer;
    private FrameLayout sideFragmentDrawer;
    /**
     * Tracks which way the drawer arrow faced at the last drawer end reached; true matches the
     * closed drawer at start, and it changes only near the ends of a slide.
     */
    private boolean flipped = true;

    private SideMenuFragment slideMenuFragment;

    private OnTutorialDrawerListener onTutorialDrawerListener;

    /**
     * Page indexes of MainPagerAdapter, also used as indexes into its icon arrays.
     */
    private static final int FRAGMENT_HOME = 0;
    private static final int FRAGMENT_REPORT = 1;

    /**
     * Values for setSideMenuTouchMode; anything other than DISABLE unlocks the menu drawer.
     */
    private static final int SLIDEMENU_TOUCHMODE_ENABLE = 0;
    private static final int SLIDEMENU_TOUCHMODE_DISABLE = 1;

    /**
     * Called when the side-fragment drawer closes during a tutorial, in place of the usual home
     * refresh; only one listener is held at a time.
     */
    public interface OnTutorialDrawerListener {
        public void onDrawerClosed(View drawerView);
    }

    public void setOnTutorialDrawerListener(OnTutorialDrawerListener onTutorialDrawerListener) {
        this.onTutorialDrawerListener = onTutorialDrawerListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception is logged and the remaining setup steps are skipped.
        try {
            // Until login is done the activity redirects to splash and returns, so no receivers
            // are registered and no layout is set.
            if (!LoginHandler.getInstance(MainActivity.this).getGingerDone()) {
                Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

                return;
            }

            // Shows a reward saved before this activity started, then listens for later ones.
            setRewardIntentFilter();

            // The lock screen is started on top while setup here carries on underneath it.
            if (LockHandler.getInstance().isLockPassword(this)) {
                callLock();
            }

            setLockIntentFilter();

            setMigrationIntentFilter();

            setHomeRefreshIntentFilter();

            // The findViewById calls in setMainDrawer and setFragments need this layout to be set
            // first.
            setContentView(R.layout.activity_main);

            setActionToolBar(new ABMain(this));
            homeBtnLayout.setOnClickListener(this);

            // Must run before setFragments: page changes call setSideMenuTouchMode, which uses
            // mainDrawerLayout and sideMenuDrawer.
            setMainDrawer();

            setFragments();

            // Runs last because it posts to mainDrawerLayout and later calls callSideFragment,
            // which needs the drawers and action bar in place.
            setSidemenuIntentFilter(getIntent());
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Exception onCreate in MainActivity : ", e);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the three receivers registered in onCreate.
        super.onDestroy();

        AnalyticsUtil.getInstance().endSession();

        EnergyRecieveHandler.getInstance().unregisterRewardReceiver(this);

        LockHandler.getInstance().unregisterScreenReceiver(this);

        HomeHandler.getInstance().unregisterHomeRefreshReceiver(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent carrying "lock_cancel" simply ends the activity.
        if (intent != null && intent.hasExtra("lock_cancel")) {
            finish();

            return;
        }

        // A side-menu request is served in place; any other new intent restarts the app from
        // splash and finishes this instance.
        if (setSidemenuIntentFilter(intent)) {
            return;
        }

        Intent splashIntent = new Intent(MainActivity.this, SplashActivity.class);
        splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(splashIntent);
        finish();
    }

    private void setLockIntentFilter() {
        // Every screen event reported by LockHandler starts the lock screen again.
        LockHandler.getInstance().registerScreenReceiver(this, new LockHandler.OnScreenReceiverListener() {

            @Override
            public void onScreenReceiver() {
                callLock();
            }
        });
    }

    // 잠금 호출하기
    private void callLock() {
        // LockActivity is opened in INPUT state, carried in the intent through EnumUtil.
        Intent intent = new Intent(this, LockActivity.class);
        EnumUtil.serialize(LockHandler.LockState.INPUT).to(intent);

        startActivity(intent);
    }

    private void setRewardIntentFilter() {
        // A positive saved amount means a reward is still waiting to be shown.
        if (EnergyRecieveHandler.getRewardEnergy(this) > 0) {
            callRewardDialog();
        }

        // 에너지 지급만 처리
        EnergyRecieveHandler.getInstance().registerRewardReceiver(this, new EnergyRecieveHandler.OnRewardReceiverListener() {
            @Override
            public void onRewardReceiver() {
                callRewardDialog();
            }
        });
    }

    /**
     * Returns true when the intent names a side menu that parses. It returns false when the extra
     * is absent, or when parsing throws: valueOf rejects unknown names and a null extra fails on
     * toUpperCase, and both are swallowed by the catch.
     */
    private boolean setSidemenuIntentFilter(Intent intent) {

        if (intent != null && intent.hasExtra("openSideMenu")) {

            try {

                // Example: "calendar" becomes "CALENDAR" and maps to SideMenu.CALENDAR; Locale.US
                // keeps the upper-casing the same on every device locale.
                final BXTConfig.SideMenu sideMenu = BXTConfig.SideMenu.valueOf(intent.getStringExtra("openSideMenu").toUpperCase(Locale.US));

                Bundle bundle = new Bundle();
                // Both "month" and "analysisDate" fill the same key; when both are present,
                // analysisDate wins because it is written second.
                if (intent.hasExtra("month")) {
                    bundle.putString("arg_analysisdate", intent.getStringExtra("month"));
                }
                if (intent.hasExtra("analysisDate")) {
                    bundle.putString("arg_analysisdate", intent.getStringExtra("analysisDate"));
                }

                removeSidemenuNotification(sideMenu);

                // Posted so the side screen opens after the current message finishes; errors
                // inside the runnable are dropped.
                mainDrawerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callSideFragment(sideMenu, bundle);
                        } catch (Exception e) {
                        }
                    }
                });

                // Returns before the posted runnable runs, so true only means the request was
                // parsed.
                return true;
            } catch (Exception e) {
            }

        }

        return false;
    }

    /**
     * The local notification is removed at once on the calling thread, while the server-side
     * removal runs on an AsyncTask background thread. A BXTException from it is only logged.
     */
    public void removeSidemenuNotification(final BXTConfig.SideMenu sideMenu) {

        // 푸시에 의해 특정 사이드 메뉴로 진입할 경우 해당 메뉴에 대해서 notification을 삭제 한다.
        NotificationUtil.removeSidemenuNotification(this, sideMenu);

        // 서버에 status를 정상적으로 보내기 위해 사이드 메뉴가 켜질 경우 해당 메뉴 dot을 서버 반영한다.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HomeHandler.getInstance().removeNotification(MainActivity.this, NotificationUtil.getSideMenuNotiName(sideMenu));
                } catch (BXTException e) {
                    LogUtils.LOGE(TAG, "Exception removeNotification in MainActivity : ", e);
                }

                return null;
            }
        }.execute();
    }

    /**
     * SINGLE_TOP lets a repeat reward reuse the dialog activity if it is already on top. The
     * stored amount is read into "newEnergy" before removeRewardEnergy clears it, so the same
     * reward is not shown again on the next onCreate.
     */
    private void callRewardDialog() {
        Intent intent = new Intent(MainActivity.this, EnergyRecieveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("newEnergy", EnergyRecieveHandler.getRewardEnergy(MainActivity.this));
        startActivity(intent);
        EnergyRecieveHandler.removeRewardEnergy(MainActivity.this);
    }

    /**
     * Only the launch intent is checked: ACTION_SEND with an EXTRA_STREAM opens MigrationActivity
     * with the stream's Uri string as "file_path" and isHelpPage false.
     */
    private void setMigrationIntentFilter() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (!Intent.ACTION_SEND.equals(action)) {
            return;
        }

        Object obj = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (obj == null) {
            return;
        }

        Uri fileUri = (Uri) obj;
        Intent migrationIntent = new Intent(MainActivity.this, MigrationActivity.class);
        migrationIntent.putExtra("file_path", fileUri.toString());
        migrationIntent.putExtra("isHelpPage", false);
        startActivity(migrationIntent);
    }

    private void setHomeRefreshIntentFilter() {
        HomeHandler.getInstance().setHomeRefreshIntentFilter(this, new HomeHandler.OnRefreshReceiverListener() {
            @Override
            public void OnRefreshReceiver() {
                refreshHomeFragment();
            }
        });
    }

    /**
     * The adapter is created once here; the pager starts on home, and the action bar is wired
     * afterwards because setMainActionBar needs mainPager.
     */
    private void setFragments() {
        mainPager = (BXTViewPager) findViewById(R.id.main_viewpager);

        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        mainPager.setAdapter(adapter);
        mainPager.setCurrentItem(FRAGMENT_HOME);

        setMainActionBar();
    }

    /**
     * Each cast assumes the toolbar content is ABMain; both callers set a new ABMain right before
     * calling this.
     */
    private void setMainActionBar() {
        ((ABMain) getActionToolBarContent()).setViewPager(mainPager);
        ((ABMain) getActionToolBarContent()).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Every page change unlocks menu-drawer dragging, except when a side screen's toolbar
            // is showing.
            @Override
            public void onPageSelected(int position) {
                if (!(getActionToolBarContent() instanceof ABMain)) {
                    return;
                }

                setSideMenuTouchMode(SLIDEMENU_TOUCHMODE_ENABLE);
            }

        });

        ((ABMain) getActionToolBarContent()).setOnIconClickListener(new ABMain.OnIconClickListener() {

            @Override
            public void onIconClickListener(int position) {
                // Tapping the report icon does nothing. Tapping home shows a random common talk
                // bubble only if the main toolbar is up and the pager is not on the report page,
                // e.g. a home tap while on report returns at the second check.
                if (position == FRAGMENT_REPORT) {
                    return;
                }

                // 메인화면이 리포트일 때에는 말풍선을 띄우지 않는다.
                if (!(getActionToolBarContent() instanceof ABMain) || mainPager.getCurrentItem() == FRAGMENT_REPORT) {
                    return;
                }

                showActionBarGingerTalk(new GingerTalks(GingerTalks.TalkType.COMMON, GingerTalkPoolHandler.getGingerTalk(MainActivity.this)), null);
            }

        });
    }

    /**
     * The arrow drawable becomes the home button icon and is animated by HomeDrawerListener as
     * either drawer slides.
     */
    private void setMainDrawer() {
        final DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(getResources());
        drawerArrowDrawable.setStrokeColor(getResources().getColor(R.color.actionbar_drawer));
        homeBtnIcon.setImageDrawable(drawerArrowDrawable);

        mainDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawerlayout);
        mainDrawerLayout.setDrawerShadow(R.drawable.ef_drawer_shadow, Gravity.LEFT);
        mainDrawerLayout.setDrawerListener(new HomeDrawerListener(drawerArrowDrawable));

        sideMenuDrawer = (FrameLayout) findViewById(R.id.main_sidemenu_drawer);
        sideFragmentDrawer = (FrameLayout) findViewById(R.id.main_sidefragment_drawer);

        // The side-menu list fragment is placed into the left menu drawer once, for the life of
        // the activity.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        slideMenuFragment = new SideMenuFragment();
        ft.replace(sideMenuDrawer.getId(), slideMenuFragment);
        ft.commit();

        // The side-fragment drawer is locked closed so the user cannot swipe it open;
        // callSideFragment opens it with openDrawer, which ignores the lock.
        mainDrawerLayout.closeDrawers();
        mainDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, sideFragmentDrawer);
        setSideMenuTouchMode(SLIDEMENU_TOUCHMODE_ENABLE);
    }

    /**
     * One listener serves both drawers: it animates the arrow, gates the home button, and forwards
     * open and close events to whatever one-shot listener setOnDrawerListener last installed.
     */
    private class HomeDrawerListener extends DrawerListenerAdapter {
        private DrawerArrowDrawable drawerArrowDrawable;

        public HomeDrawerListener(DrawerArrowDrawable drawerArrowDrawable) {
            this.drawerArrowDrawable = drawerArrowDrawable;
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            super.onDrawerSlide(drawerView, slideOffset);

            // 슬라이드 중에는 클릭이 되지 않도록 한다.
            if (slideOffset == 0 || slideOffset == 1) {
                homeBtnLayout.setOnClickListener(MainActivity.this);
            } else {
                homeBtnLayout.setOnClickListener(null);
                setNotiSidemenu(false);
            }

            // During a slide the arrow shows the opposite of its last end state. Opening from
            // closed (flipped true) draws setFlip(false) all the way; at 0.995 flipped becomes
            // false. Closing then draws setFlip(true) until 0.005 restores flipped to true.
            drawerArrowDrawable.setFlip(!flipped);
            if (slideOffset >= .995) {
                flipped = false;
                drawerArrowDrawable.setFlip(flipped);
            } else if (slideOffset <= 0.005) {
                flipped = true;
                drawerArrowDrawable.setFlip(flipped);
            }
            drawerArrowDrawable.setParameter(slideOffset);
        }

        @Override
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);

            try {
                // Exceptions from the one-shot listener are swallowed so drawer handling
                // continues.
                if (onDrawerListener != null) {
                    onDrawerListener.onDrawerClosed(view);
                }

                // 액션바가 ABMain타입인 경우에만
                if (getActionToolBarContent() instanceof ABMain) {
                    setNotiSidemenu(NotificationUtil.checkSidemenuNotification(MainActivity.this));
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onDrawerOpened(View view) {
            super.onDrawerOpened(view);

            try {
                if (onDrawerListener != null) {
                    onDrawerListener.onDrawerOpened(view);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 위시 리스트
        WishFragment wishFragment = (WishFragment) getSupportFragmentManager()
                .findFragmentByTag(BXTConfig.SideMenu.WISHLIST.name());

        // Back first closes an open wish-list drawer, then the calendar's tag search, then any
        // open drawer, then leaves the report page, and only after that falls to the default.
        if (wishFragment != null && wishFragment.isDrawerOpen()) {
            wishFragment.closeDrawer();
            return;
        }

        // 캘린더의 태그 검색창 백버튼 처리
        CalendarFragment calendarFragment = (CalendarFragment) getSupportFragmentManager()
                .findFragmentByTag(BXTConfig.SideMenu.CALENDAR.name());

        if (calendarFragment != null && calendarFragment.getTagSearchView() != null) {
            calendarFragment.setTagSearchView(false);

            return;
        }

        if (closeDrawers()) {
            return;
        }

        if (mainPager != null && mainPager.getCurrentItem() == FRAGMENT_REPORT) {
            // Returns to home through BXTViewPager's duration-factor scroll rather than leaving
            // the activity.
            mainPager.setCurrentItemWithDurationFactor(FRAGMENT_HOME, 3);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cv_home_btn_layout:
                // The home button closes any open drawer first; only when none was open does it
                // open the side menu.
                if (closeDrawers()) {
                    return;
                }

                mainDrawerLayout.openDrawer(sideMenuDrawer);

                break;

            default:
                break;
        }
    }

    /**
     * Locks the menu drawer and opens the side screen only after the menu drawer has finished
     * closing. The one-shot listener clears itself before calling callSideFragment, because that
     * call may install its own listener, which a later reset would wipe.
     */
    public void closeDrawerAndCallSideFragment(final BXTConfig.SideMenu sideMenu) {

        setSideMenuTouchMode(SLIDEMENU_TOUCHMODE_DISABLE);

        this.setOnDrawerListener(new OnDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                setOnDrawerListener(null);
                callSideFragment(sideMenu);
            }
        });

        mainDrawerLayout.closeDrawer(sideMenuDrawer);

    }

    public void callSideFragment(BXTConfig.SideMenu sideMenu) {
        callSideFragment(sideMenu, null);
    }

    /**
     * removeFragmentInBackStack re-enables menu dragging, so the disable step must come after it.
     * The toolbar chosen is a share icon if the menu is sharable, else a search icon if
     * searchable, else a back button; a menu that is both gets share. If the fragment drawer is
     * already open the screen is swapped in at once; otherwise it is attached when the drawer
     * reports opened.
     */
    public void callSideFragment(final BXTConfig.SideMenu sideMenu, Bundle bundle) {
        removeFragmentInBackStack();

        setSideMenuTouchMode(SLIDEMENU_TOUCHMODE_DISABLE);

        stopGingerBubble(ORDER_FORCE_CLOSE);

        setActionToolBar(sideMenu.isSharable() ? new ABMenu(this, R.drawable.icon_share) : sideMenu.isSearchable()
                ? new ABMenu(this, R.drawable.icon_search) : new ABDrawerBack(this));
        getActionToolBarContent().setTitle(getString(sideMenu.getNameStrRscId()));

        if (mainDrawerLayout.isDrawerOpen(sideFragmentDrawer)) {
            attacheSideFragment(sideMenu, bundle);
        } else {
            this.setOnDrawerListener(new OnDrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    attacheSideFragment(sideMenu, bundle);
                    setOnDrawerListener(null);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                }
            });

            mainDrawerLayout.openDrawer(sideFragmentDrawer);
        }
    }

    /**
     * Returns false and changes nothing when neither drawer is open, and true otherwise.
     */
    public boolean closeDrawers() {
        if (!mainDrawerLayout.isDrawerOpen(sideMenuDrawer) && !mainDrawerLayout.isDrawerOpen(sideFragmentDrawer)) {
            return false;
        }

        // Each drawer is checked and closed on its own, so both can be closed in one call.
        if (mainDrawerLayout.isDrawerOpen(sideMenuDrawer)) {
            mainDrawerLayout.closeDrawer(sideMenuDrawer);
        }

        if (mainDrawerLayout.isDrawerOpen(sideFragmentDrawer)) {
            // Closing a side screen restores the main toolbar and its pager wiring right away. Its
            // back stack is cleared only after the drawer has finished closing, followed by the
            // tutorial callback when a tutorial is running, or a home refresh otherwise.
            setActionToolBar(new ABMain(this));
            setMainActionBar();
            setOnDrawerListener(new OnDrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    removeFragmentInBackStack();

                    if (TutorialHandler.isTutorial() && onTutorialDrawerListener != null) {
                        onTutorialDrawerListener.onDrawerClosed(drawerView);
                    } else {
                        refreshHomeFragment();
                    }

                    setOnDrawerListener(null);
                }
            });
            mainDrawerLayout.closeDrawer(sideFragmentDrawer);
        }

        return true;
    }

    /**
     * Nothing happens if the home fragment was never created or its weak reference has been
     * cleared.
     */
    public void refreshHomeFragment() {

        HomeFragment fragment = (HomeFragment) ((MainPagerAdapter) mainPager.getAdapter()).getFragment(FRAGMENT_HOME);

        if (fragment != null) {
            fragment.doOnResume();
        }
    }

    /**
     * Also unlocks menu dragging. popBackStack only enqueues the pop, so the entry count stays the
     * same during the loop and every entry present at the start is popped by id.
     */
    public void removeFragmentInBackStack() {

        setSideMenuTouchMode(SLIDEMENU_TOUCHMODE_ENABLE);

        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); ++i) {
            getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(i).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Side-menu positions 0 to 8 map to their fragments; any other position returns before
     * touching the back stack.
     */
    private void attacheSideFragment(BXTConfig.SideMenu sideMenu, Bundle bundle) {
        Fragment fragment;

        switch (sideMenu.getPosition()) {
            case 0:
                fragment = new CollectionFragment();
                break;
            case 1:
                fragment = new WishFragment();
                break;
            case 2:
                fragment = new CherishedMessageFragment();
                break;
            case 3:
                fragment = new KeywordHistoryFragment();
                break;
            case 4:
                fragment = new ReportRepositoryFragment();
                break;
            case 5:
                fragment = new StoreFragment();
                break;
            case 6:
                fragment = new ToolboxFragment();
                break;
            case 7:
                fragment = new PreferenceFragment();
                break;
            case 8:
                fragment = new CalendarFragment();
                break;
            default:
                return;
        }

        // Clears any earlier side screen so only one stays on the back stack.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // The arguments carry "index" from the menu's page, plus the caller's extras; extras are
        // added last, so an extra named "index" would replace it.
        Bundle args = new Bundle();
        args.putInt("index", sideMenu.getPage());
        if (bundle != null) {
            args.putAll(bundle);
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Tagged with the enum name so onBackPressed and onActivityResult can find the screen by
        // tag. Adding it to the back stack lets removeFragmentInBackStack pop it later.
        fragmentTransaction.replace(R.id.main_sidefragment_drawer, fragment, sideMenu.name());
        fragment.setArguments(args);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Affects only the menu drawer; the side-fragment drawer stays locked closed from
     * setMainDrawer.
     */
    public void setSideMenuTouchMode(int touchMode) {
        if (touchMode == SLIDEMENU_TOUCHMODE_DISABLE) {
            mainDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, sideMenuDrawer);
        } else {
            mainDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, sideMenuDrawer);
        }
    }

    /**
     * Refreshes the side menu and its banner and recomputes the dot. notifyDataSetChanged also
     * makes getItemPosition refresh the report list.
     */
    public void notifyMenuDataChanged(User user) {
        slideMenuFragment.notifySideMenu();
        slideMenuFragment.setBannerLayout();

        ((MainPagerAdapter) mainPager.getAdapter()).setSideMenuNotification();
        ((MainPagerAdapter) mainPager.getAdapter()).notifyDataSetChanged();

        ABBase content = getActionToolBarContent();

        if (content instanceof ABMain) {
            ((ABMain) content).notifyActionBarDataSetChange();
        }
    }

    /**
     * Serves the two main pages and their on and off icons. It keeps weak references to the
     * fragments it creates, keyed by position, and holds a pending report type to open as a
     * dialog.
     */
    private class MainPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

        protected final int[] ICONS_ON = new int[] {
                R.drawable.icon_ab_home_on, R.drawable.icon_ab_report_on
        };
        protected final int[] ICONS_OFF = new int[] {
                R.drawable.icon_ab_home_off, R.drawable.icon_ab_report_off
        };

        /**
         * getItem may run again after FragmentStatePagerAdapter drops a page, and the new fragment
         * then replaces the old entry.
         */
        protected Hashtable<Integer, WeakReference<Fragment>> fragmentReferences = new Hashtable<Integer, WeakReference<Fragment>>();
        protected boolean[] iconNotiArray = new boolean[ICONS_ON.length];
        private Report.Type reportDialogType;

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);

            for (int i = 0; i < iconNotiArray.length; i++) {
                iconNotiArray[i] = false;
            }
        }

        @Override
        public int getCount() {
            return ICONS_ON.length;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;

            switch (position) {
                case FRAGMENT_HOME:
                    fragment = new HomeFragment();
                    break;
                case FRAGMENT_REPORT:
                    fragment = new ReportFragment();
                    break;
                default:
                    break;
            }

            fragmentReferences.put(position, new WeakReference<Fragment>(fragment));

            return fragment;
        }

        /**
         * Runs for each live page on notifyDataSetChanged. The report page reloads its list and
         * opens a pending dialog once, clearing it right after. The inherited result keeps pages
         * in place instead of recreating them.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof ReportFragment) {
                ReportFragment fragment = (ReportFragment) object;
                fragment.refreshReportList();

                if (reportDialogType != null) {
                    fragment.performedItemClick(reportDialogType);
                    reportDialogType = null;
                }
            }

            return super.getItemPosition(object);
        }

        public Fragment getFragment(int position) {
            WeakReference<Fragment> reference = fragmentReferences.get(position);

            return reference == null ? null : reference.get();
        }

        @Override
        public int getOnIconResId(int index) {
            // The modulo keeps the index inside the array, e.g. index 3 gives the report icon at
            // 1.
            return ICONS_ON[index % ICONS_ON.length];
        }

        @Override
        public int getOffIconResId(int index) {
            return ICONS_OFF[index % ICONS_OFF.length];
        }

        /**
         * Shows the side-menu dot only while the main toolbar is up.
         */
        @Override
        public void setSideMenuNotification() {
            // 액션바가 ABMain타입인 경우에만
            if (getActionToolBarContent() instanceof ABMain) {
                setNotiSidemenu(NotificationUtil.checkSidemenuNotification(MainActivity.this));
            }
        }

        public void setAutoShowDialog(Report.Type reportType) {
            this.reportDialogType = reportType;
        }
    }

    /**
     * Posted to the pager's queue and shown at position 0; the wrapper lets onEndListener be null.
     */
    public void showActionBarGingerTalk(final GingerTalks gingerTalks, final AnimatorListenerAdapter onEndListener) {
        mainPager.post(new Runnable() {
            @Override
            public void run() {
                showGingerTalk(gingerTalks, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (onEndListener != null) {
                            onEndListener.onAnimationEnd(animation);
                        }
                    }
                }, 0);
            }
        });
    }

    /**
     * Shows a reply-type talk with a loading icon, posted the same way.
     */
    public void showActionBarGingerTalkWithLoadingIcon(final String gingerSpeach, final AnimatorListenerAdapter animatorListener) {
        mainPager.post(new Runnable() {
            @Override
            public void run() {
                showGingerTalkWithLoadingIcon(new GingerTalks(GingerTalks.TalkType.REPLY, gingerSpeach), animatorListener);
            }
        });
    }

    /**
     * Tutorial text is shown at once at the given position, without posting.
     */
    public void showGingerTutorial(String text, AnimatorListenerAdapter onEndListener, int pos) {
        showGingerTalk(new GingerTalks(GingerTalks.TalkType.INTRO, text), onEndListener, pos);
    }

    public void showGingerTutorial(List<String> intros, AnimatorListenerAdapter onEndListener, int pos) {
        showGingerTalk(new GingerTalks(GingerTalks.TalkType.INTRO, intros), onEndListener, pos);
    }

    /**
     * LOCK_ALL stops paging, menu dragging, the home button and the tab indicator. UNLOCK_MENU
     * allows the menu and home button but still stops paging. Any other mode enables everything.
     */
    public void setTutorialLockMode(TutorialHandler.LockMode lockMode) {
        if (lockMode.equals(TutorialHandler.LockMode.LOCK_ALL)) {
            mainPager.setScroll(false);
            setSideMenuTouchMode(SLIDEMENU_TOUCHMODE_DISABLE);
            homeBtnLayout.setOnClickListener(null);
            if (getActionToolBarContent() instanceof ABMain) {
                ((ABMain) getActionToolBarContent()).disableIconIndicator();
            }
        } else if (lockMode.equals(TutorialHandler.LockMode.UNLOCK_MENU)) {
            mainPager.setScroll(false);
            setSideMenuTouchMode(SLIDEMENU_TOUCHMODE_ENABLE);
            homeBtnLayout.setOnClickListener(this);
            if (getActionToolBarContent() instanceof ABMain) {
                ((ABMain) getActionToolBarContent()).disableIconIndicator();
            }
        } else {
            mainPager.setScroll(true);
            setSideMenuTouchMode(SLIDEMENU_TOUCHMODE_ENABLE);
            homeBtnLayout.setOnClickListener(this);
            if (getActionToolBarContent() instanceof ABMain) {
                ((ABMain) getActionToolBarContent()).enableIconIndicator();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 스토어 화면의 결과 처리
        if (requestCode == StoreFragment.PLAYSTORE_REQUEST) {
            StoreFragment storeFragment = (StoreFragment) getSupportFragmentManager()
                    .findFragmentByTag(BXTConfig.SideMenu.STORE.name());

            if (storeFragment != null) {
                storeFragment.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }

        // 리포트 상세 다이얼로그의 결과 처리
        if (requestCode == ReportDetailDialog.REQUEST_DETAIL_SAMPLE) {
            ReportDetailDialog detailDialog = (ReportDetailDialog) getSupportFragmentManager()
                    .findFragmentByTag("report_detail_dialog");

            if (detailDialog != null) {
                detailDialog.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Switches to the report page and stores the dialog type. notifyDataSetChanged then makes
     * getItemPosition open the dialog on the live report fragment; if that fragment is absent, the
     * type waits for the next notify.
     */
    public void callReportDialog(Report.Type type) {
        mainPager.setCurrentItem(FRAGMENT_REPORT);

        ((MainPagerAdapter) mainPager.getAdapter()).setAutoShowDialog(type);
        mainPager.getAdapter().notifyDataSetChanged();
    }
}
