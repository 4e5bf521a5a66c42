/*
 * Handles a tap on a province row by saving the province name in the activity, requesting that
 * province's city list by its proLetter value, and showing a progress dialog.
 */
package cn.oblaria.map;

import android.view.View;
import android.widget.AdapterView;

import cn.o.android.search.request.CityListRequest;
import cn.o.android.util.DialogUtil;

import java.util.Map;

public final class ChangeCityItemListener implements AdapterView.OnItemClickListener {
	final ChangeCityActivity activity;

	public ChangeCityItemListener(ChangeCityActivity activity) 
	{
		this.activity = activity;
	}

	/**
	 * Each row item must be a Map of strings with proName and proLetter keys; a missing key gives
	 * null, which is passed on unchanged.
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	{
		// 获取选择条目的数据
		@SuppressWarnings (value = { "unchecked" })
		Map<String, String> province = (Map<String, String>) parent.getItemAtPosition(position);
		// 记录所选省份名称
		activity.selectedProvinceName = province.get("proName");
		// 请求对应的城市列表
		activity.mapDataLoader.requestCityListByProvince(new CityListRequest(province.get("proLetter")));
		//显示进度条
		activity.progressDialog = DialogUtil.updateProgressDialog(activity, R.string.get_city_list, activity.progressDialog);
		activity.progressDialog.show();
	}
}
