/*
 * Animates an array of floats from start to end values, driven by a per-thread AnimationHandler
 * through thread-local pending, delayed, ready, running and finished lists. start() queues the
 * animation and posts a start message; each tick calls updateFrame, which turns elapsed time into
 * a fraction and handles repeats, and applyFraction interpolates currentValues and notifies update
 * listeners. When updateFrame reports done, endAnimation removes it from every list.
 */
package cn.o.android.anim;

import android.os.Looper;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

public final class ValueAnimator
{
	/**
	 * One AnimationHandler per thread, created on the first start() there.
	 */
	private static ThreadLocal handlerLocal = new ThreadLocal();
	
	static final ThreadLocal runningAnimations = new RunningAnimationsLocal();
	
	static final ThreadLocal pendingAnimations = new PendingAnimationsLocal();
	
	static final ThreadLocal delayedAnimations = new DelayedAnimationsLocal();
	
	static final ThreadLocal finishedAnimations = new FinishedAnimationsLocal();
	
	static final ThreadLocal readyAnimations = new ReadyAnimationsLocal();
	
	ArrayList listeners = null;
	
	private static final Interpolator defaultInterpolator = new DecelerateInterpolator();
	
	private float[] startValues = null;
	
	private float[] endValues = null;
	
	private float[] currentValues = null;
	
	long startTime;
	
	long firstFrameTime;
	
	long seekTime = -1L;
	
	private boolean reversing = false;
	
	private int iterationCount = 0;
	

	private float fraction = 0.0F;

	boolean initialized = false;
	
	/**
	 * 0 means the clock starts on the next updateFrame, 1 running, 2 positioned by startAt.
	 */
	int playState = 0;
	
	boolean ended = false;
	
	private boolean running = false;
	
	private long duration = 500L;
	
	long startDelay = 0L;
	
	private int repeatLimit = 0;
	
	private int repeatMode = 1;
	
	private Interpolator interpolator = defaultInterpolator;
	
	private ArrayList updateListeners = null;
	
	/**
	 * Target gap between ticks; 40 ms is 25 frames per second.
	 */
	static long frameDelayMs = 40L;
	
	
	private void applyFraction(float fraction)
	{
		this.fraction = interpolator.getInterpolation(fraction);
		float f = this.fraction;
		for (int i = 0; i < startValues.length; i++)
		{
			// Linear blend per element: start 10, end 30, interpolated fraction 0.25 gives 15.
			// setFloatValues must run first, and endValues must be at least as long as
			// startValues.
			currentValues[i] = (startValues[i] + (endValues[i] - startValues[i]) * f);
		}
		if (updateListeners != null)
		{
			int size = updateListeners.size();
			for (int i = 0; i < size; i++) {
				((AnimatorUpdateListener)updateListeners.get(i)).onAnimationUpdate(this);
			}
		}
		return;
	}
	
	private void startAt(long playTime) {
		long currentTime = AnimationUtils.currentAnimationTimeMillis();
		if (playState != 1) {
			seekTime = playTime;
			playState = 2;
		}
		// Back-dates startTime so elapsed time equals playTime, then draws that frame at once.
		this.startTime = (currentTime - playTime);
		updateFrame(currentTime);
	}
	
	final void endAnimation()
	{
		((ArrayList)runningAnimations.get()).remove(this);
		((ArrayList)pendingAnimations.get()).remove(this);
		((ArrayList)delayedAnimations.get()).remove(this);
		playState = 0;
		ArrayList listenersClone;
		int n;
		// ended is set by start() for zero-delay animations and by the handler when a delayed one
		// begins, so one still waiting gets no onAnimationEnd; the clone lets listeners edit the
		// list.
		if ((ended) && (listeners != null))
		{
			listenersClone = (ArrayList)listeners.clone();
			n = listenersClone.size();
			for (int i = 0; i < n; i++)
			{
				((AnimatorListener) listenersClone.get(i)).onAnimationEnd();
			}
		}
		ended = false;
		running = false;
	}
	
	final void startAnimation()
	{
		((ArrayList)runningAnimations.get()).add(this);
		// Zero-delay animations fired onAnimationStart in start(), so only delayed ones announce
		// it here.
		if ((startDelay > 0L) && 
				(listeners != null))
		{
			ArrayList listenersClone = (ArrayList)listeners.clone();
			int size = listenersClone.size();
			for (int j = 0; j < size; j++)
				((AnimatorListener) listenersClone.get(j)).onAnimationStart();
		}
		
	}
	
	public final ValueAnimator setDuration(long millis)
	{
		if (millis < 0L)
		{
			throw new IllegalArgumentException(
					"Animators cannot have negative duration: " + millis);
		}
		duration = millis;
		return this;
	}
	
	public final void setInterpolator(Interpolator value)
	{
		// null falls back to a linear interpolator, not the shared decelerating default.
		if (value != null)
			interpolator = value;
		else
			interpolator = new LinearInterpolator();
	}
	
