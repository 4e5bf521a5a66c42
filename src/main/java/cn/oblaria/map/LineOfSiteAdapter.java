/*
 * Supplies the list of bus lines at a stop. The row count comes from the activity's lineList, and
 * each row shows one entry's name, its start and end stations and its first and last times. Each
 * row view keeps a LineOfSiteViewHolder in its tag, holding the row's text views and its JSON
 * entry.
 */
package cn.oblaria.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.o.android.util.DialogUtil;
import cn.o.common.StringUtils;

import org.json.JSONException;

final class LineOfSiteAdapter extends BaseAdapter {
	/**
	 * 活动
	 */
	final LineOfSiteActivity activity;

	/**
	 * 视图填充器
	 */
	private LayoutInflater inflater = null;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public LineOfSiteAdapter(LineOfSiteActivity activity, Context context) {
		super();
		this.activity = activity;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public final int getCount() {
		//返回条目数
		//如果线路列表为null，返回0，否则返回实际条目数
		return (activity.lineList == null) ? 0 : activity.lineList.length();
	}

	/**
	 * Returns the position itself, not the JSON entry; the entry is found through the row holder's
	 * data.
	 */
	@Override
	public final Object getItem(int position) {
		//返回对象
		return position;
	}

	@Override
	public final long getItemId(int position) {
		//返回条目Id
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is built on every call, but a recycled view's tagged holder replaces it; in
		// either case the holder is stored as the tag at the end.
		LineOfSiteViewHolder holder = new LineOfSiteViewHolder(activity, (byte) 0);
		if (convertView == null) {
			//如果视图未创建
			//创建视图
			convertView = inflater.inflate(R.layout.busline_list_line_item, null);
			holder.nameText = (TextView)convertView.findViewById(R.id.lineName);
			holder.routeText = (TextView)convertView.findViewById(R.id.fromTo);
			holder.timeText = (TextView)convertView.findViewById(R.id.startendTime);
		} else {
			//视图已经存在，不再重复创建
			holder = (LineOfSiteViewHolder)convertView.getTag();
		}
		//如果有线路到站数据
		if (activity.response != null) {
			// Rows are filled only when a response exists; otherwise a recycled row keeps the text
			// it last showed.
			try {
				//得到条目
				holder.data = activity.lineList.getJSONObject(position);
				// With label resources S and E, this gives S + formatted startTime + two spaces +
				// E + formatted endTime; a missing field reaches formatTime as an empty string.
				String timeString = DialogUtil.resolveString(activity, R.string.start_time) +
						StringUtils.formatTime(holder.data.optString("startTime")) + "  " +
						DialogUtil.resolveString(activity, R.string.end_time) +
						StringUtils.formatTime(holder.data.optString("endTime"));
				holder.nameText.setText(holder.data.optString("name"));
				// The stations are joined with two dashes, e.g. "North Gate--South Station".
				holder.routeText.setText(new StringBuilder(holder.data.optString("startStationName")).append("--")
											.append(holder.data.optString("endStationName")).toString());
				holder.timeText.setText(timeString);
			} catch (JSONException ex) {
				// getJSONObject fails when the position has no object in lineList; the row is then
				// left as it was.
				ex.printStackTrace();
			}
		}
		convertView.setTag(holder);
		return convertView;
	}

}
