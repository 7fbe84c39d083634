/*
 * Drives the step-by-step tutorial on the home screen as a process-wide singleton that exists only
 * while the stored tutorial step is nonzero. The step number is kept in preferences, and the
 * step's card comes from a cached card list. Its guide text, a Tutorial entry, is loaded from the
 * asset tutorial_ginger.txt into a static map keyed by card type plus fixed keys such as FIRST and
 * CLICK_MISS. The pre and after step methods show the guide text through MainActivity and advance
 * the step when an animation ends. Lock modes and a screen-lock flag decide which touches and
 * messages are allowed. The context must be a MainActivity, because it is cast to one for all UI
 * work.
 */
package com.valralin.bxt.business;

import android.content.Context;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.model.Card;
import com.valralin.bxt.model.Tutorial;
import com.valralin.bxt.ui.main.HomeFragment;
import com.valralin.bxt.ui.main.MainActivity;
import com.valralin.bxt.util.FileUtil;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.PrefUtil;

import java.util.HashMap;
import java.util.List;

import static com.valralin.bxt.util.LogUtils.LOGD;
import static com.valralin.bxt.util.LogUtils.makeLogTag;

public class TutorialHandler {
    private static final String TAG = makeLogTag(TutorialHandler.class);

    /**
     * Non-null exactly while a tutorial is running, which makes isTutorial and the null guards in
     * the step methods work.
     */
    private static TutorialHandler inst = null;
    /**
     * Static, so it outlives instances until removeInstance clears it. It holds the List<Card>
     * under "cards" and Tutorial objects under card types and the fixed keys.
     */
    private static HashMap<String,Object> tutorialGingerMap = new HashMap<>();
    private Context context;
    private boolean isScreenLock;
    private LockMode lockMode;

    public static TutorialHandler getInstance(){
        return inst;
    }

    /**
     * A stored step of 0 means no tutorial is active, so no instance is created and false is
     * returned. Otherwise the new instance starts with everything locked.
     */
    public static boolean setInstance(Context context) {
        if (getTutorialStep(context) == 0) return false;
        inst = new TutorialHandler(context);
        inst.setTutorialLockMode(LockMode.LOCK_ALL);
        return true;
    }

    private TutorialHandler(Context context) {
        this.context = context;
    }

    public static boolean isTutorial(){
        return inst!=null;
    }

    public static int getTutorialStep(Context context) {
        return PrefUtil.getTutorialStep(context);
    }

    public static void setTutorialStep(Context context, int tutorialStep) {
        PrefUtil.setTutorialStep(context, tutorialStep);
    }

    public void setTutorialLockMode(LockMode tutorialLockMode){
        this.lockMode = tutorialLockMode;
        ((MainActivity)context).setTutorialLockMode(tutorialLockMode);
    }

    public void removeInstance(){
        tutorialGingerMap.clear();
        inst = null;
    }

    /**
     * When the step is 0 the tutorial is torn down first, meaning the card list is cleared, the UI
     * is unlocked and the map is emptied. The CLICK_MISS lookup then returns null and is skipped,
     * and the 0 is still saved.
     */
    public void setTutorialStep(int tutorialStep){
        if (tutorialStep == 0) {
            PrefUtil.setTutorialCardList(context, null);
            setTutorialLockMode(LockMode.UNLOCK);
            removeInstance();
        }
        // Resets the miss counter of the click-miss guide on every step change.
        if (getTutorial("CLICK_MISS") != null) {
            getTutorial("CLICK_MISS").initMissIndex();
        }
        setTutorialStep(context, tutorialStep);
    }

    public LockMode getTutorialLockMode(){
        return lockMode;
    }

    public String getTutorialCardSet() throws Exception {
        try {
            // get local tutorial card set
            String cardSetString = PrefUtil.getTutorialCardList(context);

            // With no saved card list, a fresh set is created through CardHandler.
            if(cardSetString == null) {
                cardSetString = CardHandler.initCard(context);
            }

            return cardSetString;
        }catch (Exception e){
            LOGD(TAG, "get tutorial card set fail: "+e.getMessage());

            throw e;
        }
    }

    /**
     * The card list is parsed only the first time and is cached under "cards". Later calls ignore
     * the string and reuse that list. The asset is read again only if some card type has no entry
     * in the map yet.
     */
    public void setCardSetStringToMap(String cardSetString) {
        try{
            List<Card> cardSet;
            if (tutorialGingerMap.containsKey("cards")) {
                cardSet = (List<Card>) tutorialGingerMap.get("cards");
            } else {
                cardSet = JSONConvertUtil.convertResultToList(cardSetString, "cards", Card.class);
                tutorialGingerMap.put("cards", cardSet);
            }
            boolean isNew = false;
            for (Card card : cardSet) {
                if (!tutorialGingerMap.containsKey(card.getType())) {
                    isNew = true;
                    break;
                }
            }
            if (!isNew) return;
            // Reaches here only when at least one card's guide is missing. A parse failure is
            // swallowed, which leaves the map partly filled.
            setTutorialGinger(cardSet);
        } catch (BXTException e) {
        }
    }

