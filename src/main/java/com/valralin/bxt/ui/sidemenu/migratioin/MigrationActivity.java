/*
 * Shows one of two migration screens, chosen by a boolean intent extra: the help walkthrough or
 * the import confirmation. The base context is wrapped in ParallaxContextWrapper before the
 * activity attaches it, so the activity works through the wrapped context.
 */
package com.valralin.bxt.ui.sidemenu.migratioin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valralin.bxt.ui.core.BaseSingleFragmentActivity;
import com.valralin.bxt.ui.widget.parallaxpager.ParallaxContextWrapper;
import com.valralin.bxt.util.LogUtils;

public class MigrationActivity extends BaseSingleFragmentActivity<Void> {
    private static final String TAG = LogUtils.makeLogTag(MigrationActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment onCreatePane() {
        // A missing extra defaults to true, so an intent without "isHelpPage" opens the help
        // walkthrough.
        boolean isHelpPage = getIntent().getBooleanExtra("isHelpPage", true);

        if (isHelpPage) {
            return new MigrationHelpFragment();
        }

        return new MigrationImportFragment();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new ParallaxContextWrapper(newBase));
    }
}
