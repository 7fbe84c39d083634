/*
 * Hosts a LockFragment on a single-fragment screen and adds special back handling when the
 * intent's lock state is INPUT.
 */
package com.valralin.bxt.ui.sidemenu.inneractivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valralin.bxt.business.LockHandler;
import com.valralin.bxt.ui.core.BaseSingleFragmentActivity;
import com.valralin.bxt.ui.main.MainActivity;
import com.valralin.bxt.util.EnumUtil;
import com.valralin.bxt.util.LogUtils;

public class LockActivity extends BaseSingleFragmentActivity<Void> {
    private static final String TAG = LogUtils.makeLogTag(LockActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment onCreatePane() {
        return new LockFragment();
    }

    @Override
    public void onBackPressed() {
        // In the INPUT state, back first brings an existing MainActivity forward with lock_cancel
        // set, clearing the activities above it, and then finishes this screen as usual.
        LockHandler.LockState state = EnumUtil.deserialize(LockHandler.LockState.class).from(getIntent());
        if (state != null && state.equals(LockHandler.LockState.INPUT)) {
            Intent intent = new Intent(LockActivity.this, MainActivity.class);
            intent.putExtra("lock_cancel", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        super.onBackPressed();
    }
}
