/*
 * The start (not a test: surefire's default includes don't match the name, the README's start command runs it):
 * the app run from its launcher activity under Robolectric the way the host would run it. It starts the backend
 * and sign-in stand-ins, installs the partner app and the billing service, gives the device Play services
 * (PlayServicesStub), sends the manifest's MAIN/LAUNCHER intent, builds and runs every activity the app starts,
 * hands each started-for-result activity's result back, and prints each screen (activity, visible texts,
 * dialogs) with a PNG under target/screenshots/ and the push registration the backend got. The host answers
 * only what a host answers (the partner app's consent, the billing service, Play services); the user's taps
 * on the intro questionnaire are performClick on the app's own views. Phase 1 is a fresh install (sign-up),
 * phase 2 the next launch with the stored login (auto-login).
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.R;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.ui.widget.wheel_lib.AbstractWheel;
import com.valralin.bxt.util.PrefUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = PlayServicesStub.class, instrumentedPackages = PlayServicesStub.PACKAGE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File[] old = new File("target/screenshots").listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        Host host = new Host(true);
        System.out.println("[start] backend and sign-in stand-ins on " + host.server);

        System.out.println("[start] phase 1: fresh install");
        host.launch();
        host.waitFor("the intro", () -> host.topIs("IntroActivity"), 20000);
        User.answerQuestionnaire(host, true);
        User.answerProfile(host, true);
        host.waitFor("the main screen", () -> host.topIs("MainActivity"), 120000);
        host.settle(30000);
        host.screen("main screen after sign-up");
        String userId = UserHandler.getInstance().getUser(host.app).getId();
        host.waitFor("the push registration", () -> !BackendStub.registrations(userId).isEmpty()
                && !PrefUtil.getRegistrationId(host.app).isEmpty(), 30000);
        System.out.println("[start] host: push registration sent, the backend holds " + BackendStub.registrations(userId) + " for user " + userId);

        System.out.println("[start] phase 2: launched again with the stored login");
        host.closeAll();
        Host.newProcess();
        host.launch();
        host.waitFor("the main screen by auto-login", () -> host.topIs("MainActivity"), 30000);
        host.settle(30000);
        host.screen("main screen after auto-login");
        System.out.println("[start] host: push registrations on the backend after auto-login: " + BackendStub.registrations(userId));
        System.out.println("[start] done: " + host.shots + " screens in target/screenshots/");
    }

    /** The user's hands: taps on the app's own views. */
    public static class User {

        /** The intro questionnaire (BetweenLoginFragment): first choices, consent, connect. */
        public static void answerQuestionnaire(Host host, boolean withMistakes) {
            host.waitFor("the questionnaire", () -> host.top().findViewById(R.id.login_between_viewpager) != null, 20000);
            Activity a = host.top();
            View next = a.findViewById(R.id.login_between_next_layout);
            ViewFlipper flipper = a.findViewById(R.id.login_between_viewpager);
            boolean choiceMistake = withMistakes, consentMistake = withMistakes;
            for (int no = 1; no < 20; no++) {
                host.waitFor("question " + no, () -> flipper.getChildAt(0) != null
                        && (next.hasOnClickListeners() || flipper.findViewById(R.id.inc_intro_between_connect) != null), 20000);
                host.run(1500);
                View page = flipper.getChildAt(0);
                View connect = page.findViewById(R.id.inc_intro_between_connect);
                AbsListView choices = host.first(page, AbsListView.class);
                if (connect != null ? consentMistake : choices != null && choiceMistake) {
                    (connect != null ? connect : next).performClick(); // consent not ticked, nothing chosen
                    host.dismissDialog();
                    choiceMistake = false;
                }
                if (connect != null) {
                    page.findViewById(R.id.inc_intro_between_service_confirm_checkbox).performClick();
                    if (withMistakes) {
                        next.performClick(); // before it slides away; no page follows the last
                    }
                } else if (choices != null) {
                    for (int i = 0; i < (choices instanceof GridView ? 2 : 1); i++) {
                        choices.performItemClick(choices.getChildAt(i), i, i);
                    }
                }
                host.run(300);
                host.screen("question " + no);
                (connect != null ? connect : next).performClick();
                if (connect != null) {
                    return;
                }
                host.run(200);
            }
            throw new AssertionError("the questionnaire did not end");
        }

        /** The profile questions (GingerLoginFragment): three dates, married, then the end; then the loading. */
        public static void answerProfile(Host host, boolean withMistakes) {
            int[][] dates = {{1991, 5, 14}, {1990, 8, 2}, {2016, 3, 1}};
            int dateNo = 0;
            boolean mistake = withMistakes;
            List<View> answered = new ArrayList<>();
            Activity a = host.top();
            host.waitFor("the profile questions", () -> a.findViewById(R.id.intro_ginger_reply_layout) != null, 30000);
            for (int no = 1; no < 30; no++) {
                host.waitFor("profile question " + no, () -> a.isFinishing() || a.findViewById(R.id.intro_ginger_reply_layout) == null
                        || a.findViewById(R.id.intro_ginger_reply_layout).hasOnClickListeners(), 30000);
                View reply = a.findViewById(R.id.intro_ginger_reply_layout);
                if (a.isFinishing() || reply == null) {
                    host.waitFor("the loading text", () -> a.isFinishing() || !host.texts().isEmpty(), 10000);
                    host.screen("first analysis");
                    return;
                }
                host.run(1500);
                View page = ((ViewFlipper) a.findViewById(R.id.intro_ginger_viewpager)).getChildAt(0);
                List<AbstractWheel> wheels = new ArrayList<>();
                host.all(page, AbstractWheel.class, wheels);
                AbsListView choices = host.first(page, AbsListView.class);
                boolean fresh = page != null && !answered.contains(page);
                answered.add(page);
                if (fresh && wheels.size() == 3) {
                    int[] d = dates[Math.min(dateNo++, dates.length - 1)];
                    wheels.get(0).setCurrentItem(d[0] - Calendar.getInstance(Locale.KOREA).get(Calendar.YEAR) + 99);
                    wheels.get(1).setCurrentItem(d[1] - 1);
                    if (mistake) {
                        reply.performClick(); // the day wheel left blank
                        host.dismissDialog();
                        mistake = false;
                    }
                    wheels.get(2).setCurrentItem(d[2] - 1);
                } else if (fresh && choices != null) {
                    choices.performItemClick(choices.getChildAt(0), 0, 0);
                }
                host.run(300);
                host.screen("profile question " + no);
                reply.performClick();
                host.run(200);
            }
            throw new AssertionError("the profile questions did not end");
        }
    }

    /**
     * The host: runs the activities the app starts (resolved through the package manager), delivers
     * results, answers the partner app's consent through its stand-in, and prints the screens.
     */
    public static class Host {
        private static final long STEP = 50;

        public final Application app = RuntimeEnvironment.getApplication();
        public final String server;
        public int shots;
        /** The messages of the alerts shown so far, and the intents the app asked the host to start. */
        public final List<String> alerts = new ArrayList<>();
        public final List<Intent> asked = new ArrayList<>();
        /** How often the user refuses the partner app's consent screen before allowing access. */
        public int refusals;
        private final boolean print;
        private final List<Running> running = new ArrayList<>();
        private final List<Dialog> seenDialogs = new ArrayList<>();
        private Activity lastScreen, last;
        private List<String> lastTexts;
        private long topSince;

        private static class Running {
            final ActivityController<? extends Activity> ctl;
            final Intent intent;
            final Running requester;
            final int requestCode;
            boolean paused;

            Running(ActivityController<? extends Activity> ctl, Intent intent, Running requester, int requestCode) {
                this.ctl = ctl;
                this.intent = intent;
                this.requester = requester;
                this.requestCode = requestCode;
            }
        }

        /** Starts the stand-ins on 127.0.0.1 and installs the host's parts into Robolectric. */
        public Host(boolean print) {
            this.print = print || Boolean.getBoolean("start.print");
            this.server = BackendStub.start();
            PartnerAppStub.install(app);
            BillingStub.install(app);
        }

        /** A new process for the next launch: the app's in-memory singletons start empty, the prefs stay. */
        public static void newProcess() throws Exception {
            // A real new process starts with every static field at its default; this reset clears
            // only each listed class's static fields of its own type, the per-thread animation
            // state of nineoldandroids and the shared cookie store, so any other static the app
            // keeps, and the Robolectric application object with its prefs, carry over into the
            // second launch.
            for (String name : new String[] {"business.LoginHandler", "business.UserHandler", "business.YourHandler",
                    "business.HomeHandler", "business.LockHandler", "business.TutorialHandler",
                    "business.EnergyRecieveHandler", "util.GcmUtil", "util.AnalyticsUtil"}) {
                Class<?> c = Class.forName("com.valralin.bxt." + name);
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            // animations of the old process: nineoldandroids keeps them and their handler per thread, and
            // the main thread outlives a test
            for (String name : new String[] {"sAnimationHandler", "sAnimations", "sPendingAnimations", "sDelayedAnims", "sEndingAnims", "sReadyAnims"}) {
                Field f = com.nineoldandroids.animation.ValueAnimator.class.getDeclaredField(name);
                f.setAccessible(true);
                ((ThreadLocal<?>) f.get(null)).remove();
            }
            if (com.valralin.bxt.util.NetUtil.getCookieManager() != null) {
                com.valralin.bxt.util.NetUtil.getCookieManager().getCookieStore().removeAll();
            }
        }

        /** Sends the manifest's launcher intent (MAIN/LAUNCHER of this package). */
        public Activity launch() {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new AssertionError("the manifest has no MAIN/LAUNCHER activity");
            }
            ActivityInfo info = found.get(0).activityInfo;
            main.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return start(main, null, -1);
        }

        public Activity top() {
            return running.isEmpty() ? null : running.get(running.size() - 1).ctl.get();
        }

        public boolean topIs(String simpleName) {
            return top() != null && top().getClass().getSimpleName().equals(simpleName) && !top().isFinishing();
        }

        /** Runs the main looper for ms of host time in small steps, letting the app's threads work. */
        public void run(long ms) {
            for (long t = 0; t < ms; t += STEP) {
                step();
            }
        }

        /** Runs until the visible texts stay the same for 5 s of host time and 1.5 s of real time (at most maxMs). */
        public void settle(long maxMs) {
            List<String> seen = texts();
            long quietSince = System.currentTimeMillis();
            for (long t = 0, same = 0; t < maxMs && (same < 5000 || System.currentTimeMillis() - quietSince < 1500); t += STEP) {
                step();
                List<String> now = texts();
                if (!now.equals(seen)) {
                    same = 0;
                    quietSince = System.currentTimeMillis();
                }
                same += STEP;
                seen = now;
            }
        }

        /**
         * Runs until the condition holds; fails after maxMs of host time (and at least a quarter of
         * that in real time, for the app's threads), printing where it stood.
         */
        public void waitFor(String what, BooleanSupplier done, long maxMs) {
            long realStart = System.currentTimeMillis();
            for (long t = 0; t < maxMs || System.currentTimeMillis() - realStart < maxMs / 4; t += STEP) {
                if (done.getAsBoolean()) {
                    return;
                }
                step();
            }
            screen("stuck waiting for " + what);
            throw new AssertionError("waited " + maxMs + " ms for " + what);
        }

        private void step() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            handleStarts();
            handleFinishes();
            Activity top = top();
            if (top != lastScreen) {
                lastScreen = top;
                topSince = 0;
                screen(null);
            } else if (top != null && topSince >= 0 && (topSince += STEP) >= 1000) {
                topSince = -1;
                screen(null);
            }
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && !seenDialogs.contains(d)) {
                    seenDialogs.add(d);
                    shadowOf(Looper.getMainLooper()).idle();
                    if (d instanceof AlertDialog) {
                        alerts.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
                    }
                    screen(d, "dialog");
                }
            }
        }

        /** Every activity the app asked for since the last step, oldest first. */
        private void handleStarts() {
            if (last == null) {
                return;
            }
            // every activity shares Robolectric's list of started activities, newest last
            ShadowActivity starts = shadowOf(last);
            Running from = running.isEmpty() ? null : running.get(running.size() - 1);
            List<ShadowActivity.IntentForResult> fresh = new ArrayList<>();
            for (ShadowActivity.IntentForResult r; (r = starts.peekNextStartedActivityForResult()) != null; ) {
                if (PartnerAppStub.ACTION_AUTHORIZE.equals(r.intent.getAction()) && from != null) {
                    // the partner app's consent screen: the user refuses (as often as asked to), then allows
                    asked.add(r.intent);
                    log("host: the partner app asks the user to allow access: " + (refusals > 0 ? "refused" : "allowed"));
                    if (refusals > 0) {
                        refusals--;
                        PartnerAppStub.refuse(from.ctl.get());
                    } else {
                        PartnerAppStub.approve(from.ctl.get());
                    }
                    continue;
                }
                fresh.add(0, starts.getNextStartedActivityForResult());
            }
            while (shadowOf(app).getNextStartedActivity() != null) {
                // the same starts, listed twice by Robolectric
            }
            for (ShadowActivity.IntentForResult ask : fresh) {
                asked.add(ask.intent);
                ResolveInfo ri = app.getPackageManager().resolveActivity(ask.intent, 0);
                if (ask.intent.getComponent() == null && ri != null) {
                    ask.intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                }
                // When no activity class is found, the start is only logged and dropped. On a
                // device the app's startActivity call itself would throw ActivityNotFoundException
                // for an intent that nothing resolves, so here the app carries on as if the start
                // had worked.
                if (activityClass(ask.intent) == null) {
                    log("host: nothing here answers " + ask.intent);
                    continue;
                }
                // Only a request code of -1 is treated as a plain start. On a device any negative
                // request code means no result is wanted, whereas here a requester is still
                // recorded for other negative codes and gets a result when the started activity
                // finishes.
                start(ask.intent, ask.requestCode != -1 ? from : null, ask.requestCode);
            }
        }

        private static Class<? extends Activity> activityClass(Intent intent) {
            try {
                return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (RuntimeException | ClassNotFoundException e) {
                return null;
            }
        }

        private Activity start(Intent intent, Running requester, int requestCode) {
            String cls = intent.getComponent().getClassName();
            // All activities share one list, standing for one task. FLAG_ACTIVITY_NEW_TASK, task
            // affinities and the singleTask and singleInstance launch modes change nothing here,
            // although on a device they can open another task or bring forward an existing
            // instance. Only FLAG_ACTIVITY_CLEAR_TOP reorders the list: every activity above the
            // matching one is closed. The matching activity then gets onNewIntent if it is
            // singleTop or the intent carries FLAG_ACTIVITY_SINGLE_TOP; otherwise it is closed and
            // built again.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = 0; i < running.size(); i++) {
                    if (running.get(i).ctl.get().getClass().getName().equals(cls)) {
                        while (running.size() > i + 1) {
                            close(running.remove(running.size() - 1));
                        }
                        Running existing = running.get(i);
                        if (launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TOP
                                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                            existing.ctl.newIntent(delivered(intent));
                            return existing.ctl.get();
                        }
                        close(running.remove(i));
                        break;
                    }
                }
            }
            log("host: starting " + cls.substring(cls.lastIndexOf('.') + 1) + describe(intent));
            Running below = running.isEmpty() ? null : running.get(running.size() - 1);
            if (below != null && !below.paused) {
                below.ctl.pause();
                below.paused = true;
            }
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(activityClass(intent), delivered(intent)).setup();
            running.add(new Running(ctl, intent, requester, requestCode));
            if (below != null && !below.ctl.get().isFinishing()) {
                below.ctl.stop();
            }
            lastScreen = last = ctl.get();
            topSince = 0;
            screen(null);
            return ctl.get();
        }

        /** The intent as the system hands it on: a copy through a Parcel, as on a phone. */
        private Intent delivered(Intent intent) {
            if (intent == null) {
                return null;
            }
            Parcel p = Parcel.obtain();
            try {
                intent.writeToParcel(p, 0);
                p.setDataPosition(0);
                Intent copy = Intent.CREATOR.createFromParcel(p);
                copy.setExtrasClassLoader(app.getClassLoader());
                return copy;
            } finally {
                p.recycle();
            }
        }

        private int launchMode(Intent intent) {
            try {
                return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            } catch (Exception e) {
                return ActivityInfo.LAUNCH_MULTIPLE;
            }
        }

        /** Closes finished activities; a started-for-result one hands its result to the one that asked. */
        private void handleFinishes() {
            for (int i = running.size() - 1; i >= 0; i--) {
                Running r = running.get(i);
                if (!r.ctl.get().isFinishing()) {
                    continue;
                }
                boolean wasTop = i == running.size() - 1;
                running.remove(i);
                close(r);
                if (r.requester != null && running.contains(r.requester)) {
                    ShadowActivity s = shadowOf(r.ctl.get());
                    log("host: result " + s.getResultCode() + " of " + r.ctl.get().getClass().getSimpleName()
                            + " to " + r.requester.ctl.get().getClass().getSimpleName());
                    // The result is handed over as soon as the finish is seen, before the
                    // requester is restarted and resumed, so onActivityResult comes ahead of
                    // onResume, as on a device. A requester that has already left the list gets
                    // nothing.
                    shadowOf(r.requester.ctl.get()).receiveResult(r.intent, s.getResultCode(), delivered(s.getResultIntent()));
                }
                if (wasTop && !running.isEmpty()) {
                    Running now = running.get(running.size() - 1);
                    if (!now.ctl.get().isFinishing() && now.paused) {
                        // Only a requester that start() paused is brought back here, through
                        // restart and resume. An activity that was never paused below the finished
                        // one stays as it is.
                        now.ctl.restart().resume();
                        now.paused = false;
                    }
                }
            }
        }

        private void close(Running r) {
            try {
                if (!r.paused) {
                    r.ctl.pause();
                }
                r.ctl.stop().destroy();
            } catch (RuntimeException e) {
                log("host: closing " + r.ctl.get().getClass().getSimpleName() + ": " + e);
            }
        }

        /** Closes every activity, as when the user leaves the app. */
        public void closeAll() {
            // Each activity is finished and then destroyed, top first, without any result being
            // delivered. On a device, leaving with Home only stops the activities and keeps them;
            // this step instead destroys the whole stack.
            while (!running.isEmpty()) {
                Running r = running.remove(running.size() - 1);
                r.ctl.get().finish();
                close(r);
            }
            shadowOf(Looper.getMainLooper()).idle();
            lastScreen = null;
        }

        /** The dialog now shown, or null. */
        public Dialog dialog() {
            for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
                Dialog d = ShadowDialog.getShownDialogs().get(i);
                if (d.isShowing()) {
                    return d;
                }
            }
            return null;
        }

        /** Taps the alert's OK (its positive or neutral button). */
        public void dismissDialog() {
            step();
            Dialog d = dialog();
            if (d == null) {
                throw new AssertionError("no dialog is shown");
            }
            AlertDialog alert = (AlertDialog) d;
            View ok = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            if (ok == null || !ok.isShown()) {
                ok = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
            }
            ok.performClick();
            step();
        }

        public <V> V first(View root, Class<V> type) {
            List<V> found = new ArrayList<>();
            all(root, type, found);
            return found.isEmpty() ? null : found.get(0);
        }

        public <V> void all(View root, Class<V> type, List<V> into) {
            if (root == null) {
                return;
            }
            if (type.isInstance(root)) {
                into.add(type.cast(root));
            }
            if (root instanceof ViewGroup && !(root instanceof AbsListView)) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    all(((ViewGroup) root).getChildAt(i), type, into);
                }
            }
        }

        /** The texts a user sees on the top activity and its dialogs. */
        public List<String> texts() {
            List<String> out = new ArrayList<>();
            if (top() != null) {
                texts(top().getWindow().getDecorView(), out);
            }
            Dialog d = dialog();
            if (d != null) {
                texts(d.getWindow().getDecorView(), out);
            }
            return out;
        }

        private static void texts(View v, List<String> out) {
            if (!v.isShown() || v.getAlpha() == 0f || !v.getGlobalVisibleRect(new Rect())) {
                return;
            }
            if (v instanceof TextView) {
                String t = ((TextView) v).getText().toString().trim().replaceAll("\\s*\\n\\s*", " / ");
                if (!t.isEmpty()) {
                    out.add((v instanceof CheckBox ? (((CheckBox) v).isChecked() ? "[x] " : "[ ] ") : v.isSelected() ? "(*) " : "") + t);
                }
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    texts(((ViewGroup) v).getChildAt(i), out);
                }
            }
        }

        /** Prints the top activity (and any dialog on it) and writes its PNG. */
        public void screen(String label) {
            Activity a = top();
            if (a != null) {
                screen(a, label);
            }
        }

        private void screen(Object what, String label) {
            if (!print) {
                return;
            }
            View root = what instanceof Activity ? ((Activity) what).getWindow().getDecorView()
                    : ((Dialog) what).getWindow().getDecorView();
            String name = (what instanceof Activity ? what : top()).getClass().getSimpleName() + (what instanceof Dialog ? "-dialog" : "");
            List<String> t = new ArrayList<>();
            texts(root, t);
            if (label == null && t.equals(lastTexts)) {
                return;
            }
            lastTexts = t;
            System.out.println();
            shots++;
            System.out.println(String.format("[start] screen %02d: %s%s", shots, name, label == null ? "" : " (" + label + ")"));
            for (String s : t) {
                System.out.println("    " + s);
            }
            try {
                System.out.println("    -> " + savePng(root, String.format("%02d-%s", shots, name)));
            } catch (Exception e) {
                System.out.println("    (no PNG: " + e + ")");
            }
        }

        /** Draws a window's root view into target/screenshots/NAME.png (NATIVE graphics). */
        static File savePng(View root, String name) throws Exception {
            int w = root.getWidth() > 0 ? root.getWidth() : 720;
            int h = root.getHeight() > 0 ? root.getHeight() : 1280;
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File png = new File("target/screenshots/" + name + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return png;
        }

        private static String describe(Intent intent) {
            StringBuilder s = new StringBuilder();
            if (intent.getExtras() != null) {
                for (String k : intent.getExtras().keySet()) {
                    s.append(s.length() == 0 ? " (" : ", ").append(k).append('=').append(intent.getExtras().get(k));
                }
            }
            return s.length() == 0 ? "" : s.append(')').toString();
        }

        private void log(String s) {
            if (print) {
                System.out.println("[start] " + s);
            }
        }
    }
}
