/*
 * Single-method callback that is handed one HotspotItem per call.
 */
package cn.o.android.map.touch;

import cn.melvono.map.HotspotItem;

public interface OverlayVisitor
{
	void accept(HotspotItem item);
}
