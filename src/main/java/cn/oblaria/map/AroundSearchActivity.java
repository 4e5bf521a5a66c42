/*
 * Screen that lists categories for a nearby search around a named entity or, without one, the
 * current location. onCreate reads the entity name and coordinates that
 * BaseActivity.openAroundSearch packs into extras. It builds the handler, the SearchClient
 * callback, the adapter and the item listener with this activity, then titles the page. Most
 * fields are package-private, so the same-package helpers built with this activity can reach them.
 */
package cn.oblaria.map;

import android.app.ProgressDialog;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.android.search.SearchClient;
import cn.o.settings.AppState;
import cn.o.framecode.BaseActivity;

/**
 * Around search activity
 */

public class AroundSearchActivity extends BaseActivity implements
		View.OnClickListener {
	/** List view **/
	private ListView resultList = null;

	/** Title text **/
	private TextView titleText = null;

	/** Adapter **/
	private AroundCategoryAdapter adapter = null;

	/** Back button **/
	private ImageView backButton = null;

	/** Handler instance **/
	AroundSearchHandler handler = null;

	/** Progress dialog **/
	ProgressDialog progressDialog = null;

	/** Map state manager */
	AppState mapManager = null;

	/** Map center pixel coordinate **/
	Point center = null;

	/** Remember current select term **/
	int selectedIndex = -1;

	/** Category array definition **/
	String[] categories = null;

	private String entityName = null;

	/**
	 * The coordinates stay -1 only when there are no extras at all. If extras exist but lack the
	 * key, Bundle.getInt returns 0.
	 */
	int entityX = -1;

	int entityY = -1;

	/** Bundled data **/
	private Bundle extras = null;

	/** Chosen sub-type id **/
	int typeId = -1;

	/** Search loader **/
	SearchClient loader = null;

	/**
	 * Constructor
	 * */
	public AroundSearchActivity() {
	}

	@Override
	public void onClick(View view) {
		// Only the back button is handled here; list taps go through AroundSearchItemListener.
		switch (view.getId()) {
		case R.id.title_button_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.around_search);

		// Find views
		resultList = (ListView) findViewById(R.id.around_listview);
		titleText = (TextView) findViewById(R.id.around_title);
		backButton = (ImageView) findViewById(R.id.title_button_back);
		handler = new AroundSearchHandler(this, (byte) 0);
		mapManager = AppState.getInstance(getApplication());
		categories = getResources().getStringArray(R.array.around_search_category);
		adapter = new AroundCategoryAdapter(this, this);
		// center is taken once, at creation, from AppState's current base point.
		center = mapManager.getCurrentBase();
		extras = this.getIntent().getExtras();
		if (extras != null) {
			entityName = extras.getString("entityName");
			entityX = extras.getInt("entityX");
			entityY = extras.getInt("entityY");
		}
		loader = new SearchClient(new AroundSearchCallback(this, (byte) 0));
		// Set listeners
		backButton.setOnClickListener(this);
		// Render title label
		if (entityName != null) {
			// The format string is rendered as HTML with the entity name filled in. With no name,
			// the current-location label takes its place.
			titleText.setText(Html.fromHtml(String.format(getResources()
					.getString(R.string.around_around_label), entityName)));
		} else {
			titleText.setText(Html.fromHtml(String.format(getResources()
					.getString(R.string.around_around_label), getResources()
					.getString(R.string.around_current_label))));
		}
		// Set list view adapter
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(new AroundSearchItemListener(this));
	}
}
