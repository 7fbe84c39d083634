package com.valralin.bxt.ui.main.reward;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valralin.bxt.ui.core.BaseSingleFragmentActivity;
import com.valralin.bxt.util.LogUtils;

/**
 * Hosts a single EnergyRecieveFragment, which shows the energy given in the extra "newEnergy".
 */
public class EnergyRecieveActivity extends BaseSingleFragmentActivity<Void> {

    private static final String TAG = LogUtils.makeLogTag(EnergyRecieveActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment onCreatePane() {
        return new EnergyRecieveFragment();
    }

    /**
     * A reward that arrives while this screen is on top (singleTop) comes here; the fragment then
     * shows the new amount.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshFragment(intent);
    }
}
