/*
 * Holds one line row's three text views and its JSON entry, so that LineOfSiteAdapter can refill a
 * recycled row through its tag.
 */
package cn.oblaria.map;

import android.widget.TextView;

import org.json.JSONObject;

final class LineOfSiteViewHolder {
	final LineOfSiteActivity activity;

	/**
	 * 线路名称
	 */
	public TextView nameText = null;
	
	/**
	 * 线路起点和终点
	 */
	public TextView routeText = null;
	
	/**
	 * 线路首末车时间
	 */
	public TextView timeText = null;
	
	/**
	 * 数据对象
	 */
	public JSONObject data = null;
	
	private LineOfSiteViewHolder(LineOfSiteActivity activity) {
		this.activity = activity;
		nameText = null;
		routeText = null;
		timeText = null;
		data = null;
	}

	LineOfSiteViewHolder(LineOfSiteActivity activity, byte ignored) {
		this(activity);
	}
}
