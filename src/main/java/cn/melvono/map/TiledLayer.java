/*
 * Renders one tiled map layer, tracking a tile level, a pixel offset and a residual scale between
 * levels. In PAN/NONE, draw either reuses a full-view cache bitmap or rebuilds it. In ZOOM, it
 * scales a snapshot of that cache with transformMatrix and lays tiles over it. Both paths go
 * through drawTilesWithMatrix, which draws tiles inside the view and queues off-view ones as
 * TileLoadTask on a single-thread executor. scaleBy picks the level nearest a new resolution,
 * recomputes the offsets and drops the cache. onReady must run once the view has a size, because
 * it sets the half-tile counts that drawing and the range checks use.
 */
package cn.melvono.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.animation.AnimationUtils;

import cn.o.android.map.geometry.Point2;
import cn.o.android.util.DebugLog;
import cn.o.android.util.TileMath;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 抽象切片图层，负责一副地图上单一切片图层的绘制
 */
public abstract class TiledLayer extends LayerBase implements TileProvider {
	/**
	 * Shared by all instances and created lazily the first time debug drawing runs.
	 */
	private static Paint paint;

	/** 调试绘制开关 */
	public static boolean debug = false;

	/** 当前地图位置SCREEN(X,Y)之变量 */
	protected int offsetX, offsetY;

	/** 当前切片级别 */
	protected int level;

	/** 瓦片加载线程 */
	private final ExecutorService loader;

	/** 当前图层切片瓦片缓存 */
	BitmapTilesManager tileCache;

	/** 上次绘制结果的缓存位图 */
	private Bitmap cacheBitmap = null;

	/** 二次缩放的底图 */
	private Bitmap zoomBitmap = null;

	/** 位图格式 */
	private Bitmap.Config config = Bitmap.Config.RGB_565;

	/** 最大缩放级别 */
	private int maxLevel = Integer.MAX_VALUE;

	/** 图层设置的最小缩放级别 - 默认为0 */
	private int minLevel = 0;

	/** 瓦片栅格信息 */
	private TileGrid grid;

	/** X轴向瓦片加载范围半列数 */
	private int visibleHalfCols;

	/** Y轴向瓦片加载范围半行数 */
	private int visibleHalfRows;

	/** X轴向屏幕可见瓦片半个数 */
	private int halfTilesX;

	/** Y轴向屏幕可见瓦片半个数 */
	private int halfTilesY;

	// 构造器
	public TiledLayer() {
		this(new TileGrid(), "");
	}

	public TiledLayer(String url) {
		this(new TileGrid(), url);
	}

	/**
	 * Both public constructors end here. The no-argument TileGrid has no resolutions, so
	 * setTileGrid must supply one before the level count or any level limit is read.
	 */
	private TiledLayer(TileGrid tileGrid, String url) {
		// 设置瓦片栅格信息
		this.grid = tileGrid;
		// 瓦片缓存服务，使用Bitmap,瓦片的缓存目录
		this.tileCache = new BitmapTilesManager(this, url);
		// 当前使用为单线程池
		this.loader = Executors
				.newSingleThreadExecutor(new TileThreadFactory(this));
	}

	/**
	 * 缩小时用占位图填充切片位置
	 * 
	 * @param g
	 * @param offsetX
	 * @param offsetY
	 * @param screenW
	 * @param screenH
	 */
	private void drawTiles(Canvas g, int offsetX, int offsetY, int screenW,
			int screenH) {
		float tileW = this.grid.tileWidth;
		float tileH = this.grid.tileHeight;
		// floor keeps negative offsets in the tile to the left: offset -10 with 256-pixel tiles
		// gives -1, where truncation would give 0.
		int startX = (int) Math.floor(offsetX / tileW);
		int startY = (int) Math.floor(offsetY / tileH);
		// 由中心向两侧交替遍历行列
		int v = 0;
		int row = 0;
		while (v < this.halfTilesY) {
			// Offsets run 0, -1, 1, -2, 2, ... from the centre outward. The test comes before each
			// step, so with halfTilesY 2 the last value taken is 2 and rows -2..2 are covered.
			v = row % 2 == 0 ? v + row : v + -row;
			int h = 0;
			int col = 0;
			while (h < this.halfTilesX) {
				h = col % 2 == 0 ? h + col : h + -col;
				int tileX = startX + h;
				int tileY = startY + v;

				// This places the offset pixel at the view centre. For example, tile 3 with
				// 256-pixel tiles and offset 800 on a 1080-wide view lands at 768 - 800 + 540 =
				// 508.
				int x = (int) (tileX * tileW) - offsetX + screenW / 2;
				int y = (int) (tileY * tileH) - offsetY + screenH / 2;

				// This pass draws only placeholders and never reads cached tiles; ZOOM uses it
				// under the shrunken snapshot when zooming out.
				Bitmap loadingBitmap = this.tileCache.getPlaceholderBitmap();
				g.drawBitmap(loadingBitmap, x, y, null);
				col++;
			}
			row++;
		}
	}

