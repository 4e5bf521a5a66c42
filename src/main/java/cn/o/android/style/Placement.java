/*
 * Base for point markers: subclasses supply the marker size in pixels, and the rotation in degrees
 * and the pixel offsets kept here move and turn the marker when it is drawn.
 */
package cn.o.android.style;

public abstract class Placement implements Style {
	
	private float rotation = 0.0f;
	private float offsetX = 0.0f;
	private float offsetY = 0.0f;
	
	public abstract float getHeight();
	public abstract float getWidth();
	
	public final float getRotation() {
		return rotation;
	}
	
	public final void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}
	
	public final float getOffsetX() {
		return offsetX;
	}
	
	public final float getOffsetY() {
		return offsetY;
	}

}
