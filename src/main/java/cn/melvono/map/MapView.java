package cn.melvono.map;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import cn.o.android.map.geometry.LayerConfig;
import cn.o.android.map.geometry.Point2;
import cn.o.android.util.DebugLog;
import cn.o.android.util.TileMath;

import java.util.ArrayList;

/**
 * A view group whose child at index 0 is always the tile view; every other child is brought to the
 * front when added and is placed by its LayoutParams alignment.
 */
public class MapView extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {
	public static String minZoomMessage = "已经缩小到尽头";
	public static String maxZoomMessage = "已经放大到尽头";
	/**
	 * Layers in the order they were added; each layer's index is its position in this list.
	 */
	private ArrayList overlays;
	/**
	 * Stays false until attachOverlays runs, and no state message is sent before that.
	 */
	Boolean ready;
	/** Current X coordinate of the map. */
	private volatile int originX;
	private volatile int originY;
	private int zoomLevel;
	/** Minimum zoom level for the map views. */
	private int minLevel;

	/** Maximum zoom level for the map views. */
	private int maxLevel;

	private Point2 pivot;
	/** The current scale factor. */
	private float scale;
	/** Matrix that defines scaling operations */
	private Matrix matrix;
	/** Indicates whether touch events are enabled */
	private boolean touchEnabled;
	/** map 's gesture mode */
	private MapGestureType mode;
	private MapSurface tileView;
	/**
	 * Guards the origin, the scale matrix and the mode against the tile view's handler thread.
	 */
	Object lock;
	/** The map's scroller.Handles flinging the map around **/
	private FlingController scroller;

	/** Automatic animations for zooming **/
	private AnimatedMapController animator;
	private LayerConfig provider;
	/**
	 * 监听touch事件动作
	 * @see GestureHandler
	 */
	private GestureHandler touchListener;