	/**
	 * Draws the tiles in the spiral around the offset through matrix and queues the rest for
	 * loading. halfTilesX/Y bound the spiral: PAN/NONE pass the wider load range, and ZOOM passes
	 * the on-screen range scaled by zoom.
	 */
	private void drawTilesWithMatrix(Canvas g, int level, int offsetX,
			int offsetY, int halfTilesX, int halfTilesY, Matrix matrix,
			boolean placeholder /* 为true时缺失的瓦片用占位图填充 */) {
		float tileW = this.grid.tileWidth;
		float tileH = this.grid.tileHeight;

		int mapViewW = mapView.getWidth();
		int mapViewH = mapView.getHeight();

		int startX = (int) Math.floor(offsetX / tileW);
		int startY = (int) Math.floor(offsetY / tileH);

		// 将视图范围反算到变换前的坐标
		RectF bounds = new RectF(0, 0, mapViewW, mapViewH);
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		// The view rectangle is mapped back through the inverse so that untransformed tile
		// rectangles can be tested against it directly. If matrix cannot be inverted, invert
		// returns false and inverse stays the identity.
		inverse.mapRect(bounds);

		// 由中心向两侧交替遍历行列
		int v = 0;
		int row = 0;
		while (v < halfTilesY) {
			v = row % 2 == 0 ? v + row : v + -row;
			int h = 0;
			int col = 0;
			while (h < halfTilesX) {
				h = col % 2 == 0 ? h + col : h + -col;
				// 当前瓦片所在像素列和行
				int tileX = startX + h;
				int tileY = startY + v;

				// 屏幕位置
				int x = (int) (tileX * tileW) - offsetX + mapViewW / 2;
				int y = (int) (tileY * tileH) - offsetY + mapViewH / 2;

				// A tile wholly outside the mapped view is not drawn. Instead it is queued with
				// the current animation time, so it is dropped if the loader reaches it more than
				// 100 ms later.
				if (x + tileW < bounds.left || y + tileH < bounds.top
						|| x > bounds.right || y > bounds.bottom) {
					// 不在视图范围内，异步预加载
					final long createdTime = AnimationUtils
							.currentAnimationTimeMillis();
					TileLoadTask task = new TileLoadTask(this,
							createdTime, level, tileX, tileY);
					// The loader has one thread, so tasks run in submission order, and old ones
					// expire through the 100 ms check.
					loader.execute(task);
				} else {
					Matrix tileMatrix = new Matrix();
					tileMatrix.postTranslate(x, y);
					// The translation is applied before matrix, so each tile is placed in
					// untransformed screen space and then scaled together with the whole view.
					tileMatrix.postConcat(matrix);

					Bitmap bitmap = this.getTile(level, tileX, tileY);// 从缓存中取出对应瓦片的图片

					// A tile not yet cached is skipped unless placeholder is set, which lets
					// whatever was drawn underneath show through.
					if (bitmap != null || placeholder) {
						if (bitmap == null) {
							bitmap = this.tileCache.getPlaceholderBitmap();
						}
						g.drawBitmap(bitmap, tileMatrix, null);

						if (TiledLayer.debug) {
							if (TiledLayer.paint == null) {
								TiledLayer.paint = new Paint();
								TiledLayer.paint.setColor(Color.RED);
								TiledLayer.paint.setTextSize(30);
								TiledLayer.paint.setStyle(Paint.Style.STROKE);
								TiledLayer.paint.setStrokeWidth(2);
							}
							RectF tileBound = new RectF(x, y, x
									+ this.grid.tileWidth, y
									+ this.grid.tileHeight);
							matrix.mapRect(tileBound);
							
							g.drawRect(tileBound, TiledLayer.paint);
							
							// The label uses this layer's column and row, before any toTileCoords
							// conversion.
							String tmsKey = tileX + "," + tileY;
							float size = TiledLayer.paint.measureText(tmsKey) / 2;
							
							g.drawText(tmsKey, tileBound.left + size, tileBound.top + size, TiledLayer.paint);
						}
					}
				}
				col++;
			}
			row++;
		}
	}

