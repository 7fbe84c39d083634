/*
 * Runs the tag search overlay of a calendar fragment and the search bar that goes with it in the
 * toolbar. On the calendar side, setParentActionBarForSearch makes the menu button of an ABMenu
 * toolbar call setTagSearchView, which adds a CalendarSearchFragment to the host's child back
 * stack under a fixed tag; a back stack listener hides the floating button while that overlay
 * exists and shows it otherwise. On the overlay side, CalendarSearchFragment makes its own
 * delegate: setCalendarSearchActionBar inflates the search bar into the toolbar wrapper and routes
 * submitted text and keyboard events to the listener. attachSearchViewAnim then slides the bar in
 * and raises the keyboard, and detachSearchViewAnim hides the keyboard, cancels the entry
 * animation and removes the bar after animating it out. Both animation methods use the views
 * stored by setCalendarSearchActionBar, so that call must come first and succeed.
 */
package com.valralin.bxt.ui.sidemenu.calendar.search;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.valralin.bxt.R;
import com.valralin.bxt.ui.core.BaseActivity;
import com.valralin.bxt.ui.sidemenu.calendar.CalendarAnimation;
import com.valralin.bxt.ui.widget.ABBase;
import com.valralin.bxt.ui.widget.ABMenu;
import com.valralin.bxt.ui.widget.DetectKeyboardEditText;
import com.valralin.bxt.util.LogUtils;

public class CalendarSearchDelegate {
    private static final String TAG = LogUtils.makeLogTag(CalendarSearchDelegate.class);

    public static final int REQUEST_CALENDAR_SEARCH = 10;

    /**
     * The overlay is added under this tag, and getTagSearchView finds it by the same tag to tell
     * whether the search is showing.
     */
    private static final String TAG_CALENDAR_SEARCH = "tag_calendar_search";
    /**
     * The host whose child FragmentManager holds the overlay and whose activity owns the toolbar.
     */
    private final Fragment fragment;

    /**
     * These three views stay null until setCalendarSearchActionBar succeeds.
     */
    private RelativeLayout parentToolbar;
    private View searchToolbar;
    private DetectKeyboardEditText searchEditText;
    private FragmentManager.OnBackStackChangedListener backStackChangedListener;
    /**
     * Holds the entry animation so that detachSearchViewAnim can cancel it.
     */
    private AnimatorSet searchAnimSet;

    public CalendarSearchDelegate(Fragment fragment){
        this.fragment = fragment;
    }

