package com.belnotra.androidhurricanesapp.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnotra.androidhurricanesapp.view.SplashActivity;
import com.belnotra.localserver.LocalFeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Not a test (surefire leaves it out): run by Start. Starts the local storm-feed server, launches
 * the launcher activity as Android would, follows every activity the app starts, and for each
 * screen saves target/screens/N-Name.png and prints the texts it shows.
 * A scenario may change the device before the launch and act on the last screen it reached
 * (add one in addScenarios).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreens {

    static final String SCENARIO = "start.scenario";
    private static final int MAX_SCREENS = 8;
    private static final long SETTLE_MS = 3000;

    /** A scenario: what to set up before the launch, and what to do on the last screen (or null). */
    static class Scenario {
        final Runnable before;
        final Consumer<Activity> last;

        Scenario(Runnable before, Consumer<Activity> last) {
            this.before = before;
            this.last = last;
        }
    }

    private final Map<String, Scenario> mScenarios = new HashMap<>();
    private final File mOut = new File("target/screens");
    private final List<Intent> mSystemRequests = new ArrayList<>();
    private int mScreen;

    private void addScenarios() {
        mScenarios.put("default", new Scenario(() -> { }, null));
        mScenarios.put("offline", new Scenario(() -> shadowOf((ConnectivityManager) app()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null), null));
    }

    @Test
    public void run() throws Exception {
        addScenarios();
        String name = System.getProperty(SCENARIO, "default");
        Scenario scenario = mScenarios.get(name);
        if (scenario == null) {
            throw new IllegalArgumentException("unknown scenario " + name + "; known: " + mScenarios.keySet());
        }
        System.out.println("scenario: " + name);
        try (LocalFeedServer ignored = LocalFeedServer.start()) {
            // Robolectric starts no manifest <provider>; androidx.startup needs its own
            Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class,
                    app().getPackageName() + ".androidx-startup");
            scenario.before.run();
            // as the launcher starts the app
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app(), SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(SplashActivity.class, intent).setup();
            while (true) {
                Intent next = settle();
                show(screen.get());
                if (next == null || mScreen == MAX_SCREENS) {
                    break;
                }
                screen = follow(screen, next);
            }
            if (scenario.last != null) {
                scenario.last.accept(screen.get());
                settle();
                show(screen.get());
            }
        }
    }

    /** The app started an activity: the current one pauses, the new one comes up, the old one stops. */
    private static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> current,
            Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        current.pause();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
        current.stop();
        if (current.get().isFinishing()) {
            current.destroy();
        }
        return next;
    }

    /**
     * Runs the app's main looper and background work until it starts one of its own activities or
     * goes quiet. Requests to the system (a permission request, a store link) are printed only.
     */
    private Intent settle() throws InterruptedException {
        long end = System.currentTimeMillis() + SETTLE_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app().getPackageName())) {
                return next;
            }
            if (next != null) {
                mSystemRequests.add(next);
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        mScreen++;
        View decor = activity.getWindow().getDecorView();
        File png = new File(mOut, mScreen + "-" + activity.getClass().getSimpleName() + ".png");
        save(decor, png);
        System.out.println("== screen " + mScreen + ": " + activity.getClass().getSimpleName() + " -> " + png);
        for (String text : texts(decor, new ArrayList<>())) {
            System.out.println("   " + text);
        }
        for (Intent request : mSystemRequests) {
            System.out.println("   (asks the system: " + request + ")");
        }
        mSystemRequests.clear();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog:");
            for (String text : texts(dialog.getWindow().getDecorView(), new ArrayList<>())) {
                System.out.println("   | " + text);
            }
        }
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    private static void save(View decor, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