	/**
	 * 修正缩放比例
	 * 
	 * @param zoom
	 * @param zoomLevel
	 * @param zoomFactor
	 * @return
	 */
	final float clampZoom(float zoom, int zoomLevel, float zoomFactor) {
		// levelResolution is the resolution already on screen after zoomFactor, and dividing by
		// zoom gives the resolution the gesture asks for. zoom is cut back to land exactly on the
		// minLevel or maxLevel resolution. Example: level 4096, factor 1, limits 8192..512 and
		// zoom 0.25 ask for 16384, so zoom becomes 4096 / 8192 = 0.5.
		double levelResolution = this.grid.resolutions[zoomLevel] / zoomFactor;
		double beyond = levelResolution / zoom;
		double minResolution = this.grid.resolutions[this.minLevel];
		double maxResolution = this.grid.resolutions[this.maxLevel];

		if (beyond > minResolution) {
			zoom = (float) (levelResolution / minResolution);
		} else if (beyond < maxResolution) {
			zoom = (float) (levelResolution / maxResolution);
		}

		return zoom;
	}

	/** {@inheritDoc} */
	@Override
	final void scaleBy(float zoomFactor, Point2 center, Point2 point) {
		float oldZoom = this.scale;
		// The target resolution is the level's resolution divided by the residual scale and the
		// new factor, e.g. 2048 / 1.5 / 2 ≈ 682.7.
		double resolution = this.grid.resolutions[this.getLevel()] / this.scale
				/ zoomFactor;

		int zoomLevel;
		// 在最小与最大级别之间寻找与当前分辨率最接近的级别
		for (zoomLevel = this.minLevel + 1; zoomLevel <= this.maxLevel; zoomLevel++) {
			// 超过最小缩放级别
			if (resolution >= this.grid.resolutions[zoomLevel - 1]) {
				// This can only hold on the first pass: a target at or above minLevel's resolution
				// snaps to minLevel with no residual scale.
				zoomLevel = this.minLevel;
				this.scale = 1;
				break;
			}

			// Resolutions fall as the level rises, so this finds the pair the target lies between,
			// and the nearer level wins, with ties going to the coarser one. With 8192, 4096, ...,
			// 512 and a target of 682.7, level 4 (512) wins because 682.7 - 512 < 1024 - 682.7,
			// and scale becomes 512 / 682.7 ≈ 0.75.
			if (resolution < this.grid.resolutions[zoomLevel - 1]
					&& resolution >= this.grid.resolutions[zoomLevel]) {
				double h = this.grid.resolutions[zoomLevel - 1] - resolution;
				double l = resolution - this.grid.resolutions[zoomLevel];
				if (!(h > l)) {
					zoomLevel--;
				}

				// 判断级别与分辨率的关系
				this.scale = (float) (this.grid.resolutions[zoomLevel] / resolution);
				break;
			}
		}
		// 超出最大缩放级别
		if (zoomLevel > this.maxLevel) {
			zoomLevel = this.maxLevel;
			this.scale = 1;
		}

		int mapWidth = mapView.getWidth();
		int mapHeight = mapView.getHeight();
		Matrix inverse;
		// The old residual scale was applied about this.point. The inverse of that scaling is
		// passed with center and point to TileMath.projectToScreen, and null is passed when the
		// scale was 1.
		if (1 != oldZoom) {
			Matrix matrix = new Matrix();
			matrix.postScale(oldZoom, oldZoom, this.point.getX(),
					this.point.getY());
			inverse = new Matrix();
			matrix.invert(inverse);
		} else {
			inverse = null;
		}

		Point2 projected = TileMath.projectToScreen(center, point, inverse,
				mapWidth, mapHeight);

		// Pixel coordinates double with each finer level, so the projected point shifts left by
		// the level gain or right by the loss. For example, 1000 moving from level 3 to 5 becomes
		// 1000 << 2 = 4000. The int casts drop fractions first.
		if (zoomLevel > this.level) {
			projected.setX((int) projected.getX() << zoomLevel - this.level);
			projected.setY((int) projected.getY() << zoomLevel - this.level);
		} else {
			projected.setX((int) projected.getX() >> this.level - zoomLevel);
			projected.setY((int) projected.getY() >> this.level - zoomLevel);
		}

		// The offset is chosen so the projected point sits under center: projected - center + half
		// the view size.
		this.offsetX = (int) projected.getX() - (int) center.getX()
				+ mapWidth / 2;
		this.offsetY = (int) projected.getY() - (int) center.getY()
				+ mapHeight / 2;
		this.level = zoomLevel;
		this.point = center;
		
		// point is an in-out argument, and the caller reads the new offsets back from it.
		point.setX(this.offsetX);
		point.setY(this.offsetY);
		// Freeing the cache and setting dirty forces the next PAN/NONE draw to rebuild from tiles
		// at the new level.
		if (this.cacheBitmap != null) {
			this.cacheBitmap.recycle();
		}
		this.cacheBitmap = null;
		this.dirty = true;
	}

