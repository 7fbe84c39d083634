/*
 * Hosts ToolboxWebFragment as its single pane through onCreatePane and adds no behaviour of its
 * own in onCreate.
 */
package com.valralin.bxt.ui.sidemenu.toolbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valralin.bxt.ui.core.BaseSingleFragmentActivity;
import com.valralin.bxt.util.LogUtils;

public class ToolboxWebActivity extends BaseSingleFragmentActivity<Boolean> {

    private static final String TAG = LogUtils.makeLogTag(ToolboxWebActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected Fragment onCreatePane() {
        return new ToolboxWebFragment();
    }
}
