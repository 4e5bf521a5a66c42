/*
 * Lists the shops inside one community. onCreate parses the list array from the
 * responseStr_EntityInfo extra, titles the screen with entityName and shows the result count. It
 * then binds EnShopListAdapter and EnShopItemClickListener to the list. The back button finishes
 * the screen.
 */
package cn.oblaria.map;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.framecode.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopsInEnActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 返回按钮
	 */
	private ImageView backButton = null;
	
	/**
	 * 标题
	 */
	private TextView titleText = null;
	
	/**
	 * 社区内商户数量
	 */
	private TextView countText = null;
	
	/**
	 * 商户列表视图
	 */
	private ListView listView = null;

	/**
	 * 社区内商户列表
	 */
	JSONArray entities = null;
	
	/**
	 * 适配器
	 */
	private EnShopListAdapter adapter = null;
	
	/**
	 * 主线程之间传递参数
	 */
	private Bundle extras = null;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.can_release_button:
			finish();
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shops_in_en);
				
		backButton = (ImageView)findViewById(R.id.can_release_button);
		titleText = (TextView)findViewById(R.id.header_text);
		countText = (TextView)findViewById(R.id.sug_count);
		listView = (ListView)findViewById(R.id.ShopInfoListView);
		extras = getIntent().getExtras();
		
		// A missing extras bundle or bad JSON leaves entities null; it is replaced by an empty
		// array below, so the count shows 0.
		if (extras != null) {
			try {
				JSONObject json = new JSONObject(extras.getString("responseStr_EntityInfo"));
				entities = json.getJSONArray("list");
			}
			catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		//处理空数据情况
		if (entities == null) {
			entities = new JSONArray();
		}

		// extras is read here without a null check, so the launch intent must carry extras.
		titleText.setText(extras.getString("entityName"));
		// For example, 3 entries give "共3个结果".
		countText.setText("共" + entities.length() +"个结果");
		adapter = new EnShopListAdapter(this, this);
		
		backButton.setOnClickListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new EnShopItemClickListener(this));
	}
}
