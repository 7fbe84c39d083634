package com.valralin.bxt.ui.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.valralin.bxt.R;

/**
 * A utility base class for the common use case of having
 * a {@link android.app.Activity} hold a single {@link Fragment} object.
 * Subclasses must implement the onCreatePane() method,
 * which is used to instantiate the single fragment that will be shown.
 */
public abstract class BaseSingleFragmentActivity<T> extends BaseActivity<T> {
    /**
     * Tag used to add the pane, to find it again after recreation, and to look it up in
     * refreshFragment.
     */
    private static final String TAG_SINGLE_FRAGMENT = "single_fragment";

    protected Fragment fragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewResId());

        if (getIntent().hasExtra(Intent.EXTRA_TITLE)) {
            setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        }

        String extraTitleString = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        setTitle(extraTitleString == null ? getTitle() : extraTitleString);

        // On a fresh start the pane is created and given the intent extras as arguments. After
        // recreation the fragment manager restores it, so adding it again would stack a second
        // copy.
        if (savedInstanceState == null) {
            fragment = onCreatePane();
            fragment.setArguments(intentToFragmentArguments(getIntent()));
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .add(R.id.root_container, fragment, TAG_SINGLE_FRAGMENT)
                    .commit();
        } else {
            fragment = getSupportFragmentManager().findFragmentByTag(TAG_SINGLE_FRAGMENT);
        }
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * 받은 Intent를 Fragment의 Argument에 set해서 fragment를 refresh
     */
    public void refreshFragment(Intent intent) {
        // Requires the pane from onCreatePane to be a BaseFragment with arguments set. New extras
        // are merged into the existing arguments, and keys of the same name are overwritten.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(TAG_SINGLE_FRAGMENT);
        fragment.getArguments().putAll(intentToFragmentArguments(intent));
        fragment.refreshFragment();
    }

    /**
     * Override this method to use a layout different from {@code R.layout.activity_singlefragment_empty}.
     */
    protected int getContentViewResId() {
        return R.layout.activity_singlefragment_empty;
    }

    protected abstract Fragment onCreatePane();
}
