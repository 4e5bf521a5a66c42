/*
 * Creates the threads for MapTilesManager's single listener executor, named "Listener - Thread"
 * with priority 4, just below normal priority.
 */
package cn.melvono.map;

import java.util.concurrent.ThreadFactory;

final class ListenerThreadFactory implements ThreadFactory {
    final MapTilesManager manager;
    
    ListenerThreadFactory(MapTilesManager manager) {
		this.manager = manager;
	}

	@Override
	public final Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, "Listener - Thread");
		thread.setPriority(4);
		return thread;
	}
}
