/*
 * Links animator events to the map view. At start it sends a state message and switches the view
 * to ZOOM mode. At end it applies the controller's stored target point and scale through zoomTo.
 */
package cn.melvono.map;

import cn.o.android.anim.AnimatorListener;

/**
 * 缩放动画的监听器
 */
final class ZoomAnimatorListener implements AnimatorListener 
{
	final AnimatedMapController owner;

	/**
	 * ZoomAnimatorListener的构造
	 * 
	 * @param controller
	 */
	ZoomAnimatorListener(AnimatedMapController controller) 
	{
		this.owner = controller;
	}

	/** {@inheritDoc} */
	@Override
	public final void onAnimationStart() 
	{
		// 动画开始时向地图发送状态消息
		owner.mapView.sendStateMessage(-9997, 100002);
		owner.mapView.setMode(MapGestureType.ZOOM);
	}

	/** {@inheritDoc} */
	@Override
	public final void onAnimationEnd() 
	{
		owner.mapView.zoomTo(owner.targetPoint, owner.targetScale);
	}

}
