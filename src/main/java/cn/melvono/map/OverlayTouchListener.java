package cn.melvono.map;

import android.view.MotionEvent;

/**
 * 可以给每个Mark设置点击事件，可以单独处理每一个点击事件
 * 
 */
public class OverlayTouchListener {
	
	/**
	 * 单独处理点击事件
	 * @param view 当前图层
	 * @param holder 有元素，及其样式
	 * @param event 触发事件
	 */
	public boolean onTap(LayerBase view, LayerHolder holder, MotionEvent event) {
		// Default handler; return true to mark the tap as consumed.
		return false;
	}
	

	/**
	 * 单独处理长按事件
	 * @param view 当前图层
	 * @param holder 有元素，及其样式
	 * @param event 触发事件
	 */
	public boolean onLongPress(LayerBase view, LayerHolder holder, MotionEvent event) {
		// Default does not consume the long press.
		return false;
	}

}
