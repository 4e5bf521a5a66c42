/*
 * Makes the recycle executor's thread, named "RecycleService - Thread" with priority 4, below
 * normal.
 */
package cn.melvono.map;

import java.util.concurrent.ThreadFactory;

final class RecycleThreadFactory implements ThreadFactory {
	@Override
	public final Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, "RecycleService - Thread");
		thread.setPriority(4);
		return thread;
	}
}
