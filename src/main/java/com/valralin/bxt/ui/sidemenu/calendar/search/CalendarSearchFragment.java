package com.valralin.bxt.ui.sidemenu.calendar.search;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.util.LogUtils;

/**
 * A search overlay that setTagSearchView adds into the calendar fragment's child back stack. When
 * its view is built, it makes its own CalendarSearchDelegate to put the search bar into the
 * toolbar and closes itself at once if that fails. Tapping the wrapper, hiding the keyboard or
 * submitting closes it, and a non-empty tag first starts CalendarSearchActivity from the parent
 * fragment. Closing pops the parent's child back stack, and onDestroyView then animates the bar
 * away.
 */
public class CalendarSearchFragment extends BaseFragment<String> implements
        CalendarSearchDelegate.OnSearchDelegateListener {

    private static final String TAG = LogUtils.makeLogTag(CalendarSearchFragment.class);

    private CalendarSearchDelegate searchToolBarDelegate;

    @Override
    protected ViewGroup getContentView() {
        contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_calendar_search, rootView, false);

        searchToolBarDelegate = new CalendarSearchDelegate(CalendarSearchFragment.this);
        // A false return means the toolbar could not take the search bar, so the overlay removes
        // itself right away.
        if (searchToolBarDelegate.setCalendarSearchActionBar(this) == false){
            finish();
        }else{
            searchToolBarDelegate.attachSearchViewAnim(this);

            // A clickable overlay consumes touches, so they don't reach the calendar beneath it.
            contentView.setClickable(true);
            contentView.findViewById(R.id.calendar_search_wrapper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The delegate is null if getContentView never ran.
        if (searchToolBarDelegate == null){
            return;
        }
        // The bar is removed whenever this view is torn down, including a pop from the back key.
        searchToolBarDelegate.detachSearchViewAnim(getContext());
    }

    @Override
    public void onKeyboardShow() {

    }

    @Override
    public void onKeyboardHide() {
        // Dismissing the keyboard ends the search.
        finish();
    }

    @Override
    public void onClickSearchTag(String hashtag) {
        // Empty input is ignored, and the overlay stays open.
        if (hashtag == null || hashtag.length() == 0){
            return;
        }

        Intent intent = new Intent(getContext(), CalendarSearchActivity.class);
        intent.putExtra(CalendarSearchActivity.KEY_SEARCH_TAG, hashtag);

        // The search screen is started through the parent fragment, and the overlay then closes.
        getParentFragment().startActivity(intent);
        finish();
    }

    private void finish() {
        // Pops the parent's child back stack, the stack that setTagSearchView added this overlay
        // to, so this overlay is expected to be its top entry.
        getParentFragment().getChildFragmentManager().popBackStack();
    }
}
