package cn.melvono.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import cn.o.android.map.geometry.Point2;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The engine's tile rules: hotspot lookup, the disk store, where a delivered tile is kept; pinch and drag. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapEngineTest {

    /**
     * Shared by both tiled-layer tests; the delivered-tile test names its level-4 tile.
     */
    private static final Point2 CENTER = new Point2(0x100000 + 300000, 0x100000 + 200000);

    /** A laid out 320x480 map view whose draw thread is up. */
    private static MapView mapView() {
        MapView mapView = new MapView(RuntimeEnvironment.getApplication());
        mapView.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 320, 480);
        // Spins until the surface's draw thread has set its handler. If that thread never starts,
        // the test hangs.
        while (((MapSurface) mapView.getChildAt(0)).handler == null) {
            Thread.yield();
        }
        return mapView;
    }

    @Before
    public void mountStorage() {
        // External storage is mounted before each test, since the disk tests write tiles.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A square building, 800 map units wide, in level-3 cell (cx, cy) of a hotspot tile line. */
    private static String building(long id, String name, int cx, int cy) {
        // The square spans cx*1024+100 to +900 on each axis, with its centre at +500. For cx 1317:
        // a = 1348708, b = 1349508 and x = 1349108.
        int a = cx * 1024 + 100, b = a + 800, c = cy * 1024 + 100, d = c + 800;
        return "{\"hotspot\":{\"3," + cx + "," + cy + "\":[{\"id\":" + id + ",\"name\":\"" + name
                + "\",\"x\":" + (a + 400) + ",\"y\":" + (c + 400) + ",\"xs\":\"" + a + "," + a + ","
                + b + "," + b + "," + a + "\",\"ys\":\"" + c + "," + c + "," + c + "," + d + "," + d + "\"}]}}";
    }

    @Test
    public void hotspotTileFindsTheTappedBuildingAlsoFromItsDiskForm() throws Exception {
        // Level-5 tile (329, 304) covers level-3 cells 1316..1319 x 1216..1219.
        String lines = "var h=" + building(7, "甲楼", 1317, 1218) + "\n" + building(8, "乙楼", 1319, 1216);
        HotspotIndex index = new HotspotIndex(lines.getBytes("UTF-8"), 329, 304);
        // +300 and +800 lie inside the 100..900 span of the first building.
        Point2 inA = new Point2(1317 * 1024 + 300, 1218 * 1024 + 800);
        HotspotItem a = index.findHotspot(inA, 256, 256);
        assertEquals("甲楼", a.getName());
        assertEquals(7, a.getId());
        assertEquals(1317 * 1024 + 500, a.getX());
        // +850 on both axes lies inside the second building.
        assertEquals("乙楼", index.findHotspot(new Point2(1319 * 1024 + 850, 1216 * 1024 + 850), 256, 256).getName());
        // +950 is past the +900 edge, so nothing is found.
        assertNull(index.findHotspot(new Point2(1317 * 1024 + 950, 1218 * 1024 + 800), 256, 256));

        byte[] stored = new byte[index.getSerializedSize()];
        // serialize returns the number of bytes written, which must equal getSerializedSize.
        assertEquals(stored.length, index.serialize(stored, 0));
        HotspotIndex read = new HotspotIndex();
        read.deserialize(stored, 0);
        // The deserialized copy must give the same answer as the original.
        assertEquals(1218 * 1024 + 500, read.findHotspot(inA, 256, 256).getY());
    }

    @Test
    public void diskCacheKeepsOnlyTheGivenLengthUntilInvalidated() throws Exception {
        DiskTileCache disk = new DiskTileCache("OCNMAP/9");
        // Only the first 10 bytes of this longer buffer, "tile-bytes", are meant to be stored.
        byte[] buffer = "tile-bytes and the rest of a reused buffer".getBytes("UTF-8");
        // Both tiles have |x + y| % 4 == 2, so they share one data file.
        assertTrue(disk.writeTile(65537, 4, 657, 609, buffer, 10));
        assertTrue(disk.writeTile(65537, 4, 661, 609, "second".getBytes("UTF-8"), 6));
        assertArrayEquals(Arrays.copyOf(buffer, 10), disk.readTile(4, 657, 609));
        // A second cache on the same folder proves the tile reached disk.
        assertArrayEquals("second".getBytes("UTF-8"), new DiskTileCache("OCNMAP/9").readTile(4, 661, 609));

        // A tag that differs from the 65537 used when writing is refused.
        assertFalse(disk.invalidateTile(131073, 4, 657, 609));
        assertTrue(disk.invalidateTile(65537, 4, 657, 609));
        assertNull(disk.readTile(4, 657, 609));
        // Invalidating one tile leaves the other tile in the shared file readable.
        assertArrayEquals("second".getBytes("UTF-8"), disk.readTile(4, 661, 609));
    }

    @Test
    public void deliveredTileIsKeptUnderItsOwnLevelXY() throws Exception {
        MapView mapView = mapView();
        // Map point 0x100000 + (300000, 200000) at server level 4 lies in tile (658, 609).
        OcnMapLayer layer = new OcnMapLayer(1, "http://tile.example/1", 4, CENTER);
        mapView.addOverlay(layer);
        layer.onReady();
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

        BitmapTilesManager cache = layer.getTileCache();
        // Tile (658, 609) is the one under CENTER, so it is kept in memory.
        cache.notifyData(new TileIndex(4, 658, 609), png.toByteArray());
        assertTrue(cache.getTile(4, 658, 609) instanceof Bitmap);
        cache.notifyData(new TileIndex(4, 700, 609), png.toByteArray());
        // Tile (700, 609) lies 42 columns from the centre tile, so nothing is cached under its key
        // "4/700/609".
        assertNull(cache.memoryCache.getTile("4/700/609"));

        // A fresh memory cache on the same folder reads the tile back from disk; neither that nor
        // queueing a tile that is not there leaves its per-tile lock behind.
        cache.changeCacheDirectory("OCNMAP/1");
        assertTrue(cache.getTile(4, 658, 609) instanceof Bitmap);
        assertNull(cache.getTile(4, 659, 609));
        Field locks = MapTilesManager.class.getDeclaredField("keyLocks");
        locks.setAccessible(true);
        // keyLocks is read by reflection and must be empty once both loads have finished.
        assertTrue(((Map) locks.get(cache)).isEmpty());

        // The level-5 hotspot tile over the view is loaded, one beside the load range is not.
        OnlineTileLayer hot = new OnlineTileLayer(1, "http://tile.example/1");
        hot.setProjection(layer);
        // (329, 304) is the level-5 tile holding level-4 tile (658, 609): 658 / 2 and 609 / 2
        // rounded down. Column 331 is two columns further on.
        assertFalse(hot.isInvalid(5, 329, 304));
        assertTrue(hot.isInvalid(5, 331, 304));
    }

    @Test
    public void pinchOutOverTwoTiledLayersThenDiagonalDragPansBothAxes() {
        MapView mapView = mapView();
        mapView.addOverlay(new OcnMapLayer(1, "http://tile.example/1", 6, CENTER));
        mapView.addOverlay(new OcnMapLayer(2, "http://tile.example/2", 6, CENTER));
        // Level 1 (resolution 4096) by 0.6 lands on the top level 0 with a residual scale of 1.2.
        mapView.zoomTo(new Point2(160, 240), 0.6F);
        assertEquals(0, mapView.getZoomLevel());
        float[] m = new float[9];
        mapView.getScaleMatrix().getValues(m);
        // MSCALE_X holds the residual scale left after level 0 is chosen.
        assertEquals(1.2F, m[Matrix.MSCALE_X], 0.01F);

        // Past the touch slop downwards, then 20 steps of 1.5 px right and 0.5 px down.
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The 60 px move down clears the touch slop. The centre is read after it, so only the 20
        // steps count.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 160, 0));
        Point2 before = mapView.getCenter();
        for (int i = 1; i <= 20; i++) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + 10 * i, MotionEvent.ACTION_MOVE,
                    100 + 1.5F * i, 160 + 0.5F * i, 0));
        }
        // The centre moves against the finger by the drag over the scale: 30 / 1.2 and 10 / 1.2.
        assertEquals(before.getX() - 25, mapView.getCenter().getX(), 1);
        assertEquals(before.getY() - 8.3, mapView.getCenter().getY(), 1);
    }
}
