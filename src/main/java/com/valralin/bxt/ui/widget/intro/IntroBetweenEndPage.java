/*
 * Final intro step that turns two fixed character ranges of a service text into tappable links and
 * reports whether the confirmation checkbox is ticked. setIntroLayout builds the spannable text
 * and installs it in the confirm text view. Each link opens an AboutDialog, one with isService set
 * to true and the other with it set to false. getResult later reads the checkbox state straight
 * from the inflated content view.
 */
package com.valralin.bxt.ui.widget.intro;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valralin.bxt.R;
import com.valralin.bxt.ui.dialog.AboutDialog;
import com.valralin.bxt.ui.intro.BetweenLoginFragment;
import com.valralin.bxt.ui.intro.IntroActivity;
import com.valralin.bxt.util.LogUtils;

public class IntroBetweenEndPage extends IntroPage {
    private final static String TAG = LogUtils.makeLogTag(IntroBetweenEndPage.class);

    public IntroBetweenEndPage(Context context, BetweenLoginFragment.BetweenLoginQuestion question) {
        super(context, question);
    }

    @Override
    public void setIntroLayout() {
        // The span offsets below are fixed character indexes into this string, so which characters
        // act as links depends on its wording, and a string shorter than 15 characters makes
        // setSpan throw.
        SpannableString text = new SpannableString(
                getContext().getString(R.string.intro_between_service));
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle args = new Bundle();
                args.putBoolean("isService", true);
                AboutDialog dialog = new AboutDialog();
                dialog.setArguments(args);
                // Needs the page's context to be an IntroActivity to reach its fragment manager;
                // any other context fails with ClassCastException when the link is tapped.
                dialog.show(((IntroActivity) getContext()).getSupportFragmentManager(), "dialog");
            }
        }, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle args = new Bundle();
                args.putBoolean("isService", false);
                AboutDialog dialog = new AboutDialog();
                dialog.setArguments(args);
                dialog.show(((IntroActivity) getContext()).getSupportFragmentManager(), "dialog");
            }
        }, 6, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView moveLinkTextView =
                (TextView)contentViewGroup.findViewById(R.id.inc_intro_between_service_confirm_textview);
        moveLinkTextView.setText(text);
        // Without LinkMovementMethod the spans are drawn but taps never reach their onClick.
        moveLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public int[] getResult() {
        boolean isChecked = ((CheckBox) contentViewGroup.findViewById(R.id.inc_intro_between_service_confirm_checkbox))
                .isChecked();
        // Always one element, 1 when checked and 0 otherwise, so this page's result is never null.
        return new int[]{isChecked ? 1 : 0};
    }

    @Override
    public int getIntroPageLayout() {
        return R.layout.inc_intro_between_end;
    }
}
