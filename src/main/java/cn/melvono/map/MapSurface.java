/*
 * Renders the map on its own looper thread. The constructor starts "DrawThread", which prepares a
 * Looper and creates handler. Messages carry a MapSnapshot under "Data". handleMessage drops
 * snapshots older than one second unless their duration is 100002. It then sends what −99 to
 * drawLayer for a clipped repaint of one tile, and any other value to drawMap for a full frame.
 * drawMap draws every layer, posts the canvas, repositions MapOverlay child views and paces frames
 * to about 40 ms. A nonzero surfaceChanged attaches the overlays and asks for the first frame.
 */
package cn.melvono.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.AnimationUtils;

import cn.o.android.map.geometry.Point2;
import cn.o.android.map.overlay.MapOverlay;
import cn.o.android.util.DebugLog;

final class MapSurface extends SurfaceView implements Handler.Callback,
        SurfaceHolder.Callback, Runnable {
    private MapView mapView;
    private SurfaceHolder surfaceHolder = null;
    /**
     * Assigned on the draw thread inside run, so it stays null until that thread has started;
     * messages and quitLooper need it non-null.
     */
    public Handler handler;


    public MapSurface(Context context, MapView mapView) {
        this(context, mapView, (byte) 0);
    }

    private MapSurface(Context context, MapView mapView, byte b) {
        super(context, null, 0);

        this.mapView = mapView;

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // The draw thread starts during construction, before the surface exists.
        new Thread(this, "DrawThread").start();
        DebugLog.log("MapSurface", "MapSurface构造函数");
    }

    //绘制Map
    private void drawMap(int action, MapSnapshot snapshot) {

        // 当前时间的毫秒数
        long startTime = AnimationUtils.currentAnimationTimeMillis();
        // action values -9998 and -9999 take state from the snapshot. -9997 forces NONE mode. Any
        // other value reads live state under mapView.lock.
        if (surfaceHolder != null) {
            // lockCanvas yields null while the surface isn't ready; the frame is then skipped.
            Canvas canvas = surfaceHolder.lockCanvas();

            if (canvas == null) {
                DebugLog.log("MapSurface", "onMapDraw:canvas为空");
                return;
            }
            MapGestureType mode = MapGestureType.NONE;
            Point2 center;
            Matrix scaleMatrix;
            Matrix transformMatrix = null;
            int zoomLevel;

            // 获取地图图层列表
            LayerBase[] layers = mapView
                    .getOverlays();

            // 获取绘制信息
            if (-9998 != action && -9999 != action) {
                // Reading under the view's lock keeps mode, center, scale matrix and zoom level
                // consistent with each other.
                synchronized (mapView.lock) {
                    if (-9997 == action) {
                        mode = MapGestureType.NONE;
                    } else
                        mode = mapView.getMode();

                    center = mapView.getCenter();

                    scaleMatrix = mapView.getScaleMatrix();

                    zoomLevel = mapView.getZoomLevel();
                }
            } else {
                mode = snapshot.mode;
                center = snapshot.center;
                scaleMatrix = snapshot.scaleMatrix;
                transformMatrix = snapshot.transformMatrix;
                zoomLevel = snapshot.zoomLevel;
            }

            // 图层绘制
            if (mode == MapGestureType.ZOOM && transformMatrix == null) {
                // transformMatrix is only set from a snapshot, so in ZOOM mode live-state frames post the
                // canvas without drawing layers.
                DebugLog.log("MapSurface", "by 居然为空");
                surfaceHolder.unlockCanvasAndPost(canvas);
                return;
            }

            // 执行绘制

            for (int i = 0; i < layers.length; i++) {
                // Layers are drawn in array order, so later ones paint over earlier ones.
                layers[i]
                        .draw(action, canvas, mode, center, zoomLevel, scaleMatrix, transformMatrix);
            }

            // 解锁canvas
            surfaceHolder.unlockCanvasAndPost(canvas);

            // Overlay views are positioned after the frame is posted, using a copy of scaleMatrix.
            Matrix overlayMatrix = new Matrix(scaleMatrix);

            // transformMatrix is non-null here, because ZOOM with a null transform returned
            // earlier.
            if (mode == MapGestureType.ZOOM) {
                overlayMatrix.postConcat(transformMatrix);
            }
            // 绘制Overlay
            drawOverlays(center, overlayMatrix);

            // 耗时
            long timeCost = AnimationUtils.currentAnimationTimeMillis()
                    - startTime;
            // [40ms绘画刷新]
            timeCost = 40l - timeCost;
            Log.d("MapSurface", "onMapDraw-耗时:" + (40l - timeCost));
            // Pacing example: a 15 ms frame sleeps 25 ms; a 50 ms frame leaves timeCost at −10 and
            // doesn't sleep. Sleeping blocks this thread, so queued messages wait and may then
            // fail the one-second age check.
            if (timeCost > 0) {
                try {
                    Thread.sleep(timeCost);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    // 局部重绘图层
    private void drawLayer(MapSnapshot snapshot) {

        // Without a holder there is nothing to lock; drawMap skips the same case silently.
        if (surfaceHolder == null) {
            Log.d("MapSurface", "onLayerDraw-_SurfaceHolder居然为null");
            return;
        }

        /**
         * 优化选区大小
         */
        Point2 center;
        Matrix scaleMatrix;


        // Takes the live center and scale instead of the snapshot's, so the repaint matches the
        // current view.
        synchronized (mapView.lock) {
            center = mapView.getCenter();
            scaleMatrix = mapView.getScaleMatrix();
        }

        /**
         * 优化-判断选区超出屏幕
         */
        Rect selectRect = null;
        Rect bounds = null;

        LayerBase layer = snapshot.overlay;
        // Only tiled layers get a clip rectangle. For other layers selectRect and bounds stay
        // null, so the whole surface is locked and drawOverlay gets null bounds.
        if (layer instanceof TiledLayer) {
            TiledLayer tiledLayer = (TiledLayer) layer;
            int layerX = snapshot.offsetX;
            int layerY = snapshot.offsetY;
            float w = tiledLayer.getGrid().tileWidth;
            float h = tiledLayer.getGrid().tileHeight;
            int screenWidth = mapView.getWidth();
            int screenHeight = mapView.getHeight();

            // Unscaled screen position of the tile's top-left corner. Example: offsetX 3, tile
            // width 256, center x 1000, screen width 720 gives 768 − 1000 + 360 = 128.
            int xPos = (int) (layerX * w) - (int) center.getX()
                    + screenWidth / 2;
            int yPos = (int) (layerY * h) - (int) center.getY()
                    + screenHeight / 2;


            // The screen rectangle is mapped back through the inverse scale to get the visible
            // area in unscaled coordinates. If the matrix can't be inverted, the plain screen
            // rectangle is used.
            RectF screenBounds = new RectF(0, 0, screenWidth, screenHeight);
            if (scaleMatrix != null) {
                Matrix inverse = new Matrix();
                if (scaleMatrix.invert(inverse)) {
                    inverse.mapRect(screenBounds);
                }
            }

            // Returns without locking the canvas when the tile lies completely outside the visible
            // area.
            if ((xPos + w < screenBounds.left || yPos + h < screenBounds.top
                    || xPos > screenBounds.right || yPos > screenBounds.bottom)) {
                // 超出预定屏幕(即屏幕缩小后)，直接退出

                return;
            }

            bounds = new Rect(xPos, yPos, (int) w + xPos, (int) h + yPos);

            // 偏差
            float[] pts = new float[]{xPos, yPos, xPos + w, yPos + h};
            // Moves the tile corners into scaled screen space to get the dirty rectangle.
            scaleMatrix.mapPoints(pts);

            // Right and bottom are rounded up so partly covered pixels are repainted too.
            selectRect = new Rect((int) pts[0], (int) pts[1],
                    (int) Math.ceil(pts[2]), (int) Math.ceil(pts[3]));

        }

        // 拼装绘制rect
        Canvas canvas = surfaceHolder.lockCanvas(selectRect);

        if (canvas != null) {
            LayerBase[] layers = mapView
                    .getOverlays();
            // 从该图层起依次绘制其上的所有图层
            for (int i = layer.getZIndex(); i < layers.length; i++) {
                // Starts at the layer's zIndex, which is used as its index in the overlay array,
                // so the two must agree. Zoom level and tile offsets are passed as params[0..2].
                layers[i].drawOverlay(canvas, center, bounds, scaleMatrix,
                        snapshot.zoomLevel, snapshot.offsetX, snapshot.offsetY);
            }

            // 解锁显示
            surfaceHolder.unlockCanvasAndPost(canvas);
        } else {
            DebugLog.log("MapSurface", "onLayerDraw-canvas居然为null");
        }
    }

    // 绘制Overlay
    private void drawOverlays(Point2 center, Matrix scaleMatrix) {
        // Only child views that are MapOverlay instances are moved; other children are left alone.
        int childCount = mapView.getChildCount();
        for (int i = 0; i < childCount; ++i) {

            if (mapView.getChildAt(i) instanceof MapOverlay) {
                ((MapOverlay) mapView.getChildAt(i))
                        .updatePosition(center, scaleMatrix);
            }
        }
    }


    final void quitLooper() {
        // Ends Looper.loop in run, which ends the draw thread.
        this.handler.getLooper().quit();
    }

    @Override
    public final boolean handleMessage(Message msg) {

        // what -99 goes to drawLayer. Every other value is passed to drawMap as action.
        MapSnapshot snapshot = (MapSnapshot) msg.getData().getSerializable("Data");
        // 过期更新做丢弃，而重要的非播放动画(100002)不丢弃
        if (snapshot.duration != 100002) {
            // Example: a snapshot stamped 1200 ms ago is dropped, and nothing is drawn for it.
            long offset = AnimationUtils.currentAnimationTimeMillis()
                    - snapshot.timestamp;
            if (offset > 1000l) {
                // 超过1秒，waiting
                Log.d("MapSurface", "onMapDraw - 刷新超时(ms):" + offset);
                return false;
            }
        }
        // handler中分发处理消息
        if (msg.what != -99) {
            // 地图图层绘制
            drawMap(msg.what, snapshot);
        } else {
            // Hack：Overlay缩放更新
            drawLayer(snapshot);
        }

        return false;
    }

    @Override
    public final void run() {
        // The Looper must be prepared on this thread before a Handler can be bound to it. loop()
        // blocks until quitLooper.
        Looper.prepare();
        handler = new Handler(this);
        Looper.loop();
    }

    // Life
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width,
                                     int height) {
        // Zero-sized surfaces are ignored; otherwise the overlays are attached before the first
        // full redraw is requested.
        if (width != 0 && height != 0) {
            mapView.attachOverlays();

            // 地图draw
            mapView.sendStateMessage(-99999, 100002);
        }

        DebugLog.log("MapSurface", "surfaceChanged");
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {

        DebugLog.log("MapSurface", "surfaceCreated");
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder
    ) {
        DebugLog.log("MapSurface", "surfaceDestroyed");
    }


}
