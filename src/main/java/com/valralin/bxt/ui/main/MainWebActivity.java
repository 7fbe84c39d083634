/*
 * Opens a single page in a BXTWebView under a back-arrow action bar. The page is either the url
 * extra, made absolute by getUrl when it does not start with http, or the notice, FAQ or user
 * guide page chosen by the Preference.SubType extra. Those pages are formatted with the current
 * user's id. With neither extra, the activity finishes at once.
 */
package com.valralin.bxt.ui.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.valralin.bxt.R;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.model.Preference;
import com.valralin.bxt.ui.core.BaseActivity;
import com.valralin.bxt.ui.widget.ABBack;
import com.valralin.bxt.ui.widget.webview.BXTWebView;
import com.valralin.bxt.ui.widget.webview.BaseRequestBridge;
import com.valralin.bxt.util.EnumUtil;

/**
 * Shows a web page (a given url, or the notice, FAQ or user guide page) in a webview.
 */
public class MainWebActivity extends BaseActivity<String> {

    /**
     * Each template has one %s, which onCreate fills with the user id.
     */
    private static final String FAQ_URL = com.valralin.bxt.BXTConfig.url("https://api.bxt.example/api/%s/faq");
	
	private static final String NOTICE_URL = com.valralin.bxt.BXTConfig.url("https://api.bxt.example/api/%s/notice");
	
	private static final String GINGER_URL = com.valralin.bxt.BXTConfig.url("https://api.bxt.example/api/%s/card/userguide");
	
	private BXTWebView webView;
	
	@SuppressLint("SetJavaScriptEnabled")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_webview);
		
		String url = null;
        String title = "";
		// An explicit url extra takes precedence over the sub type. The title stays empty unless a
		// title extra is given.
		if(getIntent().hasExtra("url") && getIntent().getStringExtra("url") != null) {
            url = getUrl(getIntent().getStringExtra("url"));
            if(getIntent().hasExtra("title")) {
                title = getIntent().getStringExtra("title");
            }

        } else if(EnumUtil.deserialize(Preference.SubType.class).from(getIntent()) == null) {
            // With neither a url nor a sub type there is nothing to show, so the activity closes
            // before any view setup.
            this.finish();
            return;

        } else {
            Preference.SubType sub = EnumUtil.deserialize(Preference.SubType.class).from(getIntent());
            if(sub.equals(Preference.SubType.NOTICE)) {
                url = String.format(NOTICE_URL, UserHandler.getInstance().getUser(this).getId());
                title = getString(R.string.preference_menu_notice);

            } else if(sub.equals(Preference.SubType.FAQ)) {
                url = String.format(FAQ_URL, UserHandler.getInstance().getUser(this).getId());
                title = getString(R.string.preference_menu_faq);

            } else if(sub.equals(Preference.SubType.GINGER)) {
                url = String.format(GINGER_URL, UserHandler.getInstance().getUser(this).getId());
                title = getString(R.string.preference_menu_ginger);

            } else {
                // Any other sub type leaves both url and title null. The webview is still set up,
                // and loadUrl receives that null url.
                title = null;
            }

        }

        enableActionbar(title);

		webView = (BXTWebView) contentView.findViewById(R.id.main_webview);
        webView.initWebView(new BXTWebView.OnWebViewLoadListener() {
            @Override
            public void readyWebLoading() {
                MainWebActivity.this.showBaseLoading(true);
            }

            @Override
            public void finishWebLoading() {
                MainWebActivity.this.showBaseLoading(false);
            }
        });

        // Only the base bridge is attached here, with none of the card screen's extra methods.
        webView.loadUrl(url, new BaseRequestBridge(this));
	}

    private String getUrl(String url) {
        // Anything starting with http, including https, is used as is. Anything else is treated as
        // a path and appended to the configured base address.
        if(url.startsWith("http")) {
            return url;
        } else {
            return com.valralin.bxt.BXTConfig.url("https://api.bxt.example") + url;
        }
    }

    private void enableActionbar(String title) {
        setActionToolBar(new ABBack(this));

        getActionToolBarContent().setTitle(title);
        homeBtnIcon.setImageResource(R.drawable.icon_back);
        homeBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainWebActivity.this.finish();
            }
        });

    }
	
}
