/*
 * Splash screen fragment that SplashActivity shows; onCreateView uses the base behaviour, and
 * getContentView supplies the splash layout as the content.
 */
package com.valralin.bxt.ui.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.core.BaseFragment;
import com.valralin.bxt.util.LogUtils;

public class SplashFragment extends BaseFragment<Void> {

    private static final String TAG = LogUtils.makeLogTag(SplashFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected ViewGroup getContentView() {
        // Inflates fragment_splash with rootView only for layout parameters, not attached, and
        // stores the view in contentView before returning it.
        return contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_splash, rootView, false);
    }
}
