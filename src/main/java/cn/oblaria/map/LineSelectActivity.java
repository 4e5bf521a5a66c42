/*
 * Screen that lists the bus plans between two stops. It reads the start and end names and the
 * "responseStr" reply from the intent. It parses lineList from that reply and lists the plans
 * through LineListAdapter.
 */
package cn.oblaria.map;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import cn.o.control.TitleBar;
import cn.o.framecode.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the bus plans between two stops, read from the type 7 reply passed in the intent.
 */
public class LineSelectActivity extends BaseActivity {
	/**
	 * 换乘方案列表，每项含 routHtml 与 html
	 */
	JSONArray lineArray = null;

	/**
	 * 起点名称
	 */
	String startName = null;

	/**
	 * 终点名称
	 */
	String endName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.line_select);

		Bundle extras = getIntent().getExtras();
		startName = extras.getString("startName");
		endName = extras.getString("endName");
		try {
			// If the reply does not parse or has no lineList, the stack trace is printed and
			// lineArray stays null.
			lineArray = new JSONObject(extras.getString("responseStr")).getJSONArray("lineList");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		((TitleBar) findViewById(R.id.title_bar)).setListener(new LineSelectCloseListener(this));
		ListView listView = (ListView) findViewById(R.id.line_list);
		// The activity is passed twice, once as the Context and once as the owner whose lineArray
		// the adapter lists.
		listView.setAdapter(new LineListAdapter(this, this));
		listView.setOnItemClickListener(new LineSelectItemListener(this));
	}
}
