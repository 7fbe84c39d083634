package com.valralin.bxt.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valralin.bxt.BXTConfig;
import com.valralin.bxt.business.LoginHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.BackendStub;
import stubs.StartApp;

/** What the side-menu tests share: a signed-in user on the backend stand-in, the side menus opened as MainActivity opens them. */
public final class Side {

    private Side() {
    }

    /** A past sign-up on the backend, logged in as SplashActivity does, with fresh handler singletons. */
    public static void signIn() throws Exception {
        BackendStub.start();
        BackendStub.reset();
        StartApp.Host.newProcess();
        UserHandler.getInstance().setUser(RuntimeEnvironment.getApplication(), BackendStub.seedUser("between-1"));
        assertTrue(LoginHandler.getInstance(RuntimeEnvironment.getApplication()).login());
        LoginHandler.getInstance(RuntimeEnvironment.getApplication()).setGingerDone();
    }

    /** The main screen with one side menu opened through callSideFragment, as the menu grid does it. */
    public static Fragment open(BXTConfig.SideMenu menu) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.callSideFragment(menu);
        // the drawer slides open over frames; each draw lets DrawerLayout run its slide
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            decor.draw(canvas);
            return main.getSupportFragmentManager().findFragmentByTag(menu.name()) != null
                    && main.getSupportFragmentManager().findFragmentByTag(menu.name()).getView() != null;
        });
        return main.getSupportFragmentManager().findFragmentByTag(menu.name());
    }

    /** The activity that from started last, checked to be the given class and set up with its intent. */
    static <A extends Activity> A follow(Activity from, Class<A> to) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    /** Runs the main looper (and its clock) until done holds, for at most 15 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }

    /** Waits until a text view under root shows text (as part of its text). */
    static void waitForText(View root, String text) throws InterruptedException {
        waitFor(() -> shows(root, text));
    }

    static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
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
