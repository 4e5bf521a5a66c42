/*
 * Tests OcnMapActivity, started through AppRun.launch, by reading pixels from AppRun.screen, cache
 * files under external storage, the popup held by MapHolder and the intents that clicks start.
 * Tiles and building data arrive asynchronously, so tests wait for cache files or the popup before
 * checking. Some tests change server state over HTTP: setLatestVersion sets the version the update
 * check sees and is put back to 1.0 in finally, because that state outlasts the test, while
 * reports counts stored device reports. Helpers convert map points to screen taps and compare
 * screens at a few sampled points.
 */
package cn.oblaria.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melvono.map.LayerHolder;
import cn.o.android.map.geometry.Point2;
import cn.o.android.style.BitmapMarker;
import cn.o.config.MapHolder;
import cn.o.framecode.BaseActivity;

/** The map screen's jobs: J2 city map, J3 building popup, J15 update check, J16 clear cache, J17 about, J18 device report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class)
public class MapScreenTest {
    /** 天府广场火锅 (stubs/server/data.tsv), a building near Chengdu's centre, in map coordinates. */
    private static final Point2 BUILDING = new Point2(2167606, 2150422);
    /**
     * The page the update dialog's positive button must open in the browser.
     */
    private static final String DOWNLOAD = "http://updates.example/version.shtml?act=download&plat=ANDROID_MAP";
    /**
     * Set before every test to the OCN/CACHE folder, with a folder per map id under OCNMAP and
     * OCNJS.
     */
    private File cache;

    @Before
    public void prepare() throws Exception {
        AppRun.prepare(AppRun.LAT, AppRun.LNG);
        cache = new File(Environment.getExternalStorageDirectory(), "OCN/CACHE");
    }

    // ---- J2 city map ----

    @Test
    public void cityMapDrawsCachedTilesZoomsAndDrags() throws Exception {
        OcnMapActivity map = AppRun.launch();
        // Files under both city-1 folders mean the first screen's data has been fetched and
        // written.
        AppRun.idleUntil(() -> hasFiles(new File(cache, "OCNMAP/1")) && hasFiles(new File(cache, "OCNJS/1")));
        Bitmap screen = AppRun.screen(map);
        Bitmap placeholder = BitmapFactory.decodeStream(map.getAssets().open("nopic.png"));
        // A quarter across and a third down, a point on the map area. It must differ from the
        // nopic.png asset and from the search box at the top.
        int tile = screen.getPixel(screen.getWidth() / 4, screen.getHeight() / 3);
        assertNotEquals(placeholder.getPixel(100, 100), tile);
        assertNotEquals(screen.getPixel(screen.getWidth() / 2, 20), tile); // the search box

        // Zooming in and then out must come back to the same level.
        int level = map.sharedMap.getZoomLevel();
        map.findViewById(R.id.zoom_in_button).performClick();
        AppRun.idleUntil(() -> map.sharedMap.getZoomLevel() == level + 1);
        map.findViewById(R.id.zoom_out_button).performClick();
        AppRun.idleUntil(() -> map.sharedMap.getZoomLevel() == level);

        Point2 before = map.sharedMap.getCenter();
        long t = SystemClock.uptimeMillis();
        // i = 0 is down at (100, 100); i = 1 to 10 move 10, 8 per step to (200, 180); i = 11 is up
        // at that point a second later, so the finger rests before lifting.
        for (int i = 0; i <= 11; i++) { // down, ten moves, up a second later
            int step = Math.min(i, 10);
            map.sharedMap.dispatchTouchEvent(MotionEvent.obtain(t, t + (i > 10 ? 1000 : 30 * i),
                    i == 0 ? MotionEvent.ACTION_DOWN : i > 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    100 + 10 * step, 100 + 8 * step, 0));
        }
        AppRun.idle(300);
        // The map follows the finger: its centre moves the other way, less the touch slop.
        assertEquals(before.getX() - 100, map.sharedMap.getCenter().getX(), 20);
        // The finger moved 100 by 80 pixels in all; the tolerance of 20 covers the slop.
        assertEquals(before.getY() - 80, map.sharedMap.getCenter().getY(), 20);
    }

    @Test
    public void secondStartDrawsTheTilesFromDisk() throws Exception {
        OcnMapActivity start = AppRun.launch();
        AppRun.idleUntil(() -> hasFiles(new File(cache, "OCNJS/1")));
        Bitmap first = AppRun.screen(start);
        // Tiles and hotspots are fetched through URL (HttpUtil.fetchBytes), which takes the JVM's
        // proxy: a closed port cuts the tile host off for the second start.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        try {
            OcnMapActivity map = AppRun.launch();
            // The second start can only get these pixels from the cache; three sampled points must
            // match the first screen.
            assertTrue(sameMap(first, AppRun.screen(map)));
            tapAt(map, BUILDING); // the buildings come from disk too
            assertEquals("天府广场火锅", button(R.id.map_label_entity).getText().toString());
        } finally {
            // Cleared in finally, since a leftover proxy would cut off every later test's
            // requests.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    // ---- J3 building popup ----

    @Test
    public void tapOnBuildingOrMarkerShowsPopupWhoseButtonsOpenTheScreens() throws Exception {
        OcnMapActivity map = AppRun.launch();
        tapBuildingUntilPopup(map);
        assertEquals("天府广场火锅", button(R.id.map_label_entity).getText().toString());
        Intent details = click(map, R.id.map_label_entity);
        assertEquals(EntityInfoActivity.class.getName(), details.getComponent().getClassName());
        // 6003 is the building's entity id, which the details screen receives.
        assertEquals(6003, details.getIntExtra("entityId", 0));
        assertEquals(AroundSearchActivity.class.getName(), click(map, R.id.map_label_around).getComponent().getClassName());
        Intent bus = click(map, R.id.map_label_nearbus);
        assertEquals(BusSearchActivity.class.getName(), bus.getComponent().getClassName());
        assertEquals("天府广场火锅", bus.getStringExtra("entityName"));

        // A search result's marker, as the result list puts it on the shared map: a bus stop.
        Point2 stop = new Point2(2167856, 2151672);
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("id", 6506);
        attrs.put("name", "锦江宾馆");
        attrs.put("type", "BusStation");
        attrs.put("busId", "6506");
        // The attributes follow the shape the result list stores; the test expects a BusStation
        // entry's name button to open the lines at that stop.
        map.overlayLayer.addOverlay(new LayerHolder(stop, new BitmapMarker(BitmapFactory.decodeResource(
                map.getResources(), R.drawable.inmap)), attrs));
        tapAt(map, stop);
        assertEquals("锦江宾馆", button(R.id.map_label_entity).getText().toString());
        Intent lines = click(map, R.id.map_label_entity);
        assertEquals(LineOfSiteActivity.class.getName(), lines.getComponent().getClassName());
        assertEquals("6506", lines.getStringExtra("id"));
    }

    @Test
    public void tapBesideABuildingShowsNoPopup() throws Exception {
        OcnMapActivity map = AppRun.launch();
        tapBuildingUntilPopup(map);
        // Closes the first popup, so a new one could only come from the tap beside the building.
        BaseActivity.dismissPopup();
        tapAt(map, new Point2(BUILDING.getX() + 150, BUILDING.getY()));
        assertEquals(View.GONE, popup().getVisibility());
    }

    // ---- J15 update check ----

    @Test
    public void updateAtStartShowsDialogWhoseButtonOpensTheDownloadPage() throws Exception {
        // The server now reports 2.0, newer than the app's 1.0, so the silent check at start shows
        // the dialog.
        setLatestVersion("2.0");
        try {
            OcnMapActivity map = AppRun.launch();
            AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.idle(100);
            Intent browser = shadowOf(map).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(DOWNLOAD, browser.getDataString());
        } finally {
            // Put back whatever happens, since the version setting outlives this test.
            setLatestVersion("1.0");
        }
    }

    @Test
    public void menuCheckToastsUpToDateOrFailedAndShowsDialogOnUpdate() throws Exception {
        OcnMapActivity map = AppRun.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // silent check, up to date: nothing
        shadowOf(map).clickMenuItem(R.id.menu_check_update);
        AppRun.idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Waits for the progress dialog to close, so the next check opens a new one.
        AppRun.idleUntil(() -> !map.progressDialog.isShowing());
        try {
            setLatestVersion("beta"); // the stand-in cannot compare it: "Error"
            shadowOf(map).clickMenuItem(R.id.menu_check_update);
            AppRun.idleUntil(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
            setLatestVersion("2.0");
            shadowOf(map).clickMenuItem(R.id.menu_check_update);
            // While checking, the progress dialog is itself the latest AlertDialog; the wait ends
            // when another dialog replaces it.
            AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != map.progressDialog);
            assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            setLatestVersion("1.0");
        }
    }

    // ---- J16 clear cache ----

    @Test
    public void clearCacheDeletesCurrentCityOrAllCachesAndToasts() throws Exception {
        OcnMapActivity map = AppRun.launch();
        AppRun.idleUntil(() -> hasFiles(new File(cache, "OCNMAP/1")) && hasFiles(new File(cache, "OCNJS/1")));
        File otherCity = new File(cache, "OCNMAP/2/3");
        // A file in another city's folder, which clearing the current city must leave in place.
        assertTrue(otherCity.mkdirs() && new File(otherCity, "C0R0.ODa0").createNewFile());
        Bitmap before = AppRun.screen(map);

        // Item 1 clears the current city only; item 0 further down clears everything.
        clearCache(map, 1);
        AppRun.idleUntil(() -> "已清除当前城市缓存".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(cache, "OCNMAP/1").exists());
        assertFalse(new File(cache, "OCNJS/1").exists());
        assertTrue(otherCity.exists());

        clearCache(map, 0);
        AppRun.idleUntil(() -> "已清除全部缓存".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing everything removes the whole OCN folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "OCN").exists());
        assertFalse(map.progressDialog.isShowing());
        // The map goes on: the tiles it had on disk come again from the tile host.
        int level = map.sharedMap.getZoomLevel();
        map.findViewById(R.id.zoom_out_button).performClick();
        AppRun.idleUntil(() -> map.sharedMap.getZoomLevel() == level - 1);
        AppRun.idle(1000); // its tiles push those of the first level out of memory
        map.findViewById(R.id.zoom_in_button).performClick();
        AppRun.idleUntil(() -> sameMap(before, AppRun.screen(map)));
    }

    // ---- J17 about ----

    @Test
    public void aboutShowsVersionAndLinksOpenTheBrowser() throws Exception {
        OcnMapActivity map = AppRun.launch();
        shadowOf(map).clickMenuItem(R.id.menu_about);
        AboutActivity about = AppRun.follow(map, AboutActivity.class);
        assertTrue(AppRun.texts(about.getWindow().getDecorView()).contains("当前版本：1.0"));
        about.findViewById(R.id.about_weibo).performClick();
        assertEquals("http://weibo.com/example_account", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.about_map).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://site.example/m/", site.getDataString());
    }

    // ---- J18 device report ----

    @Test
    public void firstStartReportsTheDeviceOnce() throws Exception {
        // A new ANDROID_ID on every run, so reports left on the server by earlier runs do not
        // count.
        String device = "device-" + System.nanoTime();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, device);
        AppRun.launch();
        // The first launch sends exactly one report; the second launch, half a second later, must
        // not add another.
        AppRun.idleUntil(() -> reports(device) == 1);
        AppRun.launch();
        AppRun.idle(500);
        assertEquals(1, reports(device));
    }

    // ---- helpers ----

    /** A tap on the map at a point in map coordinates (toScreenPoint turns map into screen). */
    private static void tapAt(OcnMapActivity map, Point2 point) {
        // Down and up at the same screen point, 50 ms apart, then 100 ms of idling to let the tap
        // be handled.
        Point2 at = map.sharedMap.toScreenPoint(point);
        long t = SystemClock.uptimeMillis();
        map.sharedMap.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) at.getX(), (float) at.getY(), 0));
        map.sharedMap.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) at.getX(), (float) at.getY(), 0));
        AppRun.idle(100);
    }

    /** Taps the building until its hotspots are in and the popup shows. */
    private static void tapBuildingUntilPopup(OcnMapActivity map) {
        // The tap is repeated inside the wait, because a tap before the building data has loaded
        // shows no popup.
        AppRun.idleUntil(() -> {
            tapAt(map, BUILDING);
            return popup().getVisibility() == View.VISIBLE;
        });
    }

    private static View popup() {
        // The popup is the overlay MapHolder holds, cast to View to read its visibility.
        return (View) MapHolder.getOverlay();
    }

    private static TextView button(int id) {
        // Finds the button inside the popup's view; the tests cast it to TextView to read its
        // label.
        return (TextView) MapHolder.getOverlay().getView().findViewById(id);
    }

    /** Clicks a popup button; returns the screen it started. */
    private static Intent click(Activity from, int id) {
        button(id).performClick();
        // Gives null when the click started no activity.
        return shadowOf(from).getNextStartedActivity();
    }

    private static void clearCache(OcnMapActivity map, int item) {
        // The first dialog offers the two scopes; after picking one, the latest dialog is the
        // confirmation, and its positive button clears.
        shadowOf(map).clickMenuItem(R.id.menu_clear_cache);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        AppRun.idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The same map at three points of the screen. */
    private static boolean sameMap(Bitmap a, Bitmap b) {
        // {4, 3} reads 3/4 across and 2/3 down, {4, 2} 3/4 and 1/2, {3, 4} 2/3 and 3/4. b is read
        // at a's coordinates, so the two screens must be the same size.
        return Arrays.stream(new int[][] {{4, 3}, {4, 2}, {3, 4}}).allMatch(p -> a.getPixel(a.getWidth() * (p[0] - 1) / p[0],
                a.getHeight() * (p[1] - 1) / p[1]) == b.getPixel(a.getWidth() * (p[0] - 1) / p[0], a.getHeight() * (p[1] - 1) / p[1]));
    }

    private static boolean hasFiles(File dir) {
        File[] files = dir.listFiles();
        // Searches down through subfolders; an empty or missing folder gives false.
        return files != null && Arrays.stream(files).anyMatch(f -> f.isFile() || hasFiles(f));
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response body as UTF-8 text.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Sets the version the update check will report; the response body is ignored.
     */
    private static void setLatestVersion(String version) throws Exception {
        get("http://version.example/admin/version?set=" + version);
    }

    private static long reports(String device) {
        try {
            // Counts the report lines equal to this device id. A failed request becomes an
            // AssertionError, so the test fails with its cause and callers need no throws clause.
            return Arrays.stream(get("http://api.example/stat/reports").split("\n")).filter(device::equals).count();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
