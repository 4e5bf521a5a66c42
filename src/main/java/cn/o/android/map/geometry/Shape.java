/*
 * Contract shared by map geometries: report a bounding box, and clear.
 */
package cn.o.android.map.geometry;

import java.io.Serializable;

public interface Shape extends Serializable
{	
	BoundingBox getBounds();
	
	void clear();
}
