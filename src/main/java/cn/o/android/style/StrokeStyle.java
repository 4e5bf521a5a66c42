/*
 * Holds the stroke-mode Paint used by PolylineStyle and read directly for PolygonStyle outlines;
 * resetColor applies yellow at the stored alpha.
 */
package cn.o.android.style;

import android.graphics.Paint;

public abstract class StrokeStyle implements Style{
	
	protected Paint paint;
	
	private int alpha = 255;
	
	public StrokeStyle() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
	}
	
	public final void resetColor(){
		paint.setColor(0xFFFFFF00);
		paint.setAlpha(alpha);
	}
	
	public final void applyStrokeWidth(){
		paint.setStrokeWidth(2.0f);
	}

}