	/**
	 * 图层重画接口
	 * 
	 * @param action
	 * @param g
	 * @param mode
	 * @param center
	 * @param zoomLevel
	 * @param scaleMatrix
	 * @param transformMatrix
	 */
	@Override
	final void draw(int action, Canvas g, MapGestureType mode,
			Point2 center, int zoomLevel, Matrix scaleMatrix, Matrix transformMatrix) {
		if (this.isVisible()) {
			switch (mode) {
			case PAN:
			case NONE: {// 默认-直接加载，不做动画
				// In these modes, center is treated as the layer's pixel offset: it is compared
				// with offsetX/offsetY and then stored into them.
				int offsetX = (int) center.getX();
				int offsetY = (int) center.getY();
				int visibleHalfCols = this.visibleHalfCols;
				int visibleHalfRows = this.visibleHalfRows;

				// In these modes, only action == -9 draws straight onto g. Any other value renders into
				// an offscreen bitmap that becomes the new cache.
				boolean directDraw = -9 == action;

				DebugLog.log("TiledLayer", "redrawMap-directDraw:" + directDraw);
				// 缓存命中
				if (this.cacheBitmap != null && !this.dirty
						&& this.offsetX == offsetX && this.offsetY == offsetY) {
					// Cache hit: nothing moved and nothing marked the layer dirty, so the last
					// frame is drawn again without touching tiles.
					g.drawBitmap(this.cacheBitmap, 0, 0, null);
				} else {
					int width = mapView.getWidth();
					int height = mapView.getHeight();

					Canvas canvas;
					Bitmap frame;
					if (!directDraw) {
						// The offscreen frame starts mid-grey, so any area with neither old
						// content nor a tile shows grey.
						frame = Bitmap.createBitmap(width, height,
								this.config);
						canvas = new Canvas(frame);
						// 使用半灰色作为底图底色显示图片
						canvas.drawColor(Color.rgb(160, 160, 160));
					} else {
						frame = null;
						canvas = g;
					}

					// The old image is shifted by the offset change, mapped through scaleMatrix, so
					// already-drawn content stays visible under tiles that are still missing.
					if (this.cacheBitmap != null) {
						Matrix shift = new Matrix();
						float[] offset = new float[] {
								this.offsetX - offsetX,
								this.offsetY - offsetY };
						// mapVectors applies scale and skew but not translation, so the shift is
						// the scaled offset change. Moving from 1000 to 1100 at scale 2 shifts the
						// old image 200 pixels left.
						scaleMatrix.mapVectors(offset);
						shift.postTranslate(offset[0], offset[1]);

						canvas.drawBitmap(this.cacheBitmap, shift, null);
					}

					// The new offsets are stored before drawing so the next call can compare
					// against them for a cache hit. Tiles are drawn over the wider load range so
					// that nearby ones get queued, and placeholders fill gaps only when drawing
					// directly, where no old image lies beneath.
					this.offsetX = offsetX;
					this.offsetY = offsetY;

					// 按照矩阵距离进行重绘
					drawTilesWithMatrix(canvas, zoomLevel, offsetX, offsetY,
							visibleHalfCols, visibleHalfRows, scaleMatrix, directDraw);

					if (!directDraw) {
						g.drawBitmap(frame, 0, 0, null);
					}

					// When drawing directly, frame is null, so the cache ends up cleared and the
					// next frame rebuilds it.
					if (this.cacheBitmap != null) {
						this.cacheBitmap.recycle();
						this.cacheBitmap = null;
					}
					this.cacheBitmap = frame;

					// A PAN/NONE rebuild frees the zoom snapshot, so the next ZOOM frame takes a
					// fresh one from the new cache.
					if (this.zoomBitmap != null) {
						this.zoomBitmap.recycle();
						this.zoomBitmap = null;
					}
					this.dirty = false;

				}

				if (TiledLayer.debug) {
					float[] values = new float[9];
					scaleMatrix.getValues(values);
					Log.d("TiledLayer","PAN缩放-:" + values[0] + ",内部:" + this.scale + "，级别："
									+ zoomLevel +",地图中心："
									+ center.getX() + ","
									+ center.getY());

				}

				break;
			}
			case ZOOM: {
				int offsetX = (int) center.getX();
				int offsetY = (int) center.getY();

				// Here the test is inverted: only action == -9999 renders offscreen.
				boolean directDraw = -9999 != action;
				Log.d("TiledLayer","drawZoomMap-directDraw:" + directDraw);
				float[] transformValues = new float[9];
				transformMatrix.getValues(transformValues);

				// Index 0 of a Matrix's values is its x scale (MSCALE_X), and only that entry is
				// used as the gesture's scale.
				float transformScale = transformValues[0];

				float[] scaleValues = new float[9];
				scaleMatrix.getValues(scaleValues);

				// If clampZoom returns exactly 1, nothing is drawn for this frame and g is left as
				// it is.
				float zoom = clampZoom(transformScale, zoomLevel, scaleValues[0]);

				if (zoom == 1) {
					Log.d("TiledLayer","drawZoomMap-无效缩放：" + transformScale + ",级别：" + zoomLevel);
				} else {
					int visibleHalfRows = this.halfTilesY;
					int visibleHalfCols = this.halfTilesX;

					// Zoom is limited to 0.5..2 for sizing the tile range, and the half counts
					// grow as zoom shrinks: halfTilesY 4 at zoom 0.5 gives 8 rows each side.
					zoom = zoom < 0.5f ? 0.5f : zoom > 2 ? 2 : zoom;
					visibleHalfRows = (int) Math.ceil(this.halfTilesY / zoom);
					visibleHalfCols = (int) Math.ceil(this.halfTilesX / zoom);

					int width = mapView.getWidth();
					int height = mapView.getHeight();

					Canvas canvas;
					Bitmap frame;
					// The first ZOOM frame snapshots the last cached frame as the base image that
					// transformMatrix scales. A frame still queued after scaleBy dropped the cache starts blank.
					if (this.zoomBitmap == null) {
						this.zoomBitmap = Bitmap.createBitmap(width, height,
								Bitmap.Config.RGB_565);
						canvas = new Canvas(this.zoomBitmap);
						if (this.cacheBitmap != null) {
							canvas.drawBitmap(this.cacheBitmap, 0, 0, null);
						}
					}
					if (!directDraw) {
						frame = Bitmap.createBitmap(width, height,
								this.config);
						canvas = new Canvas(frame);
					} else {
						frame = null;
						canvas = g;
					}

					// When zooming out, placeholders are drawn first, so the area the shrunken
					// snapshot no longer covers shows them.
					if (zoom < 1) {
						drawTiles(canvas, offsetX, offsetY, width, height);
					}

					// The snapshot is drawn through transformMatrix alone, while tiles use
					// scaleMatrix followed by transformMatrix.
					canvas.drawBitmap(this.zoomBitmap, transformMatrix, null);

					Matrix matrix = new Matrix(scaleMatrix);
					matrix.postConcat(transformMatrix);
					// placeholder is false here, so tiles not yet cached leave the scaled snapshot
					// visible instead of covering it.
					drawTilesWithMatrix(canvas, zoomLevel, offsetX, offsetY,
							visibleHalfCols, visibleHalfRows, matrix, false);

					// Only this offscreen path replaces cacheBitmap. zoomBitmap lasts across ZOOM
					// frames until the next PAN/NONE rebuild or reset.
					if (!directDraw) {
						g.drawBitmap(frame, 0, 0, null);
						if (this.cacheBitmap != null) {
							this.cacheBitmap.recycle();
						}

						this.cacheBitmap = frame;
					}
				}

				if (TiledLayer.debug) {
					float[] dmValues = new float[9];
					transformMatrix.getValues(dmValues);
					float dmScale = dmValues[0];

					float[] smValues = new float[9];
					scaleMatrix.getValues(smValues);

					Log.d("TiledLayer","ZOOM缩放-:" + dmScale
									* smValues[0] + 
									"级别：" + zoomLevel + ",地图中心："
									+ center.getX() + ","
									+ center.getY());

				}

				break;
			}
			default:
				break;
			}
		}
		
	}

