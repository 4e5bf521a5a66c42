/*
 * Wraps a BusSearchActivity reference so the list adapter and its row holders can reach that
 * activity's search data.
 */
package cn.o.adapter;

import cn.oblaria.map.BusSearchActivity;

/**
 * Activity holder
 * */
public final class ActivityHolder {
	/** 维持activity的引用 **/
	BusSearchActivity activity = null;
	
	/** Constructor **/
	public ActivityHolder(BusSearchActivity activity){
		this.activity = activity;
	}
}
