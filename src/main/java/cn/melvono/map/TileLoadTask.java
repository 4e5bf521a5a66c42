/*
 * A Runnable that TiledLayer queues to pre-load one tile into its cache. It skips the load if more
 * than 100 ms have passed since createdTime on the animation clock, or if the owner reports the
 * tile out of range.
 */
package cn.melvono.map;

import android.view.animation.AnimationUtils;

/**
 * 瓦片加载任务，创建超过100毫秒或已超出加载范围的任务直接丢弃
 */
final class TileLoadTask implements Runnable 
{
	final TiledLayer owner;
	private final long createdTime;
	private final int level;
	private final int col;
	private final int row;

	TileLoadTask(TiledLayer owner, long createdTime, int level, int col, int row) 
	{
		this.owner = owner;
		this.createdTime = createdTime;
		this.level = level;
		this.col = col;
		this.row = row;
	}

	/** {@inheritDoc} */
	@Override
	public final void run() 
	{
		long gapTime = AnimationUtils.currentAnimationTimeMillis() - this.createdTime;
		// 迟滞判断，避免不连贯
		if (gapTime > 100 || this.owner.isTileOutOfRange(this.level, this.col, this.row)) 
			return;

		this.owner.getTile(this.level, this.col, this.row);// 加载瓦片存入缓存
	}

}
