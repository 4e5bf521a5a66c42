/*
 * Serves decoded tiles for a TileProvider from three tiers: the memory cache, then the subclass's
 * loadTile, then a download queued to one of four TileLoader threads. getTile returns null
 * whenever a tile is not at hand. The loaders report back through notifyData, notifyStatus or
 * notifyError, each of which can clear the key from pendingRequests. pendingRequests keeps one
 * download per key in flight, retryCounts counts repeated failures, and failedKeys stops further
 * requests for a key. cancel stops queuing until resume, and changeCacheDirectory resets every
 * cache map.
 */
package cn.melvono.map;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;

import cn.o.android.util.DebugLog;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class MapTilesManager implements LoadCallback {
	TileRemovalListener requester;
	protected MemoryTileCache memoryCache;
	protected DiskTileCache diskCache;
	private TileLoader[] loaderThreads;
	protected TileProvider source;
	protected volatile boolean cancelled = false;
	private final ExecutorService listenerExecutor;
	/**
	 * Keys with a download queued or running; getTile sends no second request while a key is here.
	 */
	private final ConcurrentHashMap pendingRequests = new ConcurrentHashMap();
	private final ConcurrentHashMap retryCounts = new ConcurrentHashMap();
	/**
	 * Keys that failed for good; getTile returns null for them until changeCacheDirectory clears
	 * this map.
	 */
	private final ConcurrentHashMap failedKeys = new ConcurrentHashMap();
	/**
	 * Per-key lock objects, present only while a getTile call for that key is running.
	 */
	private ConcurrentHashMap keyLocks = new ConcurrentHashMap();

	public MapTilesManager(final TileProvider tileSource, String cacheDir) {
		this.source = tileSource;
		this.memoryCache = new MemoryTileCache(tileSource);
		this.diskCache = new DiskTileCache(cacheDir);
		this.loaderThreads = new TileLoader[4];

		// Each loader creates its handler on its own thread after start, so a handler can still be
		// null when it is first used.
		for (int i = 0; i < 4; i++) {
			this.loaderThreads[i] = new TileLoader(tileSource, "LoaderThread" + i, this);
			this.loaderThreads[i].start();
		}
		this.listenerExecutor = Executors.newSingleThreadExecutor(new ListenerThreadFactory(this));
	}

	final void setCapacity(int capacity) {
		this.memoryCache.setCapacity(capacity);
	}

	final int getCapacity() {
		return this.memoryCache.getCapacity();
	}

	public final Boolean hasTile(int tileX, int tileY) {
		return this.memoryCache.hasTile(tileX, tileY);
	}

	protected abstract Object decodeTile(byte[] tileData, int x, int y, boolean downloaded);

	@Override
	public final void notifyStatus(TileIndex tileIndex, final int status) {
		// Status 0 marks the key failed at once. Any other status retries: the first report stores
		// 1 and each later one adds 1, so the fifth report, at count 5, marks the key failed after
		// four retries. A tile the source reports invalid is neither retried nor marked failed.
		int retryCount = 1;
		if (status == 0) {
			this.failedKeys.put(tileIndex.getKey(), Boolean.valueOf(false));
			DebugLog.log("MapTilesManager", "onFailed on Not Found-" + tileIndex.getKey());
		} else {
			if (this.retryCounts.containsKey(tileIndex.getKey())) {
				retryCount = (Integer) this.retryCounts.get(tileIndex.getKey()) + 1;
				this.retryCounts.remove(tileIndex.getKey());
			}
			if ((retryCount < 5) && (!this.source.isInvalid(tileIndex.getLevel(), tileIndex.getX(), tileIndex.getY()))) {
				this.retryCounts.put(tileIndex.getKey(), Integer.valueOf(retryCount));
				// Picks the same loader as getTile, abs(x + y) % 4. For example, x=6 and y=3 go to
				// loader 1.
				Handler loaderHandler = this.loaderThreads[(Math.abs(tileIndex.getX() + tileIndex.getY()) % this.loaderThreads.length)].handler;
				Message reply = loaderHandler.obtainMessage(0, tileIndex);
				loaderHandler.sendMessage(reply);
				// Still pending: the queued retry reports back as the first request would.
				return;
			}
			if (retryCount >= 5) {
				DebugLog.log("MapTilesManager", "onFailed over 5 time-" + tileIndex.getKey());
				this.failedKeys.put(tileIndex.getKey(), Boolean.valueOf(false));
			}
		}
		// This runs on every path but a queued retry, so a later getTile can request the tile
		// again unless it is marked failed.
		this.pendingRequests.remove(tileIndex.getKey());
	}

	@Override
	public final void notifyData(TileIndex tileIndex, byte[] tileData) {
		// A tile the source reports invalid is not decoded or cached, but the redraw check and the
		// save below still run.
		if (!this.source.isInvalid(tileIndex.getLevel(), tileIndex.getX(), tileIndex.getY())) {
			tileIndex.content = decodeTile(tileData, tileIndex.getX(), tileIndex.getY(), true);
			// An undecodable download is neither cached nor saved.
			if (tileIndex.content == null) {
				this.pendingRequests.remove(tileIndex.getKey());
				return;
			}

			this.memoryCache.putTile(tileIndex);
		}
		// source must be a LayerBase here, or the cast throws ClassCastException.
		final LayerBase layerBase = (LayerBase)this.source;
		MapGestureType gestureType = layerBase.mapView.getMode();
		// The layer is redrawn at the coordinates toTileCoords gives, except while the view is in
		// ZOOM mode.
		if ((this.source.isCached(tileIndex.getLevel(), tileIndex.getX(), tileIndex.getY())) && (gestureType != MapGestureType.ZOOM)) {
			final int[] childCoordinates = this.source.toTileCoords(tileIndex.getLevel(), tileIndex.getX(), tileIndex.getY());
			layerBase.mapView.postLayerRedraw(layerBase, childCoordinates[0], childCoordinates[1], childCoordinates[2]);
			layerBase.dirty = true;
		}

		try {
			// The tile is saved under folder "level/x" with file name y.
			saveTile(tileData, tileIndex, tileIndex.getLevel() + "/" + tileIndex.getX(), String.valueOf(tileIndex.getY()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.pendingRequests.remove(tileIndex.getKey());
	}

	final void setRequester(TileRemovalListener requester) {
		this.requester = requester;
	}

	@Override
	public final void notifyError(String key) {
		this.pendingRequests.remove(key);
	}

	protected abstract void saveTile(byte[] tileData, TileIndex tileIndex, String folderPath, String fileName)
			throws IOException;

	protected abstract byte[] loadTile(int level, int x, int y)
			throws IOException;

	/**
	 * Drops queued load messages (what 0) from every loader and forgets pending keys; a load
	 * already running can still call back.
	 */
	final void cancel() {
		this.cancelled = true;
		for (int i = 0; i < this.loaderThreads.length; i++) {
			Handler handler = this.loaderThreads[i].handler;
			handler.removeMessages(0);
		}
		this.pendingRequests.clear();
	}

	protected abstract void onTileMissing(int level, int x, int y);

	/**
	 * cancel first empties the loader queues, then the directory and every cache map are reset,
	 * and resume lets getTile queue downloads again.
	 */
	final void changeCacheDirectory(String newCacheDir) {
		cancel();
		this.diskCache.setDirectory(newCacheDir);
		this.memoryCache.clear();
		this.pendingRequests.clear();
		this.failedKeys.clear();
		this.retryCounts.clear();
		resume();
	}

	public final Object getTile(final int level, final int x, final int y) {
		// A TileFetchTask is queued on every call, even when the tile is cached or has failed.
		if (this.requester != null) {
			long currentTime = AnimationUtils.currentAnimationTimeMillis();
			this.listenerExecutor.execute(new TileFetchTask(this, level, x, y, currentTime));
		}
		// Lookups only hit if this format matches the key TileIndex.getKey gives, since the memory
		// cache and failedKeys store by that key.
		String internalKey = level + "/" + x + "/" + y;
		if (this.failedKeys.containsKey(internalKey)) {
			return null;
		}
		Object result = this.memoryCache.getTile(internalKey);
		if (result != null) {
			return result;
		}

		try {
			// One lock per tile key, so a tile is only loaded and decoded once
			Object lock = this.keyLocks.get(internalKey);
			if (lock == null) {
				lock = new Object();
				Object existingLock = this.keyLocks.putIfAbsent(internalKey, lock);
				if (existingLock != null) {
					lock = existingLock;
				}
			}

			synchronized (lock) {
				// Rechecked under the key's lock, because a thread that held it may have just
				// cached the tile.
				result = this.memoryCache.getTile(internalKey);
				if (result != null) {
					this.keyLocks.remove(internalKey);
					return result;
				}

				byte[] tileData = loadTile(level, x, y);
				if (tileData == null) {
					// While cancelled, no download is queued and the tile is simply missing.
					if (this.cancelled) {
						return null;
					}

					TileIndex pendingRequest = new TileIndex(level, x, y);
					if (this.pendingRequests.containsKey(pendingRequest.getKey())) {
						return null;
					}

					this.pendingRequests.put(pendingRequest.getKey(), Boolean.valueOf(false));

					Handler loaderHandler = this.loaderThreads[(Math.abs(x + y) % this.loaderThreads.length)].handler;

					// Wait until the loader thread has created its handler
					while (loaderHandler == null) {
						try { Thread.sleep(100L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						loaderHandler = this.loaderThreads[(Math.abs(x + y) % this.loaderThreads.length)].handler;
					}
					Message reply = loaderHandler.obtainMessage(0, pendingRequest);
					loaderHandler.sendMessage(reply);
					return null;
				}

				try
				{
					// downloaded is false for data read back through loadTile.
					result = decodeTile(tileData, x, y, false);
					if (result == null) {
						onTileMissing(level, x, y);
						return null;
					}

					// A download cached the tile meanwhile: putTile recycled this copy, so the
					// cached one is returned.
					if (!this.memoryCache.putTile(result, level, x, y)) {
						result = this.memoryCache.getTile(internalKey);
					}
				}
				catch (Exception e) {
					// A decode exception is treated the same as a null result.
					onTileMissing(level, x, y);
					e.printStackTrace();
					return null;
				}

				return result;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// Every way out drops the tile's lock, so the map holds only the tiles in progress.
			this.keyLocks.remove(internalKey);
		}
		return null;
	}

	final void resume() {
		this.cancelled = false;
	}

	public final void destroy() {
		this.listenerExecutor.shutdown();
		for (int i = 0; i < this.loaderThreads.length; i++) {
			this.loaderThreads[i].destroy();
		}
		this.diskCache.clearMappings();
		this.memoryCache.clear();
	}
}
