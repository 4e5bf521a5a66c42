/*
 * Map screen. onCreate reads the saved map ID and centre, builds the map once through initMap,
 * starts location and schedules a periodic task. The shared MapView gets three layers in order:
 * tiled base, markers, then hotspots. A later city change reuses them through resetSource and
 * setTileSource. Other screens may borrow the view and clear the marker layer, so onResume
 * reattaches the view and the location marker, and rebuilds when the saved map or centre differs
 * from mapId, centerX and centerY. Work from other threads reaches the UI through runOnUiThread.
 */
package cn.oblaria.map;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.FutureTask;

import cn.melvono.map.LayerHolder;
import cn.melvono.map.MapView;
import cn.melvono.map.MarkerOverlay;
import cn.melvono.map.OcnMapLayer;
import cn.melvono.map.OnlineTileLayer;
import cn.o.android.map.geometry.Point2;
import cn.o.android.map.overlay.OverlayView;
import cn.o.android.search.SearchClient;
import cn.o.android.search.request.StatRequest;
import cn.o.android.style.BitmapMarker;
import cn.o.android.util.DialogUtil;
import cn.o.android.util.TileMath;
import cn.o.config.LocationHelper;
import cn.o.config.MapHolder;
import cn.o.config.StorageHelper;
import cn.o.framecode.BaseActivity;
import cn.o.settings.AppState;
import cn.o.update.VersionChecker;
import cn.o.update.VersionRequest;

/**
 * The map screen: the saved city's map, its search box, zoom buttons and menu.
 */
