package cn.melvono.map;

/**
 * Passes one tile request to the requester on the listener thread, only if the tile is still
 * valid.
 */
final class TileFetchTask implements Runnable {
	final MapTilesManager manager;
	private final int tileX;
	private final int tileY;
	private final int zoom;
	private final long timeMillis;

	TileFetchTask(MapTilesManager downloader, int tileX, int tileY, int zoom,
			long timeMillis) {
		this.manager = downloader;
		this.tileX = tileX;
		this.tileY = tileY;
		this.zoom = zoom;
		this.timeMillis = timeMillis;
	}

	@Override
	public final void run() {
		// Validity is checked again at run time, because the view may have moved since the task
		// was queued.
		if (!this.manager.source.isInvalid(tileX, tileY, zoom))
			this.manager.requester.onRemoved(tileX, tileY, zoom, timeMillis);
	}
}
