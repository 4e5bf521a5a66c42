/*
 * Drives the bus search, plan list and lines-at-a-stop screens through their views and checks the
 * texts, toasts and started intents they produce. Before each test, AppRun.prepare fixes the
 * position. bus() builds the search screen with or without the map's extras, type() fills a box
 * and waits for its suggestions, and AppRun.follow picks up the activity a click started. Replies
 * arrive asynchronously, so every check on loaded data first waits with AppRun.idleUntil on a
 * field or a visible text rather than asserting at once.
 */
package cn.oblaria.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.o.android.map.geometry.Point2;
import cn.o.config.MapHolder;

/** J11-J14: bus route, bus line, nearby stops and lines at a stop, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class)
public class BusTest {

    @Before
    public void prepare() {
        // Runs before every test, so each one starts from the position AppRun.LAT, AppRun.LNG; the
        // nearby-stops test reads its area line from that position.
        AppRun.prepare(AppRun.LAT, AppRun.LNG);
    }

    /** The bus screen with the extras BaseActivity.openBusSearch passes; none: with its tabs. */
    private static BusSearchActivity bus(String bundleType, String entityName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusSearchActivity.class);
        // The two extras are only ever added together; a null bundleType leaves out both, giving
        // the plain tabbed screen.
        if (bundleType != null) {
            intent.putExtra("bundleType", bundleType).putExtra("entityName", entityName);
        }
        // setup() takes the activity through create, start and resume before AppRun.show gets it,
        // so listeners and first requests are in place when the test starts clicking.
        return AppRun.show(Robolectric.buildActivity(BusSearchActivity.class, intent).setup().get());
    }

    /** Taps a row of list as the user would and gives the row's view. */
    private static View tapRow(ListView list, int position) {
        // Under Robolectric a ListView has no child views until populateItems lays them out;
        // without this call, getChildAt would give null.
        shadowOf(list).populateItems();
        // getChildAt counts laid-out children, so position matches the adapter position only while
        // the list sits at its top, as it does in these short lists.
        View row = list.getChildAt(position);
        list.performItemClick(row, position, position);
        return row;
    }

    /**
     * Collects every text under the window's decor view, in the order AppRun.texts gives them.
     */
    private static List<String> texts(Activity activity) {
        return AppRun.texts(AppRun.show(activity).getWindow().getDecorView());
    }

    private static void type(BusSearchActivity bus, boolean start, String text) {
        (start ? bus.fromEdit : bus.toEdit).setText(text);
        // Setting the text starts a stop search. The wait ends only once matchList is enabled
        // again, so a search that fails must also re-enable it, or this helper does not return.
        AppRun.idleUntil(() -> bus.matchList.isEnabled());
    }

    private static String toastAfter(View button) {
        // Reset first: otherwise getTextOfLatestToast still holds an earlier step's toast, and the
        // wait would end before the click's own toast appears.
        ShadowToast.reset();
        button.performClick();
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void routeFromAPlaceShowsPlansThatExpandShareAndSwap() {
        BusSearchActivity bus = bus("GO_THERE", "锦江宾馆");
        // With GO_THERE and a place name, the screen looks the place up as the destination;
        // toStationJson is set only when that reply arrives.
        AppRun.idleUntil(() -> bus.toStationJson != null);
        type(bus, true, "文殊");
        // 文殊 gives a single suggestion, and tapping it copies the full name into the start box.
        assertEquals(List.of("文殊院"), AppRun.texts(bus.matchList));
        tapRow(bus.matchList, 0);
        assertEquals("文殊院", bus.fromEdit.getText().toString());

        // On this screen the button with id clear_to_button runs the query and opens the plans in
        // LineSelectActivity.
        bus.findViewById(R.id.clear_to_button).performClick();
        LineSelectActivity plans = AppRun.follow(bus, LineSelectActivity.class);
        ListView list = (ListView) plans.findViewById(R.id.line_list);
        shadowOf(list).populateItems();
        // Each plan row shows its title and then the start-end pair, so two plans give four texts.
        assertEquals(List.of("地铁1号线（直达）", "文殊院-锦江宾馆", "4路 → 1路（换乘1次）", "文殊院-锦江宾馆"),
                AppRun.texts(list));
        // Row 1 is the transfer plan; tapping it expands the row, and its third text becomes the
        // step-by-step description.
        View plan = tapRow(list, 1);
        assertTrue(AppRun.texts(plan).get(2).startsWith("从文殊院乘4路（开往猛追湾方向），经过1站，在骡马市下车"));

        // The share button sends ACTION_SENDTO to smsto:, and this ResolveInfo lets the package
        // manager find a handler for that intent under Robolectric.
        ResolveInfo sms = new ResolveInfo();
        sms.activityInfo = new ActivityInfo();
        sms.activityInfo.packageName = "sms";
        sms.activityInfo.name = "Sms";
        shadowOf(plans.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), sms);
        plan.findViewById(R.id.mapicon).performClick();
        Intent sent = shadowOf(plans).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // The SMS body puts start and end in 【】, followed by the expanded plan's first step.
        assertTrue(sent.getStringExtra("sms_body").startsWith("【文殊院 - 锦江宾馆】  从文殊院乘4路"));

        // The swap exchanges the two boxes. The test then waits for the destination lookup again
        // before querying, as it did for the first query.
        bus.findViewById(R.id.swap_into_button).performClick();
        assertEquals("锦江宾馆", bus.fromEdit.getText().toString());
        AppRun.idleUntil(() -> bus.toStationJson != null);
        bus.findViewById(R.id.clear_to_button).performClick();
        plans = AppRun.follow(bus, LineSelectActivity.class);
        // Index 1 is the first plan's start-end line, which now runs in the other direction.
        assertEquals("锦江宾馆-文殊院", AppRun.texts(plans.findViewById(R.id.line_list)).get(1));
    }

    /**
     * A typed stop is picked only when the first suggestion is exactly its name, else the query
     * takes the first suggestion; a late reply for a box that was cleared stays out of the other
     * box; a failed stop search unlocks the list; an empty box, an unknown stop, stops no plan
     * joins and an unknown line show their messages (a "none" reply: no results).
     */
    @Test
    public void typedStopsAndTheirMessages() {
        // No extras, so both boxes start empty and the first query stops at the missing start.
        BusSearchActivity bus = bus(null, null);
        View query = bus.findViewById(R.id.clear_to_button);
        assertEquals("未找到起点，请输入起点", toastAfter(query));
        type(bus, true, "某某站");
        // 锦江 has suggestions, but the first one is not exactly 锦江, so toStationJson stays null.
        type(bus, false, "锦江");
        assertNull(bus.toStationJson);
        assertEquals("抱歉，没有找到任何结果", toastAfter(query));
        // Setting the text directly, not through type(), leaves this search in flight while the
        // same box is emptied and retyped.
        bus.fromEdit.setText("文殊");
        type(bus, true, "");
        type(bus, true, "文殊院");
        // 文殊院 is exactly the first suggestion, so it is picked.
        assertNotNull(bus.fromStationJson);
        query.performClick();
        // The destination box still holds 锦江, yet the plans end at 锦江宾馆: its first suggestion.
        assertEquals("锦江宾馆", AppRun.follow(bus, LineSelectActivity.class).endName);

        type(bus, false, "天府新区");
        assertEquals("抱歉，没有找到任何结果", toastAfter(query));
        bus.fromEdit.setText("某某站");
        assertEquals("没有与起点相关的站点", toastAfter(query));

        // The second tab searches lines. Here clear_search_button runs the search and
        // clear_history_button turns the line round.
        bus.findViewById(R.id.tab_icon_two).performClick();
        bus.searchEdit.setText("99路");
        assertEquals("抱歉，没有找到任何结果", toastAfter(bus.findViewById(R.id.clear_search_button)));
        bus.searchEdit.setText("");
        assertEquals("请输入公交线路再搜索", toastAfter(bus.findViewById(R.id.clear_search_button)));
    }

    /** The toggle reverses stops and times and shows the direction; a new search starts up. */
    @Test
    public void lineByNameBothWaysAndItsStops() {
        BusSearchActivity bus = bus(null, null);
        bus.findViewById(R.id.tab_icon_two).performClick();
        bus.searchEdit.setText("1路");
        View search = bus.findViewById(R.id.clear_search_button);
        View toggle = bus.findViewById(R.id.clear_history_button);
        search.performClick();
        AppRun.idleUntil(() -> bus.lineResultLayout.getVisibility() == View.VISIBLE);
        // Header texts come first, then one numbered text per stop; 共8站 matches the eight rows.
        assertEquals(List.of("1路", "火车北站--火车南站", "首班车：06:00\u3000\u3000\u3000\u3000\u3000末班车：22:00", "\u8fd0\u8425\u516c\u53f8\uff1a成都公交",
                "\u7968\u4ef7\uff1a2元", "共8站", "1. 火车北站", "2. 人民北路", "3. 骡马市", "4. 天府广场", "5. 锦江宾馆",
                "6. 华西坝", "7. 省体育馆", "8. 火车南站"), texts(bus));

        toggle.performClick();
        // Turning the line round swaps the terminus order, which the wait looks for before the
        // times and first stop are checked.
        AppRun.idleUntil(() -> texts(bus).contains("火车南站--火车北站"));
        List<String> down = texts(bus);
        assertEquals("首班车：06:30\u3000\u3000\u3000\u3000\u3000末班车：22:30", down.get(2));
        assertEquals("1. 火车南站", down.get(6));
        // getCreatedFromResId tells which drawable the background was built from, so the toggle's
        // pressed state is checked without reading pixels.
        assertEquals(R.drawable.button_pressed_up, shadowOf(toggle.getBackground()).getCreatedFromResId());
        // A new search puts the toggle back to its normal drawable and shows the line in its first
        // direction again.
        search.performClick();
        assertEquals(R.drawable.start_stop_button, shadowOf(toggle.getBackground()).getCreatedFromResId());
        AppRun.idleUntil(() -> texts(bus).contains("火车北站--火车南站"));

        // Row 5 is the sixth stop, 华西坝, whose id and name go to LineOfSiteActivity.
        tapRow(bus.lineStationList, 5);
        Intent next = shadowOf(bus).getNextStartedActivity();
        assertEquals(LineOfSiteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("6507", next.getStringExtra("id"));
        assertEquals("华西坝", next.getStringExtra("siteName"));
    }

    @Test
    public void nearbyStopsAndAStopOnTheMap() throws Exception {
        // Starting from the map makes the bus screen the one the map's bus button opens, so
        // choosing a stop can return to the map.
        OcnMapActivity map = AppRun.launch();
        map.findViewById(R.id.map_bus).performClick();
        BusSearchActivity bus = AppRun.follow(map, BusSearchActivity.class);
        bus.findViewById(R.id.tab_icon_three).performClick();
        // The third tab loads nearby stops; stationList is null until the reply has been handled.
        AppRun.idleUntil(() -> bus.stationList != null);
        // The area line comes from the prepared position, followed by the ten nearest stops.
        assertEquals(List.of("当前区域：锦江区天府广场64号", "天府广场", "人民公园", "锦江宾馆", "春熙路", "骡马市", "红星路",
                "宽窄巷子", "文殊院", "东门大桥", "华西坝"), texts(bus).subList(0, 11));

        // Row 2 is 锦江宾馆; choosing it closes the bus screen and hands the stop to the map.
        tapRow(bus.nearbyStationList, 2);
        assertTrue(bus.isFinishing());
        AppRun.idle(1000);
        // After a second of idling, the map's popup shows the stop's name and its two buttons.
        assertEquals(List.of("锦江宾馆", "周边", "公交"), AppRun.texts((View) MapHolder.getOverlay()));
        // The expected centre is the screen projection of this map point; both axes are compared
        // to within one pixel.
        Point2 stop = map.sharedMap.projectPoint(new Point2(2167856, 2151672 + 58));
        assertEquals(stop.getX(), map.sharedMap.getCenter().getX(), 1);
        assertEquals(stop.getY(), map.sharedMap.getCenter().getY(), 1);
    }

    @Test
    public void linesAtAStop() {
        // The activity is built directly with the id and siteName extras a stop row sends, without
        // going through the bus screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineOfSiteActivity.class)
                .putExtra("id", "6505").putExtra("siteName", "天府广场");
        LineOfSiteActivity lines = Robolectric.buildActivity(LineOfSiteActivity.class, intent).setup().get();
        AppRun.idleUntil(() -> lines.lineList != null);
        // Skipping the first two window texts leaves a count line and then three texts for each of
        // the three lines: ten in all.
        assertEquals(List.of("经过天府广场的线路共3条", "1路", "火车北站--火车南站", "首车：06:00  末车：22:00",
                "2路", "杜甫草堂--牛王庙", "首车：06:30  末车：21:30", "地铁1号线", "火车北站--火车南站",
                "首车：06:30  末车：23:00"), texts(lines).subList(2, 12));
    }
}
