/*
 * Screen that lists the lines through one stop. onCreate takes the stop's "siteName" and "id" from
 * the intent, sets up the handler and sends a point search whose reply goes to LineOfSiteCallback.
 * A progress dialog is shown while the reply is pending.
 */
package cn.oblaria.map;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.android.search.SearchClient;
import cn.o.android.search.request.PointRequest;
import cn.o.android.util.DialogUtil;
import cn.o.framecode.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the lines passing through one stop (type 6).
 */
public class LineOfSiteActivity extends BaseActivity {
	/**
	 * 处理线路数据的句柄
	 */
	LineOfSiteHandler handler = null;

	/**
	 * Reused through DialogUtil.updateProgressDialog; it is null before the first show.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * 响应数据
	 */
	JSONObject response = null;

	/**
	 * 经过该站点的线路
	 */
	JSONArray lineList = null;

	LineOfSiteAdapter adapter = null;

	ListView listView = null;

	/**
	 * 底部的线路数量
	 */
	TextView countText = null;

	/**
	 * 站点名称
	 */
	String stopName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.line_of_site);

		listView = (ListView) findViewById(R.id.line_list);
		countText = (TextView) findViewById(R.id.line_count_text);
		findViewById(R.id.title_button_back).setOnClickListener(new LineOfSiteCloseListener(this));

		Bundle extras = getIntent().getExtras();
		stopName = extras.getString("siteName");
		// The handler exists before the search is sent, because the reply can arrive at any time
		// after the request.
		handler = new LineOfSiteHandler(this, (byte) 0);

		//查询经过该站点的线路
		new SearchClient(new LineOfSiteCallback(this, (byte) 0))
				.requestPointSearch(new PointRequest(extras.getString("id")));
		// The request runs asynchronously, so the dialog opens after it has been sent.
		progressDialog = DialogUtil.updateProgressDialog(this, R.string.loadinginfo, progressDialog);
		progressDialog.show();
	}
}
