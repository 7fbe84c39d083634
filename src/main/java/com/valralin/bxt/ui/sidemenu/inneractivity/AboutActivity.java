/*
 * Shows an about screen: after the layout is set, it installs a back-button toolbar, writes a
 * version label into a text row, and registers itself as click listener on two text rows. A click
 * on either row goes through onClick, which opens the same AboutDialog with an isService flag
 * telling the dialog which row was picked.
 */
package com.valralin.bxt.ui.sidemenu.inneractivity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.core.BaseActivity;
import com.valralin.bxt.ui.dialog.AboutDialog;
import com.valralin.bxt.ui.widget.ABBack;
import com.valralin.bxt.util.LogUtils;

public class AboutActivity extends BaseActivity<Void> implements View.OnClickListener{

    private static final String TAG = LogUtils.makeLogTag(AboutActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_about);

        enableActionbar();

        String versionCode = "Version 1.8.16";
        
        if("".equals("ja")){
            versionCode += ".ja";
        }
        
        ((TextView) findViewById(R.id.row_preference_about_version)).setText(versionCode);
        findViewById(R.id.row_preference_service_text).setOnClickListener(this);
        findViewById(R.id.row_preference_privacy_text).setOnClickListener(this);
    }
    
    /**
     * Installs ABBack first so the toolbar content can take the title, then gives the inherited
     * home button a back icon that closes this screen.
     */
    private void enableActionbar() {
        setActionToolBar(new ABBack(this));
        getActionToolBarContent().setTitle(getString(R.string.preference_menu_version));

        homeBtnIcon.setImageResource(R.drawable.icon_back);
        homeBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The branches differ only in the flag: true for the service row, false for the privacy
        // row; any other view is ignored.
        if(view.getId() == R.id.row_preference_service_text){
            Bundle arg = new Bundle();
            arg.putBoolean("isService", true);
            AboutDialog newFragment = new AboutDialog();
            newFragment.setArguments(arg);
            newFragment.show(getSupportFragmentManager(), "dialog");
        }else if(view.getId() == R.id.row_preference_privacy_text){
            Bundle arg = new Bundle();
            arg.putBoolean("isService", false);
            AboutDialog newFragment = new AboutDialog();
            newFragment.setArguments(arg);
            newFragment.show(getSupportFragmentManager(), "dialog");
        }
    }
}
