/*
 * Starts the launcher through AppRun.startLauncher. With storage present, it hands over to
 * OcnMapActivity and finishes. With storage reported removed, it shows a dialog: the negative
 * button finishes without starting anything, and the positive one still opens the map.
 */
package cn.oblaria.map;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** J1: the launcher checks storage and network, then hands over to the map screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class)
public class LaunchTest {

    @Before
    public void prepare() {
        // Runs before each test with the default position the map screen starts from.
        AppRun.prepare(AppRun.LAT, AppRun.LNG);
    }

    @Test
    public void launcherOpensTheMapAndCloses() throws Exception {
        Activity loading = AppRun.startLauncher();
        OcnMapActivity map = AppRun.follow(loading, OcnMapActivity.class);
        assertTrue(loading.isFinishing());
        assertTrue(map.sharedMap != null);
    }

    @Test
    public void failedStorageCheckAsksToOpenTheMapOrQuit() throws Exception {
        // Changes what Environment.getExternalStorageState reports, so the launcher's storage
        // check fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity quit = AppRun.startLauncher();
        AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle(100);
        assertTrue(quit.isFinishing());
        assertNull(shadowOf(quit).getNextStartedActivity());

        // Reset so the next wait sees the second launcher's dialog, not the first one's.
        ShadowAlertDialog.reset();
        Activity open = AppRun.startLauncher();
        AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.follow(open, OcnMapActivity.class);
        assertTrue(open.isFinishing());
    }
}