	/**
	 * params must hold at least three Integer values (level, col, row). The tile is drawn at the
	 * top-left of bounds, then scaled about this.point when the residual scale is not 1.
	 */
	@Override
	final void drawOverlay(Canvas g, Point2 center, Rect bounds, Matrix matrix,
			Object... params) {
		if (this.isVisible()) {
			Log.d("TiledLayer","drawMapByRegion");
			Bitmap bitmap = this.getTile((Integer) params[0], (Integer) params[1],
					(Integer) params[2]);

			if (bitmap == null) {
				Log.d("TiledLayer","drawMapByRegion-mapTile居然为空！");
			} else {
				Matrix tileMatrix = new Matrix();
				tileMatrix.postTranslate(bounds.left, bounds.top);
				if (1 != this.scale) {
					tileMatrix.postScale(this.scale, this.scale, this.point.getX(), this.point.getY());
				}
				g.drawBitmap(bitmap, tileMatrix, null);// 直接在对应的GRAPH上画图片

				if (TiledLayer.debug) {
					if (TiledLayer.paint == null) {
						TiledLayer.paint = new Paint();
						TiledLayer.paint.setColor(Color.RED);
						TiledLayer.paint.setTextSize(30);
						TiledLayer.paint.setStyle(Paint.Style.STROKE);
					}
					
					RectF tileBound = new RectF(bounds.left, bounds.top, bounds.left
							+ this.grid.tileWidth, bounds.top
							+ this.grid.tileHeight);
					matrix.mapRect(tileBound);
					
					g.drawRect(tileBound, TiledLayer.paint);
					String tmsKey = params[1] + "," + params[2];
					float size = TiledLayer.paint.measureText(tmsKey) / 2;

					g.drawText(tmsKey, tileBound.left + size, tileBound.top + size, TiledLayer.paint);
				}
			}
		}

	}