    public void setTutorialGinger(List<Card> cardSet) throws BXTException {
        try {
            String ginger = FileUtil.getFileStringInAsset(context, "tutorial_ginger.txt");
            for (Card card : cardSet) {
                Tutorial tutorial = JSONConvertUtil.convertToRequestClass(ginger, card.getType(), Tutorial.class);
                // Card types missing from the asset are skipped, but the fixed keys below are
                // stored even when their lookup returns null.
                if (tutorial != null) tutorialGingerMap.put(card.getType(), tutorial);
            }
            tutorialGingerMap.put("FIRST", JSONConvertUtil.convertToRequestClass(ginger, "FIRST", Tutorial.class));
            tutorialGingerMap.put("RESUME", JSONConvertUtil.convertToRequestClass(ginger, "RESUME", Tutorial.class));
            tutorialGingerMap.put("PAUSE", JSONConvertUtil.convertToRequestClass(ginger, "PAUSE", Tutorial.class));
            tutorialGingerMap.put("AFTER", JSONConvertUtil.convertToRequestClass(ginger, "AFTER", Tutorial.class));
            tutorialGingerMap.put("CLICK_MISS", JSONConvertUtil.convertToRequestClass(ginger, "CLICK_MISS", Tutorial.class));
            tutorialGingerMap.put("USERGUIDE_FULL", JSONConvertUtil.convertToRequestClass(ginger, "USERGUIDE_FULL", Tutorial.class));
            tutorialGingerMap.put("USERGUIDE_EMPTY", JSONConvertUtil.convertToRequestClass(ginger, "USERGUIDE_EMPTY", Tutorial.class));
        } catch (Exception e){
            // Any read or parse error is replaced by BXTException(0), and the original message is
            // dropped.
            throw new BXTException(0);
        }
    }

    /**
     * Steps are 1-based: step 1 reads index 0 of the cached list. This requires
     * setCardSetStringToMap to have filled "cards".
     */
    public Card getTutorialCard(int step) {
        return ((List<Card>)tutorialGingerMap.get("cards")).get(step-1);
    }

    public Tutorial getTutorial(String cardType){
        if (tutorialGingerMap == null || tutorialGingerMap.get(cardType) == null) return null;
        return (Tutorial) tutorialGingerMap.get(cardType);
    }

    public void setScreenLockMode(boolean screenLock){
        this.isScreenLock = screenLock;
    }

    public boolean isScreenLock() {
        return isScreenLock;
    }

