/*
 * Callback ValueAnimator calls after each frame writes its current values.
 */
package cn.o.android.anim;

public abstract interface AnimatorUpdateListener
{
	public abstract void onAnimationUpdate(ValueAnimator animation);
}
