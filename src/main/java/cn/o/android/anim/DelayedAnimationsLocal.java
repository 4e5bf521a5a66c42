package cn.o.android.anim;

import java.util.ArrayList;

/**
 * Supplies each thread's empty list for ValueAnimator.delayedAnimations.
 */
final class DelayedAnimationsLocal
extends ThreadLocal
{
	protected final Object initialValue()
	{
		// Each thread gets its own list on first get, so threads never share one.
		return new ArrayList();
	}
}
