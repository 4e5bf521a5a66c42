/*
 * Supplies the tile loader's threads, each named "RequestTile - Thread" and given priority 3,
 * below the platform's normal priority of 5.
 */
package cn.melvono.map;

import java.util.concurrent.ThreadFactory;

/**
 * 图层瓦片访问专用，线程工厂
 */
final class TileThreadFactory implements ThreadFactory 
{
	final TiledLayer layer;

	TileThreadFactory(TiledLayer layer) 
	{
		this.layer = layer;
	}

	/** {@inheritDoc} */
	@Override
	public final Thread newThread(Runnable runnable) 
	{
		Thread thread = new Thread(runnable, "RequestTile - Thread");
		thread.setPriority(3);
		return thread;
	}
}
