package com.valralin.bxt.ui;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.sidemenu.Side;
import com.valralin.bxt.util.PrefUtil;

import org.robolectric.RuntimeEnvironment;

import stubs.BackendStub;
import stubs.StartApp;

/** What the screen tests share: a signed-in user on the backend stand-in, finding texts. */
final class Screens {

    private Screens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The handler singletons keep the context and user of an earlier test; each test starts without them. */
    static void freshStart() throws Exception {
        BackendStub.start();
        BackendStub.reset();
        StartApp.Host.newProcess();
    }

    /** A past sign-up on the backend, logged in the way SplashActivity does; edit may change the stored user. */
    static void signIn(java.util.function.Consumer<JsonObject> edit) throws Exception {
        Side.signIn();
        if (edit != null) {
            JsonObject user = JsonParser.parseString(PrefUtil.getUserJsonStr(app())).getAsJsonObject();
            edit.accept(user);
            UserHandler.getInstance().setUser(app(), user.toString());
        }
    }

    /** Whether a text view under root shows text (as part of its text). */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