	public MapView(Context context) {
		this(context, null, 0);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		overlays = new ArrayList();
		ready = false;
		scale = 1.0F;
		matrix = new Matrix();
		touchEnabled = true;
		mode = MapGestureType.PAN;
		lock = new Object();
		// The tile view has to exist before addView and before any state message is sent, since
		// both use it or its handler.
		tileView = new MapSurface(context, this);
		scroller = new FlingController(this);
		animator = new AnimatedMapController(this);
		addView(tileView, 0, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, new Point2(0.0F, 0.0F), 1, 0, 0));
		touchListener = new GestureHandler(context, this);
		super.setOnTouchListener(touchListener.mapTouchListener);
		setLongClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnHierarchyChangeListener(this);
	}

	/**
	 * Adds a layer and returns its index. The first layer's config becomes the provider, a later
	 * layer overrides the origin, and a later tiled layer overrides the zoom range.
	 */
	public final int addOverlay(LayerBase overlay) {
		overlays.add(overlay);
		overlay.attach(this);
		overlay.setZIndex(overlays.size() - 1);
		if (provider == null) {
			provider = overlay.getZoomState();
		}
		if (overlay instanceof OcnMapLayer) {
			Point2 offset = ((OcnMapLayer) overlay).getOffset();
			originX = (int) offset.getX();
			originY = (int) offset.getY();
		}
		if (overlay instanceof TiledLayer) {
			TiledLayer layer = (TiledLayer) overlay;
			zoomLevel = layer.getLevel();
			maxLevel = layer.getMaxLevel();
			minLevel = layer.getMinLevel();
		}
		requestRedraw();
		return overlays.size() - 1;
	}

	public final MapGestureType getMode() {
		return mode;
	}

	final void fling(float vx, float vy) {
		if (touchEnabled) {
			scroller.startFling(originX, originY, vx, vy);
		}
	}

	final void setMaxLevel(int level) {
		this.maxLevel = level;
	}

	/** The part of a pan under one pixel (after the division by the scale), not yet moved. */
	private float panRestX, panRestY;

	/**
	 * The delta is divided by the current scale, so with a scale of 2 a 10 pixel drag moves the
	 * origin by 5; the fraction is carried to the next pan. Pending layer snapshots (-99) are
	 * dropped before the origin moves.
	 */
	final void panBy(int dx, int dy) {
		if (touchEnabled) {
			tileView.handler.removeMessages(-99);
			synchronized (lock) {
				panRestX += dx / scale;
				panRestY += dy / scale;
				originX += (int) panRestX;
				originY += (int) panRestY;
				panRestX -= (int) panRestX;
				panRestY -= (int) panRestY;
			}

			// Sent outside the lock; sendStateMessage takes the lock again while it builds the
			// snapshot.
			sendStateMessage(-999, 100000);
		}
	}

	/**
	 * Sets the value of map view's state
	 * @param originX 屏幕坐标 
	 * @param originY 屏幕坐标
	 * @param level 图层定义的原始层级
	 */
	final void setState(int originX, int originY, int level) {
		// Resets the view to a plain origin and level: the scale goes back to 1, the pivot is
		// cleared and the matrix is reset.
		this.originX = originX;
		this.originY = originY;
		scale = 1.0F;
		pivot = null;
		matrix.reset();
		zoomLevel = level;
	}

	public final void animateTo(Point2 point) {

		Point2 target = projectPoint(point);
		scroller.animateFling(originX, originY, (int) target.getX(),
				(int) target.getY(), 500L);
	}

	/**
	 * Only the first tiled layer clamps the zoom. If the clamped value comes out as exactly 1, the
	 * matrix is left as it is and no message is sent.
	 */
	final void touchZoomTo(Point2 center, float zoom) {
		if (scale != zoom) {
			synchronized (lock) {
				for (int i = 0; i < overlays.size(); i++) {
					LayerBase layer = (LayerBase) overlays.get(i);
					if (layer instanceof TiledLayer) {
						TiledLayer tile = (TiledLayer) layer; // tiled layer
						zoom = tile.clampZoom(zoom, zoomLevel, scale);
						// A factor of 1 would be a zoom with no effect.
						if (1.0F == zoom) {
							return;
						}
						DebugLog.log("MapView", "touchZoomTo-有效比例：" + zoom);
						break;
					}
				}
				matrix.setScale(zoom, zoom, center.getX(), center.getY());
			}
			sendStateMessage(-9998, 100000);
			return;
		}
	}

	/**
	 * Posts a layer snapshot to the tile view's handler.
	 */
	final void postLayerRedraw(LayerBase layer, int level, int col,
			int row) {
		MapSnapshot snapshot = new MapSnapshot(layer, level, col,
				row, AnimationUtils.currentAnimationTimeMillis());
		Bundle bundle = new Bundle();
		bundle.putSerializable("Data", snapshot);
		Message message = new Message();
		message.what = -99;
		message.setData(bundle);
		tileView.handler.sendMessage(message);
	}

	final void setMode(MapGestureType mode) {
		synchronized (lock) {
			this.mode = mode;
		}
	}

	/**
	 * 返回用来处理Matrix缩放矩阵，以此矩阵来处理当前点是否落在地图上
	 * @return 返回用来处理Matrix缩放矩阵
	 */
	public final Matrix getScaleMatrix() {
		// Returns the identity matrix when the scale is 1; otherwise it needs a pivot, which
		// zoomTo sets.
		Matrix scaleMatrix = new Matrix();
		if (1.0 != scale) {
			scaleMatrix.postScale(scale, scale, pivot.getX(), pivot.getY());
		}
		return scaleMatrix;
	}

	/**
	 * Turns a point into screen coordinates around the current origin, applying the inverse of the
	 * scale about the pivot while a zoom is pending.
	 */
	final Point2 convertPoint(Point2 point) {
		Point2 center = new Point2(originX, originY);
		int width = this.getWidth();
		int height = getHeight();
		Matrix inverseScale = null;
		if (1.0F != scale) {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale, pivot.getX(), pivot.getY());
			inverseScale = new Matrix();
			matrix.invert(inverseScale);
		}
		return TileMath.projectToScreen(point, center, inverseScale, width,
				height);
	}

	final void setMinLevel(int level) {
		minLevel = level;
	}

	/**
	 * 将地图中心移到指定的地图坐标
	 */
	public final void moveTo(Point2 point) {
		Point2 target = projectPoint(point);
		moveTo((int) target.getX(), (int) target.getY());
	}

	final void moveTo(int x, int y) {
		if ((originX != x) || (originY != y)) {
			tileView.handler.removeMessages(-99);
			originX = x;
			originY = y;
			sendStateMessage(-9, 100000);
			return;
		}

	}

	/**
	 * Zooms all layers by the given factor around the given center.
	 */
	final void zoomTo(Point2 center, float zoom) {
		// This first check compares against the view's own level, before any layer has recomputed
		// anything.
		if ((zoomLevel == minLevel) && (zoom < 1.0F)) {
			Toast.makeText(getContext(), minZoomMessage, Toast.LENGTH_SHORT).show();
			return;
		}

		if ((zoom > 1.0F) && (zoomLevel == maxLevel)) {
			Toast.makeText(getContext(), maxZoomMessage, Toast.LENGTH_SHORT).show();
			return;
		}
		// Sent before the layers change, so the handler gets the state as it was before the zoom.
		sendStateMessage(-9999, 100002);
		synchronized (lock) {
			Point2 origin = new Point2(originX, originY);
			int oldLevel = zoomLevel;
			for (int i = 0; i < overlays.size(); i++) {
				LayerBase layerBase = (LayerBase) overlays.get(i);
				if (layerBase instanceof TiledLayer) {
					// for (tiled layers, we need to calculate new originX,
					// originY in this way.
					layerBase.scaleBy(zoom, center, origin);
					TiledLayer tiled = (TiledLayer) layerBase;
					int level = tiled.getLevel();
					// A layer still at the old level cannot go past its bounds. The method returns
					// inside the lock, before the pivot and mode are set. The old level is the one
					// before the loop: an earlier layer has already moved zoomLevel.
					if (level == oldLevel) {
						if ((level == minLevel) && (zoom < 1.0F)) {
							Toast.makeText(getContext(), minZoomMessage, Toast.LENGTH_SHORT)
									.show();
							return;
						}

						if ((zoom > 1.0F) && (level == maxLevel)) {
							Toast.makeText(getContext(), maxZoomMessage, Toast.LENGTH_SHORT)
									.show();
							return;
						}

					}

					originX = (int) origin.getX();

					originY = (int) origin.getY();

					zoomLevel = level;

					scale = tiled.getZoom(); // use the layer's calculated
												// scale;
				} else {
					// for other layers, just use the calculated new origin
					layerBase.scaleBy(scale, center, origin);
				}
			}
			pivot = center;
			mode = MapGestureType.NONE;
		}
		// This action clears any queued redraw (-99999) and pan (-999) messages before it is
		// queued.
		sendStateMessage(-9998, 100002);

	}

	public final int getZoomLevel() {
		return zoomLevel;
	}

	/**
	 * Returns null when no provider is set yet or when the provider type is anything other than
	 * -999.
	 */
	public final Point2 toMapPoint(Point2 screenPoint) {
		Point2 mapPoint = null;
		Point2 offset;
		if (provider != null) {
			offset = convertPoint(screenPoint);
			switch (provider.getType()) {
			case -999:
				// The tile depth is the provider's data length minus the current level.
				mapPoint = TileMath.fromTile(offset, provider.getDataLength()
						- zoomLevel);
				break;
			default:
				break;
			}
		}
		return mapPoint;
	}

	/**
	 * send map 's current state data those includes matrix, zoomlevel,etc to
	 * the handler thread for drawing operation
	 * @param action the message's value 
	 * @param animationDuration the animation time
	 */
	public final void sendStateMessage(final int action,
			final int animationDuration) {
		// Does nothing until attachOverlays has set ready. The matrices are copied into the
		// snapshot, so later changes do not affect a message that is already queued.
		if (this.ready) {
			synchronized (lock) {
				MapSnapshot snapshot = new MapSnapshot(animationDuration,
						getCenter(), zoomLevel, getScaleMatrix(), matrix, mode,
						AnimationUtils.currentAnimationTimeMillis());
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("Data", snapshot);
				msg.setData(bundle);
				msg.what = action;
				if (msg.what == -9998) {
					 Handler handler = tileView.handler;
					 handler.removeMessages(-99999);
					 handler.removeMessages(-999);
				}

				tileView.handler.sendMessage(msg);
			}
		}
	}

	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/**
	 * Expects a provider to be set. For a provider type other than -999, the tilePoint passed on is
	 * null.
	 */
	public final Point2 toScreenPoint(Point2 mapPoint) {
		Point2 tilePoint;
		switch (provider.getType()) {
		case -999:
			tilePoint = TileMath.toTile(mapPoint, provider.getDataLength()
					- zoomLevel);
			break;
		default:
			tilePoint = null;
			break;
		}
		Point2 center = new Point2(originX, originY);
		int width = getWidth();
		int height = getHeight();
		Matrix scaleMatrix = null;
		if (1.0F != scale) {
			scaleMatrix = new Matrix();
			scaleMatrix.postScale(scale, scale, pivot.getX(), pivot.getY());
		}
		// Unlike convertPoint, this applies the forward scale matrix rather than its inverse.
		return TileMath.toCanvasOffset(tilePoint, center, scaleMatrix, width, height);
	}

	public final FlingController getScroller() {
		return scroller;
	}

	public final Point2 getCenter() {
		return new Point2(originX, originY);
	}

	public final Point2 projectPoint(Point2 point) {
		Point2 res = null;
		switch (provider.getType()) {
		case -999:
			res = TileMath.toTile(point, provider.getDataLength() - zoomLevel);
			break;
		default:
			break;
		}
		return res;
	}

	/**
	 * 暂停所有图层的关联线程
	 */
	final void pauseOverlays() {
		// Iterates over a copy, so a change to the list during pause does not affect the loop.
		LayerBase[] layers = (LayerBase[]) overlays
				.toArray(new LayerBase[0]);
		for (int i = 0; i < layers.length; i++) {
			LayerBase layer = layers[i];
			if (layer instanceof TileProvider) {
				((TileProvider) layer).pause();
			}
		}

	}

	/**
	 * 恢复所有图层的关联线程的运行状态
	 */
	final void resumeOverlays() {
		LayerBase[] layers = (LayerBase[]) overlays
				.toArray(new LayerBase[0]);
		for (int i = 0; i < layers.length; i++) {
			LayerBase layer = layers[i];
			if (layer instanceof TileProvider) {
				((TileProvider) layer).resume();
			}
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, null, 0, 0, 0);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	final void stopScroll() {
		scroller.stopFling();
	}

	/**
	 * 销毁所有图层(无论是否可见)
	 */
	public final void destroy() {
		// Destroys every layer, visible or not, then empties the list, so the layer indices are no
		// longer valid.
		for (int i = 0, size = overlays.size(); i < size; i++) {
			LayerBase layer = (LayerBase) overlays.get(i);
			layer.onDetach();
		}
		overlays.clear();
		tileView.quitLooper();
	}

	public final void zoomIn() {
		scroller.stopFling();
		// Aims at an absolute scale of 2 relative to the current one: with scale 0.5 the factor
		// passed is 4.
		animator.animateTo(new Point2(getWidth() / 2, getHeight() / 2), scale,
				2.0F / scale);
	}

	public final void zoomOut() {
		scroller.stopFling();
		animator.animateTo(new Point2(getWidth() / 2, getHeight() / 2), scale,
				0.5F / scale);
	}

	public final void requestRedraw() {
		sendStateMessage(-99999, 100000);
	}

	/**
	 * Removes every message type this class queues except -9, the one moveTo sends.
	 */
	final void cancelMessages() {
		Handler handler = tileView.handler;
		handler.removeMessages(-99);
		handler.removeMessages(-9998);
		handler.removeMessages(-999);
		handler.removeMessages(-99999);
	}

	/**
	 * Starts every layer before ready is set, so no state message goes out while layers are still
	 * starting.
	 */
	final void attachOverlays() {
		for (int i = 0; i < overlays.size(); i++) {
			((LayerBase) overlays.get(i)).onReady();
		}
		ready = true;
	}

	public final LayerConfig getProvider() {
		return provider;
	}

	public void onChildViewAdded(View parent, View child) {
		// Keeps overlay views above the tile view.
		bringChildToFront(child);
	}

	public void onChildViewRemoved(View parent, View child) {
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;

			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childHeight = child.getMeasuredHeight();
			int childWidth = child.getMeasuredWidth();
			int childLeft = 0;
			int childTop = 0;
			// Alignment 0 places the child at its anchor. Alignments 1 to 9 form a 3x3 grid read
			// left to right, top to bottom. Any other value puts the child at 0,0 plus its offset.
			switch (lp.alignment) {
			case 0:
				childLeft = getPaddingLeft() + (int) lp.anchor.getX();
				childTop = getPaddingTop() + (int) lp.anchor.getY();
				break;
			case 1:
				childLeft = getPaddingLeft();
				childTop = getPaddingTop();
				break;

			case 2:
				childLeft = getPaddingLeft()
						+ ((getWidth() - childWidth) / 2);
				childTop = getPaddingTop();
				break;

			case 3:
				childLeft = getWidth() - childWidth - getPaddingRight();
				childTop = getPaddingTop();
				break;

			case 4:
				childLeft = getPaddingLeft();
				childTop = getPaddingTop()
						+ ((getHeight() - childHeight) / 2);
				break;

			case 5:
				childLeft = getPaddingLeft()
						+ ((getWidth() - childWidth) / 2);
				childTop = getPaddingTop()
						+ ((getHeight() - childHeight) / 2);
				break;

			case 6:
				childLeft = getWidth() - childWidth - getPaddingRight();
				childTop = getPaddingTop()
						+ ((getHeight() - childHeight) / 2);
				break;

			case 7:
				childLeft = getPaddingLeft();
				childTop = getHeight() - childHeight - getPaddingBottom();
				break;

			case 8:
				childLeft = getPaddingLeft()
						+ ((getWidth() - childWidth) / 2);
				childTop = getHeight() - childHeight - getPaddingBottom();
				break;

			case 9:
				childLeft = getWidth() - childWidth - getPaddingRight();
				childTop = getHeight() - childHeight - getPaddingBottom();
				break;
			}
			childLeft += lp.offsetX;
			childTop += lp.offsetY;

			child.layout(childLeft, childTop, childLeft + childWidth, childTop
					+ childHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		int maxHeight = 0;
		int count = getChildCount();
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childHeight = child.getMeasuredHeight();
			int childWidth = child.getMeasuredWidth();
			int childLeft = 0;
			int childTop = 0;
			switch (lp.alignment) {
			case 0:
				// Measures the right and bottom edge each child needs. Edge alignments use the
				// current size, which is still 0 on the first pass.
				childLeft = childWidth + (int) lp.anchor.getX();
				childTop = childHeight + (int) lp.anchor.getY();
				break;
			case 1:
				childLeft = childWidth;
				childTop = childHeight;
				break;

			case 3:
				childLeft = getWidth();
				childTop = childHeight;
				break;

			case 9:
				childLeft = getWidth();
				childTop = getHeight();
				break;

			case 2:
				childLeft = (childWidth + getWidth()) / 2;
				childTop = childHeight;
				break;

			case 8:
				childLeft = (getWidth() + childWidth) / 2;
				childTop = getHeight();
				break;

			case 4:
				childLeft = childWidth;
				childTop = (childHeight + getHeight()) / 2;
				break;

			case 5:
				childLeft = (childWidth + getWidth()) / 2;
				childTop = (childHeight + getHeight()) / 2;
				break;

			case 6:
				childLeft = getWidth();
				childTop = (childHeight + getHeight()) / 2;
				break;

			case 7:
				childLeft = childWidth;
				childTop = getHeight();
				break;
			}
			childLeft += lp.offsetX;
			childTop += lp.offsetY;
			maxWidth = Math.max(maxWidth, childLeft);
			maxHeight = Math.max(maxHeight, childTop);
		}
		maxWidth += getPaddingLeft() + getPaddingRight();
		maxHeight += getPaddingTop() + getPaddingBottom();
		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
		maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
				resolveSize(maxHeight, heightMeasureSpec));
	}

	public final LayerBase[] getOverlays() {
		return (LayerBase[]) overlays.toArray(new LayerBase[overlays.size()]);
	}

	/**
	 * Removes from the top down so the remaining indices do not shift, and stops before index 0 so
	 * the tile view is kept.
	 */
	public void removeAllViewsInLayout() {
		// Remove all views except for the tile view at index 0
		for (int i = getChildCount() - 1; i > 0; i--) {
			super.removeViewAt(i);
		}
	}

	/**
	 * A GestureHandler replaces the internal handler. Any other listener is handed to the current
	 * GestureHandler as its delegate.
	 */
	public void setOnTouchListener(android.view.View.OnTouchListener l) {
		if (l instanceof GestureHandler) {
			touchListener = (GestureHandler) l;
			super.setOnTouchListener(touchListener.mapTouchListener);
		} else {
			touchListener.touchListener = l;
		}
	}

	/**
	 * Per-child layout information associated with MapView.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** Position of the child, used when the alignment is 0. */
		public Point2 anchor;

		/** An alignment for the child. */
		public int alignment;

		/** The pixel offset from the alignment position. */
		public int offsetX, offsetY;

		/**
		 * @param w     Layout width.
		 * @param h     Layout height.
		 * @param geoPt position of the view to be drawed on the map.
		 * @param align Alignment for this view when drawn on the map.
		 * @param x     Pixel offset, x direction.
		 * @param y     Pixel offset, y direction.
		 */
		public LayoutParams(int w, int h, Point2 geoPt, int align, int x, int y) {
			super(w, h);
			// A null position becomes 0,0, so anchor is never null.
			if (geoPt != null) {
				this.anchor = geoPt;
			} else
				anchor = new Point2(0.0F, 0.0F);
			this.alignment = align;
			this.offsetX = x;
			this.offsetY = y;
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			this.anchor = new Point2(0.0F, 0.0F);
			this.alignment = 0;
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			this.anchor = new Point2(0.0F, 0.0F);
		}
	}
}
