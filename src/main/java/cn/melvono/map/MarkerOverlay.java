/*
 * Marker layer for the map: addOverlay hands the item to the group's addItem and returns its
 * index, and removeOverlay takes it out of items.
 */
package cn.melvono.map;

/**
 * 标注图层：存放Mark的图层，可添加或移除单个Mark
 */
public final class MarkerOverlay extends OverlayGroup {

	/**
	 * 添加Mark，返回其下标
	 */
	public final int addOverlay(LayerHolder item) {
		return addItem(item);
	}

	/**
	 * 移除Mark
	 */
	public final void removeOverlay(LayerHolder item) {
		items.remove(item);
	}
}