    public void setParentActionBarForSearch(final FloatingActionButton mAddFb){
        // Only a BaseActivity exposes toolbar content, so other hosts get no search button.
        if (fragment.getActivity() instanceof BaseActivity == false){
            return;
        }

        // A non-null listener means the wiring is already done, so repeated calls don't register a
        // second back stack listener.
        if (backStackChangedListener != null){
            return;
        }

        ABBase abBase = ((BaseActivity) fragment.getActivity()).getActionToolBarContent();
        if(abBase == null || abBase instanceof ABMenu == false) {
            return;
        }

        abBase.findViewById(R.id.cv_menu_btn_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTagSearchView(true);
            }
        });

        // Each back stack change re-checks for the overlay: the floating button is hidden while it
        // exists and shown once it is popped. Any exception from the lookup or the button is
        // swallowed, and the button stays as it was.
        backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                try{
                    if (getTagSearchView() == null){
                        mAddFb.show();
                    }else{
                        mAddFb.hide();
                    }
                }catch(Exception e){
                    //Nothing to do
                }
            }
        };
        fragment.getChildFragmentManager().addOnBackStackChangedListener(backStackChangedListener);

    }

    /**
     * Returns null when no overlay has been added or after it has been popped.
     */
    public Fragment getTagSearchView(){
        return fragment.getChildFragmentManager().findFragmentByTag(TAG_CALENDAR_SEARCH);
    }

    /**
     * Shows only when no overlay exists and hides only when one does, so repeated taps don't stack
     * two overlays and a hide with no overlay doesn't pop some other entry.
     */
    public void setTagSearchView(boolean isShow){
        Fragment current = getTagSearchView();
        if (isShow == true && current == null){
            Fragment searchFragment = new CalendarSearchFragment();
            // No target fragment: the overlay is a child of the calendar fragment and reaches it
            // through getParentFragment(); the support library refuses a target in the parent's
            // FragmentManager.

            fragment.getChildFragmentManager().beginTransaction()
                .addToBackStack(null)
                .add(R.id.calendar_wrapper, searchFragment, TAG_CALENDAR_SEARCH)
                .commitAllowingStateLoss();

        }else if (isShow == false && current != null){
            // Pops the top child back stack entry, which here is the overlay added above.
            fragment.getChildFragmentManager().popBackStack();
        }
    }

    /**
     * ActionBar 를 변경한다.
     */
    public boolean setCalendarSearchActionBar(final OnSearchDelegateListener onSearchDelegateListener){
        // Every false return leaves the stored views null; CalendarSearchFragment closes itself
        // when it gets false.
        FragmentActivity activity = fragment.getActivity();
        if (activity == null){
            return false;
        }

        if (activity instanceof BaseActivity == false){
            return false;
        }

        BaseActivity baseActivity = (BaseActivity) activity;

        ABBase abBase = baseActivity.getActionToolBarContent();
        if(abBase == null || abBase instanceof ABMenu == false) {
            return false;
        }

        parentToolbar = baseActivity.getActionToolBarWrapper();
        // The toolbar wrapper is given for layout params only, without attaching; the bar is added
        // at the end, after its listeners are set.
        searchToolbar = LayoutInflater.from(activity).inflate(R.layout.cv_actionbar_search, parentToolbar, false);
        // A clickable bar consumes touches, so they don't pass through to the toolbar beneath.
        searchToolbar.setClickable(true);

        searchEditText = (DetectKeyboardEditText) searchToolbar.findViewById(R.id.cv_search_edittext);
        // Keyboard show and hide events go to the listener; CalendarSearchFragment closes itself
        // on hide.
        searchEditText.setOnDetectKeyboard(onSearchDelegateListener);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Only the keyboard's Done action submits, and returning true consumes it; any
                // other action falls through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSearchDelegateListener.onClickSearchTag(searchEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // The enter button submits the same text as Done; empty text is still passed, and the
        // listener filters it.
        searchToolbar.findViewById(R.id.cv_search_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchDelegateListener.onClickSearchTag(searchEditText.getText().toString());
            }
        });

        parentToolbar.addView(searchToolbar);
        return true;
    }

    /**
     * 액션바 서치뷰 Animation Start
     */
    public void attachSearchViewAnim(final Fragment searchFragment){
        // The true flag is used for entry here and false for exit in detachSearchViewAnim;
        // searchToolbar and searchEditText must already be set.
        searchAnimSet = CalendarAnimation.getSearchToolbarAnimation(true, searchToolbar, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                try{
                    // If the overlay is already being removed when the slide ends, the keyboard is
                    // not raised over the calendar.
                    if (searchFragment.isRemoving() == true){
                        return;
                    }

                    searchEditText.requestFocus();
                    // getContext returns null once the fragment is detached; the exception that
                    // follows is swallowed.
                    InputMethodManager imm = (InputMethodManager) searchFragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);

                }catch (Exception e){
                    // Nothing to do
                }

            }


        });
        searchAnimSet.start();
    }


    /**
     * 액션바 서치뷰 Animation end
     */
    public void detachSearchViewAnim(Context context){
        // There is nothing to animate out if the bar was never inflated, for example after
        // setCalendarSearchActionBar returned false.
        if (parentToolbar == null || searchToolbar == null){
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

        if (searchAnimSet != null){
            // The listeners are removed before cancel, because a cancelled animator still calls
            // onAnimationEnd, which would focus the field and raise the keyboard again.
            searchAnimSet.removeAllListeners();
            searchAnimSet.cancel();
            searchAnimSet = null;
        }

        AnimatorSet animatorSet =
            CalendarAnimation.getSearchToolbarAnimation(false, searchToolbar, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                try{
                    // The bar leaves the toolbar only when the exit animation ends, so it stays
                    // visible while it slides out.
                    parentToolbar.removeView(searchToolbar);
                }catch (Exception e){

                }

            }
        });

        animatorSet.start();
    }

    // Listener for search tag submission and keyboard show/hide events.
    public interface OnSearchDelegateListener extends DetectKeyboardEditText.OnDetectKeyboard {
        /**
         * hashtag is the raw text of the edit field and may be empty.
         */
        void onClickSearchTag(String hashtag);
    }
}
