/*
 * Checks that a position fix in another city, or a city chosen in ChangeCityActivity, changes the
 * map id and centre stored in AppState and the tiles the map loads. Each test calls AppRun.prepare
 * with the position before launching anything. choose() first resets AppState to the default map
 * and clears the dialog record, so every way of choosing starts from the same city. confirm()
 * handles both outcomes of a choice: a confirmation dialog, or a screen that closes at once.
 * tiles() reads a tile URL from the map's first overlay to tell which city's map is loaded.
 */
package cn.oblaria.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melvono.map.OcnMapLayer;
import cn.o.settings.AppState;

/**
 * J4 (locate me) and J5 (change city): both switch the map to another city, which the next start
 * opens. Cities, map ids, stored centres and latitude/longitude: stubs/server/data.tsv.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class)
public class CityTest {
    /** The stop 四惠 in Beijing (map 2), east of the city centre. */
    private static final double SIHUI_LAT = 39.9042;
    /**
     * Together with SIHUI_LAT, a position inside map 2's city.
     */
    private static final double SIHUI_LNG = 116.507224;
    /**
     * The toast shown when a fix lies outside the current city; the tests use it to tell whether a
     * switch took place.
     */
    private static final String SWITCH_TO_BEIJING = "你所在城市为北京, 正在为您切换...";

    @Test
    public void fixInAnotherCitySwitchesTheMapThereAndTheNextStartOpensIt() throws Exception {
        // A Beijing fix at launch makes the map switch cities on its own, with no screen to
        // confirm.
        AppRun.prepare(SIHUI_LAT, SIHUI_LNG);
        OcnMapActivity map = AppRun.launch();
        // The tile URL's path starts with the map id, so this prefix means Beijing's tiles are
        // being requested.
        AppRun.idleUntil(() -> tiles(map).startsWith("http://tile.example/2/"));
        assertEquals(new Point(271182, 274401), state().getCurrentBase());
        assertTrue(ShadowToast.showedToast(SWITCH_TO_BEIJING));
        assertEquals("2", state().getCurrentCityId());
        // Once the map has recentred on the fix, its marker should be drawn at the screen's
        // middle.
        AppRun.idle(300);
        assertMarkerInTheMiddle(map);

        // Next start: Beijing from AppState; the fix is in the current city, so no switch.
        ShadowToast.reset();
        OcnMapActivity again = AppRun.launch();
        assertEquals(2, again.mapId);
        assertFalse(ShadowToast.showedToast(SWITCH_TO_BEIJING));
        assertMarkerInTheMiddle(again);
    }

    @Test
    public void citySuggestedInTheSearchBoxOpensOnTheMap() throws Exception {
        AppRun.prepare(AppRun.LAT, AppRun.LNG);
        OcnMapActivity map = AppRun.launch();
        // The menu item opens ChangeCityActivity; its search box gets an adapter only after the
        // city list has loaded.
        shadowOf(map).clickMenuItem(R.id.menu_change_city);
        ChangeCityActivity change = AppRun.follow(map, ChangeCityActivity.class);
        AppRun.idleUntil(() -> change.searchInput.getAdapter() != null);
        // Picking a suggestion needs focus, the text, a moment for the filter to run and the
        // drop-down shown. The drop-down's list is then the application's latest popup window.
        change.searchInput.requestFocus();
        change.searchInput.setText("北");
        AppRun.idle(100);
        change.searchInput.showDropDown();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 0, 0);
        confirm(change);
        assertEquals(new Point(271182, 274401), state().getCurrentBase());
        // The map reads the stored city when it resumes, so onResume is called directly and given
        // time to fetch tiles.
        map.onResume();
        AppRun.idle(1500);
        assertTrue(tiles(map).startsWith("http://tile.example/2/"));
        assertTrue(tilesShown(AppRun.screen(map)));

        // After choosing Beijing, a start with a Beijing fix opens map 2 straight away, since the
        // fix is already in the current city.
        AppRun.prepare(SIHUI_LAT, SIHUI_LNG);
        assertEquals(2, AppRun.launch().mapId);
        assertFalse(ShadowToast.showedToast(SWITCH_TO_BEIJING));
    }

    @Test
    public void everyWayOfChoosingACityOpensTheSamePlace() throws Exception {
        AppRun.prepare(23.1291, 113.2644);
        // In choose()'s order: map id, base x and base y.
        int[] guangzhou = { 21, 140619, 138855 };
        assertArrayEquals(guangzhou, choose(change -> change.hotTab5.performClick()));
        assertArrayEquals(guangzhou, choose(change -> {
            change.provinceTab.performClick();
            // Row 11 of the province list; viewState becomes 2 once that province's cities are
            // listed.
            change.cityListView.performItemClick(null, 11, 0); // 广东
            AppRun.idleUntil(() -> change.viewState == 2);
            // 深圳 and 佛山 have no map: not offered
            assertEquals(Arrays.asList("广州"), AppRun.texts(AppRun.show(change).cityListView));
            change.cityListView.performItemClick(null, 0, 0);
        }));
        assertArrayEquals(guangzhou, choose(change -> search(change, "广州")));
        // With the fix in Guangzhou, this button's choice must also come out as Guangzhou.
        assertArrayEquals(guangzhou, choose(change -> change.findViewById(R.id.my_btcontentright1).performClick()));
    }

    @Test
    public void currentCityAndCitiesWithoutAMapAreRefused() throws Exception {
        AppRun.prepare(AppRun.LAT, AppRun.LNG);
        ChangeCityActivity change = open();
        // hotTab2 is the city already current after prepare, so it is refused.
        change.hotTab2.performClick();
        assertEquals("已是当前城市", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        search(change, "成都");
        assertEquals("已是当前城市", ShadowToast.getTextOfLatestToast());
        // The two remaining refusals differ: a listed city without a map, and a city that is not
        // supported at all.
        search(change, "深圳");
        assertEquals("该城市暂无三维地图", ShadowToast.getTextOfLatestToast());
        search(change, "拉萨");
        assertEquals("暂不支持该城市", ShadowToast.getTextOfLatestToast());
        // None of the refusals asks for confirmation or closes the screen.
        AppRun.idle(100);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(change.isFinishing());
    }

    @Test
    public void emptyOrIncompleteCityListsKeepTheSearchWorking() throws Exception {
        AppRun.prepare(AppRun.LAT, AppRun.LNG);
        ChangeCityActivity change = open();
        // An empty list first, then a list where two entries lack a name or an id; the test
        // expects 广州 to stay searchable after both loads.
        ChangeCityActivity.loadAllCities(change, "{\"cityList\":[]}");
        ChangeCityActivity.loadAllCities(change,
                "{\"cityList\":[{\"id\":\"2\"},{\"name\":\"北京\"},{\"id\":\"207\",\"name\":\"广州\"}]}");
        search(change, "广州");
        confirm(change);
        assertEquals(21, state().getCurrentMapId());
        // The stored name follows the city chosen last.
        assertEquals("广州", state().getAllCityName());
    }

    @Test
    public void hotCityRowLightsUpWhileTouched() throws Exception {
        AppRun.prepare(AppRun.LAT, AppRun.LNG);
        ChangeCityActivity change = open();
        int highlight = change.getResources().getColor(R.color.city_row_highlight);
        // Touching down lights the row. Cancel must give it a different colour, which catches a
        // row left lit after the touch.
        touch(change, MotionEvent.ACTION_DOWN);
        assertEquals(highlight, ((ColorDrawable) change.hotTab3.getBackground()).getColor());
        touch(change, MotionEvent.ACTION_CANCEL);
        assertFalse(highlight == ((ColorDrawable) change.hotTab3.getBackground()).getColor());
    }

    private static AppState state() {
        // AppState is read from the application context, so every call here sees the same stored
        // state the app writes.
        return AppState.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String tiles(OcnMapActivity map) {
        // Overlay 0 is taken as the tile layer; the test uses its URL for level 3, tile 0,0.
        return ((OcnMapLayer) map.sharedMap.getOverlays()[0]).getUrl(3, 0, 0);
    }

    private static ChangeCityActivity open() {
        ChangeCityActivity change = AppRun.show(Robolectric.buildActivity(ChangeCityActivity.class).setup().get());
        // Waits until the city list has loaded, which shows as the search box getting its adapter.
        AppRun.idleUntil(() -> change.searchInput.getAdapter() != null);
        return change;
    }

    /** Types a name in the all-city box and presses its search key. */
    private static void search(ChangeCityActivity change, String name) {
        change.searchInput.setText(name);
        // Runs the box's editor action as the keyboard's search key would.
        change.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Confirms the switch when asked and waits for the screen to close. */
    private static void confirm(ChangeCityActivity change) {
        // The screen either closes at once or asks first; only a dialog needs a click. choose()
        // resets the dialog record, so an older dialog is not clicked by mistake.
        AppRun.idleUntil(() -> change.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        AppRun.idleUntil(change::isFinishing);
    }

    /** From the default city, one way of choosing a city: the map id and centre saved. */
    private static int[] choose(Consumer<ChangeCityActivity> way) {
        // Every way starts from the default map, so a city that is already current cannot be
        // refused here.
        state().initDefaultMap();
        ShadowAlertDialog.reset();
        ChangeCityActivity change = open();
        way.accept(change);
        confirm(change);
        return new int[] { state().getCurrentMapId(), state().getCurrentMapBaseX(), state().getCurrentMapBaseY() };
    }

    private static void touch(ChangeCityActivity change, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; the point (10, 10) lies inside the row, with no
        // meta keys.
        change.hotTab3.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** The location marker (drawable inmap) at the middle of the screen. */
    private static void assertMarkerInTheMiddle(OcnMapActivity map) {
        // Only the marker's middle pixel is compared, against the screen's middle, where a marker
        // centred on the fix lands.
        Bitmap marker = BitmapFactory.decodeResource(map.getResources(), R.drawable.inmap);
        assertEquals(marker.getPixel(marker.getWidth() / 2, marker.getHeight() / 2),
                AppRun.screen(map).getPixel(AppRun.WIDTH / 2, AppRun.HEIGHT / 2));
    }

    /** Most of the map area shows the stand-in's light tile fills, not the empty grey. */
    private static boolean tilesShown(Bitmap screen) {
        // Samples 12 rows (y 100 to 650) by 11 columns (x 20 to 420), 132 points. A point counts
        // as light when its brightest channel is at least 0xF0; more than 99 (three quarters) must
        // be light.
        int light = 0;
        for (int y = 100; y < 700; y += 50) {
            for (int x = 20; x < 460; x += 40) {
                int p = screen.getPixel(x, y);
                light += Math.max(Color.red(p), Math.max(Color.green(p), Color.blue(p))) >= 0xF0 ? 1 : 0;
            }
        }
        return light > 12 * 11 * 3 / 4;
    }
}