public class OcnMapActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 瓦片与热点的服务器，后接地图编号
	 */
	private static final String TILE_HOST = "http://tile.example/";

	/**
	 * 保存地图中心的间隔（毫秒）
	 */
	private static final long REFRESH_PERIOD = 30000L;

	/**
	 * 最近一次定位的地图坐标
	 */
	static Point2 locationPoint = null;

	/**
	 * The same object as this, kept for resolving strings inside the inner runnables.
	 */
	Context context = null;
	AppState appState = null;
	StorageHelper storageHelper = null;
	Handler handler = null;
	ProgressDialog progressDialog = null;
	/**
	 * Replies go to CityDataCallback; here it sends only the one-time device statistic.
	 */
	SearchClient searchClient = null;
	LocationHelper locationHelper = null;

	/**
	 * 共享的地图视图；地图建好之前为 null
	 */
	MapView sharedMap = null;

	/**
	 * 标注图层
	 */
	MarkerOverlay overlayLayer = null;
	LayerHolder selectedItem = null;

	/**
	 * 地图编号、打开级别，以及打开级别下的中心像素
	 */
	int mapId;
	int mapLevel;
	int centerX;
	int centerY;

	private MapView mapView = null;
	private ViewGroup mapContainer = null;
	private OcnMapLayer baseLayer = null;
	private OnlineTileLayer hotspotLayer = null;
	private LayerHolder locationMarker = null;
	private VersionChecker versionChecker = null;
	/**
	 * Runs RefreshTimerTask on its own thread and is cancelled in onDestroy.
	 */
	private Timer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		context = this;
		appState = AppState.getInstance(getApplication());
		storageHelper = new StorageHelper(this);
		handler = new CacheHandler(this, (byte) 0);
		searchClient = new SearchClient(new CityDataCallback(this, (byte) 0));
		locationHelper = new LocationHelper(this, new MapLocationListener(this));

		mapContainer = (ViewGroup) findViewById(R.id.map_container);
		mapView = (MapView) findViewById(R.id.map_view);
		findViewById(R.id.zoom_in_button).setOnClickListener(this);
		findViewById(R.id.zoom_out_button).setOnClickListener(this);
		findViewById(R.id.map_search).setOnClickListener(this);
		findViewById(R.id.map_bus).setOnClickListener(this);

		// 旧版本的缓存只清除一次，清除后才读取城市
		if (!appState.isClearOldVersionCache()) {
			// run() is called directly, so the old cache is cleared on this thread before
			// loadSavedMap reads the city, and the flag is set only after that.
			new CacheLoadThread(this).run();
			appState.setClearOldVersionCache();
		}
		// loadSavedMap must come before initMap, which reads mapId, mapLevel, centerX and centerY.
		loadSavedMap();
		initMap();

		// 地图建好后才定位
		locationHelper.start();

		// 每台设备只报告一次
		if (!appState.isSaveDeviceIdStat()) {
			searchClient.requestStat(new StatRequest(Settings.Secure.getString(
					getContentResolver(), Settings.Secure.ANDROID_ID)));
			// The flag is set as soon as the request goes out, whatever the reply.
			appState.setSaveDeviceIdStat();
		}

		// Checks for an update at launch, without the progress dialog that the menu item shows.
		versionChecker = new VersionChecker(new VersionCheckCallback(this, (byte) 0));
		versionChecker.requestUpdateCheck(new VersionRequest(
				DialogUtil.resolveString(this, R.string.about_version_number)));

		timer = new Timer();
		// The first run is 30 s after start, then every 30 s after that.
		timer.schedule(new RefreshTimerTask(this), REFRESH_PERIOD, REFRESH_PERIOD);
	}

	/**
	 * Reads the saved map: map 1 opens at level 4, every other map at level 3.
	 */
	private void loadSavedMap() {
		mapId = appState.getCurrentMapId();
		// For example, map 1 gives level 4 and map 2 gives level 3; centerX and centerY are pixels
		// at that level.
		mapLevel = mapId == 1 ? 4 : 3;
		centerX = appState.getCurrentMapBaseX();
		centerY = appState.getCurrentMapBaseY();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Other screens borrow the shared map view; it comes back here.
		if (mapView.getParent() != mapContainer) {
			((ViewGroup) mapView.getParent()).removeView(mapView);
			// Index 0 puts the map below the container's other children.
			mapContainer.addView(mapView, 0);
		}
		mapView.setVisibility(View.VISIBLE);
		// Result and detail screens clear the shared marker layer: the location marker comes back.
		if (locationMarker != null) {
			// Removed before it is added again, so the re-add starts from a layer without this
			// marker.
			overlayLayer.removeOverlay(locationMarker);
			overlayLayer.addOverlay(locationMarker);
		}

		// The city may have been changed on the change-city screen.
		if (mapId != appState.getCurrentMapId()
				|| centerX != appState.getCurrentMapBaseX()
				|| centerY != appState.getCurrentMapBaseY()) {
			// Reloads the fields from AppState and lets initMap take its rebuild branch on the
			// existing layers.
			loadSavedMap();
			initMap();
		}
	}

	@Override
	protected void onDestroy() {
		// The timer and location updates stop before the map view is destroyed, so no later run
		// reaches it.
		timer.cancel();
		locationHelper.stop();
		mapView.destroy();
		super.onDestroy();
	}

	/**
	 * Builds the map on the first call and switches it to mapId at (centerX, centerY) later.
	 * Called from the search worker too; the map is then built on the UI thread and the call
	 * returns once it is.
	 */
	void initMap() {
		// From any other thread, the call is wrapped in a FutureTask and run on the UI thread, and
		// get() blocks until it finishes. A failure there is printed and the caller still returns.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
				@Override
				public void run() {
					initMap();
				}
			}, null);
			runOnUiThread(task);
			try {
				task.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		// Base and hotspot layers share one source: TILE_HOST followed by the map ID, such as
		// TILE_HOST + "3" for map 3.
		String url = TILE_HOST + mapId;
		// centerX and centerY are pixels at mapLevel, and fromTile turns them into the map
		// coordinates the base layer centres on.
		Point2 center = TileMath.fromTile(new Point2(centerX, centerY), mapLevel);
		if (sharedMap == null) {
			// The first layer gives the map its projection; markers come before the hotspots.
			baseLayer = new OcnMapLayer(mapId, url, mapLevel, center);
			mapView.addOverlay(baseLayer);
			overlayLayer = new MarkerOverlay();
			overlayLayer.addListener(new MarkerTapHandler(this));
			mapView.addOverlay(overlayLayer);
			hotspotLayer = new OnlineTileLayer(mapId, url);
			// Hotspots use the base layer's projection, so both layers place tiles the same way.
			hotspotLayer.setProjection(baseLayer);
			hotspotLayer.addSelectListener(new MapClickListener(this));
			mapView.addOverlay(hotspotLayer);
			// Other screens get the view and an overlay view from MapHolder.
			MapHolder.setMapView(mapView);
			MapHolder.setOverlay(OverlayView.create(this, mapView));
			// Set last; once non-null, every later call takes the else branch.
			sharedMap = mapView;
		} else {
			// A switch changes only sources and centre, so the layers, their listeners and the
			// marker layer remain.
			baseLayer.resetSource(mapId, url, mapLevel, center);
			hotspotLayer.setTileSource(mapId, url);
		}
		mapView.requestRedraw();
	}

	/**
	 * 地图坐标转换为指定级别的像素坐标
	 */
	static Point2 projectPoint(Point2 point, int level) {
		// The inverse of TileMath.fromTile as used in initMap: map coordinates become pixels at
		// level.
		return TileMath.toTile(point, level);
	}

	/**
	 * Puts the location marker at point (map coordinates).
	 */
	void showLocation(final Point2 point) {
		// May be called from the location callback thread, so the marker change runs on the UI
		// thread. sharedMap is set by then, because location starts only after initMap.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (locationMarker != null) {
					// The previous marker comes off before the new one goes on, so repeated fixes
					// leave one marker from this method.
					overlayLayer.removeOverlay(locationMarker);
				}
				// The bitmap is decoded again on each call.
				locationMarker = new LayerHolder(point, new BitmapMarker(BitmapFactory
						.decodeResource(getResources(), R.drawable.inmap)), new HashMap());
				overlayLayer.addOverlay(locationMarker);
				sharedMap.requestRedraw();
			}
		});
	}

	void showUpdateDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtil.createConfirmDialog(OcnMapActivity.this, R.string.update_title,
						R.string.update_message, DialogUtil.resolveString(context, R.string.okbutton),
						DialogUtil.resolveString(context, R.string.cancelbutton),
						new UpdateDialogListener(OcnMapActivity.this)).show();
			}
		});
	}

	/**
	 * Asks to confirm the cache clearing chosen in the chooser: 0 all, 1 the current map.
	 */
	static void handleChoice(OcnMapActivity activity, int which) {
		// which indexes R.array.clear_cache_item, the array the chooser lists; for example, 1
		// shows item 1 followed by a full-width question mark.
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.menu_clear_cache)
				.setMessage(activity.getResources().getStringArray(R.array.clear_cache_item)[which] + "？")
				.setPositiveButton(R.string.okbutton, new CacheActionListener(activity, which))
				.setNegativeButton(R.string.cancelbutton, null).create();
		// Back or an outside tap goes to DismissOnCancelListener; the negative button has no
		// listener and only closes the dialog.
		dialog.setOnCancelListener(new DismissOnCancelListener(activity));
		dialog.show();
	}

	/**
	 * Saves the view centre, in pixels at the opening level, as the centre of map searches.
	 */
	static void saveMapCenter(final OcnMapActivity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The view centre, such as (160, 240) for a 320x480 view, becomes map coordinates
				// and then pixels at mapLevel, the units of centerX and centerY.
				Point2 center = projectPoint(activity.sharedMap.toMapPoint(new Point2(
						activity.sharedMap.getWidth() / 2, activity.sharedMap.getHeight() / 2)),
						activity.mapLevel);
				// The casts drop the fractional part of the pixel.
				activity.appState.saveCurrentBase(new Point((int) center.getX(), (int) center.getY()));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view fall through and do nothing.
		switch (v.getId()) {
		case R.id.zoom_in_button:
			sharedMap.zoomIn();
			break;
		case R.id.zoom_out_button:
			sharedMap.zoomOut();
			break;
		case R.id.map_search:
			new CitySelectDialog(this).show();
			break;
		case R.id.map_bus:
			DialogUtil.launchActivity(this, BusSearchActivity.class, null);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_change_city:
			DialogUtil.launchActivity(this, ChangeCityActivity.class, null);
			return true;
		case R.id.menu_check_update:
			// The existing dialog is passed back in and reused.
			progressDialog = DialogUtil.updateProgressDialog(this, R.string.connecting_server, progressDialog);
			progressDialog.show();
			versionChecker.requestVersionCheck(new VersionRequest(
					DialogUtil.resolveString(this, R.string.about_version_number)));
			return true;
		case R.id.menu_about:
			DialogUtil.launchActivity(this, AboutActivity.class, null);
			return true;
		case R.id.menu_clear_cache:
			// The chooser lists R.array.clear_cache_item, the same array handleChoice indexes with
			// which.
			new AlertDialog.Builder(this).setTitle(R.string.menu_clear_cache)
					.setItems(R.array.clear_cache_item, new ChoiceClickListener(this)).show();
			return true;
		}
		// Unhandled items go to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
