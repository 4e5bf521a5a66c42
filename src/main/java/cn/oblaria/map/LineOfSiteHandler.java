/*
 * Handles message 6 on the UI thread. It cancels the progress dialog, parses the responseStr body
 * into the activity's response, and takes its lineList array. It then sets a new LineOfSiteAdapter
 * on the list view and shows the stop name with the line count.
 */
package cn.oblaria.map;

import android.os.Handler;
import android.os.Message;
import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

final class LineOfSiteHandler extends Handler {

	final LineOfSiteActivity activity;

	private LineOfSiteHandler(LineOfSiteActivity activity) {
		super();
		this.activity = activity;
	}

	LineOfSiteHandler(LineOfSiteActivity activity, byte ignored) {
		this(activity);
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 6:
			//获取线路数据
			
			//取消进度条
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
			}
			//获取响应数据字符串
			String body = null;
			if (msg.getData() != null) {
				body = msg.getData().getString("responseStr");
			}
			//检查数据并创建列表视图
			try {
				// A parse failure leaves response as it was, which may still hold the result of an
				// earlier message.
				activity.response = new JSONObject(body);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//检查有效的json数据
			if (activity.response != null) {
				try {
					//读取json数据
					activity.lineList = activity.response.getJSONArray("lineList");
					//创建列表适配器
					activity.adapter = new LineOfSiteAdapter(activity, activity);
					//向列表视图添加适配器
					activity.listView.setAdapter(activity.adapter);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
			// stop_line_count is used as a format with the stop name (empty when null) and the
			// line count, and the result is shown as HTML.
			if (activity.lineList != null) {
				//设置底部信息
				activity.countText.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.stop_line_count),
						activity.stopName == null ? "" : activity.stopName, activity.lineList.length())));
			}
			break;
		}
		super.handleMessage(msg);
	}
}
