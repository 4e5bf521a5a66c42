/*
 * Feeds a list view with rows from the search data of a BusSearchActivity, reached through the
 * ActivityHolder. The mode fixed in the constructor picks one row kind: 2 shows matched lines, 5
 * shows a line's stations and 4 shows routes. getCount and getView switch on the same mode codes,
 * so each row's data source has to agree with the count's source. Every row keeps its holder in
 * the view tag. Binding a station row also rewrites the activity's lineInfo and stations fields.
 */
package cn.o.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONException;

import cn.oblaria.map.R;

/**
 * Search result adapter
 * */
public final class SearchResultAdapter extends BaseAdapter {
	final ActivityHolder owner;
	
	/** Layout inflater **/
	private LayoutInflater inflater = null;
	
	/** 绑定view class **/
	private int viewMode = 2;

	
	/** Constructor **/
	public SearchResultAdapter(ActivityHolder owner,Context context, int viewMode) {
		this.owner = owner;
		this.viewMode = viewMode;
		// The inflater is fetched once here and reused for every new row view.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** 更新线路 **/
	private View bindLineView(int position, View convertView){
		View view = convertView;
		// The fresh holder is kept only for a newly inflated view. A recycled view swaps it for
		// the holder in its tag, so convertView must come from this same mode.
		LineHolder holder = new LineHolder(owner, (byte) 0);
		if(null == view){
			view = inflater.inflate(R.layout.search_result_list_line_views, null);
			holder.label = (TextView) view.findViewById(R.id.bus_name);
		}else{
			holder = (LineHolder)view.getTag();
		}
		if(owner.activity != null && owner.activity.matchIndexes != null){
			if(owner.activity.getStations() != null){
				String label = null;
				try {
					// matchIndexes maps a list position to a station index. For example,
					// matchIndexes {4, 9} gives two rows, and row 1 shows the name of element 9.
					// On a JSONException the trace is printed and label stays null.
					holder.json = owner.activity.getStations().getJSONObject(owner.activity.matchIndexes[position]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					label = holder.json.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				holder.label.setText(label);
			}
		}
		// Storing the holder is what lets the recycled branch find it on the next bind.
		view.setTag(holder);
		return view;
	}
	
	/** 更新路线 **/
	private View bindRouteView(int position, View convertView){
		View view = convertView;
		RouteHolder holder = new RouteHolder(owner, (byte) 0);
		if(null == view){
			view = inflater.inflate(R.layout.search_result_list_route_views, null);
			holder.label = (TextView) view.findViewById(R.id.way_name);
		}else{
			holder = (RouteHolder)view.getTag();
		}
		if(owner.activity.stationList != null){
			String label = "";
			try {
				holder.json = owner.activity.stationList.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				label = holder.json.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			holder.label.setText(label);
		}
		view.setTag(holder);
		return view;
	}


	public final int getCount() {
		int count = 0;
		switch(this.viewMode){
		case 2:
			// Mode 2 counts matchIndexes rather than the stations array, because each line row is
			// addressed through that index table.
			if(owner.activity.matchIndexes != null){
				count = owner.activity.matchIndexes.length;
			}
			break;
		case 5:
			if(owner.activity.stations != null){
				count = owner.activity.stations.length();
			}
			break;
		case 4:
			if(owner.activity.stationList != null){
				count = owner.activity.stationList.length();
			}
			break;
		// Any other mode yields zero rows.
		default:
			break;
		}
		
		return count;
	}


	public final Object getItem(int position) {
		// The boxed position itself serves as the item, so callers get no JSON object from here.
		return position;
	}


	public final long getItemId(int position) {
		return position;
	}


	public final View getView(int position, View convertView, ViewGroup parent) {
		switch(this.viewMode){
		case 2:
			convertView = bindLineView(position, convertView);
			break;
		case 5:
			convertView = bindStationView(position, convertView);
			break;
		case 4:
			convertView = bindRouteView(position, convertView);
			break;
		// An unknown mode hands convertView back unchanged.
		default:
			break;
		}
		return convertView;
	}


	/** 更新站点 **/
	private View bindStationView(int position, View convertView) {
		View view = convertView;
		StationHolder holder = new StationHolder(owner, (byte) 0);
		if(null == view){
			view = inflater.inflate(R.layout.search_result_list_station_views, null);
			holder.label = (TextView) view.findViewById(R.id.station_label);
		}else{
			holder = (StationHolder)view.getTag();
		}
		String label = "";
		if(owner.activity.lineJson != null){
			try {
				// Each station bind re-reads line and its stations array from lineJson into the
				// activity, overwriting the field that getCount reads for mode 5.
				owner.activity.lineInfo = owner.activity.lineJson.getJSONObject("line");
				owner.activity.stations = owner.activity.lineJson.getJSONObject("line").getJSONArray("stations");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(owner.activity.stations != null){
			try {
				holder.json = owner.activity.stations.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				label = holder.json.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Rows are numbered from one, so position 0 with the name Foo shows "1. Foo".
			holder.label.setText((position + 1) + ". " + label);
		}
		view.setTag(holder);
		return view;
	}
}
