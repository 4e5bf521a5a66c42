/*
 * Keeps decoded tiles in memory, keyed by TileIndex.getKey, and hands each put to a RecycleTask on
 * one recycle thread that every instance shares through a static executor. Capacity, 50 by
 * default, is only the size at which RecycleTask starts dropping tiles.
 */
package cn.melvono.map;

import android.graphics.Bitmap;

import cn.o.android.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class MemoryTileCache{
	private static final Object LOCK;
	private static ExecutorService recycleExecutor;
	final ConcurrentHashMap tiles;
	int capacity;
	final Object recycleLock;
	final TileProvider source;
	final ArrayList pendingRemovals;
	static String TAG;

	static
	{
		TAG = "MapTilesMemoryCache";
		LOCK = new Object();
		if (recycleExecutor == null)
			synchronized (LOCK) {
				if (recycleExecutor == null){
					recycleExecutor = Executors.newSingleThreadExecutor(new RecycleThreadFactory());
				}
			}
	}

	public MemoryTileCache(TileProvider source){
		this.tiles = new ConcurrentHashMap();

		this.capacity = 50;

		this.recycleLock = new Object();

		this.pendingRemovals = new ArrayList();

		this.source = source;
	}

	final int getCapacity() { return this.capacity; }

	public final Object getTile(String tileKey)
	{
		TileIndex cachedTile = (TileIndex)this.tiles.get(tileKey);
		return cachedTile != null ? cachedTile.content : null;
	}

	final void setCapacity(int capacity) { this.capacity = capacity; }

	public final boolean hasTile(int tileX, int tileY) {
		// The level is fixed at 5, so only level-5 tiles are found here.
		String tileKey = 5 + "/" + tileX + "/" + tileY;
		return this.tiles.containsKey(tileKey);
	}

	public final boolean putTile(TileIndex tileIndex) {
		boolean isPutSuccess;
		// A key already present keeps its first tile; the new content, if a Bitmap, is recycled
		// and false is returned, so callers must not use it afterwards.
		if (this.tiles.containsKey(tileIndex.getKey())) {
			if ((tileIndex.content instanceof Bitmap)) {
				Bitmap duplicate = (Bitmap)tileIndex.content;
				duplicate.recycle();
			}
			DebugLog.log(TAG, "SaveData - Error:" + tileIndex.content.getClass().toString());
			isPutSuccess = false;
		} else {
			this.tiles.put(tileIndex.getKey(), tileIndex);
			// Each successful put queues a trim check, which does nothing while the cache is
			// within capacity.
			recycleExecutor.execute(new RecycleTask(this));
			isPutSuccess = true;
		}
		return isPutSuccess;
	}

	public final boolean putTile(Object tileData, int level, int x, int y) {
		TileIndex tileIndex = new TileIndex(level, x, y);
		tileIndex.content = tileData;
		return putTile(tileIndex);
	}

	/**
	 * Recycles every cached Bitmap before emptying the map, so tiles handed out earlier must no
	 * longer be drawn.
	 */
	public final void clear() {
		Iterator iter = this.tiles.values().iterator();
		while (iter.hasNext()) {
			TileIndex tileIndex = (TileIndex)iter.next();
			if ((tileIndex.content instanceof Bitmap)) {
				Bitmap bitmap = (Bitmap)tileIndex.content;
				bitmap.recycle();
			}
		}

		this.tiles.clear();
		System.gc();
	}
}
