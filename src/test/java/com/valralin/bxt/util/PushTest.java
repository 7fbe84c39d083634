/*
 * Tests for push handling. A GCM RECEIVE broadcast is built and sent to the app's receiver. The
 * test checks that GcmIntentService was queued as a job, then runs the service's onHandleWork by
 * reflection on the same intent. Each push test then reads what the work left behind: recorded
 * broadcasts, the posted notification, or the stored registration id. The registration tests run
 * initGcm with and without a signed-in user, against PlayServicesStub and BackendStub, or against
 * a device without Play services. The last test checks that BitmapUtil's screenshot holds the
 * colour the view draws.
 */
package com.valralin.bxt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.widget.FrameLayout;

import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.business.EnergyRecieveHandler;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.gcm.GcmIntentService;
import com.valralin.bxt.sidemenu.Side;
import com.valralin.bxt.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.BackendStub;
import stubs.PlayServicesStub;
import stubs.StartApp;

/** Push registration and delivery, and the screenshot that sharing saves. */
@RunWith(AppTestRunner.class)
public class PushTest {

    /**
     * Each test gets its own Application from Robolectric. The field therefore belongs to one test
     * and is never shared across tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A push as GCM delivers it: to the manifest receiver, then the service's work. */
    private void push(String... extras) throws Exception {
        // The extras come as key/value pairs in order. An odd count would throw at extras[i + 1].
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Limiting the broadcast to the app's own package delivers it only to the app's manifest
        // receiver.
        intent.setPackage(app.getPackageName());
        // JobIntentService keeps the JobScheduler of the first Application it saw; each test has its own.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // Sent as an ordered broadcast, the way GCM delivers a push. Idling the looper then lets
        // the receiver run and enqueue its job.
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The receiver is expected to have queued job id 50 for GcmIntentService. If no such job
        // is pending, getPendingJob returns null and the chained call throws.
        assertEquals(GcmIntentService.class.getName(), scheduler.getPendingJob(50).getService().getClassName());

        GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
        // onHandleWork is protected, so it is reached by reflection. Invoking it runs the push's
        // work at once on the test thread, on the same intent the receiver got.
        Method work = GcmIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, intent);
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Robolectric records every broadcast the app sent, including the push's own RECEIVE
        // intent, so tests check for the presence of an action, not a count.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    private Notification posted() {
        // Reads the notification posted with id 0. It is null when nothing was posted, which the
        // logout test relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void messagePushRefreshesHomeAndOpensMainWithItsExtras() throws Exception {
        push("message", "Your calendar has a new date to look at", "openSideMenu", "calendar");

        assertTrue(broadcasts().contains("home_refresh_intent_fileter"));
        Notification n = posted();
        assertNotNull(n);
        assertEquals("Your calendar has a new date to look at", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent is a PendingIntent. The shadow gives back the Intent
        // it wraps, with its target and extras.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("calendar", open.getStringExtra("openSideMenu"));
    }

    @Test
    public void rewardPushAddsEnergyAndAsksMainToShowIt() throws Exception {
        push("message", "You got energy", "newEnergy", "5");

        assertEquals(5, EnergyRecieveHandler.getRewardEnergy(app));
        assertTrue(broadcasts().contains(EnergyRecieveHandler.REWARD_INTENT_FILTER));
        assertNotNull(posted());
    }

    @Test
    public void logoutPushClearsTheLoginAndShowsNothing() throws Exception {
        // Seeds a registration id, so the test can see that the logout push clears it.
        PrefUtil.storeRegistrationId(app, "old-id");
        push("logout", "true", "message", "bye");

        assertEquals("", PrefUtil.getRegistrationId(app));
        assertNull(posted());
        assertFalse(broadcasts().contains("home_refresh_intent_fileter"));
    }

    @Test
    @Config(shadows = PlayServicesStub.class, instrumentedPackages = PlayServicesStub.PACKAGE)
    public void registrationIsSentToTheBackendAndKeptOnlyThen() throws Exception {
        // With no user signed in the backend can't take the id, so it isn't kept and a later start sends it.
        StartApp.Host.newProcess();
        // Registration runs asynchronously. The loop below gives it about 25 × 20 ms = 0.5 s of
        // main-looper turns to finish before the check.
        GcmUtil.getInstance(app).initGcm(Robolectric.buildActivity(Activity.class).setup().get(), "nobody");
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Without a signed-in user, the id must not be stored.
        assertEquals("", PrefUtil.getRegistrationId(app));

        Side.signIn();
        String userId = UserHandler.getInstance().getUser(app).getId();
        GcmUtil.getInstance(app).initGcm(Robolectric.buildActivity(Activity.class).setup().get(), userId);

        String expected = "YOUR_GCM_SENDER_ID-" + app.getPackageName();
        // Polls for up to 100 × 20 ms = 2 s and stops early once an id has been stored.
        for (int i = 0; i < 100 && PrefUtil.getRegistrationId(app).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(expected, PrefUtil.getRegistrationId(app));
        // The backend must have received exactly one registration for this user, and it must be
        // the same id the app stored.
        assertEquals(Collections.singletonList(expected), BackendStub.registrations(userId));
    }

    @Test
    public void missingPlayServicesOfferTheirRecovery() throws Exception {
        // Robolectric's device has no Play services: the app shows their recovery dialog and registers nothing.
        StartApp.Host.newProcess();
        // No shadow for Play services is installed here, so the availability check fails. initGcm
        // shows the recovery dialog.
        GcmUtil.getInstance(app).initGcm(Robolectric.buildActivity(Activity.class).setup().get(), "nobody");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", PrefUtil.getRegistrationId(app));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotHoldsWhatTheViewDraws() {
        // Laid out by hand at 30 × 20 px with no parent, so the screenshot size comes from the
        // view's bounds alone.
        FrameLayout view = new FrameLayout(app);
        view.setBackgroundColor(Color.RED);
        view.layout(0, 0, 30, 20);

        Bitmap shot = BitmapUtil.getScreenshotBitmap(view);
        assertEquals(30, shot.getWidth());
        assertEquals(20, shot.getHeight());
        // (15, 10) is the centre pixel. Native graphics mode is what makes the drawn red show up
        // in the bitmap.
        assertEquals(Color.RED, shot.getPixel(15, 10));
    }
}