	/**
	 * 设置瓦片栅格信息
	 * 
	 * @param tileGrid
	 */
	public final void setTileGrid(TileGrid tileGrid) {
		// maxLevel is pulled down to the last resolution index when it is still unset or beyond
		// the new grid. A lower limit set earlier is kept.
		this.grid = tileGrid;
		if (this.maxLevel == Integer.MAX_VALUE
				|| this.maxLevel > this.grid.resolutions.length - 1) {
			this.maxLevel = this.grid.resolutions.length - 1;
		}

		// The zoom state, if one exists, is handed the new grid.
		if (this.getZoomState() != null) {
			this.getZoomState().setDataLength(tileGrid);
		}
	}

	/**
	 * 图层重置接口
	 * 
	 * @param url
	 */
	public final void reset(String url) {
		// After the cache directory is switched and both bitmaps are freed, the next draw must
		// rebuild from the new source; pending view messages are cancelled too.
		this.tileCache.changeCacheDirectory(url);
		if (this.cacheBitmap != null) {
			this.cacheBitmap.recycle();
			this.cacheBitmap = null;
		}
		if (this.zoomBitmap != null) {
			this.zoomBitmap.recycle();
			this.zoomBitmap = null;
		}
		mapView.cancelMessages();
	}

	/** {@inheritDoc} */
	@Override
	public final boolean isInvalid(int level, int col, int row) {
		// Coordinates go through the subclass mapping before the range check. The level passed on
		// is the original one, and isTileOutOfRange only uses it in its log.
		int[] tileKey = this.toTileCoords(level, col, row);
		return this.isTileOutOfRange(level, tileKey[1], tileKey[2]);
	}

