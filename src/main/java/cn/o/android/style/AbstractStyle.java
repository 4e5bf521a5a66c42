/*
 * Base for filled styles: a fill-mode Paint shared with subclasses, plus an optional outline
 * StrokeStyle.
 */
package cn.o.android.style;

import android.graphics.Paint;

public abstract class AbstractStyle implements Style {

	protected Paint paint;
	protected StrokeStyle outline;
	
	/**
	 * Kept apart from the paint because setColor also replaces the paint's alpha, so resetColor
	 * puts this value back after setting white.
	 */
	private int alpha = 255;
	
	public AbstractStyle() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
	}
	
	public final void resetColor(){
		paint.setColor(0xFFFFFFFF);
		paint.setAlpha(alpha);
	}
	
	public final void setAlpha(int alpha) {
		this.alpha = alpha;
		paint.setAlpha(alpha);
	}
	
	public final void setOutline(StrokeStyle outline) {
		this.outline = outline;
	}
	
}
