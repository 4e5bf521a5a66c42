/*
 * Lets a serializable overlay expose the Style used to draw it.
 */
package cn.o.android.overlay;

import cn.o.android.style.Style;

import java.io.Serializable;

public interface Overlay extends Serializable {
	
	public Style getStyle();

}