	/** {@inheritDoc} */
	@Override
	public final void onReady() {
		// This needs the view's size. For a 1080x1920 view with 256-pixel tiles, the load range is
		// 9 columns (half 5) by 15 rows (half 8). On screen it is 5 columns (half 3) by 8 rows
		// (half 4). Cache capacity comes to 5 * 8 * 4 = 160 tiles.
		int widthPixels = mapView.getWidth();
		int heightPixels = mapView.getHeight();

		int horizontallyVisibleTiles = (int) Math
				.ceil((widthPixels * 2.0d) / this.grid.tileWidth);
		int verticallyVisibleTiles = (int) Math
				.ceil((heightPixels * 2.0d) / this.grid.tileHeight);

		this.visibleHalfCols = (int) Math.ceil(horizontallyVisibleTiles / 2.0d);
		this.visibleHalfRows = (int) Math.ceil(verticallyVisibleTiles / 2.0d);

		int numCols = (int) Math.ceil(widthPixels / (double) this.grid.tileWidth);
		int numRows = (int) Math.ceil(heightPixels / (double) this.grid.tileHeight);

		this.halfTilesX = (int) Math.ceil(numCols / 2.0d);
		this.halfTilesY = (int) Math.ceil(numRows / 2.0d);

		int capacity = this.visibleHalfCols * this.visibleHalfRows * 4;
		this.tileCache.setCapacity(capacity);
	}

	/** {@inheritDoc} */
	@Override
	public final boolean isCached(int level, int col, int row) {
		// Returns true when the converted tile lies in the box of halfTilesX by halfTilesY tiles
		// either side of the centre tile. Both edges count as inside, and right and bottom are
		// rounded up before comparing.
		int[] mapTile = this.toTileCoords(level, col, row);
		int tileCol = mapTile[1];
		int tileRow = mapTile[2];
		// 判断切片的坐标是否在切片范围的编号内
		Point2 mapCenter = mapView.getCenter();
		int centerCol = (int) Math.floor(mapCenter.getX() / this.grid.tileWidth);
		int centerRow = (int) Math.floor(mapCenter.getY() / this.grid.tileHeight);
		int left = centerCol - this.halfTilesX;
		int top = centerRow - this.halfTilesY;
		int right = this.halfTilesX + centerCol;
		int bottom = this.halfTilesY + centerRow;

		RectF visibleBox = new RectF(left, top, right, bottom);
		boolean outOfScreen = false;

		// With a residual scale, the box is mapped through the inverse of that scale. The scaling
		// is about the centre tile moved by this.point's distance from the view centre, measured
		// in tiles. Scale 2 roughly halves the box and 0.5 doubles it.
		if(1 != this.scale){
			float centerOffsetX = this.point.getX() - this.mapView.getWidth() / 2.0F;
			float centerOffsetY = this.point.getY() - this.mapView.getHeight() / 2.0F;
			
			// 参考底图屏幕中心
			float adjustedCenterX = centerCol + centerOffsetX / this.grid.tileWidth;
			float adjustedCenterY = centerRow + centerOffsetY / this.grid.tileHeight;
			
			Matrix matrix = new Matrix();
			matrix.postScale(this.scale, this.scale, adjustedCenterX, adjustedCenterY);
			
			Matrix inverse = new Matrix();
			matrix.invert(inverse);
			
			inverse.mapRect(visibleBox);
		}
		// 当前切片不在可视范围内
		if (tileCol < visibleBox.left || tileCol > Math.ceil(visibleBox.right) || tileRow < visibleBox.top || tileRow > Math.ceil(visibleBox.bottom)) {
			DebugLog.log("TiledLayer","isInScreen- 不在屏幕中：" + level + "/" + tileCol + "/" + tileRow);
			outOfScreen = true;
		}
		return !outOfScreen;
	}

