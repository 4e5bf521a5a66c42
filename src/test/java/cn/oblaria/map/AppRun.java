package cn.oblaria.map;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.o.android.anim.ValueAnimator;
import cn.o.settings.AppState;
import cn.oblaria.backend.BackendServer;

/**
 * Test side: runs the app as its host would, against the backend stand-in: storage mounted, a
 * location fix, the launcher Activity from the manifest followed into the map screen, a screen
 * size and the map's surface (HostSurface). Used by the tests and by StartApp.
 */
final class AppRun {
    /**
     * Every window is laid out at this size, and CityTest reads pixels at its centre (WIDTH / 2,
     * HEIGHT / 2), so changing it moves what those checks look at.
     */
    static final int WIDTH = 480;
    static final int HEIGHT = 800;

    /** Chengdu, the default city. */
    static final double LAT = 30.5728;
    static final double LNG = 104.0668;

    private AppRun() {
    }

    /**
     * A fresh process, as each test's new application is: AppState's process-wide instance, which
     * would keep an earlier test's settings (and its map screen's timer writing them), the last fix
     * and the main thread's animation lists, whose frame messages went with the earlier test's
     * looper queue, are dropped. Then the stand-in, mounted storage, location permission and a GPS
     * fix at (lat, lng).
     */
    static void prepare(double lat, double lng) {
        try {
            // Dropping the process-wide instance makes the next getInstance build it anew for this
            // test's application.
            Field state = AppState.class.getDeclaredField("instance");
            state.setAccessible(true);
            state.set(null, null);
            // Cleared so that launch's wait on locationPoint waits for this test's fix and cannot
            // pass at once on an earlier test's.
            OcnMapActivity.locationPoint = null;
            for (String list : new String[] { "pendingAnimations", "runningAnimations",
                    "delayedAnimations", "finishedAnimations", "readyAnimations" }) {
                // Each list is a ThreadLocal, so only the calling thread's list is cleared; tests
                // call this on the main thread.
                Field animations = ValueAnimator.class.getDeclaredField(list);
                animations.setAccessible(true);
                ((List<?>) ((ThreadLocal<?>) animations.get(null)).get()).clear();
            }
        } catch (ReflectiveOperationException e) {
            // A renamed field fails the test here instead of letting state leak into later tests.
            throw new AssertionError(e);
        }
        // The backend is started before any Activity, so the first requests find it.
        BackendServer.ensureStarted();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Starts the manifest's launcher Activity. */
    static Activity startLauncher() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher class comes from the manifest, so this follows any change of launcher
        // Activity.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(main.getComponent().getClassName())
                .asSubclass(Activity.class);
        return show(Robolectric.buildActivity(launcher, main).setup().get());
    }

    /**
     * Launcher, then the map screen it opens, with its surface shown, the location fix handled
     * (the map centred there) and the first tiles in.
     */
    static OcnMapActivity launch() throws Exception {
        Activity loading = startLauncher();
        OcnMapActivity map = follow(loading, OcnMapActivity.class);
        // The map screen sets locationPoint once it has handled the fix; the extra second after it
        // lets the first tiles arrive.
        idleUntil(() -> OcnMapActivity.locationPoint != null);
        idle(1000);
        return map;
    }

    /** Starts the Activity that from started last, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = null;
        // Polls for up to 5 s of wall time, running the looper between checks, because the next
        // Activity may be started only after a background reply is posted back.
        for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
            idle(40);
            next = shadowOf(from).getNextStartedActivity();
        }
        // Nothing started, or another class, fails with what was actually started.
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + next);
        }
        return show(Robolectric.buildActivity(type, next).setup().get());
    }

    /** Lays the window out at the screen size and gives its SurfaceViews their surface. */
    static <T extends Activity> T show(T activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        // Views need their real size before HostSurface.show, since each surface bitmap is made at
        // its view's width and height.
        root.layout(0, 0, WIDTH, HEIGHT);
        HostSurface.show(root);
        return activity;
    }

    /** Runs the main looper for about ms while background threads post back. */
    static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // do-while: at least one round runs, even for ms of 0.
        do {
            // Each round moves the looper clock 40 ms but sleeps only 20 ms of real time. For
            // example, idle(1000) runs at most about 50 rounds, which is up to about 2 s of looper
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still runs to its deadline.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Idles until done holds, failing after twenty seconds. */
    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        // Checked before idling, so a condition that already holds returns without running the
        // looper.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(40);
        }
    }

    /** The window as the user sees it, map surface included. */
    static Bitmap screen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Uses the laid-out size, so show must have run first; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The texts of the visible text views under root, in layout order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view hides its whole subtree, so none of its texts count.
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are left out, so they do not shift the positions the tests assert.
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return texts;
    }
}
