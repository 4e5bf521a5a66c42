/*
 * Runs a bus search screen with three tabs: a from/to route form, a line view with its stops, and
 * a nearby-stop view driven by location. onCreate binds the views, builds the adapters, clients
 * and listener objects, and then picks a start mode from the intent extras. In one mode it shows a
 * line parsed from lineSearchStr; in the other it pre-fills the from or to field with entityName
 * according to bundleType. When the app state status is not 1, only a hint is shown and setup
 * stops early. Static helpers such as findStationIndexes and showStationList take the activity as
 * a parameter and work on its fields. Opening the third tab and returning from another activity
 * both repeat the GPS check, which may show a confirm dialog, and then start the location helper.
 */
package cn.oblaria.map;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.adapter.ActivityHolder;
import cn.o.adapter.SearchResultAdapter;
import cn.o.android.search.SearchClient;
import cn.o.android.util.DialogUtil;
import cn.o.settings.AppState;
import cn.o.common.StringUtils;
import cn.o.config.LocationHelper;
import cn.o.framecode.BaseActivity;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusSearchActivity extends BaseActivity implements OnClickListener {

	/**
	 * Static, so one call to disableGpsCheck turns the GPS prompt off for every instance of this
	 * activity in the process; no shown code sets it back to true.
	 */
	static boolean gpsCheckEnabled = true;

	public int[] matchIndexes = null;
	public JSONArray stations = null;
	public JSONObject lineJson = null;
	public JSONObject lineInfo = null;
	public JSONObject stationJson = null;
	public JSONArray stationList = null;
	EditText fromEdit = null;
	EditText toEdit = null;
	private LinearLayout routeTabLayout = null;
	LinearLayout resultLayout = null;
	ListView matchList = null;
	private ImageView backButton = null;
	TextView lineTitle = null;
	private TextView hintText = null;
	private TextView companyText = null;
	private TextView priceText = null;

	private ImageView tabIconOne = null;
	private ImageView tabIconTwo = null;
	private ImageView tabIconThree = null;

	private LinearLayout tabTwoLayout = null;
	LinearLayout lineResultLayout = null;

	private LinearLayout tabThreeLayout = null;
	LinearLayout lineDetailLayout = null;
	ListView lineStationList = null;
	ListView nearbyStationList = null;

	EditText searchEdit = null;
	TextView geoText = null;

	private ImageView swapButton = null;
	private ImageView routeSearchButton = null;
	private ImageView lineSearchButton = null;

	private TextView routeStationsText = null;
	private TextView stationCountText = null;
	private TextView timeText = null;
	ImageView directionButton = null;
	BusSearchHandler handler = null;
	ProgressDialog progressDialog = null;
	AppState appState = null;
	SearchResultAdapter matchAdapter = null;
	ActivityHolder activityHolder = null;
	JSONArray fromStations = null;
	JSONArray toStations = null;

	JSONObject savedLineJson = null;
	JSONObject fromStationJson = null;
	JSONObject toStationJson = null;

	String fromName = null;
	String toName = null;
	String lineName = null;
	/**
	 * Chooses which candidate array getStations returns: fromStations when true, toStations when
	 * false.
	 */
	boolean fromMode = true;
	boolean directionDown = false;
	boolean showFirstTab = true;
	String lastLatitude = "";
	String lastLongitude = "";
	String cityLabel = "";
	String unknownLabel = "";

	private String bundleType = null;
	private String entityName = null;
	private int appStatus = -1;

	Bundle extraBundle = null;

	LocationHelper locationHelper = null;
	String geoName = null;

	private final int requestCode = 39321;
	private Dialog gpsDialog = null;
	private boolean showTrafficLine = false;
	private String lineSearchStr = "";
	SearchClient searchClient = null;
	boolean gpsPromptClosed = true;

	/**
	 * Package-level static entry that forwards to the private searchStationIndexes, so code in
	 * this package outside the class can run the search.
	 */
	static int[] findStationIndexes(BusSearchActivity activity, boolean fromStart, String key) {
		return activity.searchStationIndexes(fromStart, key);
	}

	/**
	 * Returns the positions in fromStations (fromStart true) or toStations whose name contains
	 * key, in ascending order, or null when that array is null. Example: names A1, B2, A3 with key
	 * A give the working array [0, -1, 2], compacted to [0, 2]. An empty key matches every
	 * station.
	 */
	private int[] searchStationIndexes(boolean fromStart, String key) {
		int[] matches = null;
		String name = "";
		JSONArray currentStations = null;
		if (fromStart) {
			currentStations = fromStations;
		} else {
			currentStations = toStations;
		}
		int count = 0;
		if (currentStations != null) {
			count = currentStations.length();
			int[] indexes = new int[count];
			for (int i = 0; i < count; i++) {
				name = "";
				// A station whose name can't be read keeps the empty name, so it matches only an
				// empty key.
				try {
					name = currentStations.getJSONObject(i).getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (name.contains(key)) {
					indexes[i] = i;
				} else {
					indexes[i] = -1;
				}
			}
			// Compacts the hits to the front in place; the write index count never passes the read
			// index i, so no unread slot is overwritten.
			count = 0;
			for (int i = 0; i < indexes.length; i++) {
				if (indexes[i] != -1) {
					indexes[count] = indexes[i];
					count++;
				}
			}
			// Copies exactly count entries, so the result length is the number of matches,
			// possibly zero.
			matches = new int[count];
			for (int i = 0; i < count; i++) {
				matches[i] = indexes[i];
			}
		}
		return matches;
	}

	// Parses the nearby station response and fills the station list and location text.
	static void showStationList(BusSearchActivity activity, String json) {
		// If parsing fails, stationJson keeps whatever it held before, so an earlier reply is used
		// again.
		try {
			activity.stationJson = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (activity.stationJson != null) {
			try {
				// stationList is read before geo, so a missing geo key can leave stationList
				// updated while geoName keeps its earlier value.
				activity.stationList = activity.stationJson.getJSONArray("stationList");
				activity.geoName = activity.stationJson.getString("geo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The list is bound only when stationList exists; the location text below is updated
		// either way.
		if (activity.stationList != null) {
			activity.nearbyStationList.setAdapter(new SearchResultAdapter(Objects.requireNonNull(activity.activityHolder),
					activity, 4));
			activity.nearbyStationList.setOnItemClickListener(new BusLineItemClickListener(activity));
		}
		// With no geo name the label reads cityLabel followed by unknownLabel.
		activity.geoText.setText(activity.geoName == null
				? activity.cityLabel + activity.unknownLabel
				: activity.cityLabel + activity.geoName);
	}

	static void disableGpsCheck() {
		gpsCheckEnabled = false;
	}

	/**
	 * Fills the line summary views from lineJson and binds lineStationList with adapter type 5.
	 * activityHolder must already be set, as it is in onCreate, or requireNonNull throws.
	 */
	final void updateLineInfo() {
		String stationText = "";
		String routeText = "";
		String timeRange = "";
		// lineInfo and stations are fields, so when lineJson is null or lacks these keys the
		// values from an earlier call stay in place.
		if (lineJson != null) {
			try {
				lineInfo = lineJson.getJSONObject("line");
				stations = lineJson.getJSONObject("line").getJSONArray(
						"stations");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (lineInfo != null) {
			try {
				// lineName is set before the times are read, so a missing startTime or endTime
				// leaves timeRange empty while the name still shows.
				lineName = lineInfo.getString("name");
				// The "from" label is followed by startTime and the "to" label by endTime.
				timeRange = DialogUtil.resolveString(this, R.string.from)
						+ StringUtils.formatTime(lineInfo
								.getString("startTime"))
						+ "\u3000\u3000\u3000\u3000\u3000"
						+ DialogUtil
								.resolveString(this, R.string.to)
						+ StringUtils.formatTime(lineInfo
								.getString("endTime"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				companyText.setText("\u8fd0\u8425\u516c\u53f8\uff1a"
						+ lineInfo.getString("companyName"));
				priceText.setText("\u7968\u4ef7\uff1a" + lineInfo.getString("price"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (stations != null) {
			// The count is passed as a string, e.g. a 12-stop line passes "12" to the
			// stations_count pattern.
			stationText = String.format(DialogUtil.resolveString(this,
					R.string.stations_count),
					String.valueOf(stations.length()));
			try {
				// Joins the first and last stop names, indices 0 and length - 1 (0 and 11 for 12
				// stops). An empty array throws on index 0, which is caught, leaving routeText
				// empty while the count reads 0.
				routeText = stations.getJSONObject(0).getString("name")
						+ "--"
						+ stations.getJSONObject(stations.length() - 1)
								.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		lineTitle.setText(lineName);
		routeStationsText.setText(routeText);
		stationCountText.setText(stationText);
		this.timeText.setText(timeRange);
		// Hides the result list and the detail layout, so only the line summary and its stop list
		// stay visible.
		resultLayout.setVisibility(View.GONE);
		lineDetailLayout.setVisibility(View.GONE);

		lineTitle.setVisibility(View.VISIBLE);

		// Outside traffic-line mode the flag ends false; in that mode onCreate sets it back to
		// true right after this call.
		if (!showTrafficLine) {
			showFirstTab = false;
		}
		lineStationList.setAdapter(new SearchResultAdapter(Objects.requireNonNull(activityHolder),
                this, 5));
		lineStationList.setOnItemClickListener(new SiteItemClickListener(this));
	}

	private void showGpsDialog() {
		LocationDialogListener listener = new LocationDialogListener(this);
		// Builds a confirm dialog with the ok and cancel strings as button labels and
		// LocationDialogListener as its listener, and keeps it in gpsDialog.
		gpsDialog = DialogUtil.createConfirmDialog(this, R.string.gps_title,
				R.string.gps_hint, DialogUtil.resolveString(this,
						R.string.ok), DialogUtil.resolveString(this,
						R.string.cancel), listener);
		// Cancelling the dialog without pressing a button goes to DialogCancelListener rather than
		// the button listener.
		gpsDialog.setOnCancelListener(new DialogCancelListener(this));
		gpsDialog.show();
	}

	static void enableFirstTab(BusSearchActivity activity) {
		activity.showFirstTab = true;
	}

	private boolean isGpsEnabled() {
		// Only the GPS provider is checked; network location being on does not count as enabled.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Raw HashMap from int keys to int values, created lazily by put; put and getCachedValue both
	 * lock on the activity while using it.
	 */
	private HashMap integerMap = null;

	public final void put(int key, int value) {
		synchronized (this) {
			if (integerMap == null) {
				integerMap = new HashMap();
			}
			if (integerMap.containsKey(key)) {
				integerMap.remove(key);
			}
			integerMap.put(key, value);
		}
	}

	public final JSONArray getStations() {
		return fromMode ? fromStations : toStations;
	}

	/**
	 * Returns the value stored under key 2, or Integer.MAX_VALUE when the map doesn't exist yet or
	 * has no entry for that key.
	 */
	public final int getCachedValue() {
		int value = Integer.MAX_VALUE;
		synchronized (this) {
			if (integerMap != null) {
				Integer v = (Integer) integerMap.get(2);
				if (v == null)
					value = Integer.MAX_VALUE;
				else
					value = v.intValue();
			}
		}
		return value;
	}

	/**
	 * The GPS check is repeated here, presumably on return from the location-settings screen.
	 * gpsPromptClosed is false only while the prompt dialog is showing. locationHelper.start() runs
	 * whether or not GPS is on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		gpsPromptClosed = true;
		if (gpsCheckEnabled && !isGpsEnabled()) {
			showGpsDialog();
			gpsPromptClosed = false;
		}
		locationHelper.start();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Each tab case sets its own icon to the selected drawable and the other two to their
		// defaults, and shows exactly one of the three layouts.
		switch (v.getId()) {
		case R.id.tab_icon_one:
			tabIconOne.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_icon_one_selected_icon));
			tabIconTwo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_icon_two_default_icon));
			tabIconThree.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_icon_three_default_icon));

			routeTabLayout.setVisibility(View.VISIBLE);
			tabTwoLayout.setVisibility(View.GONE);
			tabThreeLayout.setVisibility(View.GONE);
			break;
		case R.id.tab_icon_two:
			tabIconOne.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_icon_one_default_icon));
			tabIconTwo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_icon_two_selected_icon));
			tabIconThree.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_icon_three_default_icon));

			routeTabLayout.setVisibility(View.GONE);
			tabTwoLayout.setVisibility(View.VISIBLE);
			tabThreeLayout.setVisibility(View.GONE);
			break;
		case R.id.tab_icon_three:
			tabIconOne.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_icon_one_default_icon));
			tabIconTwo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_icon_two_default_icon));
			tabIconThree.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_icon_three_selected_icon));

			routeTabLayout.setVisibility(View.GONE);
			tabTwoLayout.setVisibility(View.GONE);
			tabThreeLayout.setVisibility(View.VISIBLE);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

			// Same sequence as onActivityResult: the prompt may open, and location updates start
			// whether or not GPS is on.
			gpsPromptClosed = true;
			if (gpsCheckEnabled && !isGpsEnabled()) {
				showGpsDialog();
				gpsPromptClosed = false;
			}
			locationHelper.start();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_search);

		backButton = (ImageView) findViewById(R.id.bus_search_back_button);
		backButton.setOnClickListener(new ButtonClickListener(this, (byte) 0));

		// The early return below leaves every field except appState, appStatus, the back button,
		// the route tab and the hint unset, and registers no tab listeners, so the rest of the
		// screen works only when status is 1.
		appState = AppState.getInstance(getApplication());
		appStatus = appState.getStatus();
		routeTabLayout = (LinearLayout) findViewById(R.id.route_tab_layout);
		hintText = (TextView) findViewById(R.id.hint_text);
		if (appStatus != 1) {
			routeTabLayout.setVisibility(View.GONE);
			hintText.setVisibility(View.VISIBLE);
			hintText.requestFocus();
			return;
		}

		// Extras are optional; without them bundleType stays null and showTrafficLine false, so
		// neither special start mode runs.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bundleType = bundle.getString("bundleType");
			entityName = bundle.getString("entityName");
			showTrafficLine = bundle.getBoolean("showTrafficLine", false);
			lineSearchStr = bundle.getString("lineSearchStr");
		}

		tabIconOne = (ImageView) findViewById(R.id.tab_icon_one);
		tabIconTwo = (ImageView) findViewById(R.id.tab_icon_two);
		tabIconThree = (ImageView) findViewById(R.id.tab_icon_three);

		tabTwoLayout = (LinearLayout) findViewById(R.id.bus_item_layout);
		lineResultLayout = (LinearLayout) findViewById(R.id.bus_result_layout);

		tabThreeLayout = (LinearLayout) findViewById(R.id.bus_three_layout);
		resultLayout = (LinearLayout) findViewById(R.id.result_layout);
		lineDetailLayout = (LinearLayout) findViewById(R.id.bus_detail_item_layout);
		lineStationList = (ListView) findViewById(R.id.from_bus_station_list);
		nearbyStationList = (ListView) findViewById(R.id.to_bus_station_list);
		matchList = (ListView) findViewById(R.id.history_list);

		lineSearchButton = (ImageView) findViewById(R.id.clear_search_button);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		directionButton = (ImageView) findViewById(R.id.clear_history_button);
		geoText = (TextView) findViewById(R.id.geo_text);
		companyText = (TextView) findViewById(R.id.company_text);
		priceText = (TextView) findViewById(R.id.price_text);

		routeStationsText = (TextView) findViewById(R.id.route_stations_text);
		stationCountText = (TextView) findViewById(R.id.station_count_text);
		timeText = (TextView) findViewById(R.id.time_text);

		fromEdit = (EditText) findViewById(R.id.from_bus_edit);
		toEdit = (EditText) findViewById(R.id.to_bus_edit);
		swapButton = (ImageView) findViewById(R.id.swap_into_button);
		routeSearchButton = (ImageView) findViewById(R.id.clear_to_button);

		lineTitle = (TextView) findViewById(R.id.line_title_text);

		handler = new BusSearchHandler(this, (byte) 0);
		extraBundle = new Bundle();
		// activityHolder must exist before any SearchResultAdapter is built, since each
		// construction wraps it in requireNonNull.
		activityHolder = new ActivityHolder(this);
		matchAdapter = new SearchResultAdapter(Objects.requireNonNull(activityHolder),
                this, 2);
		// Resolved once here and later joined by showStationList to form the location text.
		cityLabel = DialogUtil.resolveString(this, R.string.bus_region);
		unknownLabel = DialogUtil.resolveString(this, R.string.unknown_label);
		searchClient = new SearchClient(new RouteResponseListener(this,
                (byte) 0));
		locationHelper = new LocationHelper(this, new LocationListener(this));

		tabIconOne.setOnClickListener(this);
		tabIconTwo.setOnClickListener(this);
		tabIconThree.setOnClickListener(this);
		matchList.setAdapter(matchAdapter);

		// The route search, line search and direction buttons, like the back button, each get
		// their own ButtonClickListener instance.
		routeSearchButton.setOnClickListener(new ButtonClickListener(this, (byte) 0));
		lineSearchButton.setOnClickListener(new ButtonClickListener(this,
                (byte) 0));
		directionButton.setOnClickListener(new ButtonClickListener(this,
                (byte) 0));
		swapButton.setOnClickListener(new SwapClickListener(this));

		fromEdit.addTextChangedListener(new StartTextWatcher(this));
		toEdit.addTextChangedListener(new EndTextWatcher(this));
		matchList.setOnItemClickListener(new StartItemClickListener(this));

		// Traffic-line mode shows the line given in the lineSearchStr extra. A null, empty or
		// unparsable string leaves lineJson null, and updateLineInfo then fills the views with
		// empty text.
		if (showTrafficLine) {
			if (lineSearchStr != null && !lineSearchStr.equals("")) {
				try {
					lineJson = new JSONObject(lineSearchStr);
				} catch (JSONException e) {

				}
			}
			routeTabLayout.setVisibility(View.GONE);
			lineDetailLayout.setVisibility(View.GONE);
			tabThreeLayout.setVisibility(View.GONE);
			lineResultLayout.setVisibility(View.VISIBLE);
			lineStationList.setVisibility(View.VISIBLE);
			updateLineInfo();
			// Set after updateLineInfo so the flag ends true in this mode, whatever that call did
			// to it.
			showFirstTab = true;
		} else {
			// Route mode: FROM_HERE puts entityName in the from field and GO_THERE puts it in the
			// to field, and fromMode records which one was filled; any other bundleType only sets
			// the title.
			if (bundleType != null) {
				lineTitle.setText(R.string.route_search);
				resultLayout.setVisibility(View.GONE);
				lineTitle.setVisibility(View.VISIBLE);
				if (bundleType.equals("FROM_HERE")) {
					fromName = entityName;
					// fromMode is written under the activity's monitor, the same lock that put and
					// getCachedValue use.
					synchronized (this) {
						fromMode = true;
					}
					fromEdit.setText(entityName);
				} else if (bundleType.equals("GO_THERE")) {
					toName = entityName;
					synchronized (this) {
						fromMode = false;
					}
					toEdit.setText(entityName);
				}
			}
		}

	}
}
