/*
 * Shows the home screen as a RecyclerView of cards between a fixed header row at position 0 and a
 * footer row at the end, and fills it from background loaders keyed by integer ids. Creation
 * starts either the tutorial loader or the first card-list loader. When the first list arrives,
 * the regular list loader starts; onResume reloads it along with the home-info loader, and
 * reaching the bottom of the list restarts the more-list loader with the last card's create time.
 * Tapping a card opens a detail screen, and its result can flip the card open, open a side menu or
 * a report, then reload the list. The isPreventCardRefresh flag holds back onResume's reload while
 * a flip is pending, and tutorial mode adds a touch filter and step callbacks.
 */
package com.valralin.bxt.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valralin.bxt.BXTConfig;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.R;
import com.valralin.bxt.business.CardHandler;
import com.valralin.bxt.business.GingerTalkPoolHandler;
import com.valralin.bxt.business.HomeHandler;
import com.valralin.bxt.business.TutorialHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.model.AsyncTaskResult;
import com.valralin.bxt.model.Card;
import com.valralin.bxt.model.GingerTalks;
import com.valralin.bxt.model.HomeInfo;
import com.valralin.bxt.model.Report;
import com.valralin.bxt.model.User;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.ui.sidemenu.migratioin.MigrationActivity;
import com.valralin.bxt.ui.widget.CardReplyGroupView;
import com.valralin.bxt.ui.widget.CardStatGraph;
import com.valralin.bxt.ui.widget.CardViewFrame;
import com.valralin.bxt.ui.widget.HomeHeader;
import com.valralin.bxt.ui.widget.util.recyclerview.RecyclerScrollListener;
import com.valralin.bxt.ui.widget.util.recyclerview.SlideDownItemAnimator;
import com.valralin.bxt.util.AnalyticsUtil;
import com.valralin.bxt.util.BaseUiUtil;
import com.valralin.bxt.util.BitmapUtil;
import com.valralin.bxt.util.DateUtil;
import com.valralin.bxt.util.EnumUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetImageUtil;
import com.valralin.bxt.util.PrefUtil;
import com.valralin.bxt.util.StringConvertUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own loader callback and bottom-of-scroll listener, so every loader result
 * and scroll-end event comes back here.
 */
public class HomeFragment extends BaseFragment<String> implements BaseFragment.OnAsyncLoadCallback<String>, RecyclerScrollListener.OnScrollBottomListener {

    private static final String TAG = LogUtils.makeLogTag(HomeFragment.class);
    /**
     * Card ids that mark the header and footer rows; getItemViewType, onItemClick and
     * onScrollBottom compare ids against these to tell them apart from real cards.
     */
    private final static String ID_HEADER = "HEADER";
    private final static String ID_FOOTER = "FOOTER";
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them.
     */
    private final static int REQUEST_CARD_DETAIL = 0;
    private final static int REQUEST_ANALYZE = 1;
    private static final int REQUEST_REPORT_DETAIL = 2;

    /**
     * Loader ids; onAsyncLoadBackground and onAsyncLoadFinishResult branch on these. An id not
     * listed yields a BXTException with the message loaderid_false.
     */
    private final static int LOADER_GETFIRSTCARDLIST = 0;
    private final static int LOADER_GETCARDLIST = 1;
    private final static int LOADER_MORELIST = 2;
    private final static int LOADER_HOME = 3;
    private final static int LOADER_TUTORIAL = 99;
    private RecyclerView homeRecyclerContainer;
    private RecyclerScrollListener homeRecyclerScrollListener;
    /**
     * Set when a closed card is about to be flipped open after the detail screen returns. While it
     * is true, doOnResume skips the card-list reload. afterFlipCard clears it and does that reload
     * itself, once per flip.
     */
    private boolean isPreventCardRefresh;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // When TutorialHandler.setInstance returns true, the tutorial card set is loaded instead
        // of the first real page. Either way the result arrives in onAsyncLoadFinishResult.
        if(TutorialHandler.setInstance(getActivity())) {
            initAsyncLoader(LOADER_TUTORIAL, null, this);
        }else{
            initAsyncLoader(LOADER_GETFIRSTCARDLIST, null, this);
        }

