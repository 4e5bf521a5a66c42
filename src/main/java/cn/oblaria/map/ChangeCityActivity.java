/*
 * Lets the user choose the city the map works in, by one of five fixed hot-city tabs, a province
 * list that leads to that province's cities, a name search with suggestions, or the device's
 * location. Each path fills the same selection fields: selectedCityId, selectedCityName,
 * selectedMapId, mapX and mapY. Hot tabs and name search then ask for confirmation in
 * confirmCitySwitch. The location path calls applyCityAndFinish directly, which writes the
 * selection to AppState and closes the screen. viewState records which of three views is showing,
 * and handleBack steps back one level. The static helpers take the activity as an argument and
 * fill its package-private fields from a server response.
 */
package cn.oblaria.map;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.o.android.search.SearchClient;
import cn.o.android.util.DialogUtil;
import cn.o.settings.AppState;
import cn.o.config.Constants;
import cn.o.config.LocationHelper;
import cn.o.config.MapCity;
import cn.o.framecode.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换城市
 */
public class ChangeCityActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate from the application; holds the persisted current city, map and base, the
	 * cached all-city strings, and the cities saved by showProvinceCities.
	 */
	AppState appState = null;
	LinearLayout provinceTab = null;  //"按省份查找"tab
	LinearLayout headerLayout = null;
	LinearLayout hotTab1 = null;      //"热门城市"tab1
	LinearLayout hotTab2 = null;      //"热门城市"tab2
	LinearLayout hotTab3 = null;      //"热门城市"tab3
	LinearLayout hotTab4 = null;      //"热门城市"tab4
	LinearLayout hotTab5 = null;      //"热门城市"tab5

	ScrollView cityScroll = null;
	ListView cityListView = null;

	private TextView currentCityText = null;
	TextView hotCityText1 = null;
	TextView hotCityText2 = null;
	TextView hotCityText3 = null;
	TextView hotCityText4 = null;
	TextView hotCityText5 = null;

	TextView titleText = null;
	private Button backButton = null;
	private Button locateButton = null;    //"我的位置"

	AutoCompleteTextView searchInput = null; //自动联想列表文本框

	private SimpleAdapter provinceAdapter = null;
	SimpleAdapter cityAdapter = null;
	SimpleAdapter searchAdapter = null;

	ProgressDialog progressDialog = null;
	/**
	 * The three adapter lists are created once in onCreate; each refill clears and reuses the same
	 * list rather than replacing it.
	 */
	private List provinceData = null;
	List cityData = null;
	List searchData = null;

	private ChangeCityItemListener provinceClickListener = null;  //按省查找
	private ColorTouchListener touchListener = null;

	CityMapItemClickListener cityClickListener = null;    //城市列表点击
	CityHandler handler = null;

	/**
	 * Used by showProvinceCities as the title of the province's city list.
	 */
	String selectedProvinceName = null;
	/**
	 * The selection fields below are shared by every selection path and are read by
	 * confirmCitySwitch and applyCityAndFinish.
	 */
	String selectedCityId = null;      //选择的城市ID
	String selectedCityName = null;    //选择的城市名
	/**
	 * Joined with "&" by loadAllCities and split again in onCreate, so the ids and the names must
	 * stay in the same order.
	 */
	String allCityIds = null;
	String allCityNames = null;
	/**
	 * -1 until a path picks a map; mapX and mapY are in the scaled units produced by
	 * showProvinceCities and applyLocatedCity.
	 */
	int selectedMapId = -1;

	int mapX = 0;
	int mapY = 0;

	/**
	 * Compared through selectedCityId with AppState's current id in confirmCitySwitch, so they
	 * must use the same id format as the server list.
	 */
	private String hotCityId1 = "2";     //ID为2，北京
	private String hotCityId2 = "6";     //ID为6，成都
	private String hotCityId3 = "4";     //ID为4，上海
	private String hotCityId4 = "7";     //ID为7，重庆
	private String hotCityId5 = "207";   //ID为207，广州

	private String[] proLetters = null;
	private String[] proNames = null;

	String[] cityIds = null;           //于 showProvinceCities()中初始化
	String[] cityNames = null;         //于 showProvinceCities()中初始化
	/**
	 * Parallel arrays: index i of the ids belongs to index i of the names, and selectCityByName
	 * and showSearchResults both rely on this pairing.
	 */
	String[] searchCityIds = null;     //于 onCreate()或 loadAllCities()中初始化
	String[] searchCityNames = null;   //于 onCreate()或 loadAllCities()中初始化

	JSONArray cityListJson = null;     //于 showProvinceCities()中初始化
	JSONArray allCityListJson = null;  //于 loadAllCities()中初始化
	JSONObject mapDataJson = null;

	/**
	 * 为确认切换城市的对话框增加监听器
	 */
	final void confirmCitySwitch() {
		// Choosing the city that is already current only shows a toast. A null id skips the
		// equality test and goes on to the dialog.
		if (selectedCityId != null && selectedCityId.equals(appState.getCurrentCityId())) {
			Toast.makeText(this, R.string.cityexisting, Toast.LENGTH_LONG).show();
		} else {
			CityDialogListener dialogListener = new CityDialogListener(this);
			String message = getString(R.string.changecity2) + appState.getCurrentCityName()
					+ "\n" + DialogUtil.resolveString(this, R.string.needchangecity) + " "
					+ selectedCityName + "?";

			// Both buttons share one listener, which can tell them apart by the button index it
			// receives.
			AlertDialog alert = new AlertDialog.Builder(this).setTitle(
					R.string.changecity).setMessage(message).setPositiveButton(
					R.string.okbutton, dialogListener).setNegativeButton(
					R.string.cancelbutton, dialogListener).create();
			alert.show();
		}
	}

	/**
	 * 在全部城市中按名称选择城市，然后确认切换
	 */
	final void selectCityByName(String name) {
		// Exact name match over the full list; with duplicate names the first one wins because of
		// the break. This needs searchCityNames to be set, which setupSearch ensures before it
		// attaches the search listeners.
		for (int i = 0, l = searchCityNames.length; i < l; i++) {
			if (searchCityNames[i].equals(name)) {
				selectedCityId = searchCityIds[i];
				selectedCityName = searchCityNames[i];
				// 地图取自省份列表保存的城市，否则取自 Constants.sourceMap；都没有则该城市无地图
				MapCity city = appState.loadCity(selectedCityId);
				// The loop has no break, but the city == null test keeps the first match. A
				// non-numeric id makes Integer.parseInt throw NumberFormatException.
				for (Object source : Constants.sourceMap.values()) {
					if (city == null && ((MapCity) source).getId() == Integer.parseInt(selectedCityId)) {
						city = (MapCity) source;
					}
				}
				// Without a known map, nothing is confirmed and the selection fields hold the id
				// and name just set.
				if (city == null) {
					Toast.makeText(this, R.string.str_no_3d_map, Toast.LENGTH_SHORT).show();
					return;
				}
				selectedMapId = city.getMapId();
				mapX = city.getX();
				mapY = city.getY();
				break;
			}
		}
		// Reached whether or not a name matched; without a match the selection fields keep their
		// earlier values.
		confirmCitySwitch();
	}

	/**
	 * 解析省内城市列表，只显示带三维地图的城市
	 */
	static void showProvinceCities(ChangeCityActivity activity, String response) {
		// The title and viewState 2 are set before parsing, so back returns to the province list
		// even when the response fails to parse.
		activity.titleText.setText(activity.selectedProvinceName);
		activity.viewState = 2;
		try {
			// On a parse failure the previous province's list is dropped, and an empty one is shown.
			activity.cityListJson = new JSONObject(response).getJSONArray("cityList");
		} catch (JSONException e) {
			activity.cityListJson = null;
			Toast.makeText(activity, "\u6570\u636e\u89e3\u6790\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
		}
		if (activity.cityListJson == null) {
			activity.cityListJson = new JSONArray();
		}
		// The arrays are sized to every entry, but only the map3d entries are stored, packed from
		// index 0 up to count, so the tail stays null.
		int length = activity.cityListJson.length();
		activity.cityIds = new String[length];
		activity.cityNames = new String[length];
		if (activity.cityData != null) {
			activity.cityData.clear();
		}
		int count = 0;
		for (int i = 0; i < length; i++) {
			try {
				// A missing or non-boolean "map3d", or any missing key below, throws
				// JSONException; the catch skips only that entry.
				if (activity.cityListJson.getJSONObject(i).getBoolean("map3d")) {
					activity.cityIds[count] = activity.cityListJson.getJSONObject(i).getString("id");
					activity.cityNames[count] = activity.cityListJson.getJSONObject(i).getString("name");
					int mapId = activity.cityListJson.getJSONObject(i).getInt("mapId");
					int centerX = activity.cityListJson.getJSONObject(i).getInt("centerX");
					int centerY = activity.cityListJson.getJSONObject(i).getInt("centerY");
					int baseX;
					int baseY;
					// 地图1的坐标按8缩放，其余按4缩放
					if (mapId == 1) {
						// Integer division truncates; for example, centerX 1118880 on map 1 gives
						// 139860, and the same value on any other map gives 279720.
						baseX = centerX / 8;
						baseY = centerY / 8;
					} else {
						baseX = centerX / 4;
						baseY = centerY / 4;
					}
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("cityId", activity.cityIds[count]);
					item.put("cityName", activity.cityNames[count]);
					item.put("mapId", mapId);
					item.put("baseX", baseX);
					item.put("baseY", baseY);
					activity.cityData.add(item);
					// Saving each shown city lets selectCityByName later find its map and base
					// through appState.loadCity.
					activity.appState.saveCity(new MapCity(mapId,
							Integer.parseInt(activity.cityIds[count]), baseX, baseY));
					// count advances only after every key is read, so a failing entry's partial
					// writes are overwritten by the next good entry.
					count++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A new adapter is built on each call over the same cityData list; only "cityName" is
		// bound to the row.
		activity.cityAdapter = new SimpleAdapter(activity, activity.cityData,
				2130903044, new String[] { "cityName" },
				new int[] { 2131427381 });
		activity.cityListView.setAdapter(activity.cityAdapter);
		activity.cityListView.setOnItemClickListener(activity.cityClickListener);
	}

	/**
	 * Set to 1 by showProvinceList and showSearchResults and to 2 by showProvinceCities; reset to
	 * 0 by handleBack and applyCityAndFinish.
	 */
	int viewState = 0;  //分3种界面：最顶层界面(0)，省份列表或搜索结果(1)，
						//省内城市列表(2)，默认0

	private void handleBack() {
		// State 2 reuses the provinceAdapter from showProvinceList without rebuilding it; the list
		// view stays visible. State 1 restores the top scroll view.
		switch (viewState) {
		case 0: {
			finish();
		}
			break;
		case 1: {
			viewState = 0;
			headerLayout.setBackgroundResource(0);
			titleText.setText(R.string.changecity);
			cityScroll.setVisibility(View.VISIBLE);
			cityListView.setVisibility(View.GONE);
		}
			break;
		case 2:
			titleText.setText(R.string.pickoutcity);
			viewState = 1;
			cityListView.setAdapter(provinceAdapter);
			cityListView.setOnItemClickListener(provinceClickListener);

			break;
		default:
			break;
		}
	}

	/**
	 * 解析定位得到的城市及地图坐标，然后切换城市
	 */
	static void applyLocatedCity(ChangeCityActivity activity, String response) {
		// On a parse failure mapDataJson keeps any earlier value; it is null only if no earlier
		// response parsed.
		try {
			activity.mapDataJson = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (activity.mapDataJson == null) {
			Toast.makeText(activity, 2131230767, Toast.LENGTH_SHORT).show();
		} else {
			JSONObject mapData;
			try {
				// getJSONObject throws when "mapData" is missing or not an object, so a null
				// mapData covers both cases.
				mapData = activity.mapDataJson.getJSONObject("mapData");
			} catch (JSONException e) {
				e.printStackTrace();
				mapData = null;
			}
			if (mapData != null) {
				JSONObject mapInfo;
				try {
					mapInfo = activity.mapDataJson.getJSONObject("mapData");
					if (mapInfo != null) {
						// A missing cityId or cityName shows a toast and returns before anything
						// is saved, though selectedCityId may already have changed.
						activity.selectedCityId = mapInfo.getString("cityId");
						activity.selectedCityName = mapInfo.getString("cityName");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, 2131230767, Toast.LENGTH_SHORT).show();
					return;
				}
				if (mapInfo != null) {
					try {
						// A missing mapId, x or y shows a different toast and returns;
						// selectedMapId may already have changed by then.
						activity.selectedMapId = mapInfo.getInt("mapId");
						// x and y are map coordinates (origin 0x100000): less the origin, then the
						// scaling of showProvinceCities, 8 on map 1 and 4 otherwise.
						if (activity.selectedMapId == 1) {
							// Worked example: x = 0x100000 + 800 gives 100 on map 1 and 200 on any
							// other map.
							activity.mapX = (mapInfo.getInt("x") - 0x100000) / 8;
							activity.mapY = (mapInfo.getInt("y") - 0x100000) / 8;
						} else {
							activity.mapX = (mapInfo.getInt("x") - 0x100000) / 4;
							activity.mapY = (mapInfo.getInt("y") - 0x100000) / 4;
						}
					} catch (JSONException e) {
						Toast.makeText(activity, 2131230768, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
						return;
					}
				}
				// Reached only when every field parsed; unlike the hot tabs and search, this path
				// asks for no confirmation.
				activity.applyCityAndFinish();
			} else {
				Toast.makeText(activity, 2131230767, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 选择城市后执行该函数
	 */
	final void applyCityAndFinish() {
		// The city, the map and the base are all saved before the screen resets; the base is the
		// same mapX and mapY wrapped in a Point.
		appState.saveCurrentCity(selectedCityId, selectedCityName);
		appState.saveCurrentMap(selectedMapId, mapX, mapY);
		appState.saveCurrentBase(new Point(mapX, mapY)); //地图搜索的中心，同 CityDataCallback
		// This resets the view in the same way as handleBack's state 1.
		viewState = 0; //返回最顶层视图
		headerLayout.setBackgroundResource(0);
		titleText.setText(R.string.changecity);
		cityScroll.setVisibility(View.VISIBLE);
		cityListView.setVisibility(View.GONE);
		currentCityText.setText(selectedCityName);

		Toast.makeText(this, R.string.changecitysucc, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * 解析全部城市列表，以"&"连接后保存，并初始化搜索框
	 */
	static void loadAllCities(ChangeCityActivity activity, String response) {
		// When root fails to parse, allCityListJson keeps any earlier list and the block below
		// runs on that list.
		JSONObject root;
		try {
			root = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
			root = null;
		}
		if (root != null) {
			try {
				activity.allCityListJson = root.getJSONArray("cityList");
				// An entry without id or name is left out: it could be neither found nor chosen.
				for (int i = activity.allCityListJson.length() - 1; i >= 0; i--) {
					JSONObject city = activity.allCityListJson.optJSONObject(i);
					if (city == null || !city.has("id") || !city.has("name")) {
						activity.allCityListJson.remove(i);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// An empty "cityList" changes nothing: index 0 below needs an entry.
		if (activity.allCityListJson != null && activity.allCityListJson.length() > 0) {
			// After filtering, every remaining entry has both keys, so the arrays stay paired by
			// index.
			int length = activity.allCityListJson.length();
			activity.searchCityIds = new String[length];
			activity.searchCityNames = new String[length];
			try {
				// The first entry starts the joined strings with no leading "&"; for example, ids
				// 2, 6, 4 become "2&6&4".
				activity.searchCityIds[0] = activity.allCityListJson.getJSONObject(0).getString("id");
				activity.searchCityNames[0] = activity.allCityListJson.getJSONObject(0).getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			activity.allCityIds = activity.searchCityIds[0];
			activity.allCityNames = activity.searchCityNames[0];
			for (int i = 1; i < length; i++) {
				try {
					activity.searchCityIds[i] = activity.allCityListJson.getJSONObject(i).getString("id");
					activity.searchCityNames[i] = activity.allCityListJson.getJSONObject(i).getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				activity.allCityIds = activity.allCityIds + "&" + activity.searchCityIds[i];
				activity.allCityNames = activity.allCityNames + "&" + activity.searchCityNames[i];
			}
			// Cached so that the next onCreate can split these strings instead of asking the
			// server again.
			activity.appState.saveAllCityId(activity.allCityIds);
			activity.appState.saveAllCityName(activity.allCityNames);
			// The arrays are now non-null, so setupSearch attaches the suggestions rather than
			// making another request.
			activity.setupSearch();
		}
	}

	/**
	 * Without the arrays, it asks the server for the list; loadAllCities then calls back here. An
	 * empty or unparsable list stops the chain, so no adapter is attached.
	 */
	final void setupSearch() {
		if (searchCityNames == null || searchCityIds == null) {
			mapDataLoader.requestCityList();
			return;
		} else {
			// Suggestions come straight from searchCityNames; both listeners receive the activity
			// so they can act on its fields.
			ArrayAdapter<String> citySearchAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_dropdown_item_1line, searchCityNames);
			searchInput.setAdapter(citySearchAdapter);
			searchInput.setOnItemClickListener(new CitySuggestionClickListener(this));
			searchInput.setOnEditorActionListener(new CityEditorActionListener(this));
		}
	}

	/**
	 * 显示名称中包含关键字的城市
	 */
	static void showSearchResults(ChangeCityActivity activity, String keyword) {
		activity.titleText.setText(DialogUtil.resolveString(activity, 2131230770));
		// Moves to view state 1, the same level as the province list, so back returns to the top
		// view.
		activity.headerLayout.setBackgroundResource(R.drawable.notititle);
		activity.viewState = 1;
		activity.cityScroll.setVisibility(View.GONE);
		activity.cityListView.setVisibility(View.VISIBLE);
		if (activity.searchData != null) {
			activity.searchData.clear();
		}
		// contains is case-sensitive, and an empty keyword matches every city.
		int length = activity.searchCityNames.length;
		for (int i = 0; i < length; i++) {
			if (activity.searchCityNames[i].contains(keyword)) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("cityId", activity.searchCityIds[i]);
				item.put("cityName", activity.searchCityNames[i]);
				activity.searchData.add(item);
			}
		}
		// Uses the same row layout and cityClickListener as showProvinceCities, so that listener
		// serves both lists.
		activity.searchAdapter = new SimpleAdapter(activity, activity.searchData,
				2130903044, new String[] { "cityName" },
				new int[] { 2131427381 });
		activity.cityListView.setAdapter(activity.searchAdapter);
		activity.cityListView.setOnItemClickListener(activity.cityClickListener);
	}
	
	// 点击按钮或热门城市事件处理
	public void onClick(View v) {
		// Each hot tab sets all five selection fields to fixed values and then asks for
		// confirmation.
		switch (v.getId()) {
		// 点击"热门城市"的5个tab
		case R.id.hot_tab1: {    //北京
			selectedCityId = hotCityId1;
			selectedCityName = DialogUtil.resolveString(this, R.string.beijing);
			selectedMapId = 2;
			mapX = 271182;
			mapY = 274401;
			confirmCitySwitch();
		}
			break;
		case R.id.hot_tab2: {  //成都
			selectedCityId = hotCityId2;
			selectedCityName = DialogUtil.resolveString(this, R.string.chengdu);
			selectedMapId = 1;
			mapX = 139860;
			mapY = 137712; 
			confirmCitySwitch();
		}
			break;
		case R.id.hot_tab3: {   //上海
			selectedCityId = hotCityId3;
			selectedCityName = DialogUtil.resolveString(this, R.string.shanghai);
			selectedMapId = 4;
			mapX = 260651;
			mapY = 269936;
			confirmCitySwitch();
		}
			break;
		case R.id.hot_tab4: {   //重庆
			selectedCityId = hotCityId4;
			selectedCityName = DialogUtil.resolveString(this, R.string.chongqing);
			selectedMapId = 14;
			mapX = 253061;
			mapY = 280390;
			confirmCitySwitch();
		}
			break;
		case R.id.hot_tab5: {   //广州
			selectedCityId = hotCityId5;
			selectedCityName = DialogUtil.resolveString(this, R.string.guangzhou);
			selectedMapId = 21;
			mapX = 140619;
			mapY = 138855;
			confirmCitySwitch();
		}
			break;
		// 点击按省份查找
		case R.id.city_tab4: {
			showProvinceList();
		}
			break;
		case R.id.my_btcontentleft1:  //返回
			handleBack();
			break;
		case R.id.my_btcontentright1: //我的位置
			// The located result arrives through the ChangeCityLocationListener given to locator
			// in onCreate.
			locator.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the list from Constants.provinceNames on each call; each row is [letter, name], and
	 * only the name is shown.
	 */
	private final void showProvinceList() {  //按省份切换城市
		titleText.setText(R.string.pickoutcity);
		headerLayout.setBackgroundResource(R.drawable.notititle);
		viewState = 1;
		cityScroll.setVisibility(View.GONE);
		cityListView.setVisibility(View.VISIBLE);

		int provNumber = Constants.provinceNames.length;
		proLetters = new String[provNumber];
		proNames = new String[provNumber];
		if (provinceData != null) {
			provinceData.clear();
		}

		for (int i = 0; i < provNumber; i++) {
			proLetters[i] = Constants.provinceNames[i][0];
			proNames[i] = Constants.provinceNames[i][1];

			HashMap<String, String> item = new HashMap<String, String>();
			item.put("proLetter", proLetters[i]);
			item.put("proName", proNames[i]);
			provinceData.add(item);
		}
		provinceAdapter = new SimpleAdapter(this, provinceData,
				R.layout.pro_item, new String[] { "proName" },
				new int[] { R.id.pro_item });
		cityListView.setAdapter(provinceAdapter);
		cityListView.setOnItemClickListener(provinceClickListener);
	}

	LocationHelper locator = null;
	SearchClient mapDataLoader = null;

	/**
	 * The lists, listeners, appState and mapDataLoader are created before the views, and before
	 * setupSearch or requestCityList at the end uses them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map);
		
		provinceData = new ArrayList();
		cityData = new ArrayList();
		searchData = new ArrayList();
		
		provinceClickListener = new ChangeCityItemListener(this);
		touchListener = new ColorTouchListener(this);
		handler = new CityHandler(this);
		appState = AppState.getInstance(getApplication());
		// ChangeCityCallback receives the server responses for this activity.
		mapDataLoader = new SearchClient(new ChangeCityCallback(this, (byte) 0));
		cityClickListener = new CityMapItemClickListener(this);

		hotTab1 = (LinearLayout) findViewById(R.id.hot_tab1);
		hotTab2 = (LinearLayout) findViewById(R.id.hot_tab2);
		hotTab3 = (LinearLayout) findViewById(R.id.hot_tab3);
		hotTab4 = (LinearLayout) findViewById(R.id.hot_tab4);
		hotTab5 = (LinearLayout) findViewById(R.id.hot_tab5);
		provinceTab = (LinearLayout) findViewById(R.id.city_tab4);

		cityScroll = (ScrollView) findViewById(R.id.city_scroll);
		cityListView = (ListView) findViewById(R.id.city_listview);

		headerLayout = (LinearLayout) findViewById(R.id.my_btcontent1);
		currentCityText = (TextView) findViewById(R.id.my_text_version);
		searchInput = (AutoCompleteTextView) findViewById(R.id.change_city_et);
		hotCityText1 = (TextView) findViewById(R.id.hot_img1);
		hotCityText2 = (TextView) findViewById(R.id.hot_img2);
		hotCityText3 = (TextView) findViewById(R.id.hot_img3);
		hotCityText4 = (TextView) findViewById(R.id.hot_img4);
		hotCityText5 = (TextView) findViewById(R.id.hot_img5);
		titleText = (TextView) findViewById(R.id.my_btcontentcenter1);
		titleText.setText(R.string.changecity);
		backButton = (Button) findViewById(R.id.my_btcontentleft1);
		locateButton = (Button) findViewById(R.id.my_btcontentright1);

		provinceTab.setOnClickListener(this);
		hotTab1.setOnClickListener(this);
		hotTab2.setOnClickListener(this);
		hotTab3.setOnClickListener(this);
		hotTab4.setOnClickListener(this);
		hotTab5.setOnClickListener(this);

		provinceTab.setOnTouchListener(touchListener);
		hotTab1.setOnTouchListener(touchListener);
		hotTab2.setOnTouchListener(touchListener);
		hotTab3.setOnTouchListener(touchListener);
		hotTab4.setOnTouchListener(touchListener);
		hotTab5.setOnTouchListener(touchListener);
		backButton.setOnClickListener(this);
		locateButton.setOnClickListener(this);
		
		if (appState.getCurrentCityName() != null)
			currentCityText.setText(appState.getCurrentCityName());

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The drop-down is the screen width less 55dp in pixels, rounded; for example, 1080 px at
		// density 3 gives 1080 − 165 = 915.
		int dp = 55;
		final float scale = getResources().getDisplayMetrics().density;
		final int pixel = (int) (dp * scale + 0.5f);
		width = width - pixel;
		searchInput.setDropDownWidth(width);

		locator = new LocationHelper(this, new ChangeCityLocationListener(this));
		// Both cached strings must be present; they pair by index only because loadAllCities
		// joined them in the same order.
		if (appState.getAllCityId() != null
				&& appState.getAllCityName() != null) {
			searchCityIds = appState.getAllCityId().split("&");
			searchCityNames = appState.getAllCityName().split("&");
			setupSearch();
		} else {
			mapDataLoader.requestCityList();
		}
	}

	@Override
	protected void onDestroy() {
		// 放在父类onDestroy()语句的前面
		locator.stop();
		super.onDestroy();
	}

	// 捕获按键事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through handleBack, so it steps up one view level before it finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
		}
		// Consumes the back key only; other keys go to the system.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
