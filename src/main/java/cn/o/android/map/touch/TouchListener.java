package cn.o.android.map.touch;

import android.view.MotionEvent;

import cn.melvono.map.LayerBase;

/**
 * 接收GIS触控事件的入口
 *
 */
public interface TouchListener
{
	/**
	 * 单击事件
	 * 
	 * @param layerBase 图层
	 * @param event 消息事件
	 * @return boolean
	 */
	boolean onTap(LayerBase layerBase, MotionEvent event);
	
	/**
	 * 长按事件
	 * 
	 * @param layerBase 图层
	 * @param event 消息事件
	 * @return boolean
	 */
	boolean onLongPress(LayerBase layerBase, MotionEvent event);
}
