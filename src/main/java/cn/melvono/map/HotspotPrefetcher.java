/*
 * Preloads hotspot data when a low-zoom map tile is evicted. If the tile's zoom is 4 or less and
 * it was used within the last 50 ms, the matching zoom-5 block is requested from the layer's
 * tileLoader, unless the loader already holds it.
 */
package cn.melvono.map;

import android.view.animation.AnimationUtils;

final class HotspotPrefetcher implements TileRemovalListener {
    final OnlineTileLayer layer;

    HotspotPrefetcher(OnlineTileLayer layer) {
        this.layer = layer;
    }

    @Override
    public final void onRemoved(int zoom, int x, int y, long lastUsedTime) {

        if (zoom <= 4 && AnimationUtils.currentAnimationTimeMillis()
                - lastUsedTime <= 50l) {
            int[] coords = OnlineTileLayer.scaleTileCoords(5, zoom, x, y);

            if (!layer.tileLoader.hasTile(coords[0], coords[1])) {
                layer.tileLoader.getTile(5, coords[0], coords[1]);
            }
        }
    }
}
