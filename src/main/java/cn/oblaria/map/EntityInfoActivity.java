/*
 * Shows the details of one map entity and leads from it to bus routing, nearby search, the shops
 * inside it, dialing, SMS sharing and a map view. The "ActType" extra chooses the start: 1
 * requests the entity, 2 requests its details, and 0, 4 and 5 show only the name from the extras.
 * Server responses go to EntityInfoCallback, while parsing and image loading run on their own
 * threads. The map view is shared through MapHolder: onCreate moves it into this screen, and back
 * moves it to its earlier parent before finishing. goback records whether the details (true) or
 * the map (false) are showing, and both the back button and the back key act on it.
 */
package cn.oblaria.map;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvono.map.LayerBase;
import cn.melvono.map.LayerHolder;
import cn.melvono.map.MapView;
import cn.melvono.map.MarkerOverlay;
import cn.melvono.map.OverlayGroup;
import cn.o.android.map.geometry.Point2;
import cn.o.android.search.SearchClient;
import cn.o.android.search.request.DetailRequest;
import cn.o.android.search.request.EntityRequest;
import cn.o.android.style.BitmapMarker;
import cn.o.android.util.DialogUtil;
import cn.o.settings.AppState;
import cn.o.common.StringUtils;
import cn.o.config.LabelInfo;
import cn.o.config.MapHolder;
import cn.o.framecode.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class EntityInfoActivity extends BaseActivity implements View.OnClickListener {
	private String entityName = null;
	/**
	 * Read from the extras only for ActType 1 and 2; otherwise it stays 0.
	 */
	private int entityId = 0;
	EntityInfoHandler infoHandler = null;
	ProgressDialog progressDialog = null;
	String entityAddress = null;
	String entityTel = null;
	/**
	 * Default 0 when the extras lack the coordinates; used for the marker and for nearby search.
	 */
	int entityX = 0;
	int entityY = 0;
	private TextView ent_name = null;
	TextView ent_tel = null;
	TextView ent_address = null;
	String entityImageUrl = null;
	ImageView entityImage = null;
	private ImageView from_here = null;
	private ImageView go_there = null;
	private ImageView backButton = null;

	private ImageView button_map = null;
	private ImageView button_metro = null;

	private LinearLayout around = null;
	private LinearLayout tel = null;
	private LinearLayout shopsIn = null;
	private LinearLayout sms = null;
	private LinearLayout mapviewlayout = null;
	private LinearLayout itemlayout = null;
	private AppState appState = null;
	private ViewGroup mapParent = null;
	private MapView initialMap = null;

	private boolean infoStatus = false;

	/**
	 * Stays -1 when there are no extras; then none of the onCreate branches loads data or sets the
	 * name.
	 */
	private int actType = -1;

	/**
	 * True while the details show, so back restores the shared map and finishes; false while the
	 * map shows, so back returns to the details.
	 */
	private boolean goback = true;
	private SearchClient entityLoader = null;
	/**
	 * Passed on unchanged to ShopsInEnActivity; starts empty.
	 */
	String entityResponse = "";
	
	/**
	 * The first MarkerOverlay found on the shared map; once found it is kept for later calls.
	 */
	OverlayGroup overlay = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.entityinfo);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when the key is absent, which falls into the 0 branch below.
			actType = extras.getInt("ActType");
			entityName = extras.getString("entityName");

			if (actType == 1 || actType == 2) {
				entityId = extras.getInt("entityId");
			}
			entityX = extras.getInt("entityX", 0);
			entityY = extras.getInt("entityY", 0);
		}

		infoHandler = new EntityInfoHandler(this, (byte) 0);
		appState = AppState.getInstance(getApplication());
		entityLoader = new SearchClient(new EntityInfoCallback(this, (byte) 0));

		ent_name = (TextView) findViewById(R.id.entity_name);
		ent_tel = (TextView) findViewById(R.id.tel);
		ent_address = (TextView) findViewById(R.id.address);
		entityImage = (ImageView) findViewById(R.id.entity_type);
		from_here = (ImageView) findViewById(R.id.from_here);
		go_there = (ImageView) findViewById(R.id.go_there);

		backButton = (ImageView) findViewById(R.id.my_btcontentleft1);
		button_map = (ImageView) findViewById(R.id.change_btn);

		around = (LinearLayout) findViewById(R.id.around);
		tel = (LinearLayout) findViewById(R.id.calltel);
		shopsIn = (LinearLayout) findViewById(R.id.shopsin);
		sms = (LinearLayout) findViewById(R.id.smsown);
		itemlayout = (LinearLayout) findViewById(R.id.item);
		mapviewlayout = (LinearLayout) findViewById(R.id.mapview);

		button_metro = (ImageView) findViewById(R.id.metromap);
		// The map layout starts hidden, so the details show first.
		mapviewlayout.setVisibility(View.GONE);

		// 根据进入方式决定显示的信息
		int cityCode = appState.getCityCode();
		if (actType == 1) {
			// The request starts before the progress dialog is shown.
			entityLoader.requestEntity(new EntityRequest(cityCode, entityId));
			ent_name.setText(Html.fromHtml(entityName));
			progressDialog = DialogUtil.updateProgressDialog(this,
					R.string.loadinginfo, progressDialog);
			progressDialog.show();
		} else if (actType == 2) {
			entityLoader.requestDetail(new DetailRequest(cityCode, entityId));
			ent_name.setText(Html.fromHtml(entityName));
			shopsIn.setVisibility(View.GONE);
			button_metro.setVisibility(View.GONE);
			progressDialog = DialogUtil.updateProgressDialog(this,
					R.string.loadinginfo, progressDialog);
			progressDialog.show();
		} else if (actType == 4 || actType == 5 || actType == 0) {
			ent_name.setText(Html.fromHtml(entityName));
			shopsIn.setVisibility(View.GONE);
			button_metro.setVisibility(View.GONE);
		}

		from_here.setOnClickListener(this);
		go_there.setOnClickListener(this);
		backButton.setOnClickListener(this);
		button_map.setOnClickListener(this);
		
		//显示标注点的3个按钮，以及分享短信
		around.setOnClickListener(this);
		tel.setOnClickListener(this);
		shopsIn.setOnClickListener(this);
		sms.setOnClickListener(this);

		initialMap = MapHolder.getMapView();
		// Remembers the map's original parent so that back can put the map there again. The map is
		// shared through MapHolder with other screens.
		// Without a shared map view (none registered yet) the details work alone.
		mapParent = initialMap == null ? null : (ViewGroup) initialMap.getParent();
		// 将已创建的mapview控件转移到mapviewlayout布局当中
		if (initialMap != null && mapviewlayout != initialMap.getParent()) {
			((ViewGroup) initialMap.getParent()).removeView(initialMap);
			mapviewlayout.addView(initialMap);
		}

		// For ActType 4 and 5 the map button is hidden, so the map view cannot be opened.
		if (actType == 4 || actType == 5) {
			button_map.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Decoded once on first use and reused; recycled in onDestroy.
	 */
	private Bitmap markerBitmap = null;
	Bitmap entityBitmap = null;

	/**
	 * Does nothing without a shared map. Otherwise it ensures the map is in this layout, replaces
	 * the marker and centres the map on the node.
	 */
	private void showEntity(LabelInfo node) {
		if (initialMap != null) {
			if (mapviewlayout != initialMap.getParent()) {
				((ViewGroup) initialMap.getParent()).removeView(initialMap);
				mapviewlayout.addView(initialMap);
			}
			
			// 获取当前地图中的图层
			for (LayerBase layer : initialMap.getOverlays()) {
				// Only the first MarkerOverlay is taken; the null test stops later layers from
				// replacing it.
				if (overlay == null && layer instanceof MarkerOverlay) {
					overlay = (OverlayGroup) layer;
				}
			}
			// Removes the previous marker so that only this entity is marked.
			clearOverlay();

			Point2 point = new Point2(node.posX, node.posY);
			markerBitmap = markerBitmap == null ? BitmapFactory
					.decodeResource(getResources(), R.drawable.inmap)
					: markerBitmap;
			if (overlay != null) {
				Map data = new HashMap();
				data.put("id", node.index);
				data.put("name", node.label);
				data.put("type", node.type);
				data.put("busId", node.text);
				overlay.addItem(new LayerHolder(point, new BitmapMarker(
						markerBitmap), data));
				// Animates only when an overlay exists; the redraw below happens either way.
				initialMap.animateTo(point);

			}

			showLabel(this, node);

			initialMap.requestRedraw();
		}
	}

	private void clearOverlay() {
		if (overlay != null) {
			overlay.clearItems();
		}
	}

	/**
	 * 在后台线程中解析实体信息
	 */
	static void parseResponse(EntityInfoActivity activity, String response) {
		// Parsing runs off the UI thread. Results have to get back to the UI by way of a handler
		// such as infoHandler.
		new EntityInfoThread(activity, response).start();
	}

	/**
	 * 在后台线程中加载实体图片，结果交给 infoHandler
	 */
	final void loadEntityImage(String url) {
		// Runs the load on its own thread, separate from the UI.
		new EntityImageThread(this, url).start();
	}

	public void onClick(View v) {
		// A fresh bundle is built on each click; only the cases that launch an activity use it.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.from_here:    //公交系统从这里出发
			bundle.putString("entityName", StringUtils
					.format(entityName));
			bundle.putString("bundleType", "FROM_HERE");
			DialogUtil.launchActivity(this, BusSearchActivity.class, bundle);
			break;
		case R.id.go_there:     //公交系统到这去
			bundle.putString("entityName", StringUtils
					.format(entityName));
			bundle.putString("bundleType", "GO_THERE");
			DialogUtil.launchActivity(this, BusSearchActivity.class, bundle);
			break;
		case R.id.my_btcontentleft1:
			if (goback) {
				// mapParent is set in onCreate whenever initialMap is, so it is non-null here when
				// the map exists.
				if (initialMap != null && mapParent != initialMap.getParent()) {
					((ViewGroup) initialMap.getParent()).removeView(initialMap);
					mapParent.addView(initialMap);
				}
				clearOverlay();
				if (initialMap != null) initialMap.setVisibility(View.VISIBLE);

				dismissPopup();
				finish();
			} else {
				mapviewlayout.setVisibility(View.GONE);
				if (initialMap != null) initialMap.setVisibility(View.GONE);
				itemlayout.setVisibility(View.VISIBLE);
				button_map.setVisibility(View.VISIBLE);

				goback = true;
			}
			break;
		case R.id.change_btn:
			// Switches to the map and sets goback to false, then marks the entity using the
			// coordinates, name, id and ActType from the extras.
			itemlayout.setVisibility(View.GONE);
			mapviewlayout.setVisibility(View.VISIBLE);
			if (initialMap != null) initialMap.setVisibility(View.VISIBLE);
			button_map.setVisibility(View.INVISIBLE);
			goback = false;
			if (!infoStatus) {
				infoStatus = true;
			}

			showEntity(new LabelInfo(entityX, entityY, entityName, entityId,
					actType));
			break;
		case R.id.around: {     //周边查找
			dismissPopup();
			bundle.putString("entityName", StringUtils.format(entityName));
			bundle.putInt("entityX", entityX);
			bundle.putInt("entityY", entityY);
			DialogUtil.launchActivity(this, AroundSearchActivity.class, bundle);
		}
			break;
		case R.id.calltel: {   //打电话
			// An empty number shows a toast instead of opening the dialer.
			if (!DialogUtil.isBlank(entityTel)) {
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + entityTel));
				startActivity(dialIntent);
			} else {
				Toast.makeText(this, R.string.telempty, Toast.LENGTH_LONG)
						.show();
			}
		}
			break;
		case R.id.shopsin: {  //查看内部商户
			dismissPopup();
			bundle.putString("entityName", StringUtils.format(entityName));
			bundle.putString("responseStr_EntityInfo", entityResponse);
			DialogUtil.launchActivity(this, ShopsInEnActivity.class, bundle);

		}
			break;
		case R.id.smsown: {   //分享短信
			// The message combines the formatted name, the address and the phone number.
			String titleString = "【" + StringUtils.format(entityName)
					+ "】  ";
			String bodyString = "地址：" + entityAddress
					+ "   电话：" + entityTel + "--<来自行途手机地图>";
			DialogUtil.sendSms(this, titleString, bodyString);
		}
			break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();

		// Both bitmaps may never have been created, hence the null checks; each is nulled after
		// recycling.
		if (markerBitmap != null && !markerBitmap.isRecycled()) {
			markerBitmap.recycle();
			markerBitmap = null;
		}
		if (entityBitmap != null && !entityBitmap.isRecycled()) {
			entityBitmap.recycle();
			entityBitmap = null;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (goback) {
				// Same steps as the back button: move the map to its earlier parent, clear the
				// marker and finish.
				if (initialMap != null && mapParent != initialMap.getParent()) {
					((ViewGroup) initialMap.getParent()).removeView(initialMap);
					mapParent.addView(initialMap);
				}
				clearOverlay();
				if (initialMap != null) initialMap.setVisibility(View.VISIBLE);

				dismissPopup();
				finish();
				return super.onKeyDown(keyCode, event);
			} else {
				mapviewlayout.setVisibility(View.GONE);
				if (initialMap != null) initialMap.setVisibility(View.GONE);
				itemlayout.setVisibility(View.VISIBLE);
				button_map.setVisibility(View.VISIBLE);

				goback = true;
			}
		}
		// Other keys are not handled here, and back pressed while the map shows returns false
		// after switching to the details.
		return false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
}
