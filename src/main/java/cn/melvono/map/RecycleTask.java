/*
 * Trims a MemoryTileCache once it holds more tiles than its capacity, by removing every tile its
 * source now reports invalid. Valid tiles stay even beyond capacity.
 */
package cn.melvono.map;

import android.util.Log;

import java.util.Iterator;

final class RecycleTask implements Runnable {
	final MemoryTileCache cache;

	RecycleTask(MemoryTileCache cache) {
		this.cache = cache;
	}

	@Override
	public final void run() {
		// Checked without the lock first, then again under recycleLock, since queued tasks often
		// find the cache already trimmed.
		if (this.cache.capacity >= this.cache.tiles.size()) {
			return;
		}
		synchronized (this.cache.recycleLock) {
			if (this.cache.capacity >= this.cache.tiles.size()) {
				return;
			}

			Iterator iter = this.cache.tiles.values().iterator();
			while (iter.hasNext()) {
				TileIndex tileIndex = (TileIndex)iter.next();
				if (this.cache.source.isInvalid(tileIndex.getLevel(), tileIndex.getX(),
						tileIndex.getY())) {
					// Keys are gathered first and removed in a second pass.
					this.cache.pendingRemovals.add(tileIndex.getKey());
				}
			}

			for (int i = 0; i < this.cache.pendingRemovals.size(); i++) {
				// Not recycled: a frame of the view's previous state may still be drawing it.
				this.cache.tiles.remove(cache.pendingRemovals.get(i));
			}

			Log.d(MemoryTileCache.TAG, "Recycle --清理对象个数:"
					+ this.cache.pendingRemovals.size() + ",total:"
					+ this.cache.tiles.size());
			this.cache.pendingRemovals.clear();
		}
	}
}