        return rootView;
    }


    @Override
    protected ViewGroup getContentView() {

        // The list starts with only the header and a footer whose progress is disabled. Every
        // later insert goes between position 1 and the footer.
        contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_home, rootView, false);

        // The header shows the previous user when getPrevUser returns one, and otherwise the
        // current user.
        User user = UserHandler.getInstance().getPrevUser(getActivity());
        if(user == null)
            user = UserHandler.getInstance().getUser(getActivity());
        List<Card> cards = new ArrayList<>();
        cards.add(new HomeInfo(ID_HEADER, user));
        cards.add(new HomeInfo(ID_FOOTER, false)); // disable progress
        homeRecyclerContainer = (RecyclerView) contentView.findViewById(R.id.home_card_recyclerview);
        HomeCardRecycleAdapter adapter = new HomeCardRecycleAdapter(cards);
        homeRecyclerContainer.setAdapter(adapter);
        homeRecyclerContainer.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The slide-down animator is installed only after the tutorial or regular card list
        // finishes loading, in onAsyncLoadFinishResult.
        homeRecyclerContainer.setItemAnimator(null); // for immediately calling notifyitemchangedAnimation

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // In tutorial mode the regular reload is skipped, and the current tutorial step is fetched
        // again only while the screen is not locked.
        if (TutorialHandler.isTutorial()) { // when go to other act and back
            if(!TutorialHandler.getInstance().isScreenLock()) {
                TutorialHandler.getTutorialStep(getActivity());
            }
        } else {
            doOnResume();
        }
    }

    /**
     * Reloads the card list and home info, but only once the regular list loader exists and the
     * fragment is resumed. That loader is created when the first page arrives or when the tutorial
     * path hands over. It is also called when a GingerTalk reply balloon animation ends.
     */
    public void doOnResume(){

            if ( getAsyncLoader(LOADER_GETCARDLIST)  != null &&  isResumed()) { // api call case
                // Skipped while a flip is pending, because afterFlipCard will ask for this same
                // reload when the flip ends.
                if (!isPreventCardRefresh ) {
                    getAsyncLoader(LOADER_GETCARDLIST).onContentChanged(); // keep loader's data and rerun doInBackgride
                }
                // The home-info loader is created with restartAsyncLoader on first use and is only
                // asked to reload after that.
                if (getAsyncLoader(LOADER_HOME) == null) {
                    restartAsyncLoader(LOADER_HOME, null, this);
                } else {
                    getAsyncLoader(LOADER_HOME).onContentChanged();
                }
            }
    }

    @Override
    public void onDestroy() {
        // The tutorial instance is released only when a tutorial is running.
        if (TutorialHandler.isTutorial()) {
            TutorialHandler.getInstance().removeInstance();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results without an Intent are ignored, so every branch below can
        // read extras from data.
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            return;
        }

        // Analyze case (store call trigger)
        if (requestCode == REQUEST_ANALYZE) {

            // The store side menu opens 500 ms later. The runnable returns if the fragment has
            // lost its activity, and any exception thrown while switching is swallowed.
            if (data.hasExtra("call_store")) {
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (getActivity() == null)
                                return;
                            ((MainActivity) getActivity()).callSideFragment(BXTConfig.SideMenu.STORE);
                        } catch (Exception e) {
                        }
                    }
                }, 500);
            }

        } else if (requestCode == REQUEST_REPORT_DETAIL) {
            // A report result starts a new AnalyzeActivity with all of its extras forwarded.
            goReport(data);
            return;
        }


        // FlipAnimation case
        else if (requestCode == REQUEST_CARD_DETAIL) {

            // A missing or non-positive position is ignored, since position 0 is the header row.
            final int cardPosition = data.getIntExtra("cardPosition", 0);
            if (cardPosition <= 0)
                return;



            final HomeCardRecycleAdapter homeAdapter = (HomeCardRecycleAdapter) homeRecyclerContainer.getAdapter();
            final Card card = homeAdapter.getItem(cardPosition);

            // Both values are read back from the result Intent by EnumUtil. Either one being
            // non-null means the user left the detail screen through a side menu or a report
            // action.
            BXTConfig.SideMenu sideMenu = EnumUtil.deserialize(BXTConfig.SideMenu.class).from(data);
            Report.Type reportType = EnumUtil.deserialize(Report.Type.class).from(data);

            if (sideMenu != null || reportType != null) {
                // Marking the card open here (price -1) and rebinding it also makes the flip block
                // below skip, so no flip animation runs in these navigation cases.
                if (card.getPrice() >= 0) {
                    card.setPrice(-1);
                    homeAdapter.notifyItemChanged(cardPosition);
                }

                // Click on side menu in CardDetail
                if (sideMenu != null) {
                    goSideMenu(sideMenu,data, cardPosition);
                    return;
                }

                // click the Report in some comment in comments
                if (reportType != null && data.hasExtra("cardId")) {
                    goReport(data);
                    return;
                }

                // click the Report sample of Badge info
                if (reportType != null && data.hasExtra("openDialog")) {
                    goReportSample(reportType);
                }
            }

            // card still closed: flip it open
            if (card.getPrice() >= 0) {
                // onActivityResult runs before the fragment resumes, so setting the flag here
                // makes the doOnResume that follows skip its list reload until the flip has ended.
                isPreventCardRefresh = true;

                // controlled by CardDetail
                if (data.getBooleanExtra("isTutorial", false)) {
                    // onResume and the tutorial touch listener both check isScreenLock, so this
                    // holds back step fetching and list touches while the flip plays.
                    TutorialHandler.getInstance().setScreenLockMode(true); // lock all
                }

                // Without a bound CardViewFrame at that position, for example when the row is off
                // screen, there is nothing to animate, so the after-flip work runs at once.
                RecyclerView.ViewHolder holder = homeRecyclerContainer.findViewHolderForAdapterPosition(cardPosition);
                if (holder == null || !(holder.itemView instanceof CardViewFrame)) { // img not load case or artificial intent

                    afterFlipCard(data);
                    return;
                }

                // Runs when the price part of the flip ends. It marks the card open and rebinds
                // the row so setCard draws the opened style. Exceptions, for example after the
                // view is gone, are swallowed.
                AnimatorListenerAdapter priceAnimListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        try {
                            card.setPrice(-1);
                            homeAdapter.notifyItemChanged(cardPosition);
                        } catch (Exception e) {
                        }
                    }
                };


                // getFlipAnimation takes the price listener and a second end listener. The second
                // one calls afterFlipCard, so the list reload waits for the whole flip.
                Animator flipAnimation = ((CardViewFrame) holder.itemView).getFlipAnimation(card, priceAnimListener, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        try {
                             afterFlipCard(data);
                        } catch (Exception e) {
                        }
                    }
                });
                flipAnimation.start();
            }
        }

    }


    /**
     *  CardList loader refresh
     */
    private void afterFlipCard(Intent data){
        // Returns unless a flip set the flag. It clears the flag first, so a later call does
        // nothing until the next flip.
        try {
            if (!isPreventCardRefresh)
                return;
            isPreventCardRefresh = false;

            // In the tutorial, the next tutorial step runs instead of a server reload of the card
            // list.
            if (data.getBooleanExtra("isTutorial", false)) {
                startTutorialNextStep(false);
            } else {
                if (getAsyncLoader(LOADER_GETCARDLIST) != null)
                    getAsyncLoader(LOADER_GETCARDLIST).onContentChanged();
            }
        } catch (Exception e) {
        }
    }

    /*
        CardDetail go Report
     */
    private void goReport(Intent data){
        // Every extra of the incoming result is copied into the AnalyzeActivity launch. Its result
        // comes back as REQUEST_ANALYZE, which may open the store.
        Intent it = new Intent(getActivity(), AnalyzeActivity.class);
        it.putExtras(data.getExtras());
        startActivityForResult(it, REQUEST_ANALYZE);
    }

    /*
        BadgeInfoPage go reportDialog
     */
    private void goReportSample(Report.Type reportType){
        ((MainActivity) getActivity()).callReportDialog(reportType);
    }

    /*
        CardDetail Leftmenu press in Sidemenu
     */
    private void goSideMenu(final BXTConfig.SideMenu sideMenu, final Intent data, final int cardPosition){
        try {
            // The migration entry opens its own activity in help mode rather than a side fragment.
            if (BXTConfig.SideMenu.MIGRATION.equals(sideMenu)) {
                Intent intent = new Intent(getActivity(), MigrationActivity.class);
                intent.putExtra("isHelpPage", true);
                startActivity(intent);
                return;
            }


            // When the row has a bound CardViewFrame, the switch is delayed 500 ms on that view;
            // without one it happens immediately.
            RecyclerView.ViewHolder holder = homeRecyclerContainer.findViewHolderForAdapterPosition(cardPosition);
            if (holder == null || !(holder.itemView instanceof CardViewFrame)) { // img not load case or artificial intent

                final MainActivity mainActivity = (MainActivity) getActivity();
                // In the tutorial, a one-shot drawer-closed listener locks all tutorial input,
                // starts the next step and then removes itself.
                if (data.getBooleanExtra("isTutorial", false)) {
                    mainActivity.setOnTutorialDrawerListener(new MainActivity.OnTutorialDrawerListener() {
                        @Override
                        public void onDrawerClosed(View drawerView) {
                            TutorialHandler.getInstance().setTutorialLockMode(TutorialHandler.LockMode.LOCK_ALL);
                            startTutorialNextStep(true);
                            mainActivity.setOnTutorialDrawerListener(null);
                        }

                    });
                }

                mainActivity.callSideFragment(sideMenu);
                return;
            }

            // move side menu after 500ms flipanim
            holder.itemView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The delayed run checks the activity again, since the fragment may have been
                    // detached during the 500 ms.
                    if (getActivity() == null)
                        return;
                    final MainActivity act = (MainActivity) getActivity();

                    if (data.getBooleanExtra("isTutorial", false)) {
                        act.setOnTutorialDrawerListener(new MainActivity.OnTutorialDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                TutorialHandler.getInstance().setTutorialLockMode(TutorialHandler.LockMode.LOCK_ALL);
                                startTutorialNextStep(true);
                                act.setOnTutorialDrawerListener(null);
                            }

                        });
                    }

                    act.callSideFragment(sideMenu);
                }
            }, 500);

        } catch (Exception e) {
            // none
        }
    }

    /**
     * Hands the adapter to TutorialHandler for the pre-step animation. When that animation starts,
     * the regular list loader starts, the tutorial loader and touch filter are removed, and the
     * step resets to 0.
     */
    private void setTutorialPreStep(){
        if(!TutorialHandler.isTutorial())
            return;

        TutorialHandler.getInstance().setTutorialPreStep((HomeCardRecycleAdapter)homeRecyclerContainer.getAdapter(), new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                try {
                    initAsyncLoader(LOADER_GETCARDLIST, null, HomeFragment.this);
                    deleteAsyncLoader(LOADER_TUTORIAL);
                    if (recyclerviewItemTouchListener != null) {
                        homeRecyclerContainer.removeOnItemTouchListener(recyclerviewItemTouchListener);
                        recyclerviewItemTouchListener = null;
                    }

                    TutorialHandler.getInstance().setTutorialStep(0);
                } catch (Exception e) {
                    // none
                }

            }
        });
    }

    /**
     * Runs the after-step animation on the adapter and chains setTutorialPreStep when it ends.
     * isFromSideMenu is passed through unchanged.
     */
    private void startTutorialNextStep(boolean isFromSideMenu){
        if(!TutorialHandler.isTutorial())
            return;

        TutorialHandler.getInstance().setTutorialAfterStep((HomeCardRecycleAdapter)homeRecyclerContainer.getAdapter(), isFromSideMenu, new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                setTutorialPreStep();
            }
        });
    }




    /*
     *  AsyncLoader
     */
    @Override
    public AsyncTaskResult<String> onAsyncLoadBackground(int id, Bundle args) {
        // Every outcome is wrapped in AsyncTaskResult, so exceptions come back as a result value
        // instead of escaping the background thread.
        try {
            if (id == LOADER_TUTORIAL) {
                return new AsyncTaskResult<>(TutorialHandler.getInstance().getTutorialCardSet());
            } else if (id == LOADER_GETFIRSTCARDLIST) {
                // The first-page and regular list loaders differ only in the flag passed to
                // getCardList.
                return new AsyncTaskResult<>(CardHandler.getCardList(getActivity(), true)); // first card
            } else if (id == LOADER_GETCARDLIST) {
                return new AsyncTaskResult<>(CardHandler.getCardList(getActivity(), false));
            } else if (id == LOADER_MORELIST) {

                // The more-list loader needs the last card's create time as a string, which
                // onScrollBottom supplies. Without it the load fails with createtime_false.
                if (args != null && args.containsKey("createTimeMillis") && args.getString("createTimeMillis") != null) {

                    return new AsyncTaskResult<>(CardHandler.getCardMoreList(getActivity(), args.getString("createTimeMillis")));
                } else {
                    throw new BXTException("createtime_false");
                }
            } else if (id == LOADER_HOME) {
                return new AsyncTaskResult<>(HomeHandler.getInstance().getHomeInfo(getActivity()));
            }

            // Reached only for an id that none of the branches above handles.
            throw new BXTException("loaderid_false");

        } catch (Exception e) {
            return new AsyncTaskResult<>(e);
        }
    }


    @Override
    public boolean onAsyncLoadFinishError(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> data) {

        // Known BXTException messages are handled here and return true; any other error returns
        // false.
        if (data.getBXTError() != null) {

            if (data.getBXTError().getMessage().equals("loaderid_false")) {
                getBaseUiUtil().exceptionHandler(data.getError(), BaseUiUtil.NO_FINISH);
                return true;
            } else if (data.getBXTError().getMessage().equals("createtime_false")) {
                getBaseUiUtil().exceptionHandler(data.getError(), BaseUiUtil.NO_FINISH);
                return true;
            } else if (data.getBXTError().getMessage().equals("recentanalysisfalse")) {

                // recentanalysisfalse moves off the tutorial path: the regular list loader starts,
                // the tutorial loader is removed and the step resets to 0.
                initAsyncLoader(LOADER_GETCARDLIST, null, this);
                deleteAsyncLoader(LOADER_TUTORIAL);
                TutorialHandler.getInstance().setTutorialStep(0);
                return true;
            }
        }


        return false;
    }

    @Override
    public void onAsyncLoadFinishResult(Loader<AsyncTaskResult<String>> loader, final AsyncTaskResult<String> data) {


        try {

            // Every branch changes this adapter, whose position 0 is the header and last position
            // is the footer.
            final HomeCardRecycleAdapter adapter = (HomeCardRecycleAdapter) homeRecyclerContainer.getAdapter();

            if (loader.getId() == LOADER_TUTORIAL) {

                // The animator is installed on the first tutorial or list result. getContentView
                // leaves it null, so earlier changes are not animated.
                if (homeRecyclerContainer.getItemAnimator() == null)
                    homeRecyclerContainer.setItemAnimator(new SlideDownItemAnimator(adapter));

                TutorialHandler.getInstance().setCardSetStringToMap(data.getResult());

                recyclerviewItemTouchListener = new TutorialRecycleItemTouchListener();
                homeRecyclerContainer.addOnItemTouchListener(recyclerviewItemTouchListener);

                // Inserts the tutorial cards for steps already passed, each at position 1. For
                // example, at step 3 cards 1 and 2 are inserted, and card 2 ends up on top.
                for (int i = 1; i < TutorialHandler.getTutorialStep(getActivity()); i++) {
                    adapter.insertItem(TutorialHandler.getInstance().getTutorialCard(i));
                }

                setTutorialPreStep();

            } else if (loader.getId() == LOADER_GETFIRSTCARDLIST) {

                // The greeting balloon shows at most once per day: today's formatted date is
                // compared with the stored last-login date, which is then overwritten.
                String today = DateUtil.getProperDate(DateUtil.getCurrentYMDHMS());
                if (!today.equals(PrefUtil.getLastLoginDate(getActivity()))) {

                    PrefUtil.setLastLoginDate(getActivity(), DateUtil.getProperDate(DateUtil.getCurrentYMDHMS()) );

                    ((MainActivity) getActivity()).showActionBarGingerTalk(new GingerTalks(GingerTalks.TalkType.GREET,
                            GingerTalkPoolHandler.getGingerGreetTalk(getActivity())), null);
                }


                // The first page is added before the footer by addItems. The "cards" entry of the
                // parsed map is cast unchecked to List<Card>.
                adapter.addItems((List<Card>) CardHandler.getCardSetStringToMap(data.getResult()).get("cards"));

                updateUser();
                // Creating the regular list loader here is what lets doOnResume reload, since it
                // checks that this loader exists.
                initAsyncLoader(LOADER_GETCARDLIST, null, this); // deleted flag set for next onresume (skip case)

            } else if (loader.getId() == LOADER_GETCARDLIST) {

                if (homeRecyclerContainer.getItemAnimator() == null)
                    homeRecyclerContainer.setItemAnimator(new SlideDownItemAnimator(adapter));

                // add scroll listener after first loading
                if (homeRecyclerScrollListener == null) {
                    // The scroll listener is added only once, and its bottom callback is
                    // onScrollBottom.
                    homeRecyclerScrollListener = new RecyclerScrollListener((LinearLayoutManager) homeRecyclerContainer.getLayoutManager(), this);
                    homeRecyclerContainer.addOnScrollListener(homeRecyclerScrollListener);
                }

                // New cards go below the header, and cards already present are replaced when their
                // price changed. The first-page loader is deleted once the regular list has
                // arrived.
                adapter.insertItemsIfContainSkip((List<Card>) CardHandler.getCardSetStringToMap(data.getResult()).get("cards"));
                deleteAsyncLoader(LOADER_GETFIRSTCARDLIST);

            } else if (loader.getId() == LOADER_HOME) {

                // The raw home-info result is applied through HomeHandler before the header and
                // side menu are refreshed from the updated user.
                HomeHandler.getInstance().applyChangeUserAndYour(getActivity(), data.getResult());
                updateUser();

            } else if (loader.getId() == LOADER_MORELIST) {

                // apply dummy (until next card is skip)
                List<Card> cards = (List<Card>) CardHandler.getCardSetStringToMap(data.getResult()).get("cards");
                // An empty page switches the footer to its disabled state, which hides the
                // progress bar. The listener's loading flag is cleared only when the page had
                // cards.
                adapter.addItems(cards);
                adapter.setFooter(cards.size());

                if(cards.size() > 0)
                    homeRecyclerScrollListener.setLoading(false); // caution: For two more addscroll listener
            }

        } catch (Exception e) {
            // If the first page fails, the regular list loader is started when it is absent, so
            // doOnResume reloads keep working.
            LogUtils.LOGE(TAG, "home loader Exception (loader id:"+loader.getId() +") : ", e);

            if(loader.getId() == LOADER_GETFIRSTCARDLIST){
                if(getAsyncLoader(LOADER_GETCARDLIST) == null)
                    initAsyncLoader(LOADER_GETCARDLIST, null, this); // restart recent -> clock skip
            }
        }
    }


    /**
     * Reads the current user and passes it to analytics, the GingerTalk balloon, the header row
     * and the side menu.
     */
    private void updateUser(){

        User user = UserHandler.getInstance().getUser(getActivity());

        // AnalyticsUtil
        AnalyticsUtil.getInstance().eventUpdateUser(user);

        // Ginger Balloon
        if(user.getComments() != null) {
            // A null emoji shows no balloon.
            String emoji = GingerTalkPoolHandler.setNewGingerTalk(getActivity(), user.getComments());
            if(emoji != null)
                ((MainActivity) getActivity()).showActionBarGingerTalk(new GingerTalks(GingerTalks.TalkType.COMMENT, emoji), null);
        }

        //for scroll smooth animation, head changed call is only fixed position ( else of( refresh or new entry))
        HomeCardRecycleAdapter adapter = (HomeCardRecycleAdapter) homeRecyclerContainer.getAdapter();
        LinearLayoutManager llm = ((LinearLayoutManager) homeRecyclerContainer.getLayoutManager());
        // When the header is on screen (first visible position 0), headerView animates the change
        // in place. Otherwise the header item is replaced and rebinds when scrolled back into
        // view.
        int pastVisiblesItemCount = llm.findFirstVisibleItemPosition();

        if (pastVisiblesItemCount == 0) {
            headerView.startUserInfoChangedAnimation(user, adapter);
        } else {
            adapter.modifyItem(0, new HomeInfo(ID_HEADER, user));
        }

        // user > sidemenu
        ((MainActivity) getActivity()).notifyMenuDataChanged(user);
    }



    /**
     * Set by onCreateViewHolder when the header row is created; updateUser animates it while
     * position 0 is visible.
     */
    private HomeHeader headerView;
    /**
     * True while a tutorial miss-click animation plays. The touch listener consumes every touch
     * until the end callback clears it.
     */
    private boolean isTutorialTouchFlag;

    private TutorialRecycleItemTouchListener recyclerviewItemTouchListener;

    /**
     * Filters touches in tutorial mode. Only touches within the vertical bounds of the child at
     * index 1 reach the list; other touches play a miss-click animation and are consumed.
     */
    private class TutorialRecycleItemTouchListener implements RecyclerView.OnItemTouchListener {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            if(isTutorialTouchFlag) // for touch animation
                return true;


            // Once the tutorial has ended, the listener removes itself, but this touch is still
            // consumed.
            if(!TutorialHandler.isTutorial()){ // tutorial no longer running
                homeRecyclerContainer.removeOnItemTouchListener(recyclerviewItemTouchListener);
                recyclerviewItemTouchListener = null;
                return true;
            }else if(TutorialHandler.getInstance().isScreenLock()){
                return true;
            }


            // Child index 1 is the second attached view, which is the row right below the header
            // while the list is at the top. With no such child, every touch is consumed.
            if(homeRecyclerContainer.getChildAt(1) != null) {

                // For example, with that row spanning y 200 to 500, a touch at y 150 or 600 plays
                // the miss-click animation and is consumed, while y 300 passes through.
                if (homeRecyclerContainer.getChildAt(1).getTop() > e.getY() || homeRecyclerContainer.getChildAt(1).getBottom() < e.getY()) {
                    isTutorialTouchFlag = true;
                    TutorialHandler.getInstance().setTutorialMissClick(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            isTutorialTouchFlag = false;
                            super.onAnimationEnd(animation);
                        }
                    });
                    return true;
                }

            return false;
            }else
                return true;
        }


        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

    }



    /*
     *  CardList RecyclerView Adapters
     */

    public class HomeCardRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View-type codes returned by getItemViewType. ROW_BASE falls back to the plain card row,
         * and the four GINGERTALK codes share one layout.
         */
        public static final int ROW_BASE = 1;
        public static final int ROW_HEADER = 0;// Header Row
        public static final int ROW_FOOTER = 7;
        public static final int ROW_GINGERTALK = 3;// GingerTalk Row
        public static final int ROW_GINGERTALK_SINGLE = 5;
        public static final int ROW_GINGERTALK_COMPARE = 4;// GingerTalk Row
        public static final int ROW_GINGERTALK_GRAPH = 6;// GingerTalk Row

        /**
         * Number of fixed rows around the cards: one header at the start and one footer at the
         * end.
         */
        public static final int OFFSET_HEADER = 1;
        public static final int OFFSET_FOOTER = 1;
        private List<Card> cards;
        /**
         * Number of cards added by the last insert call; addItems resets it to 0.
         */
        private int lastInsertItemSize;



        public HomeCardRecycleAdapter(List<Card> cards) {
            this.cards = cards;
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        public Card getItem(int position) {
            return cards.get(position);
        }

        /**
         * CardFront Click
         */
        public void onItemClick(View view) {

            // getChildAdapterPosition returns NO_POSITION for a view that is not bound to an item,
            // and such a click is ignored.
            int position = homeRecyclerContainer.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            Card card = cards.get(position);
            if (!card.getId().equals(ID_HEADER) && !card.getId().equals(ID_FOOTER)) {

                // A card whose price exceeds the user's energy opens an alert offering the store
                // instead of the detail screen. For example, energy 3 with price 5 shows the
                // alert, while price 3 proceeds.
                if (UserHandler.getInstance().getUser(getActivity()).getEnergy() < card.getPrice()) {
                    getBaseUiUtil().defaultSelctableAlert(getString(StringConvertUtil.getShortageEnergy(getActivity())), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainActivity) getActivity()).callSideFragment(BXTConfig.SideMenu.STORE);
                        }
                    });
                    return;
                }

                // cardPosition is sent so that onActivityResult can read it back and find the row
                // to flip or update.
                Intent i = new Intent(getActivity(), CardDetailActivity.class);
                i.putExtra("cardId", card.getId());
                i.putExtra("cardName", card.getCategoryName(getContext()));
                i.putExtra("cardPosition", position);
                i.putExtra("price", card.getPrice());
                i.putExtra("cardType", card.getType());
                i.putExtra("cardCategory", card.getCategory().name());
                i.putExtra("createTime", card.getCreateTimeMillis());
                // A missing subType is sent as an empty string.
                String subType ="";
                if(card.getExtra() != null && card.getExtra().containsKey("subType"))
                    subType = card.getExtra().get("subType").toString();
                i.putExtra("cardSubType", subType);

                EnumUtil.serialize(CardDetailActivity.DetailType.CARD).to(i);

                // onActivityResult and afterFlipCard read an isTutorial extra from the result to
                // choose the tutorial step path.
                if(TutorialHandler.isTutorial())
                    i.putExtra("isTutorial", true);

                startActivityForResult(i, REQUEST_CARD_DETAIL);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Header and footer are recognized by id and other cards by content type; ROW_BASE is
            // returned when none match.
            Card card = getItem(position);
            if (card.getId().equals(ID_HEADER)) {
                return ROW_HEADER;
            } else if (card.getId().equals(ID_FOOTER)) {
                return ROW_FOOTER;
            } else if (Card.ContentType.BASE.equals(card.getContentType())) {
                return ROW_GINGERTALK;
            } else if (Card.ContentType.COMPARE.equals(card.getContentType())) {
                return ROW_GINGERTALK_COMPARE;
            } else if (Card.ContentType.SINGLE.equals(card.getContentType())) {
                return ROW_GINGERTALK_SINGLE;
            } else if (Card.ContentType.GRAPH.equals(card.getContentType())) {
                return ROW_GINGERTALK_GRAPH;
            }

            return ROW_BASE;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == ROW_HEADER) {
                // The header view is also kept in headerView so that updateUser can animate it
                // directly.
                headerView = (HomeHeader) (getActivity().getLayoutInflater().inflate(R.layout.row_home_card_header, parent, false));
                return new BaseViewHolder(headerView, viewType);
            } else if (viewType == ROW_FOOTER) {
                return new BaseViewHolder(getActivity().getLayoutInflater().inflate(R.layout.row_home_card_footer, parent, false), viewType);
            } else if (viewType == ROW_GINGERTALK || viewType == ROW_GINGERTALK_COMPARE || viewType == ROW_GINGERTALK_SINGLE || viewType == ROW_GINGERTALK_GRAPH) {
                return new GingerTalkCardViewHolder(getActivity().getLayoutInflater().inflate(R.layout.row_home_card_gingertalk, parent, false), viewType);
            }

            return new CardViewHolder(getActivity().getLayoutInflater().inflate(R.layout.row_home_card, parent, false));

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            Card card = getItem(position);

            int viewType = getItemViewType(position);

            // View types other than header, footer and GingerTalk fall through to setCard.
            if (viewType == ROW_HEADER && viewHolder instanceof BaseViewHolder) {
                setHeader((BaseViewHolder) viewHolder, card);
            } else if (viewType == ROW_FOOTER && viewHolder instanceof BaseViewHolder) {
                setFooter((BaseViewHolder) viewHolder, card);
            } else if (viewHolder instanceof GingerTalkCardViewHolder) {
                setGingerTalk((GingerTalkCardViewHolder) viewHolder, card, viewType);
            } else {
                setCard((CardViewHolder) viewHolder, card, viewType);
            }
        }

        /*
         * Set Cell layout
         */

        public void setHeader(BaseViewHolder viewHolder, Card card) {
            // Header rows carry a HomeInfo, created with ID_HEADER in getContentView and in
            // updateUser.
            HomeInfo info = (HomeInfo) card;
            viewHolder.headerParent.setHeaderLayout(info);
        }

        /**
         * Called with the size of a more-list page. An empty page replaces the footer with a
         * disabled HomeInfo so its progress bar hides; a non-empty page leaves the footer as it
         * is.
         */
        private void setFooter(int dataSize){
            if(dataSize <= 0 ){
                modifyItem(getItemCount() - 1, new HomeInfo(ID_FOOTER, true));
            }
        }

        /**
         * A disabled footer hides the progress bar; otherwise the bar is shown.
         */
        private void setFooter(BaseViewHolder viewHolder, Card card) {
            if(((HomeInfo) card).isDisable()) {
                viewHolder.footerProgress.setVisibility(View.GONE);
            }else {
                viewHolder.footerProgress.setVisibility(View.VISIBLE);
            }
        }


        public void setGingerTalk(GingerTalkCardViewHolder viewHolder, final Card card, final int viewType) {

            // Tapping the card body shows a prompt balloon when no reply is selected, and
            // otherwise the card's Ginger reply.
            viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (card.getSelect() == null) {
                        ((MainActivity) getActivity()).showActionBarGingerTalk(new GingerTalks(GingerTalks.TalkType.REPLY_WRONG,
                                GingerTalkPoolHandler.getGingerCardReplyTalk(getActivity())), null);
                    } else {
                        ((MainActivity) getActivity()).showActionBarGingerTalk(new GingerTalks(GingerTalks.TalkType.REPLY, card.getGinger()), null);
                    }
                }
            });


            // GingerTalk rows get a white category background from getCategoryDrawableBg.
            viewHolder.categoryTextView.setBackgroundDrawable(getCategoryDrawableBg(viewHolder, card));
            viewHolder.subjectTextView.setText(card.getSubject());

            viewHolder.replyLayout.addViews(card);
            // The listener returns false when the card was already answered, showing the stored
            // reply, and true when it starts sending a new reply.
            viewHolder.replyLayout.setOnClickReplyListener(new CardReplyGroupView.OnClickReply() {
                @Override
                public boolean onClickReplyAndLoading(int index) { // index : select number
                    if (card.getSelect() != null) {
                        ((MainActivity) getActivity()).showActionBarGingerTalk(new GingerTalks(GingerTalks.TalkType.REPLY, card.getGinger()), null);
                        return false;
                    }

                    // The choice is stored before the request is sent, and cleared again if the
                    // send fails so the card can be answered again.
                    card.setSelect(index);

                    ((MainActivity) getActivity()).showActionBarGingerTalkWithLoadingIcon(card.getGinger(), new com.nineoldandroids.animation.AnimatorListenerAdapter(){
                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            super.onAnimationEnd(animation);
                            // When the loading balloon animation ends, doOnResume reloads the list
                            // and home info.
                            doOnResume();
                        }
                    });

                    // Each reply is sent on its own background task. Errors from the analytics
                    // event are dropped.
                    new AsyncTask<Void, Void, Exception>() {
                        @Override
                        protected Exception doInBackground(Void... params) {
                            try {
                                // getSelect is read on the background thread and returns the index
                                // set just before execute.
                                CardHandler.sendCardTalkReply(getActivity(), card.getId(), card.getSelect());
                            } catch (Exception e) {
                                return e;
                            }
                            try {
                                AnalyticsUtil.getInstance().eventGingerTalkCardReply(card);
                            } catch (Exception e) {
                                // none
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Exception e) {
                            // Null means the send succeeded. On failure, the row is found by id
                            // because inserts may have shifted its position; -1 means the card is
                            // no longer in the list.
                            if (e == null)
                                return;
                            LogUtils.LOGE(TAG, "card reply send Exception : ", e);
                            card.setSelect(null);
                            int pos = getItemPosition(card.getId());
                            if (pos >= 0)
                                notifyItemChanged(pos);
                        }
                    }.execute();

                    return true;
                }
            });

            // The base GingerTalk row has no stat section, so binding stops here.
            if (viewType == ROW_GINGERTALK)
                return;

            // Stat rows expect String values in the card's extra map.
            viewHolder.statSubjectTextView.setText((String) card.getExtra().get("stat"));

            if (viewType == ROW_GINGERTALK_GRAPH) {

                viewHolder.statLineGraph.showGraph(CardHandler.getCardStatGraphData((List)card.getExtra().get("stats")));

            }else {

                // Single rows show stat1 in the right slot, while compare rows put stat2 there and
                // stat1 in the left slot.
                viewHolder.statTextView2.setText((String) card.getExtra().get(viewType == ROW_GINGERTALK_COMPARE ? "stat2" : "stat1"));
                viewHolder.statTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                viewHolder.statSubTextView2.setText((String) card.getExtra().get(viewType == ROW_GINGERTALK_COMPARE ? "statSub2" : "statSub1"));

                if (viewType == ROW_GINGERTALK_COMPARE) {
                    viewHolder.statTextView1.setText((String) card.getExtra().get("stat1"));
                    viewHolder.statTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    viewHolder.statSubTextView1.setText((String) card.getExtra().get("statSub1"));

                    // If either compare value is longer than 5 characters, both shrink from 20sp
                    // to 13sp; for example "12,345" has 6 characters.
                    if (((String) card.getExtra().get("stat1")).length() > 5 || ((String) card.getExtra().get("stat2")).length() > 5) {
                        viewHolder.statTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        viewHolder.statTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    }
                }

                // remote stat image case
                if (card.getExtra().containsKey("statImage")) {

                    // A remote statImage URL takes precedence over the bundled drawable.
                    NetImageUtil.displayImage(getActivity(), String.valueOf(card.getExtra().get("statImage")), viewHolder.statImageView);
                    return;
                }

                // The drawable name is built from the lower-cased type, category, content type and
                // optional imageType. For example, type A, category B and content SINGLE without
                // imageType give card_stat_a_b_single.
                String resourceId = "card_stat_" + card.getType().toLowerCase(Locale.US) + "_" + card.getCategory().name().toLowerCase(Locale.US) + "_" + card.getContentType().name().toLowerCase(Locale.US)
                        + (card.getExtra().containsKey("imageType") ? "_" + ((String) card.getExtra().get("imageType")).toLowerCase(Locale.US) : "");

                // Ginger feedback Default image case
                if(Card.Category.GINGER.equals(card.getCategory()) && card.getExtra().containsKey("subType") && "feedback".equals(((String) card.getExtra().get("subType")).toLowerCase(Locale.US)))
                    resourceId = "card_stat_ginger_feedback_" + card.getContentType().name().toLowerCase(Locale.US);

                // getIdentifier returns 0 when no drawable has that name.
                viewHolder.statImageView.setImageResource(getResources().getIdentifier(resourceId, "drawable", getActivity().getPackageName()));
            }

        }


        /*
         * Set Feed layout
         */
        private void setCard(CardViewHolder viewHolder, Card card, int viewType) {

            // The click goes through onItemClick, which finds the position from the view at click
            // time, so recycled holders stay correct.
            viewHolder.cardViewFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    HomeCardRecycleAdapter.this.onItemClick(view);

                }
            });

            viewHolder.categoryTextView.setBackgroundDrawable(getCategoryDrawableBg(viewHolder, card));
            viewHolder.categoryTextView.setText(card.getCategoryName(getContext()));
            viewHolder.categoryImage.setVisibility(View.GONE);


            // imageUrl stays null unless the card has an image URL.
            String imageUrl = null;
            if (card.getPrice() >= 0) { // zero('FREE') or positive price, not opened yet
                viewHolder.categoryTextView.setTextColor(card.getCategoryColor(getActivity()));
                viewHolder.subjectTextView.setText(card.getSubject());
                viewHolder.subjectTextView.setTextColor(getActivity().getResources().getColor(R.color.bg_card_enable));

                if (card.getImageUrl() != null)
                    imageUrl = card.getImageUrl();
            } else { // 'OPEN'
                viewHolder.categoryTextView.setTextColor(getActivity().getResources().getColor(R.color.bg_card_disable));
                viewHolder.subjectTextView.setText(card.getAfterSubject() != null ? card.getAfterSubject() : card.getSubject());
                viewHolder.subjectTextView.setTextColor(getActivity().getResources().getColor(R.color.bg_card_disable));

                // An opened card uses its after-image only when it also has a base image URL.
                if (card.getImageUrl() != null)
                    if (card.getAfterImageUrl() != null)
                        imageUrl = card.getAfterImageUrl();
                    else
                        imageUrl = card.getImageUrl();
            }

            if (imageUrl != null) {
                viewHolder.categoryImage.setVisibility(View.VISIBLE);
                // Clearing the bitmap before the async load keeps a recycled row from showing the
                // previous card's image.
                viewHolder.categoryImage.setImageBitmap(null);
                viewHolder.categoryImage.setBackgroundColor(card.getCategoryImageBg(getActivity()));
                NetImageUtil.displayImage(getActivity(), imageUrl, viewHolder.categoryImage);
            }
            // The create time is formatted as yyyyMMdd before its day difference from now is
            // computed.
            viewHolder.createTimeTextView.setText(DateUtil.getDayDiffCurrent(getContext(), DateUtil.getTimeFromMills("yyyyMMdd", card.getCreateTimeMillis())));

        }


        /**
         * The color is white for GingerTalk rows, the disabled color for opened cards (negative
         * price), and the category color otherwise.
         */
        private GradientDrawable getCategoryDrawableBg(RecyclerView.ViewHolder viewHolder, Card card) {
            // make category dynamic size
            int width = (int) getResources().getDimension(R.dimen.w_card_category);
            float corner = getResources().getDimension(R.dimen.rad_card_category);
            int color = card.getCategoryColor(getActivity());

            if (viewHolder instanceof GingerTalkCardViewHolder) {
                color = getResources().getColor(android.R.color.white);
            } else if (card.getPrice() < 0) {
                color = getResources().getColor(R.color.bg_card_disable);
            }

            return BitmapUtil.getCategoryDrawableBg(getContext(), width, corner, color);
        }

        // insert oldest item (fixed position:1, 2item)
        public void insertItem(Card card) {
            // Inserts right below the header, so the card inserted last sits on top.
            cards.add(1, card);
            lastInsertItemSize = 1;
            notifyItemInserted(1);
        }

        // paging first position insert
        public void insertItemsIfContainSkip(List<Card> newCards) {

            // Walks the new cards from last to first and inserts each unseen one at position 1, so
            // the page keeps its order; new [A, B, C], all unseen, end up as header, A, B, C. A
            // card already present (by Card.equals) is replaced only when its price differs.
            int addCount = 0;
            int startPosition = newCards.size() - 1;
            for (int i = startPosition; i >= 0; i--) {
                Card card = newCards.get(i);
                if (!cards.contains(card)) {
                    cards.add(1, card);
                    addCount++;
                } else {
                    int pos = getItemPosition(card.getId());
                    if(cards.get(pos).getPrice() != card.getPrice()){
                        modifyItem(pos, card); // cover to skip-card
                    }
                }
            }

            // The inserted block starts at position 1, so one range notification covers it.
            lastInsertItemSize = addCount;
            notifyItemRangeInserted(1, lastInsertItemSize);

            // delete tail(under skip) if insert size over then fixed size
            if (lastInsertItemSize >= 10) {
                // When 10 or more cards were added, everything after them up to the footer is
                // removed. For example, with 12 added giving header, 12 new, 5 old and footer
                // (size 19), positions 13 to 17 are removed and the footer stays.
                removeItem(lastInsertItemSize + 1, cards.size() - 1); // header + addSize to count the negative footer
            }
        }

        /**
         * Linear search by id; returns -1 when no card has that id.
         */
        private int getItemPosition(String id){
            for(int i = 0; i < cards.size(); i++){
                if(cards.get(i).getId().equals(id))
                    return i;
            }
            return -1;
        }

        /* paging add at fixed position (original insert method) */
        public void addItems(List<Card> newCards) {
            // Adds before the footer: index is size - 1, the footer's position. For example, size
            // 5 with 3 new cards inserts them at positions 4 to 6, and the footer moves to 7.
            int index = cards.size() - 1;
            cards.addAll(index, newCards);
            lastInsertItemSize = 0;
            notifyItemRangeInserted(index, newCards.size());
        }

        //HEADER/FOOTER Util
        public void modifyItem(int position, Card card) {
            // Replaces the item in place and rebinds only that row.
            cards.set(position, card);
            notifyItemChanged(position);
        }

        /**
         * Removes endPosition - startPosition items, each time at startPosition, since the list
         * shifts left after every removal.
         */
        public void removeItem(int startPosition, int endPosition) {
            for (int i = startPosition; i < endPosition; i++)
                cards.remove(startPosition);
            notifyDataSetChanged();
        }

        public int getLastInsertItemSize() {
            return lastInsertItemSize;
        }
    }


    /**
     * Finds the shared views and, for stat types, inflates the stat or graph section and places it
     * below the subject inside contentLayout.
     */
    public class GingerTalkCardViewHolder extends RecyclerView.ViewHolder {

        //Front
        private RelativeLayout contentLayout;
        private TextView categoryTextView;
        private TextView subjectTextView;
        private CardReplyGroupView replyLayout;


        private ViewGroup statContentLayout;
        //Back
        private LinearLayout leftStatLayout;
        private TextView statTextView1, statTextView2, statSubTextView1, statSubTextView2;
        private ImageView statImageView;
        private CardStatGraph statLineGraph;
        private TextView statSubjectTextView;

        public GingerTalkCardViewHolder(View v, int viewType) {
            super(v);
            contentLayout = (RelativeLayout) v.findViewById(R.id.row_card_gingertalk_content_layout);
            categoryTextView = (TextView) v.findViewById(R.id.row_card_gingertalk_category_textview);
            subjectTextView = (TextView) v.findViewById(R.id.row_card_gingertalk_subject_textview);
            replyLayout = (CardReplyGroupView) v.findViewById(R.id.row_card_gingertalk_reply_view);


            // The base type has no stat section, so the stat fields stay null.
            if (viewType == HomeCardRecycleAdapter.ROW_GINGERTALK) {
                return;
            }


            if (viewType == HomeCardRecycleAdapter.ROW_GINGERTALK_SINGLE || viewType == HomeCardRecycleAdapter.ROW_GINGERTALK_COMPARE) {

                statContentLayout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.inc_card_ginger_stat, contentLayout, false);

                // Only compare rows show and bind the left stat slot.
                if (viewType == HomeCardRecycleAdapter.ROW_GINGERTALK_COMPARE) {
                    leftStatLayout = (LinearLayout) statContentLayout.findViewById(R.id.row_card_gingertalk_stat1_layout);
                    leftStatLayout.setVisibility(View.VISIBLE);
                    statTextView1 = (TextView) statContentLayout.findViewById(R.id.row_card_gingertalk_stat1_textview);
                    statSubTextView1 = (TextView) statContentLayout.findViewById(R.id.row_card_gingertalk_statsub1_textview);
                }

                statTextView2 = (TextView) statContentLayout.findViewById(R.id.row_card_gingertalk_stat2_textview);
                statSubTextView2 = (TextView) statContentLayout.findViewById(R.id.row_card_gingertalk_statsub2_textview);
                statImageView = (ImageView) statContentLayout.findViewById(R.id.row_card_gingertalk_stat_imageview);
            } else if (viewType == HomeCardRecycleAdapter.ROW_GINGERTALK_GRAPH) {

                statContentLayout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.inc_card_ginger_graph, contentLayout, false);
                statLineGraph = (CardStatGraph) statContentLayout.findViewById(R.id.row_card_gingertalk_stat_graphview);
            }


            // Inflating with contentLayout as parent but unattached yields RelativeLayout params,
            // which get a BELOW rule before the section is added.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statContentLayout.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, subjectTextView.getId());
            contentLayout.addView(statContentLayout, params);
            // statSubjectTextView is looked up in whichever section was inflated, stat or graph.
            statSubjectTextView = (TextView) statContentLayout.findViewById(R.id.row_card_gingertalk_stat_subject_textview);

        }

    }

    /**
     * The row root itself is the CardViewFrame that onActivityResult uses for the flip animation.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {

        //Front
        private ImageView categoryImage;
        private TextView categoryTextView;
        private TextView subjectTextView;
        private TextView createTimeTextView;
        private CardViewFrame cardViewFrame;

        public CardViewHolder(View v) {
            super(v);

            cardViewFrame = (CardViewFrame) v;
            categoryImage = (ImageView) (v.findViewById(R.id.inc_card_front_category_image));
            categoryTextView = (TextView) (v.findViewById(R.id.inc_card_front_category_textview));
            subjectTextView = (TextView) (v.findViewById(R.id.inc_card_front_subject_textview));
            createTimeTextView = (TextView) (v.findViewById(R.id.inc_card_front_date_textview));

        }

    }

    /**
     * Holds a header or footer row; only the field matching viewType is set.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        private HomeHeader headerParent;
        private ProgressBar footerProgress;

        public BaseViewHolder(View v, int viewType) {
            super(v);
            if (viewType == HomeCardRecycleAdapter.ROW_HEADER)
                headerParent = (HomeHeader) v;
            if( viewType == HomeCardRecycleAdapter.ROW_FOOTER)
                footerProgress = (ProgressBar) v.findViewById(R.id.row_home_card_footer_progress);
        }
    }

    @Override
    public void onScrollBottom() {

        // last card before the footer
        final HomeCardRecycleAdapter adapter = (HomeCardRecycleAdapter) homeRecyclerContainer.getAdapter();
        // For example, with header, 3 cards and footer (size 5), position 5 - 1 - 1 = 3 is the
        // last real card.
        Card workCard = adapter.getItem(adapter.getItemCount() - HomeCardRecycleAdapter.OFFSET_FOOTER - 1);

        // When that position holds the header, the list has no cards and no page is requested.
        if (workCard.getId().equals(ID_HEADER) || workCard.getId().equals(ID_FOOTER) ) {
            return;
        }

        String compareMillis = String.valueOf(workCard.getCreateTimeMillis());

        Bundle args = new Bundle();
        args.putString("createTimeMillis", compareMillis);
        // The last card's create time marks where the next page starts. The more-list loader is
        // restarted on each bottom reach, so the new args replace the old ones.
        restartAsyncLoader(LOADER_MORELIST, args, this);
    }
}
