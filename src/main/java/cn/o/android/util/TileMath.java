package cn.o.android.util;

import android.graphics.Matrix;

import cn.o.android.map.geometry.Point2;

public final class TileMath {
	
	/**
	 * Shifts tile coordinates up by zoom - 1 bits and adds the 0x100000 origin; zoom must be at
	 * least 1, or the shift count goes negative.
	 */
	public static Point2 fromTile(Point2 tilepos, int zoom) {

		// For example zoom 3 gives a factor of 4, so tile (2,5) maps to (0x100008, 0x100014).
		int co = 1 << (zoom - 1);
		
		Point2 pnt =  new Point2(
				(int)tilepos.getX() * co + 0x100000,
				(int)tilepos.getY() * co + 0x100000);

		return pnt;
	}

	public static Point2 toTile(Point2 mcpos, int zoom) {
		
		int x = (int)mcpos.getX() - 0x100000;
		int y = (int)mcpos.getY() - 0x100000;
		
		// Arithmetic shift rounds toward negative infinity, so coordinates below the origin land
		// in negative tiles.
		return new Point2(
				x >> (zoom - 1),
				y >> (zoom - 1));
	}
	
	public static Point2 toCanvasOffset(Point2 mcpos, Point2 winpos, Matrix matrix, int width, int height) {

		// Values are truncated to int, so fractional map positions are lost.
		int x = (int)mcpos.getX() - (int)winpos.getX();
		int y = (int)mcpos.getY() - (int)winpos.getY();

		// Adding half the view size puts winpos at the centre of the canvas.
		float[] points = new float[]{(float) (x + (width / 2)), (float) (y + (height / 2))};
		
		if (matrix != null)
			matrix.mapPoints(points);
		
		return new Point2(points[0], points[1]);
	}
	
	/**
	 * This reverses toCanvasOffset only when the matrix is null; the matrix is applied forward in
	 * both methods, not inverted here.
	 */
	public static Point2 projectToScreen(Point2 mcpos, Point2 winpos, Matrix matrix, int width, int height) {
		
		float[] points = new float[]{(float)mcpos.getX(), (float)mcpos.getY()};
		
		if (matrix != null)
			matrix.mapPoints(points);
		
		int x = (int)winpos.getX() + (int) points[0] - (width / 2);
		int y = (int)winpos.getY() + (int) points[1] - (height / 2);		
		return new Point2(x, y);
	}
	
}