	public final void addListener(AnimatorListener listener)
	{
		if (listeners == null)
		{
			listeners = new ArrayList();
		}
		listeners.add(listener);
	}
	
	public final void addUpdateListener(AnimatorUpdateListener listener)
	{
		if (updateListeners == null)
		{
			updateListeners = new ArrayList();
		}
		updateListeners.add(listener);
	}
	
	public final void setFloatValues(float[] startValues, float[] endValues)
	{
		this.startValues = startValues;
		this.endValues = endValues;
		// Arrays are kept by reference, so later edits to them show on the next frame;
		// getCurrentValues returns this same array, rewritten every frame.
		this.currentValues = new float[startValues.length];
	}
	
	public final float[] getCurrentValues()
	{
		return currentValues;
	}
	
	
	public final void start() {
		if (Looper.myLooper() == null)
		{
			// The handler below is built with this thread's Looper, which Handler's no-argument
			// constructor requires.
			throw sneakyThrow(new Exception("MapAnimator may only be run on Looper threads"));
		}
		reversing = false;
		iterationCount = 0;
		playState = 0;
		running = true;
		initialized = false;
		((ArrayList)pendingAnimations.get()).add(this);
		if (startDelay == 0L)
		{
			long seekTime;
			if (playState != 0) {
				seekTime = AnimationUtils.currentAnimationTimeMillis() - startTime;
			} else {
				seekTime = 0L;
			}
			// Draws frame zero now; playState then returns to 0, so the first tick restarts the
			// clock: updateFrame sees seekTime 0 and sets startTime to that tick.
			startAt(seekTime);
			playState = 0;
			ended = true;
			if (listeners != null) {
				ArrayList listenersClone = (ArrayList)listeners.clone();
				int size = listenersClone.size();
				for (int i = 0; i < size; i++) {
					((AnimatorListener)listenersClone.get(i)).onAnimationStart();
				}
			}
		}
		AnimationHandler animationHandler;
		if (((animationHandler = (AnimationHandler) handlerLocal.get()) == null))
		{
			animationHandler = new AnimationHandler();
			handlerLocal.set(animationHandler);
		}
		animationHandler.sendEmptyMessage(0);
	}
	
	final boolean updateFrame(long currentTime)
	{
		boolean done = false;
		if (playState == 0)
		{
			playState = 1;
			if (seekTime < 0L)
				startTime = currentTime;
			else {
				startTime = (currentTime - seekTime);
				seekTime = -1L;
			}
		}
		float fraction;
		switch (playState)
		{
		

		case 2:
		case 1:
			if (duration > 0L) {
				// Duration 500 with 600 ms elapsed gives 1.2; a zero duration jumps straight to 1.
				fraction = (float)(currentTime - startTime) / duration;
			}
			else {
				fraction = 1.0F;
			}
			if (fraction >= 1.0F) {
				// repeatLimit -1 repeats forever. Continuing with repeatLimit 1: iterationCount
				// becomes 1, fraction about 0.2, startTime moves one duration; in repeatMode 2
				// reversing flips, so 0.8 is applied.
				if ((iterationCount < repeatLimit) || (repeatLimit == -1))
				{
					if (listeners != null) {
						int callSize = listeners.size();
						// AnimatorListener has no repeat callback; listeners are only visited
						for (int i = 0; i < callSize; i++) {
							listeners.get(i);
						}
					}
					if (repeatMode == 2) {
						reversing = (!reversing);
					}
					iterationCount += (int)fraction;
					fraction %= 1.0F;
					startTime += duration;
				}
				else {
					// Out of repeats: clamp to 1 and report done so the handler calls
					// endAnimation.
					fraction = Math.min(fraction, 1.0F);
					done = true;
				}
			}
			if (reversing) {
				fraction = 1.0F - fraction;
			}
			applyFraction(fraction);
		}
		return done;
	}
	
	
	public final void cancel()
	{
		if ((playState != 0) || 
				(((ArrayList)pendingAnimations.get()).contains(this)) || 
				(((ArrayList)delayedAnimations.get()).contains(this)))
		{
			if ((ended) && 
					(listeners != null)) {
				// AnimatorListener has no cancel callback; listeners are only visited
				for (Object listener : (ArrayList)listeners.clone()) {}
			}

			endAnimation();
		}
	}
	
	
	public final void end()
	{
		// An animation not yet running is added to the running list, firing onAnimationStart if
		// delayed, before endAnimation removes it.
		if ((!((ArrayList)runningAnimations.get()).contains(this)) && 
				(!((ArrayList)pendingAnimations.get()).contains(this)))
		{
			initialized = false;
			startAnimation();
		}
		// Odd positive repeatLimit ends on fraction 0 (3 gives 0); otherwise 1 (2 or 0 give 1).
		if ((repeatLimit > 0) && ((repeatLimit & 0x1) == 1))
			applyFraction(0.0F);
		else {
			applyFraction(1.0F);
		}
		endAnimation();
	}
	
	public final boolean isRunning()
	{
		return running;
	}
	
	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
}
