/*
 * Converts between map coordinates, tile indices and canvas positions. Map x and y equal the tile
 * index times 2^(zoom-1) plus 0x100000, and toTile reverses this. toCanvasOffset and
 * projectToScreen move between map and canvas positions around a center point, applying an
 * optional Matrix.
 */
package cn.o.android.util;

import android.graphics.Matrix;

import cn.o.android.map.geometry.Point2;

public final class TileMath {
	
	public static Point2 fromTile(Point2 tilePos, int zoom) {

		// Example: tile (2, 3) at zoom 3 gives scale 4 and map point (0x100008, 0x10000C).
		int scale = 1 << (zoom - 1);
		
		Point2 mapPoint =  new Point2(
				(int)tilePos.getX() * scale + 0x100000,
				(int)tilePos.getY() * scale + 0x100000);

		return mapPoint;
	}

	public static Point2 toTile(Point2 mapPos, int zoom) {
		
		int x = (int)mapPos.getX() - 0x100000;
		int y = (int)mapPos.getY() - 0x100000;
		
		// The arithmetic shift rounds toward negative infinity, so a map x one below 0x100000
		// gives tile -1. Only exact multiples round-trip through fromTile.
		return new Point2(
				x >> (zoom - 1),
				y >> (zoom - 1));
	}
	
	public static Point2 toCanvasOffset(Point2 mapPos, Point2 center, Matrix matrix, int width, int height) {

		// Both coordinates are cut to int before subtracting, so fractional parts are dropped.
		int x = (int)mapPos.getX() - (int)center.getX();
		int y = (int)mapPos.getY() - (int)center.getY();

		// Adding half the view size puts the center point in the middle of the canvas.
		float[] points = new float[]{x + (width / 2), y + (height / 2)};
		
		if (matrix != null)
			matrix.mapPoints(points);
		
		return new Point2(points[0], points[1]);
	}
	
	public static Point2 projectToScreen(Point2 mapPos, Point2 center, Matrix matrix, int width, int height) {
		
		// With a null matrix this reverses toCanvasOffset: center x 500, width 200 and canvas x
		// 100 give 500 + 100 - 100 = 500.
		float[] points = new float[]{mapPos.getX(), mapPos.getY()};
		
		if (matrix != null)
			matrix.mapPoints(points);
		
		int x = (int)center.getX() + (int) points[0] - (width / 2);
		int y = (int)center.getY() + (int) points[1] - (height / 2);		
		return new Point2(x, y);
	}
	
}