    /**
     * Locks the screen while the pre-step text plays. When the animation starts it inserts the
     * step's card and unlocks again. When it ends it shows the "created" text if there is one.
     */
    public void setTutorialPreStep(HomeFragment.HomeCardRecycleAdapter homeAdapter, final AnimatorListenerAdapter listener) {
        if (inst == null) return;

        setScreenLockMode(true);
        int currentStep = getTutorialStep(context);
        final Card currentStepCard = getTutorialCard(currentStep);
        final Tutorial tutorial = getTutorial(currentStepCard.getType());

        if (currentStep == 1) {
            // Prepends the FIRST lines into the step's own gingerPre list in place. The cached
            // Tutorial is changed, so each call at step 1 adds them again.
            List<String> first = getTutorial("FIRST").getGingerPre();
            tutorial.getGingerPre().addAll(0, first);
        }
        if (currentStepCard.getType().equals("USERGUIDE")) {
            // For a USERGUIDE card, five or more items in the adapter pick the USERGUIDE_FULL text
            // and fewer pick USERGUIDE_EMPTY. Either replaces gingerPre.
            if (homeAdapter.getItemCount() >= 5) {
                tutorial.setGingerPre(getTutorial("USERGUIDE_FULL").getGingerPre());
            } else {
                tutorial.setGingerPre(getTutorial("USERGUIDE_EMPTY").getGingerPre());
            }
        }
        ((MainActivity) context).showGingerTutorial(tutorial.getGingerPre(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                homeAdapter.insertItem(currentStepCard);
                // The caller's listener hears the start only for the USERGUIDE card.
                if (currentStepCard.getType().equals("USERGUIDE")) listener.onAnimationStart(animation);
                setScreenLockMode(false);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                if (tutorial.getGingerCreated() != null) {
                    ((MainActivity) context).showGingerTutorial(tutorial.getGingerCreated(), null, 0);
                }
            }
        }, tutorial.getGingerPre().size()-1);
    }

    /**
     * Shows the after-step text and decides what happens when it ends. Usually the step advances
     * by one. A KEYWORD_HISTORY card first opens the side menu and finishes only after the drawer
     * closes.
     */
    public void setTutorialAfterStep(final HomeFragment.HomeCardRecycleAdapter homeAdapter, final boolean isReturnToSideMenu, final AnimatorListenerAdapter listener) {
        if (inst == null) return;

        setScreenLockMode(true);

        int currentStep = getTutorialStep(context);
        final Card currentStepCard = getTutorialCard(currentStep);
        final Tutorial tutorial = getTutorial(currentStepCard.getType());
        List<String> gingerList;
        // The menu text is used only on the return pass from the drawer, and only if this tutorial
        // has one, otherwise gingerShow is used.
        if (isReturnToSideMenu && tutorial.getGingerMenu() != null) {
            gingerList = tutorial.getGingerMenu();
        } else {
            gingerList = tutorial.getGingerShow();
        }
        ((MainActivity) context).showGingerTutorial(gingerList, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // For example, at step 3 with a KEYWORD_HISTORY card, the first pass shows
                // gingerShow and unlocks the menu item at sideMenuIndex. Closing the drawer
                // relocks everything and reruns with isReturnToSideMenu true, which then saves
                // step 4.
                if (!isReturnToSideMenu && currentStepCard.getType().equals("KEYWORD_HISTORY")){
                    setScreenLockMode(false);
                    LockMode mode = LockMode.UNLOCK_MENU;
                    // index is a field on the one shared UNLOCK_MENU enum constant, so this value
                    // is seen by every holder of that constant until it is set again.
                    mode.setIndex(tutorial.getSideMenuIndex());
                    ((MainActivity) context).setOnTutorialDrawerListener(new MainActivity.OnTutorialDrawerListener() {
                        @Override
                        public void onDrawerClosed(View drawerView) {
                            setTutorialLockMode(LockMode.LOCK_ALL);
                            setTutorialAfterStep(homeAdapter, true, listener);
                            ((MainActivity)context).setOnTutorialDrawerListener(null);
                        }
                    });
                    setTutorialLockMode(mode);
                } else {
                    setTutorialStep(currentStep + 1);
                    listener.onAnimationEnd(animation);
                }
                super.onAnimationEnd(animation);
            }
        }, gingerList.size()-1);
    }

    /**
     * Ignored while the screen is locked. In UNLOCK_MENU with a KEYWORD_HISTORY guide loaded, that
     * guide's menu miss text is used, otherwise the CLICK_MISS text.
     */
    public void setTutorialMissClick(AnimatorListenerAdapter missListener) {
        if (isScreenLock()) return;
        String ginger;
        if (lockMode.equals(LockMode.UNLOCK_MENU) && tutorialGingerMap.containsKey("KEYWORD_HISTORY")) {
            ginger = ((Tutorial)tutorialGingerMap.get("KEYWORD_HISTORY")).getGingerMenuClickMiss();
        } else {
            ginger  = getTutorial("CLICK_MISS").getGingerClickMiss();
        }
        // With no text to show, the listener's end callback runs at once with a null animator, so
        // the caller's flow still continues.
        if (ginger == null) {
            missListener.onAnimationEnd(null);
            return;
        }
        ((MainActivity) context).showGingerTutorial(ginger, missListener, 0);
    }

    /**
     * Shows nothing while locked or when no RESUME guide is loaded.
     */
    public void setTutorialResume() {
        if (isScreenLock()) return;
        Tutorial tutorial = getTutorial("RESUME");
        if (tutorial == null) return;
        ((MainActivity) context).showGingerTutorial(tutorial.getGingerShow(), null, 0);
    }

    public void setTutorialPause() {
        if (isScreenLock()) return;
        Tutorial tutorial = getTutorial("PAUSE");
        String ginger = tutorial.getGingerPause();
        if (ginger == null) return;
        ((MainActivity) context).showGingerTutorial(ginger, null, 0);
    }

    /**
     * LOCK_ALL, UNLOCK and UNLOCK_MENU are passed to MainActivity to limit input. Only UNLOCK_MENU
     * is given an index here, from the tutorial's side menu index.
     */
    public enum LockMode {
        LOCK_ALL,
        UNLOCK,
        UNLOCK_MENU;

        int index;

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
