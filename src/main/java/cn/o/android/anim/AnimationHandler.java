package cn.o.android.anim;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

/**
 * Per-thread frame loop. What 0 admits pending animators, and what 1 is a plain frame tick.
 */
final class AnimationHandler
extends Handler
{
	public final void handleMessage(Message message)
	{
		ArrayList runningApplyList = (ArrayList)ValueAnimator.runningAnimations.get();
		ArrayList endingApplyList = (ArrayList)ValueAnimator.endingAnimations.get();
		boolean noRunAnim = true;
		switch (message.what)
		{
		case 1:
			break;
		case 0:
			ArrayList pendingApplyList = (ArrayList)ValueAnimator.pendingAnimations.get();
			if ((runningApplyList.size() > 0) || (endingApplyList.size() > 0)) {
				noRunAnim = false;
			}
			while (pendingApplyList.size() > 0)
			{
				// Clearing before processing lets the pending list refill while this batch is
				// handled.
				ArrayList pendingApplyClonedList = (ArrayList)pendingApplyList.clone();
				pendingApplyList.clear();
				int count = pendingApplyClonedList.size();
				for (int i = 0; i < count; i++)
				{
					ValueAnimator anim = (ValueAnimator)pendingApplyClonedList.get(i);
					if (anim.startDelay == 0L)
					{
						anim.startAnimation();
					}
					else
					{
						endingApplyList.add(anim);
					}
				}
			}
			break;
		default:
			return;
		}
		long currentTime = AnimationUtils.currentAnimationTimeMillis();
		ArrayList removeApplyList = (ArrayList)ValueAnimator.removedAnimations.get();
		ArrayList finishedApplyList = (ArrayList)ValueAnimator.finishedAnimations.get();
		int endApplyCount = endingApplyList.size();
		for (int i = 0; i < endApplyCount; i++)
		{
			ValueAnimator anim = (ValueAnimator)endingApplyList.get(i);
			// The first tick only records the time, and the delay counts from there. With delay
			// 100 and delta 130, startTime becomes now - 30.
			if (!anim.initialized) {
				anim.initialized = true;
				anim.firstFrameTime = currentTime;
			} else {
				long delta = currentTime - anim.firstFrameTime;
				if (delta > anim.startDelay) {
					anim.startTime = (currentTime - (delta - anim.startDelay));
					anim.playState = 1;
					removeApplyList.add(anim);
				}
			}
		}
		// Moved in a second pass so endingApplyList is not changed while it is being indexed.
		int removedApplyCount = removeApplyList.size();
		if (removedApplyCount > 0)
		{
			for (int i = 0; i < removedApplyCount; i++)
			{
				ValueAnimator anim = (ValueAnimator)removeApplyList.get(i);
				anim.startAnimation();
				anim.ended = true;
				endingApplyList.remove(anim);
			}
			removeApplyList.clear();
		}
		int n = runningApplyList.size();
		for (int i = 0; i < n; i++)
		{
			ValueAnimator anim = (ValueAnimator)runningApplyList.get(i);
			if (anim.updateFrame(currentTime)) {
				finishedApplyList.add(anim);
			}
			int phase;
			// If an update removed an animator, step back so the next one is not skipped and the
			// removed one is not ended twice.
			if (runningApplyList.size() != n)
			{
				phase = n - 1;
				i--;
				n = phase;
				finishedApplyList.remove(anim);
			}
		}
		int numFinishedAnims = finishedApplyList.size();
		if (numFinishedAnims > 0)
		{
			for (int i = 0; i < numFinishedAnims; i++)
			{
				ValueAnimator anim = (ValueAnimator)finishedApplyList.get(i);
				anim.endAnimation();
			}
			finishedApplyList.clear();
		}
		// A 0 message arriving while animators already run schedules nothing, since the existing
		// tick chain continues. The delay subtracts work time: 15 ms of work gives 25 ms.
		if ((noRunAnim != true) || 
				((runningApplyList.isEmpty()) && (endingApplyList.isEmpty()))) {
			return;
		}
		sendEmptyMessageDelayed(1, 
				Math.max(0L, ValueAnimator.frameDelayMs - (AnimationUtils.currentAnimationTimeMillis() - currentTime)));
	}
}
