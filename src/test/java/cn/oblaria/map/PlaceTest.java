/*
 * Robolectric tests that drive the app from the map screen into a place's details screen and the
 * screens it opens from there. Each test launches the map through AppRun and reaches a details
 * screen either through a keyword search's first row or through the map popup. It then checks the
 * intents the details buttons start, the texts found in the window, and the map view and overlay
 * shared through MapHolder. Because that map state carries across screens, steps within a test run
 * in order: a list's rows must be populated before a row is clicked.
 */
package cn.oblaria.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.melvono.map.LayerHolder;
import cn.o.android.map.geometry.Point2;
import cn.o.config.MapHolder;

/** J8 place details, J9 shops inside, J10 around search, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class)
public class PlaceTest {

    @Before
    public void prepare() {
        // Runs before every test, so each test starts from the same coordinates, AppRun.LAT and
        // AppRun.LNG.
        AppRun.prepare(AppRun.LAT, AppRun.LNG);
    }

    /** The details of the first result of a keyword search, opened by its row's arrow. */
    static EntityInfoActivity details(OcnMapActivity map, String keyword) {
        ShopListActivity list = SearchTest.search(map, keyword);
        // Called for its side effect: it populates the list's child views, so getChildAt(0) is
        // non-null when the arrow inside the first row is clicked.
        SearchTest.rows(list);
        list.listView.getChildAt(0).findViewById(2131427441).performClick();
        return AppRun.follow(list, EntityInfoActivity.class);
    }

    static Intent click(EntityInfoActivity info, int id) {
        info.findViewById(id).performClick();
        // Takes the next started intent off the shadow, so each call uses up one intent; a button
        // that starts nothing yields null here.
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void detailsShowThePlaceAndAct() throws Exception {
        OcnMapActivity map = AppRun.launch();
        EntityInfoActivity info = details(map, "购物中心");
        // Waits until the image is set as a BitmapDrawable before reading texts, so the text
        // assertions run on a loaded screen.
        AppRun.idleUntil(() -> info.entityImage.getDrawable() instanceof BitmapDrawable);
        List<String> texts = AppRun.texts(info.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("天府国际购物中心", "锦江区春熙路75号", "028-80006014")));

        Intent call = click(info, R.id.calltel);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:028-80006014"), call.getData());

        ResolveInfo sms = new ResolveInfo();
        sms.activityInfo = new ActivityInfo();
        sms.activityInfo.packageName = "sms";
        sms.activityInfo.name = "Sms";
        // Registers one activity for an smsto: SENDTO intent in the shadow package manager, so an
        // app can be found for the sms button's intent.
        shadowOf(info.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), sms);
        Intent share = click(info, R.id.smsown);
        assertEquals(Intent.ACTION_SENDTO, share.getAction());
        // The body is the name in 【】, then the address and phone with labels, then a fixed suffix.
        assertEquals("【天府国际购物中心】  地址：锦江区春熙路75号   电话：028-80006014--<来自行途手机地图>",
                share.getStringExtra("sms_body"));

        Intent from = click(info, R.id.from_here);
        assertEquals(BusSearchActivity.class.getName(), from.getComponent().getClassName());
        assertEquals("FROM_HERE", from.getStringExtra("bundleType"));
        assertEquals("天府国际购物中心", from.getStringExtra("entityName"));
        // go_there is checked only for its bundleType; its target and name are left to the
        // from_here checks above.
        assertEquals("GO_THERE", click(info, R.id.go_there).getStringExtra("bundleType"));

        Intent around = click(info, R.id.around);
        assertEquals(AroundSearchActivity.class.getName(), around.getComponent().getClassName());
        // The place's map coordinates travel as int extras; the same pair is checked on the marker
        // below.
        assertEquals(2168956, around.getIntExtra("entityX", 0));
        assertEquals(2149772, around.getIntExtra("entityY", 0));

        info.findViewById(R.id.change_btn).performClick();
        assertSame(info.findViewById(R.id.mapview), MapHolder.getMapView().getParent());
        LayerHolder marker = map.overlayLayer.getItem(0);
        // A delta of 0 makes these exact comparisons of the marker's coordinates.
        assertEquals(2168956, ((Point2) marker.getSource()).getX(), 0);
        assertEquals(2149772, ((Point2) marker.getSource()).getY(), 0);
        View popup = (View) MapHolder.getOverlay();
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertTrue(AppRun.texts(popup).contains("天府国际购物中心"));

        // a bus line has no phone
        EntityInfoActivity line = details(map, "1路");
        // Its details come through the same helper as above; the call button then shows the
        // telempty string as a toast instead of starting a dial intent.
        line.findViewById(R.id.calltel).performClick();
        assertEquals(line.getString(R.string.telempty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsReopenedBeforeTheMapScreenWorkWithoutTheMap() {
        // Clearing the shared map view and overlay gives a details screen created with no map
        // screen behind it.
        MapHolder.setMapView(null);
        MapHolder.setOverlay(null);
        EntityInfoActivity info = AppRun.show(Robolectric.buildActivity(EntityInfoActivity.class,
                new Intent().putExtra("ActType", 0).putExtra("entityName", "春熙路")).setup().get());
        info.findViewById(R.id.change_btn).performClick();
        info.findViewById(R.id.my_btcontentleft1).performClick();
        // After change_btn, the first press of my_btcontentleft1 keeps the screen open and only
        // the second finishes it.
        assertFalse(info.isFinishing());
        info.findViewById(R.id.my_btcontentleft1).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void detailsFromTheMapPopup() throws Exception {
        OcnMapActivity map = AppRun.launch();
        ShopListActivity list = SearchTest.search(map, "春熙路火锅");
        SearchTest.rows(list);
        // A row click shows the place's popup on the map instead of opening details; the popup's
        // entity label then opens them.
        list.listView.performItemClick(list.listView.getChildAt(0), 0, 0);
        ((View) MapHolder.getOverlay()).findViewById(R.id.map_label_entity).performClick();
        EntityInfoActivity info = AppRun.follow(list, EntityInfoActivity.class);
        // Waits on the address as the sign that the details have loaded, so the phone check does
        // not run too early.
        AppRun.idleUntil(() -> "锦江区春熙路62号".equals(info.entityAddress));
        assertEquals("028-80006001", info.entityTel);
    }

    @Test
    public void shopsInsideListTheEntitysShopsAndOpenThem() throws Exception {
        OcnMapActivity map = AppRun.launch();
        EntityInfoActivity info = details(map, "购物中心");
        // A non-null phone marks the loaded details, so the shops button is pressed only after
        // that.
        AppRun.idleUntil(() -> info.entityTel != null);
        info.findViewById(R.id.shopsin).performClick();
        ShopsInEnActivity shops = AppRun.follow(info, ShopsInEnActivity.class);
        ListView list = shops.findViewById(R.id.ShopInfoListView);
        shadowOf(list).populateItems();
        // Texts read top to bottom: the place name, the result count, then the numbered shops in
        // order.
        assertEquals(List.of("天府国际购物中心", "共4个结果", "1. 时尚服装店", "2. 街角咖啡", "3. 快乐汉堡", "4. 星光影城"),
                AppRun.texts(shops.getWindow().getDecorView()));

        // Position 1 is the second shop, 街角咖啡, whose details are checked next.
        list.performItemClick(list.getChildAt(1), 1, 1);
        EntityInfoActivity shop = AppRun.follow(shops, EntityInfoActivity.class);
        AppRun.idleUntil(() -> shop.entityTel != null);
        assertTrue(AppRun.texts(shop.getWindow().getDecorView()).containsAll(
                List.of("街角咖啡", "锦江区春熙路75号2层", "028-80006016")));
    }

    @Test
    public void aroundSearchFindsAroundThePlaceOnEveryPage() throws Exception {
        OcnMapActivity map = AppRun.launch();
        // the map screen saves its centre as the centre of searches (every 30 s)
        OcnMapActivity.saveMapCenter(map);
        // Gives the saved centre time to be stored before the search starts.
        AppRun.idle(100);
        ShopListActivity list = SearchTest.search(map, "安逸快捷酒店");
        SearchTest.rows(list);
        list.listView.performItemClick(list.listView.getChildAt(0), 0, 0);
        ((View) MapHolder.getOverlay()).findViewById(R.id.map_label_around).performClick();
        AroundSearchActivity around = AppRun.follow(list, AroundSearchActivity.class);
        // The first text on the around screen names the place the search is around.
        assertTrue(AppRun.texts(around.getWindow().getDecorView()).get(0).contains("安逸快捷酒店"));

        // Category 0 with the 火锅 sub-type, through the same picker helper the search box uses.
        SearchTest.pickCategory((ListView) around.findViewById(R.id.around_listview), 0, "火锅");
        ShopListActivity found = AppRun.follow(around, ShopListActivity.class);
        // eleven hot pots within 3 km of the hotel: ten, then the farthest
        assertEquals("天府广场火锅", SearchTest.rows(found).get(0));
        // Ten rows per page leave the eleventh result alone on page 2, with only the previous-page
        // button under it.
        SearchTest.page(found, R.id.page_next_button, 2);
        assertEquals(List.of("青羊宫火锅", "上一页"), SearchTest.rows(found));
    }
}
