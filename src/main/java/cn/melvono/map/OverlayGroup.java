package cn.melvono.map;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import cn.o.android.map.geometry.LayerConfig;
import cn.o.android.map.geometry.Point2;
import cn.o.android.overlay.Overlay;

import java.util.ArrayList;

/**
 * 这个类本身创建一个空图层(或直接设置LayerConfig)，用于存放Mark<br />
 * 通过添加Mark到这个图层的内部集合后，实现点击Mark之后，去做特定的处理
 * 
 */
public class OverlayGroup extends LayerBase {
	/**
	 * 不为空时，用它的样式绘制所有元素
	 */
	protected Overlay overlay;
	protected ArrayList items;
	// 触摸监听器
	ArrayList listeners;
	private Object lock;

	/**
	 * 构造函数，创建
	 */
	public OverlayGroup() {
		this(null);
	}

	/**
	 * 构造函数，用于设置图层配置
	 * @param setting
	 */
	public OverlayGroup(LayerConfig setting) {
		items = new ArrayList();
		lock = new Object();
		setZoomState(setting);
		addListener(new OverlayTouchHandler(this));
	}

	/**
	 * 用于绘制当前图层的内容
	 * @param canvas
	 * @param viewCenter
	 * @param zoomLevel
	 */
	private void drawItems(Canvas canvas, Point2 viewCenter, int zoomLevel, Matrix matrix) {
		// Drawing walks a snapshot of the list, so items added during a draw do not break the
		// loop.
		LayerHolder[] itemsCopy = (LayerHolder[]) items.toArray(new LayerHolder[0]);
		for (LayerHolder layerHolder : itemsCopy) {
			// Items outside the transformed view are skipped; when overlay is set, its style
			// replaces each item's own resource.
			if (layerHolder.getSource().getBounds().intersectsTransformed(mapView, viewCenter, zoomLevel, matrix)) {
				(null != overlay ? overlay.getStyle() : layerHolder.getResource())
						.draw(canvas, layerHolder.getSource(), mapView, viewCenter, zoomLevel, matrix);
			}
		}
	}

	/**
	 * 添加元素，返回其下标
	 * @param item 重复的话，依然会添加成功
	 */
	public final int addItem(LayerHolder item) {
		// The index is the list position at insertion, so it stops matching once clearItems runs.
		items.add(item);
		int i = items.size() - 1;
		item.setIndex(i);
		return i;
	}

	/**
	 * 获得元素
	 * @param index 获得第几个元素，按照添加的顺序
	 */
	public final LayerHolder getItem(int index) {
		// A negative index is not checked and throws from the list.
		if (null != items && index < items.size()) {
			return (LayerHolder) items.get(index);
		}
		return null;
	}

	/**
	 * 清除所有元素数据
	 */
	public final void clearItems() {
		items.clear();
	}

	/**
	 * 视图变化时记录参数
	 * @param scaleFactor 
	 * @param center
	 * @param origin
	 */
	@Override
	final void scaleBy(float scaleFactor, Point2 center, Point2 origin) {
		synchronized (lock) {
			this.scale = scaleFactor;
			this.point = center;
		}
	}

	/**
	 * 重绘该叠加层
	 * @param action
	 * @param canvas 画布
	 * @param mode 手势类型
	 * @param viewCenter
	 * @param zoomLevel
	 * @param scaleMatrix
	 * @param transformMatrix 缩放手势时追加的矩阵
	 */
	@Override
	void draw(int action, Canvas canvas, MapGestureType mode, Point2 viewCenter, int zoomLevel, Matrix scaleMatrix, Matrix transformMatrix) {
		if (!isVisible()) {
			return;
		}
		// The check runs under the same lock scaleBy uses, so the view state cannot change
		// during a draw.
		synchronized (lock) {// 配置的类型与地图当前类型不符时不绘制
			LayerConfig config = getZoomState();
			if (null != config && config.getType() != mapView.getProvider().getType()) {
				return;
			}
			Matrix matrix = new Matrix(scaleMatrix);
			// The zoom matrix is added only while a zoom gesture is in progress.
			if (mode == MapGestureType.ZOOM) {
				matrix.postConcat(transformMatrix);
			}
			// 绘制当前图层
			drawItems(canvas, viewCenter, zoomLevel, matrix);
		}
	}

	@Override
	void onReady() {
	}

	/**
	 * 绘制指定区域
	 * @param canvas
	 * @param viewCenter
	 * @param viewRect
	 * @param matrix
	 * @param args 第一个参数为方向
	 */
	@Override
	void drawOverlay(Canvas canvas, Point2 viewCenter, Rect viewRect, Matrix matrix, Object... args) {
		// args[0] must be an Integer zoomLevel; an empty args array throws.
		draw(-99999, canvas, MapGestureType.NONE, viewCenter, (Integer) args[0], matrix, null);
	}

	/**
	 * 添加触摸监听器
	 * @param l
	 */
	public final void addListener(OverlayTouchListener l) {
		if (null == listeners) {
			listeners = new ArrayList();
		}
		listeners.add(l);
	}

	/**
	 * 移除触摸监听器
	 */
	public final void removeListener(OverlayTouchListener l) {
		if (null != listeners) {
			listeners.remove(l);
		}
	}

	/**
	 * 重写父类方法用于释放资源
	 */
	@Override
	void onDetach() {
		// Releases each holder before the list is cleared.
		for (int i = 0, len = items.size(); i < len; i++) {
			((LayerHolder) items.get(i)).release();
		}
		items.clear();
	}
}
