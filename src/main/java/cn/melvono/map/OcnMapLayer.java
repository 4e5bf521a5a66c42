package cn.melvono.map;

import android.graphics.Bitmap;

import cn.o.android.map.geometry.LayerConfig;
import cn.o.android.map.geometry.Point2;
import cn.o.android.util.TileMath;

/**
 * OCNMAP切片图层，按级别与行列拼接瓦片URL
 */
public final class OcnMapLayer extends TiledLayer {
	/**
	 * 瓦片URL模板
	 */
	private String urlTemplate;

	/**
	 * Not referenced by any code in this class.
	 */
	private String layerName = "OcnMap2D5Layer";

	/**
	 * 各级别切片的 X，Y偏移量， <br>
	 * <br>
	 * level -> offsetX,offsetY
	 * <pre>
	 * level = 1 -> 4096，4096
	 * level = 2 -> 2048，2048
	 * level = 3 -> 1024，1024
	 * level = 4 -> 512，512
	 * level = 5 -> 256，256
	 * level = 6 -> 128，128
	 * level = 7 -> 64，64
	 * level = 8 -> 32，32
	 * level = 9 -> 16，16
	 * </pre>
	 */
	private static final int[] levelScales = { 4096, 2048, 1024, 512, 256, 128,
			64, 32, 16 };

	/**
	 * OCNMapLayer的构造
	 * 
	 * @param pbl_id
	 *            切片ID
	 * @param url
	 *            接口URL
	 * @param zoom
	 *            缩放级别
	 * @param centerPoint
	 *            中心点
	 */
	public OcnMapLayer(int pbl_id, String url, int zoom, Point2 centerPoint) {
		// The cache directory key is "OCNMAP/" followed by the pbl_id.
		super("OCNMAP" + "/" + pbl_id);
		// Format arguments 2, 3 and 4 of getUrl fill level, column and row. Argument 1 is not
		// referenced by this template.
		this.urlTemplate = url + "/3" + "/lv%2$s/%3$s,%4$s.jpg?v=m";

		// 共7个级别
		level = 7 - zoom;

		// Seven resolutions halving per level. For example, i = 0 gives 2 << 12 = 8192 and i = 6
		// gives 2 << 6 = 128. This matches "level = 7 - zoom".
		double[] resolutions = new double[7];
		for (int i = 0; i < resolutions.length; i++) {
			resolutions[i] = 2 << (12 - i);
		}

		TileGrid tileGrid = new TileGrid(resolutions);
		setTileGrid(tileGrid);

		LayerConfig config = LayerConfig.create();
		// The grid must be set before the LayerConfig is built from getGrid().
		config.setDataLength(getGrid());
		setZoomState(config);
		
		// 计算当前中心点所在瓦片位置
		final Point2 point = toTileCoordinate(centerPoint);
		// The tile offsets depend on getZoomDelta(), which uses the level just assigned, so level
		// must be set first.
		offsetX = (int) point.getX();
		offsetY = (int) point.getY();
	}

	/**
	 * 将中心点换算为瓦片坐标
	 * 
	 * @param centerMercator
	 * @return
	 */
	private Point2 toTileCoordinate(Point2 centerMercator) {
		return TileMath.toTile(centerMercator, getZoomDelta());
	}

	/**
	 * 获取图层的X，Y偏移量
	 * 
	 * @return
	 */
	final Point2 getOffset() {
		return new Point2(offsetX, offsetY);
	}

	/**
	 * 根据指定的点，计算实际瓦片像素位置
	 * 
	 * @param point
	 * @return
	 */
	public final Point2 fromTileCoordinate(Point2 point) {
		return TileMath.fromTile(point, getZoomDelta());
	}

	/**
	 * setMinZoom - 设置地图最小缩放级别
	 * 
	 * @param minZoom
	 */
	public final void setMinZoom(int minZoom) {
		// Zoom and level run in opposite directions: level = levelCount - zoom. The minimum zoom
		// therefore becomes a level counted from the top.
		super.setMinLevel(getLevelCount() - minZoom);
	}

	public final void resetSource(int pbl_id, String url, int zoom,
			Point2 centerPoint) {

		// reset swaps the cache directory and drops the cached bitmaps before the grid and offsets
		// are rebuilt.
		reset("OCNMAP" + "/" + pbl_id);
		this.urlTemplate = url + "/3" + "/lv%2$s/%3$s,%4$s.jpg?v=m";

		// 共7个级别
		level = 7 - zoom;

		double[] resolutions = new double[7];
		for (int i = 0; i < resolutions.length; i++) {
			resolutions[i] = 2 << (12 - i);
		}

		setTileGrid(new TileGrid(resolutions));

		// 计算当前中心点所在瓦片位置
		final Point2 point = toTileCoordinate(centerPoint);
		offsetX = (int) point.getX();
		offsetY = (int) point.getY();
		// Unlike the constructor, this path pushes the new offsets and level to the view
		// immediately; the residual scale goes back to 1 with the view's.
		scale = 1;
		mapView.setState(offsetX, offsetY, level);
	}

	/**
	 * 拼接数据来源URL
	 */
	@Override
	public final String getUrl(int level, int col, int row) {
		// For example, level 3, col 10 and row 5 produce ".../3/lv3/10,5.jpg?v=m".
		return String.format(this.urlTemplate,
				Math.abs(col + row) % 4, level, col, row);
	}

	/**
	 * setMaxZoom - 设置地图最大放大级别
	 * 
	 * @param maxZoom
	 */
	public final void setMaxZoom(int maxZoom) {
		// Inverted in the same way as setMinZoom, so the maximum zoom maps to the minimum level
		// number.
		super.setMaxLevel(getLevelCount() - maxZoom);
	}

	/** {@inheritDoc} */
	@Override
	public final int[] toTileCoords(int level, int col, int row) {
		// levelScales is indexed by level - 1, so level must lie in 1..9. For example, level 1
		// gives zoomLevel = 7 - 1 = 6 and subtracts 4096 from both col and row.
		int zoomLevel = getLevelCount() - level;
		int offset = levelScales[level - 1];
		return new int[] { zoomLevel, col - offset, row - offset };
	}

	/** {@inheritDoc} */
	@Override
	protected final Bitmap getTile(int level, int col, int row) {
		// This is the inverse of toTileCoords. The level is flipped, then the offset for the
		// flipped level is added back.
		level = getLevelCount() - level;
		int offset = levelScales[level - 1];
		return super.getTile(level, col + offset, row + offset);
	}

	/**
	 * Levels remaining between the current level and the top of the grid.
	 */
	public final int getZoomDelta() {
		return getLevelCount() - getLevel();
	}

}