	/**
	 * 图层销毁接口
	 */
	@Override
	public final void onDetach() {
		// shutdown stops the executor accepting new load tasks, although tasks already queued may
		// still run.
		this.loader.shutdown();
		this.tileCache.destroy();
	}

	/**
	 * 图层暂停接口
	 */
	@Override
	public final void pause() {
		this.tileCache.cancel();
	}

	/**
	 * 设置地图最大缩放级别
	 */
	public final void setMaxLevel(int maxLevel) {
		// The value is capped at the last resolution index, so a grid must be set first. When
		// attached, the view receives the capped value.
		this.maxLevel = this.grid.resolutions.length - 1 < maxLevel ? this.grid.resolutions.length - 1
				: maxLevel;
		if (this.mapView != null) {
			this.mapView.setMaxLevel(this.maxLevel);
		}
	}

	/** {@inheritDoc} */
	@Override
	public int[] toTileCoords(int level, int col, int row) {
		// The identity mapping; subclasses with their own tile numbering override it.
		return new int[] { level, col, row };
	}

	/** 从缓存中获取瓦片 */
	protected Bitmap getTile(int level, int col, int row) {
		// The result may be null for a tile not yet loaded, and the drawing methods here check for
		// that.
		return (Bitmap) this.tileCache.getTile(level, col, row);
	}

	/** {@inheritDoc} */
	@Override
	public final void resume() {
		this.tileCache.resume();
	}

	/**
	 * 设置图层最小缩放级别
	 */
	public final void setMinLevel(int minLevel) {
		// Negative values are raised to 0 before being stored and passed to the view.
		this.minLevel = minLevel < 0 ? 0 : minLevel;

		if (this.mapView != null) {
			this.mapView.setMinLevel(this.minLevel);
		}
	}

	/**
	 * 获取地图最大缩放级别
	 */
	public final int getMaxLevel() {
		return this.maxLevel;
	}

	/**
	 * 获取地图最小缩放级别
	 */
	public final int getMinLevel() {
		return this.minLevel;
	}

	final BitmapTilesManager getTileCache() {
		return this.tileCache;
	}

	/**
	 * 获取图层当前缩放级别
	 */
	public final int getLevel() {
		return this.level;
	}

	/**
	 * 获取当前缩放系数
	 * 
	 * @return float
	 */
	public final float getZoom() {
		// The residual scale between levels, set by scaleBy; 1 means the level is shown at its own
		// resolution.
		return this.scale;
	}

	public final int getLevelCount() {
		return this.grid.resolutions.length;
	}

	/**
	 * 获取切片格子
	 */
	public final TileGrid getGrid() {
		return this.grid;
	}

	/**
	 * 判断切片是否超出加载范围
	 * 
	 * @param level
	 * @param col
	 * @param row
	 * @return
	 */
	final boolean isTileOutOfRange(int level, int col, int row) {
		// Uses a half-open box of visibleHalfCols/Rows tiles around the centre tile. With centre
		// column 10 and half 5, columns 5..14 are in range and 15 is out.
		Point2 mapCenter = mapView.getCenter();

		int centerCol = (int) Math.floor(mapCenter.getX() / this.grid.tileWidth);
		int centerRow = (int) Math.floor(mapCenter.getY() / this.grid.tileHeight);
		int left = centerCol - this.visibleHalfCols;
		int top = centerRow - this.visibleHalfRows;
		int right = centerCol + this.visibleHalfCols;
		int bottom = centerRow + this.visibleHalfRows;

		if (col < left || col >= right || row < top || row >= bottom) {
			DebugLog.log("TiledLayer","tileIsInvalidBaseMed-无效：" + level + "/" + col + "/" + row);
			return true;
		}
		return false;
	}

}
