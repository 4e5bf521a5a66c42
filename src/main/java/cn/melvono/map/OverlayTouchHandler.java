/*
 * Routes tap and long-press events on an OverlayGroup to that group's OverlayTouchListeners. Each
 * event is matched against the group's items in insertion order. Polygon items are hit-tested with
 * the event's map-space point, and point items with the screen rectangle of their Placement image.
 * Only the first matching item is reported, to every listener, and the result says whether any
 * listener consumed it.
 */
package cn.melvono.map;

import android.view.MotionEvent;

import cn.o.android.map.geometry.MultiPolygon;
import cn.o.android.map.geometry.Point2;
import cn.o.android.map.geometry.Shape;
import cn.o.android.map.touch.TouchListener;
import cn.o.android.style.Placement;

import java.util.Iterator;

/**
 * 点叠加层触摸事件处理类，把单击与长按分发给叠加层的监听器<br>
 * 可直接在触屏中执行；若此处执行的代码耗时比较长，则建议放在线程里执行
 * 
 */
final class OverlayTouchHandler implements TouchListener {

	/**
	 * The group whose items and listeners are read on each event; it is set once in the
	 * constructor.
	 */
	final OverlayGroup overlay;

	/**
	 * 构造函数
	 * @param parent
	 */
	OverlayTouchHandler(OverlayGroup parent) {
		overlay = parent;
	}

	/**
	 * 单击
	 */
	@Override
	public final boolean onTap(LayerBase view, MotionEvent event) {
		boolean isConsumed = false;
		// 当前情况下，无OverlayTouchListener，就不需要判断了
		if (null == overlay.listeners || overlay.listeners.size() <= 0) {
			return isConsumed;
		}
		// 触摸点的屏幕坐标
		Point2 mapEventPixel = new Point2(event.getX(), event.getY());
		// 转换成地图坐标
		Point2 mapEventPoint = overlay.mapView.toMapPoint(mapEventPixel);
		LayerHolder holder;
		Shape shape;
		// Items are visited in the order they were added, so where two overlap the earlier one
		// wins.
		for (Iterator iter = overlay.items.iterator(); iter.hasNext();) {
			holder = (LayerHolder) iter.next();
			shape = holder.getSource();
			// 元素是否在可见区域内
			if (!shape.getBounds().intersects(overlay.mapView)) {
				continue;
			}
			// Shapes other than MultiPolygon and Point2 are never matched.
			if (shape instanceof MultiPolygon) {
				if (((MultiPolygon) shape).contains(mapEventPoint)) {
					for (Iterator listeners = overlay.listeners.iterator(); listeners.hasNext();) {
						// |= does not short-circuit, so every listener is called even after one
						// returns true.
						isConsumed |= ((OverlayTouchListener) listeners.next()).onTap(view, holder, event);
					}
					// Breaking after the first hit means at most one item is reported per tap.
					break;
				}
			} else if (shape instanceof Point2) {
				if (null == holder.getResource()) {
					continue;
				}
				// 如果是点叠加层获得坐标，转换成图片，通过图片中心点，来确定是否点中Mark
				Placement place = (Placement) holder.getResource();
				// 元素的地图坐标转换成屏幕坐标，再加上图片的偏移
				Point2 screenPoint = overlay.mapView.toScreenPoint((Point2) shape);
				// The half sizes use integer division after the cast: a width of 41 gives 20.
				int w = (int) place.getWidth() / 2;
				int h = (int) place.getHeight() / 2;
				// The box is centred on the screen point shifted by the offsets, and its edges
				// count as hits: point (200, 300), size 40x20 and offset (0, -10) accept x from
				// 180 to 220 and y from 280 to 300.
				if (event.getX() >= screenPoint.getX() - w + place.getOffsetX()
						&& event.getX() <= screenPoint.getX() + w + place.getOffsetX()
						&& event.getY() >= screenPoint.getY() - h + place.getOffsetY()
						&& event.getY() <= screenPoint.getY() + h + place.getOffsetY()) {
					for (Iterator listeners = overlay.listeners.iterator(); listeners
							.hasNext();) {
						isConsumed |= ((OverlayTouchListener) listeners.next())
								.onTap(view, holder, event);
					}
					break;
				}
			}
		}
		return isConsumed;
	}

	/**
	 * 长按处理事件，没有处理元素外部事件
	 */
	@Override
	public final boolean onLongPress(LayerBase view, MotionEvent event) {
		boolean isConsumed = false;
		if (null == overlay.listeners || overlay.listeners.size() <= 0) {
			return isConsumed;
		}
		Point2 mapEventPixel = new Point2(event.getX(), event.getY());
		Point2 mapEventPoint = overlay.mapView.toMapPoint(mapEventPixel);
		LayerHolder holder;
		Shape shape;
		for (Iterator iter = overlay.items.iterator(); iter.hasNext();) {
			holder = (LayerHolder) iter.next();
			shape = holder.getSource();
			// 元素是否在可见区域内
			if (!shape.getBounds().intersects(overlay.mapView)) {
				continue;
			}
			if (shape instanceof MultiPolygon) {
				// The matching is the same as in onTap; only the listener method called differs.
				if (((MultiPolygon) shape).contains(mapEventPoint)) {
					for (Iterator listeners = overlay.listeners.iterator(); listeners.hasNext();) {
						isConsumed |= ((OverlayTouchListener) listeners.next()).onLongPress(view, holder, event);
					}
					break;
				}
			} else if (shape instanceof Point2) {
				if (null == holder.getResource()) {
					continue;
				}
				// 如果是点叠加层获得坐标，转换成图片，通过图片中心点，来确定是否点中Mark
				Placement place = (Placement) holder.getResource();
				// 元素的地图坐标转换成屏幕坐标，再加上图片的偏移
				Point2 screenPoint = overlay.mapView.toScreenPoint((Point2) shape);
				int w = (int) place.getWidth() / 2;
				int h = (int) place.getHeight() / 2;
				if (event.getX() >= screenPoint.getX() - w + place.getOffsetX()
						&& event.getX() <= screenPoint.getX() + w + place.getOffsetX()
						&& event.getY() >= screenPoint.getY() - h + place.getOffsetY()
						&& event.getY() <= screenPoint.getY() + h + place.getOffsetY()) {
					for (Iterator listeners = overlay.listeners.iterator(); listeners
							.hasNext();) {
						isConsumed |= ((OverlayTouchListener) listeners.next())
								.onLongPress(view, holder, event);
					}
					break;
				}
			}
		}
		// Stays false when no item matched or no listener returned true.
		return isConsumed;
	}
}
