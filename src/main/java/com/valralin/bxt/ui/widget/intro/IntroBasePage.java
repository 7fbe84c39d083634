/*
 * An intro page that shows only the base intro layout and collects nothing: setIntroLayout does no
 * work and getResult always returns null, so this page never contributes an answer.
 */
package com.valralin.bxt.ui.widget.intro;

import android.content.Context;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.intro.BetweenLoginFragment;
import com.valralin.bxt.util.LogUtils;

public class IntroBasePage extends IntroPage {
    private final static String TAG = LogUtils.makeLogTag(IntroBasePage.class);

    public IntroBasePage(Context context, BetweenLoginFragment.BetweenLoginQuestion question) {
        super(context, question);
    }

    @Override
    public int getIntroPageLayout() {
        return R.layout.inc_intro_base;
    }

    @Override
    public int[] getResult() {
        return null;
    }

    @Override
    public void setIntroLayout() {

    }
}
