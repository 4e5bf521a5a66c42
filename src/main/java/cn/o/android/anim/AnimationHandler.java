/*
 * Runs the per-thread frame loop for ValueAnimator. Message 0 drains the pending list, starting
 * zero-delay animations and parking the rest as delayed; message 1 is a plain tick. Either way it
 * then promotes delayed animations whose delay has passed, advances running ones with updateFrame,
 * ends those reporting done, and posts the next tick.
 */
package cn.o.android.anim;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

final class AnimationHandler
extends Handler
{
	public final void handleMessage(Message message)
	{
		ArrayList runningList = (ArrayList)ValueAnimator.runningAnimations.get();
		ArrayList delayedList = (ArrayList)ValueAnimator.delayedAnimations.get();
		// Stays true on ticks; a start message keeps the loop going only if nothing was running or
		// delayed, so two tick chains never overlap.
		boolean wasIdle = true;
		switch (message.what)
		{
		case 1:
			break;
		case 0:
			ArrayList pendingList = (ArrayList)ValueAnimator.pendingAnimations.get();
			if ((runningList.size() > 0) || (delayedList.size() > 0)) {
				wasIdle = false;
			}
			while (pendingList.size() > 0)
			{
				// Copy then clear, so anything added to pending during this batch, such as by a
				// listener calling start, is taken by the next round.
				ArrayList pendingBatch = (ArrayList)pendingList.clone();
				pendingList.clear();
				int count = pendingBatch.size();
				for (int i = 0; i < count; i++)
				{
					ValueAnimator anim = (ValueAnimator)pendingBatch.get(i);
					if (anim.startDelay == 0L)
					{
						anim.startAnimation();
					}
					else
					{
						delayedList.add(anim);
					}
				}
			}
			break;
		default:
			return;
		}
		long currentTime = AnimationUtils.currentAnimationTimeMillis();
		ArrayList readyList = (ArrayList)ValueAnimator.readyAnimations.get();
		ArrayList finishedList = (ArrayList)ValueAnimator.finishedAnimations.get();
		int delayedCount = delayedList.size();
		for (int i = 0; i < delayedCount; i++)
		{
			ValueAnimator anim = (ValueAnimator)delayedList.get(i);
			if (!anim.initialized) {
				anim.initialized = true;
				anim.firstFrameTime = currentTime;
			} else {
				long delta = currentTime - anim.firstFrameTime;
				if (delta > anim.startDelay) {
					// startTime becomes firstFrameTime plus startDelay: first frame 1000, delay
					// 300, now 1340 gives delta 340 and startTime 1300.
					anim.startTime = (currentTime - (delta - anim.startDelay));
					anim.playState = 1;
					readyList.add(anim);
				}
			}
		}
		// Moved in a second pass so delayedList is not changed while it is being indexed.
		int readyCount = readyList.size();
		if (readyCount > 0)
		{
			for (int i = 0; i < readyCount; i++)
			{
				ValueAnimator anim = (ValueAnimator)readyList.get(i);
				anim.startAnimation();
				anim.ended = true;
				delayedList.remove(anim);
			}
			readyList.clear();
		}
		int n = runningList.size();
		for (int i = 0; i < n; i++)
		{
			ValueAnimator anim = (ValueAnimator)runningList.get(i);
			if (anim.updateFrame(currentTime)) {
				finishedList.add(anim);
			}
			// A size change means callbacks removed an entry; stepping i and n back keeps indexing
			// aligned, and anim leaves finishedList so it is not ended twice.
			if (runningList.size() != n)
			{
				i--;
				n--;
				finishedList.remove(anim);
			}
		}
		int numFinishedAnims = finishedList.size();
		if (numFinishedAnims > 0)
		{
			for (int i = 0; i < numFinishedAnims; i++)
			{
				ValueAnimator anim = (ValueAnimator)finishedList.get(i);
				anim.endAnimation();
			}
			finishedList.clear();
		}
		if ((wasIdle != true) || 
				((runningList.isEmpty()) && (delayedList.isEmpty()))) {
			return;
		}
		// Waits out the rest of the frame: with frameDelayMs 40 and 15 ms spent here, the next
		// tick comes in 25 ms, never below 0.
		sendEmptyMessageDelayed(1, 
				Math.max(0L, ValueAnimator.frameDelayMs - (AnimationUtils.currentAnimationTimeMillis() - currentTime)));
	}
}
