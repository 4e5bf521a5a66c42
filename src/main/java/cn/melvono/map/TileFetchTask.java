/*
 * Runs on the manager's listener thread and passes a tile's level, coordinates and request time to
 * the requester's onRemoved, unless the source reports that tile invalid.
 */
package cn.melvono.map;

final class TileFetchTask implements Runnable {
	final MapTilesManager manager;
	private final int level;
	private final int x;
	private final int y;
	private final long timeMillis;

	TileFetchTask(MapTilesManager manager, int level, int x, int y,
			long timeMillis) {
		this.manager = manager;
		this.level = level;
		this.x = x;
		this.y = y;
		this.timeMillis = timeMillis;
	}

	@Override
	public final void run() {
		if (!this.manager.source.isInvalid(level, x, y))
			this.manager.requester.onRemoved(level, x, y, timeMillis);
	}
}
