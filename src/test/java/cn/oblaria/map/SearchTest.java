/*
 * Robolectric tests and helpers for the map screen's search box and the result list it opens.
 * PlaceTest shares these static helpers. searchBox types and submits a keyword and search follows
 * into ShopListActivity. rows populates the list and reads each row's title, or all texts of a row
 * without one such as the page footer. page clicks a page button and waits for currentPage, and
 * markers reads names from the shared overlay layer. The tests cover the box, the list's map view,
 * its page buttons and row clicks, the extras of each started intent, and how the shared MapHolder
 * view returns to the map screen.
 */
package cn.oblaria.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melvono.map.LayerHolder;
import cn.o.config.MapHolder;

/** J6 map search and J7 result list, against the stand-in, from the map screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class)
public class SearchTest {

    @Before
    public void prepare() {
        AppRun.prepare(AppRun.LAT, AppRun.LNG);
    }

    /** The map screen's search box, a keyword typed and searched. */
    static Dialog searchBox(OcnMapActivity map, String keyword) {
        map.findViewById(R.id.map_search).performClick();
        // The search button opens a dialog; the newest dialog is taken as the search box.
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.keyword_input_text)).setText(keyword);
        // Only submits; what to wait for is left to the caller, since a blank or unmatched keyword
        // starts no activity.
        box.findViewById(R.id.keyword_button).performClick();
        return box;
    }

    static ShopListActivity search(OcnMapActivity map, String keyword) {
        searchBox(map, keyword);
        return AppRun.follow(map, ShopListActivity.class);
    }

    /**
     * Category tab of the search box (or the around screen's grid): category, then sub-type from
     * the picker as shown (餐饮 has a sub-type with no name: an empty row).
     */
    static void pickCategory(ListView grid, int category, String subType) {
        // Builds the grid's child views so getChildAt(category) exists before the click.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(category), category, category);
        // A category click may first show a ProgressDialog; the wait ends only once the newest
        // alert dialog is not one, that is, the sub-type picker.
        AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog subTypes = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(subTypes.getListView()).populateItems();
        for (int i = 0; i < subTypes.getListView().getCount(); i++) {
            // Sub-types are matched by their item text, and the first equal row is clicked.
            if (subType.equals(subTypes.getListView().getItemAtPosition(i))) {
                shadowOf(subTypes).clickOnItem(i);
                return;
            }
        }
        // No row matched; the failure message is the sub-type that was asked for.
        throw new AssertionError(subType);
    }

    /** Row titles, then the page buttons shown under them. */
    static List<String> rows(ShopListActivity list) {
        // getChildCount counts only the views that populateItems creates, footer included.
        shadowOf(list.listView).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.listView.getChildCount(); i++) {
            View row = list.listView.getChildAt(i);
            TextView title = row.findViewById(2131427397);
            // Rows with a view of that id add their title; rows without it, such as the footer,
            // add all their texts, which is how 上一页 and 下一页 follow the ten titles.
            rows.addAll(title != null ? List.of(title.getText().toString()) : AppRun.texts(row));
        }
        return rows;
    }

    static void page(ShopListActivity list, int button, int page) {
        list.footerView.findViewById(button).performClick();
        // Waits until currentPage equals the requested page, so the caller reads the new page's
        // rows.
        AppRun.idleUntil(() -> list.currentPage == page);
    }

    /** Names of the markers on the shared map. */
    static List<Object> markers(OcnMapActivity map) {
        List<Object> names = new ArrayList<>();
        // names.size() serves as the next index, and the loop stops at the first null item.
        for (LayerHolder item; (item = map.overlayLayer.getItem(names.size())) != null; ) {
            names.add(item.getAttribute("name"));
        }
        return names;
    }

    static int rowOf(ShopListActivity list, String clazz) throws Exception {
        // Scans the raw results for the first entry with that clazz; callers use the index as a
        // list position.
        for (int i = 0; i < list.results.length(); i++) {
            if (list.results.getJSONObject(i).getString("clazz").equals(clazz)) {
                return i;
            }
        }
        throw new AssertionError(clazz);
    }

    /** The result list opened with a one-page keyword reply of these rows. */
    static ShopListActivity list(String rows) {
        // ActType 9 is the keyword-search type asserted below, and the reply is one page,
        // currentPageNo 1 of totalPageCount 1, so no page button is listed.
        Intent reply = new Intent().putExtra("ActType", 9).putExtra("responseStr",
                "{\"data\":{\"currentPageNo\":1,\"totalPageCount\":1,\"result\":[" + rows + "]}}");
        return AppRun.show(Robolectric.buildActivity(ShopListActivity.class, reply).setup().get());
    }

    static Intent started(Activity from) {
        // peekNextStartedActivity leaves the intent in place, so the get that follows returns and
        // removes it.
        AppRun.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void searchBoxSearchesByKeywordAndByCategory() throws Exception {
        OcnMapActivity map = AppRun.launch();
        // the map screen saves its centre (the city centre here) as the centre of searches
        OcnMapActivity.saveMapCenter(map);
        AppRun.idle(100);
        // A single space counts as no keyword: the str_input_keyword toast shows, nothing starts,
        // and the box stays open for the next keyword.
        Dialog box = searchBox(map, " ");
        assertTrue(box instanceof CitySelectDialog);
        assertEquals(map.getString(R.string.str_input_keyword), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(map).getNextStartedActivity());

        ((EditText) box.findViewById(R.id.keyword_input_text)).setText("火锅");
        box.findViewById(R.id.keyword_button).performClick();
        ShopListActivity byKeyword = AppRun.follow(map, ShopListActivity.class);
        // Keyword searches carry ActType 9 and category searches ActType 8 with a typeId, here
        // 3512 for 火锅.
        assertEquals(9, byKeyword.extras.getInt("ActType"));
        assertEquals("春熙路火锅", rows(byKeyword).get(0));
        byKeyword.findViewById(R.id.can_release_button).performClick();

        // Switches the box to its category tab, where category_list holds the grid.
        box.findViewById(R.id.input_panel_list_tab_button).performClick();
        pickCategory((ListView) box.findViewById(R.id.category_list), 0, "火锅");
        ShopListActivity byType = AppRun.follow(map, ShopListActivity.class);
        assertEquals(8, byType.extras.getInt("ActType"));
        assertEquals(3512, byType.extras.getInt("typeId"));
        // the ten hot pots within 3 km of the city centre, nearest first
        assertEquals(10, rows(byType).size());
        assertEquals("天府广场火锅", rows(byType).get(0));
    }

    @Test
    public void resultListPagesShowsTheMapAndOpensRows() throws Exception {
        OcnMapActivity map = AppRun.launch();
        ShopListActivity list = search(map, "路");
        List<String> first = rows(list);
        // Ten titles fill page 1, so index 10 is the footer's 下一页.
        assertEquals("下一页", first.get(10));
        // the shared marker layer holds this list's markers only, from the start
        assertEquals(first.subList(0, 10), markers(map));

        list.findViewById(R.id.map_button).performClick();
        // The map button moves the shared map view into the list, and its markers stay the page's
        // ten titles.
        assertSame(list.mapView, MapHolder.getMapView());
        assertEquals(View.VISIBLE, list.mapView.getVisibility());
        assertEquals(first.subList(0, 10), markers(map));

        page(list, R.id.page_next_button, 2);
        assertEquals(List.of("上一页"), rows(list).subList(10, 11));
        // After paging, the markers follow the second page's titles.
        assertEquals(rows(list).subList(0, 10), markers(map));

        // a row: its place on the map with the popup
        list.findViewById(R.id.list_button).performClick();
        // A BusStation row on page 2; its click shows the popup with that row's title.
        int stop = rowOf(list, "BusStation");
        list.listView.performItemClick(list.listView.getChildAt(stop), stop, stop);
        View popup = (View) MapHolder.getOverlay();
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertTrue(AppRun.texts(popup).contains(rows(list).get(stop)));

        // a stop's arrow: lines at that stop
        list.findViewById(R.id.list_button).performClick();
        // Switching back to the list rebuilds the rows so getChildAt(stop) is non-null.
        rows(list);
        list.listView.getChildAt(stop).findViewById(2131427441).performClick();
        Intent lines = started(list);
        assertEquals(LineOfSiteActivity.class.getName(), lines.getComponent().getClassName());
        // The stop's lines screen is keyed by the result's uuid.
        assertEquals(list.results.getJSONObject(stop).getString("uuid"), lines.getStringExtra("id"));

        // a bus line: the bus screen's line view
        int line = rowOf(list, "BusLine");
        list.listView.performItemClick(list.listView.getChildAt(line), line, line);
        Intent bus = started(list);
        assertEquals(BusSearchActivity.class.getName(), bus.getComponent().getClassName());
        assertTrue(bus.getBooleanExtra("showTrafficLine", false));
        // A BusLine row opens the bus screen with the line as JSON; its line.name equals the row
        // title.
        assertEquals(rows(list).get(line), new JSONObject(bus.getStringExtra("lineSearchStr"))
                .getJSONObject("line").getString("name"));

        // a place's arrow: its details, at its place
        page(list, R.id.page_prev_button, 1);
        // Going back to page 1 gives the same rows as first shown.
        assertEquals(first, rows(list));
        list.listView.getChildAt(0).findViewById(2131427441).performClick();
        Intent details = started(list);
        assertEquals(EntityInfoActivity.class.getName(), details.getComponent().getClassName());
        JSONObject place = list.results.getJSONObject(0);
        assertEquals(place.getInt("id"), details.getIntExtra("entityId", 0));
        assertEquals(place.getInt("x"), details.getIntExtra("entityX", 0));
        // The details intent carries the result's id, x and y as int extras.
        assertEquals(place.getInt("y"), details.getIntExtra("entityY", 0));

        list.findViewById(R.id.can_release_button).performClick();
        assertTrue(list.isFinishing());
        // Closing the list finishes it and hands the map view back to the map screen's
        // map_container, still visible.
        assertSame(map.findViewById(R.id.map_container), list.mapView.getParent());
        assertEquals(View.VISIBLE, list.mapView.getVisibility());
        map.onResume();
        // On resume the map screen's overlay starts again with its location point.
        assertSame(OcnMapActivity.locationPoint, map.overlayLayer.getItem(0).getSource());
    }

    @Test
    public void rowsLackingAFieldAreListedInStepWithTheirMarkers() throws Exception {
        AppRun.launch();
        ShopListActivity list = list("{\"clazz\":\"EntityLabel\",\"id\":1},{\"name\":\"春熙路\","
                + "\"clazz\":\"EntityLabel\",\"id\":2,\"x\":2168956,\"y\":2149772,\"appenAddr\":\"锦江区\"}");
        // The first row has no name, coordinates or address and lists as an empty title; clicking
        // row 1 still shows 春熙路, so rows and markers stay aligned.
        assertEquals(List.of("", "春熙路"), rows(list));
        list.listView.performItemClick(list.listView.getChildAt(1), 1, 1);
        assertTrue(AppRun.texts((View) MapHolder.getOverlay()).contains("春熙路"));
    }

    @Test
    public void resultListReopenedBeforeTheMapScreenWorksWithoutTheMap() throws Exception {
        // Clearing the shared map view and overlay gives a list created with no map screen behind
        // it.
        MapHolder.setMapView(null);
        MapHolder.setOverlay(null);
        ShopListActivity list = list("{\"name\":\"春熙路\",\"clazz\":\"EntityLabel\",\"id\":2,\"appenAddr\":\"锦江区\"}");
        assertEquals(List.of("春熙路"), rows(list));
        list.findViewById(R.id.map_button).performClick();
        list.findViewById(R.id.list_button).performClick();
        list.listView.performItemClick(list.listView.getChildAt(0), 0, 0);
        list.findViewById(R.id.can_release_button).performClick();
        // After the map and list switches, the first can_release press keeps the list open and
        // only the second finishes it.
        assertFalse(list.isFinishing());
        list.findViewById(R.id.can_release_button).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void pageButtonsShowOnlyWhereThereIsAPage() throws Exception {
        OcnMapActivity map = AppRun.launch();
        ShopListActivity list = search(map, "区");
        assertEquals(List.of("下一页"), rows(list).subList(10, 11));
        page(list, R.id.page_next_button, 2);
        // Page 1 ends with 下一页 only, page 2 with both buttons and page 3 with 上一页 only.
        assertEquals(List.of("上一页", "下一页"), rows(list).subList(10, 12));
        page(list, R.id.page_next_button, 3);
        assertEquals(List.of("上一页"), rows(list).subList(10, 11));
        assertEquals(11, rows(list).size());
        page(list, R.id.page_prev_button, 2);
        // 11 rows on page 3 and 12 on page 2 show ten titles per page plus one or two buttons.
        assertEquals(12, rows(list).size());
        list.findViewById(R.id.can_release_button).performClick();

        ShopListActivity named = search(map, "文殊院");
        // Both names containing 文殊院 are found, 文殊院火锅 first.
        assertEquals(List.of("文殊院火锅", "文殊院"), rows(named));
        named.findViewById(R.id.can_release_button).performClick();
        // a reserved character stays in the keyword
        assertEquals(List.of("1+1便利店"), rows(search(map, "1+1")));
    }

    @Test
    public void noneReplyShowsNoResults() throws Exception {
        OcnMapActivity map = AppRun.launch();
        Dialog box = searchBox(map, "无此地");
        // No list opens; the wait is on the no-results toast, then a short idle before the
        // progress dialog is checked as closed.
        AppRun.idleUntil(() -> "抱歉，没有找到任何结果".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.idle(100);
        assertFalse(((CitySelectDialog) box).progressDialog.isShowing());
        assertNull(shadowOf(map).getNextStartedActivity());

        // Clears the toast, so the next wait cannot succeed on the keyword search's toast.
        ShadowToast.reset();
        box.findViewById(R.id.input_panel_list_tab_button).performClick();
        // no hairdresser in the data
        pickCategory((ListView) box.findViewById(R.id.category_list), 4, "美发");
        AppRun.idleUntil(() -> "抱歉，没有找到任何结果".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void highlightTagsAreStrippedFromNamesAndMarkers() throws Exception {
        OcnMapActivity map = AppRun.launch();
        ShopListActivity list = search(map, "火锅");
        // The raw name holds a font highlight tag, while the row title, the marker name and the
        // details intent's entityName each show it without the tag.
        assertTrue(list.results.getJSONObject(0).getString("name").contains("<font color='red'>"));
        assertEquals("春熙路火锅", rows(list).get(0));
        list.findViewById(R.id.map_button).performClick();
        assertEquals("春熙路火锅", markers(map).get(0));
        list.findViewById(R.id.list_button).performClick();
        rows(list);
        list.listView.getChildAt(0).findViewById(2131427441).performClick();
        assertEquals("春熙路火锅", started(list).getStringExtra("entityName"));
    }
}
