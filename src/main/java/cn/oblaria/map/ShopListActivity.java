/*
 * Shows search results passed in the launch intent as a paged list, with a map mode that borrows
 * the shared map view and draws one marker per result on the map's first overlay group. onCreate
 * parses the response, takes the map view into this screen's container, picks a page footer and
 * sets the adapter. The tab clicks, the back key and onResume switch between list and map using
 * listMode and the static viewMode. showShopsOnMap rebuilds markers and draws them. Leaving from
 * list mode hands the map view back to the parent it had before.
 */
package cn.oblaria.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvono.map.LayerBase;
import cn.melvono.map.LayerHolder;
import cn.melvono.map.MapView;
import cn.melvono.map.OverlayGroup;
import cn.o.android.map.geometry.Point2;
import cn.o.android.search.SearchClient;
import cn.o.android.search.request.LineSearchRequest;
import cn.o.android.style.BitmapMarker;
import cn.o.android.util.DialogUtil;
import cn.o.settings.AppState;
import cn.o.config.Constants;
import cn.o.config.LabelInfo;
import cn.o.config.MapHolder;
import cn.o.framecode.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 回退按钮
	 */
	private ImageView backButton = null;
	/**
	 * 列表模式标签
	 */
	ImageView listTab = null;
	/**
	 * 地图模式标签
	 */
	ImageView mapTab = null;
	/**
	 * 列表视图
	 */
	ListView listView = null;
	/**
	 * 空数据提示标签
	 */
	private TextView emptyText = null;
	/**
	 * 在列表模式为true
	 */
	boolean listMode = true;
	/**
	 * 商户列表数据适配器
	 */
	ShopListAdapter shopAdapter = null;
	
	/**
	 * 页码页脚对象
	 */
	View footerView = null;
	/**
	 * 收到的响应数据
	 */
	JSONObject response = null;
	/**
	 * 商户列表
	 */
	JSONArray results = null;
	/**
	 * 地图视图对象的父容器
	 */
	private ViewGroup mapParent = null;
	/**
	 * 共享地图视图
	 */
	MapView mapView = null;
	/**
	 * 地图是否已经显示在地图模式下
	 */
	boolean mapLoaded = false;
	/**
	 * 启动参数
	 */
	Bundle extras = null;
	
	//页码
	/**
	 * 当前页
	 */
	int currentPage = 1;
	/**
	 * 总页数
	 */
	int totalPages = 1;
	
	/**
	 * Supplies the current city id for line searches.
	 */
	AppState appState = null;
	ProgressDialog progressDialog = null;
	
	//地图标注视图相关
	/**
	 * 标注列表
	 */
	ArrayList markers = new ArrayList();
	
	ShopListHandler handler = null;

	/**
	 * 地图标签布局容器
	 */
	private FrameLayout mapContainer = null;
	/** 放大和缩小按钮容器
	 */
	LinearLayout mapControls = null;
	/**
	 * 放大按钮
	 */
	private Button zoomInButton = null;
	/**
	 * 缩小按钮
	 */
	private Button zoomOutButton = null;
	
	/**
	 * 来自标记列表模式还是地图模式的标记值
	 */
	static int viewMode = 0; //列表模式为0，地图模式为1
	//请求客户对象
	SearchClient requestClient = null;

	/**
	 * The first OverlayGroup among the map's layers, found once in showShopsOnMap and reused after
	 * that.
	 */
	private OverlayGroup overlay = null;
	
	/**
	 * The last icon decoded for a marker; clearOverlay recycles it after clearing the overlay's
	 * items.
	 */
	private Bitmap iconBitmap = null;
	
	/**
	 * 发送商户查询请求并显示进度条
	 */
	void requestLineSearch(String lineName) {
		// Sends the line name in the "up" direction for the current city. Results come back
		// through the callback passed to the client in onCreate.
		requestClient.requestLineSearch(new LineSearchRequest(lineName, "up", appState.getCurrentCityId()));
		progressDialog = DialogUtil.updateProgressDialog(this, R.string.loading_msg, progressDialog);
		progressDialog.show();
	}
	
	/**
	 * 处理返回
	 */
	private void handleBack() {
		// In list mode back leaves the screen: the shared map view is moved back into mapParent,
		// the parent recorded in onCreate, and made visible there before finishing. In map mode
		// back only returns to the list.
		if(listMode) {
			//列表模式下，将地图视图还给原容器并退出
			if (mapView != null && mapParent != mapView.getParent()) {
				((ViewGroup) mapView.getParent()).removeView(mapView);
				mapParent.addView(mapView);
			}
			if (mapView != null) mapView.setVisibility(View.VISIBLE);
			mapControls.setVisibility(View.GONE);
			// viewMode is static, so this also sets the mode that onResume restores for any later
			// instance.
			viewMode = 0;
			//隐藏弹出窗
			dismissPopup();
			//clear overlay on map
			clearOverlay();
			this.finish();
		}
		else {
			//地图当前显示，隐藏地图视图，将列表显示为当前视图
			listView.setVisibility(View.VISIBLE);
			mapTab.setBackgroundResource(R.drawable.tab_map_normal);
			listTab.setBackgroundResource(R.drawable.tab_list_select);
			// The active tab is made unclickable and the other one clickable, so tapping the mode
			// already shown does nothing.
			mapTab.setClickable(true);
			listTab.setClickable(false);
			//检查是否存在商户
			if (results == null || results.length() == 0) {
				emptyText.setVisibility(View.VISIBLE);
			}
			listMode = true;
			if (mapView != null) mapView.setVisibility(View.GONE);
			mapControls.setVisibility(View.GONE);
			viewMode = 0;
		}		
	}
	
	/**
	 * 在列表视图中增加中间页页脚视图
	 */
	final void addMiddlePageFooter() {
		// Middle pages get both next and previous buttons, each with its own PageClickListener;
		// footerView keeps the footer added last.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.shop_page_footer, null);
		footerView.setVisibility(View.VISIBLE);
		//初始化按钮，并添加监听器
		Button nextButton = (Button)footerView.findViewById(R.id.page_next_button);
		nextButton.setOnClickListener(new PageClickListener(this, (byte) 0));
		Button prevButton = (Button)footerView.findViewById(R.id.page_prev_button);
		prevButton.setOnClickListener(new PageClickListener(this, (byte) 0));
		listView.addFooterView(footerView, null, false); //添加到列表，不可选择
	}

	/**
	 * 在列表视图中添加最后一页页脚视图
	 */
	final void addLastPageFooter() {
		// Last-page footer, with only a previous button.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.shop_page_footer_last, null);
		footerView.setVisibility(View.VISIBLE);
		//初始化按钮，并添加监听器
		Button prevButton = (Button)footerView.findViewById(R.id.page_prev_button);
		prevButton.setOnClickListener(new PageClickListener(this, (byte) 0));
		listView.addFooterView(footerView, null, false); //添加到列表，不可选择		
	}

	/**
	 * 在列表视图中添加第一页页脚视图
	 */
	final void addFirstPageFooter() {
		// First-page footer, with only a next button.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.shop_page_footer_first, null);
		footerView.setVisibility(View.VISIBLE);
		//初始化按钮，并添加监听器
		Button nextButton = (Button)footerView.findViewById(R.id.page_next_button);
		nextButton.setOnClickListener(new PageClickListener(this, (byte) 0));
		listView.addFooterView(footerView, null, false); //添加到列表，不可选择
	}
	

	/**
	 * Called on every onResume and once from the map tab, guarded by mapLoaded. The map view is
	 * moved into mapContainer first, even when there are no results; with no results the method
	 * returns before the overlay is touched.
	 */
	final void showShopsOnMap() {
		if (mapView == null) return;
		//Use the map view in the parent activity
		if (mapContainer != mapView.getParent()) {
			((ViewGroup) mapView.getParent()).removeView(mapView);
			mapContainer.addView(mapView);
		}
		if (results == null || results.length() == 0) {
			
			return;
		}
		final int size = results.length();
		// markers is emptied first so that repeated calls do not pile up old entries.
		markers.clear();
		LabelInfo label = null;
		for(int i = 0; i < size; i++) {
			try {
				int x = results.getJSONObject(i).optInt("x");
				int y = results.getJSONObject(i).optInt("y");
				String clazz = results.getJSONObject(i).optString("clazz");
				// Highlight tags are stripped from names, e.g. "<font color='red'>Cafe</font>
				// East" becomes "Cafe East".
				String name = results.getJSONObject(i).optString("name").replace("<font color='red'>", "").replace("</font>", "");
				int id = results.getJSONObject(i).optInt("id");
				String uuid = results.getJSONObject(i).optString("uuid");
				// The map centres only on the first result, and only when it is not a bus line or
				// subway; otherwise label stays null and no later result takes its place.
				if (i == 0 && !clazz.equalsIgnoreCase("BusLine") && !clazz.equalsIgnoreCase("Subway")) {
					//Only the first shop will be labeled
					label = new LabelInfo(x, y, name, id, clazz);
				}
				//Put markers into the list
				markers.add(new LabelInfo(id, name, clazz, uuid, x, y));
			}
			catch (JSONException ex) {
				// A missing field is read as 0 or "", as the list shows it, so markers stay in step
				// with the rows.
				ex.printStackTrace();
			}
		}

		// Once overlay is set, this loop leaves it unchanged, so the first OverlayGroup found is
		// kept.
		for (LayerBase layer : mapView.getOverlays()) {
			if (overlay == null && layer instanceof OverlayGroup) {
				overlay = (OverlayGroup) layer;
			}
		}
		//clear overlay
		clearOverlay();

		//draw on the overlay
		if (overlay != null && markers != null) {
			// Icons cycle by index modulo 10: results 0 and 10 both get altIconResIds[0], so that
			// array needs at least ten entries.
			int iconIndex = 0;
			for (LabelInfo info : (ArrayList<LabelInfo>)markers) {
				//Find an icon of the next mark to be added
				iconBitmap = BitmapFactory.decodeResource(getResources(), Constants.altIconResIds[iconIndex++ % 10]);

				//Attributes for identifying the mark
				Map attrs = new HashMap();
				// The marker's attributes come from the LabelInfo built above: index, label, type
				// and text are stored as id, name, type and busId.
				attrs.put("id", info.index); //fid
				attrs.put("name", info.label); //address or unit name
				attrs.put("type", info.type); //unit type code
				attrs.put("busId", info.text); //bus stop uid

				//Add mark to the layer
				overlay.addItem(new LayerHolder(new Point2(info.posX, info.posY), new BitmapMarker(iconBitmap), attrs));				
			}
		}
		// The redraw runs even without an overlay; the map then animates to the first result's
		// point only when label was set.
		mapView.requestRedraw();
		if (label != null) {
			mapView.animateTo(new Point2(label.posX, label.posY));
		}
		
		
	}
	
	
	/**
	 * Empties the overlay, redraws, then recycles the last icon bitmap. Runs before each drawing
	 * and when leaving from list mode.
	 */
	private void clearOverlay() {
		if (overlay != null) {
			overlay.clearItems();
			mapView.requestRedraw();
		}
		if (iconBitmap != null && !iconBitmap.isRecycled()) {
			iconBitmap.recycle();
			iconBitmap = null;
		}
	}
	
	/**
	 * 处理按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// can_release_button acts like back. list_button and map_button swap the list with the
		// shared map view and update the tab images. The zoom buttons act only when a map view
		// exists.
		switch (v.getId()) {
		case R.id.can_release_button:
			handleBack();
			break;
		case R.id.list_button:
			// 地图正在显示，隐藏地图，将列表显示为当前视图
			listView.setVisibility(View.VISIBLE);
			if (mapView != null) mapView.setVisibility(View.GONE);
			mapControls.setVisibility(View.GONE);
			mapTab.setBackgroundResource(R.drawable.tab_map_normal);
			listTab.setBackgroundResource(R.drawable.tab_list_select);
			mapTab.setClickable(true);
			listTab.setClickable(false);
			// 检查是否存在商户
			if (results == null || results.length() == 0) {
				emptyText.setVisibility(View.VISIBLE);
			}
			listMode = true;
			viewMode = 0;
			break;
		case R.id.map_button:
			// 列表正在显示，隐藏列表，将地图显示为当前视图
			if (mapView != null) mapView.setVisibility(View.VISIBLE);
			mapControls.setVisibility(View.VISIBLE);
			viewMode = 1;
			listView.setVisibility(View.GONE);
			listTab.setBackgroundResource(R.drawable.tab_list_normal);
			mapTab.setBackgroundResource(R.drawable.tab_map_selected);
			listTab.setClickable(true);
			mapTab.setClickable(false);
			emptyText.setVisibility(View.GONE);
			// Markers are drawn here only on the first switch to map mode; after that mapLoaded
			// stays true and onResume redraws them.
			if (!mapLoaded) {
				showShopsOnMap();
				mapLoaded = true;
			}
			listMode = false;			
			break;
		case R.id.zoom_in_button:
			if (mapView != null) {
				mapView.zoomIn();
			}
			break;
		case R.id.zoom_out_button:
			if (mapView != null) {
				mapView.zoomOut();
			}
			break;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_list);
		
		shopAdapter = new ShopListAdapter(this, this);
		backButton = (ImageView) findViewById(R.id.can_release_button);
		listTab = (ImageView) findViewById(R.id.list_button);
		mapTab = (ImageView) findViewById(R.id.map_button);
		listView = (ListView) findViewById(R.id.ShopInfoListView);
		emptyText = (TextView) findViewById(R.id.empty_text);
		mapControls = (LinearLayout) findViewById(R.id.map_controls);
		mapContainer = (FrameLayout) findViewById(R.id.list_map_container);
		zoomInButton = (Button) findViewById(R.id.zoom_in_button);
		zoomOutButton = (Button) findViewById(R.id.zoom_out_button);		
		appState = AppState.getInstance(ShopListActivity.this.getApplication());
		
		//GET data from extras
		// If the intent has no extras this is null, and the ActType read below fails.
		extras = getIntent().getExtras();

		requestClient = new SearchClient(new ShopSearchCallback(this, (byte) 0));
		handler = new ShopListHandler(this, (byte) 0);

		//解析查询结果
		if (extras.getInt("ActType") == 9) {
			// ActType 9 and 8 parse the same way: data.result gives the rows, then currentPageNo
			// and totalPageCount give the paging. A failure at a later key keeps what was read
			// before it, so the pages stay at 1 of 1 if the paging keys fail.
			try {			
				response = new JSONObject(extras.getString("responseStr"));
				results = this.response.getJSONObject("data").getJSONArray("result");
				currentPage = response.getJSONObject("data").getInt("currentPageNo");
				totalPages = response.getJSONObject("data").getInt("totalPageCount");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if (extras.getInt("ActType") == 8) {
			try {
				response = new JSONObject(extras.getString("responseStr"));
				results = this.response.getJSONObject("data").getJSONArray("result");
				currentPage = response.getJSONObject("data").getInt("currentPageNo");
				totalPages = response.getJSONObject("data").getInt("totalPageCount");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		listView.setVisibility(View.VISIBLE);
		mapControls.setVisibility(View.GONE);
		
		//使用同一地图视图的实例
		mapView = MapHolder.getMapView();
		// mapParent records where the shared map view sat before this screen takes it, so
		// handleBack can return it.
		if(mapView != null) {
			mapParent = (ViewGroup) mapView.getParent();
			mapView.setVisibility(View.GONE);
		}
		
		//Use the map view in the parent activity
		viewMode = 0;
		// Without a shared map view (none registered yet) the list works alone.
		if (mapView != null && mapContainer != mapView.getParent()) {
			((ViewGroup) mapView.getParent()).removeView(mapView);
			// The map view is moved into this screen's container at once but stays hidden until
			// map mode.
			mapContainer.addView(mapView);
		}
		
		backButton.setOnClickListener(this);
		listTab.setOnClickListener(this);
		mapTab.setOnClickListener(this);
		zoomInButton.setOnClickListener(this);
		zoomOutButton.setOnClickListener(this);
		
		//data validation
		if (results == null || results.length() == 0) {
			emptyText.setVisibility(View.VISIBLE);
			// With no rows the method returns before any footer, adapter or item listener is set.
			// Otherwise the footer follows the page: 1 of 3 gets the first-page footer (next
			// only), 3 of 3 the last (previous only), 2 of 3 the middle (both), and 1 of 1 none.
			return;
		} else {
			//分页处理
			//第一页
			if (currentPage == 1 && totalPages > 1) {
				// Add the first page footer to the list
				addFirstPageFooter();
			}
			else if (currentPage == totalPages && currentPage != 1){
				// 增加最后一页页脚到列表
				addLastPageFooter();
			}
			else if (currentPage != 1 && currentPage < totalPages) {
				// add 中间页页脚视图
				addMiddlePageFooter();
			}
			//处理列表视图
			listView.setAdapter(shopAdapter);
			//处理列表项点击事件
			listView.setOnItemClickListener(new ShopListItemClickListener(this));
		}
	}
	
	/**
	 * Consumes the back key, so the system default back action never runs. handleBack decides
	 * whether to finish. Other keys go to the system.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//点击设备硬件返回按钮，参考handleBack并不执行回退事件
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Markers are rebuilt on each resume, which also moves the map view into this screen's
		// container again.
		showShopsOnMap();		

		// The static viewMode decides whether the list or the map is visible after resuming.
		if (viewMode == 0) {
			listView.setVisibility(View.VISIBLE);
			if (mapView != null) mapView.setVisibility(View.GONE);
		}
		else {
			listView.setVisibility(View.GONE);
			if (mapView != null) mapView.setVisibility(View.VISIBLE);
		}
	}
	
}
