/*
 * Callbacks ValueAnimator fires when an animation starts and when it ends.
 */
package cn.o.android.anim;

public abstract interface AnimatorListener
{
	public abstract void onAnimationStart();

	public abstract void onAnimationEnd();
}
