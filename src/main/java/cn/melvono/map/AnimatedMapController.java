/*
 * Drives a 250 ms linear zoom about a fixed point. animateTo stores the target point and scale and
 * then starts the animator. On each update frame, the current interpolated scale goes to
 * mapView.touchZoomTo around that point. ZoomAnimatorListener, registered on the same animator,
 * reads the stored targets when the animation ends.
 */
package cn.melvono.map;

import android.view.animation.LinearInterpolator;

import cn.o.android.anim.AnimatorUpdateListener;
import cn.o.android.anim.ValueAnimator;
import cn.o.android.map.geometry.Point2;

/**
 * 定点缩放的动画控制
 */
public final class AnimatedMapController implements AnimatorUpdateListener
{
	private ValueAnimator animator;
	Point2 targetPoint; 
	float targetScale;
	MapView mapView;
	
	public AnimatedMapController(MapView mapView) 
	{
		this.mapView = mapView;
		
		this.animator = new ValueAnimator();
		this.animator.setInterpolator(new LinearInterpolator());
		this.animator.addUpdateListener(this);
		this.animator.addListener(new ZoomAnimatorListener(this));
	}

	/** {@inheritDoc} */
	@Override
	public final void onAnimationUpdate(ValueAnimator animation) 
	{
		float[] values = animation.getCurrentValues();
		this.mapView.touchZoomTo(this.targetPoint, values[0]);
	}

	/**
	 * 设置专属缩放及定点缩放的动画
	 */
	public final void animateTo(Point2 point, float fromScale, float toScale) 
	{
		// A running animation is cancelled first, so the new point and scale replace it instead of
		// mixing with the old frames.
		if (this.animator.isRunning()) 
		{
			this.animator.cancel();
		}
		
		// Target fields are read by ZoomAnimatorListener.onAnimationEnd, so they must be set before
		// start().
		this.targetScale = toScale;
		this.targetPoint = point;
		this.animator.setDuration(250L);
		this.animator.setFloatValues(new float[] { fromScale }, new float[] { toScale });
		try 
		{
			this.animator.start();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

}
