/*
 * A full-screen dialog offering a city list and a keyword search panel, switched between by two
 * tabs. onCreate finds the views, loads the city_list string array, and builds the list adapter.
 * It also wires a SearchClient whose CitySelectCallback forwards results to a CategoryHandler.
 * Tapping a list item starts a unit type request through CityItemClickListener, and the search
 * button sends a keyword search for the current map. Both show progressDialog, which
 * CitySelectCallback cancels on failure. The context must be an Activity, because onCreate casts
 * it to reach the Application.
 */
package cn.oblaria.map;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.o.settings.AppState;
import cn.o.android.search.SearchClient;
import cn.o.android.search.request.MapSearchRequest;
import cn.o.android.util.DialogUtil;

/**
 * The city select dialog class.
 */
public final class CitySelectDialog extends Dialog implements View.OnClickListener {

    /**
     * The context the dialog runs in.
     */
    Context context = null;

    /**
     * The window used by the dialog.
     */
    private Window window = null;

    /**
     * The closeButton used by the dialog.
     */
    private ImageView closeButton = null;

    /**
     * Input for the search string.
     */
    private EditText searchInput = null;

    /**
     * Button to search.
     */
    private Button searchButton = null;

    /**
     * Tab showing search input.
     */
    private ImageView keyboardTab = null;

    /**
     * Listview tab button.
     */
    private ImageView listTab = null;

    /**
     * The list view to display list of items.
     */
    private ListView resultList = null;

    /**
     * Linear layout used for the input panel.
     */
    private LinearLayout inputPanel = null;

    /**
     * Handler to handle the callbacks.
     */
    CategoryHandler handler = null;

    /**
     * The app state manages the map.
     */
    AppState mapManager = null;

    /**
     * Progress dialog to show while loading.
     */
    ProgressDialog progressDialog = null;

    /**
     * list of category names.
     */
    String[] categories = null;

    /**
     * The CategoryGridAdapter.
     */
    private CategoryGridAdapter adapter = null;

    /**
     * Center point.
     */
    Point centerPoint = null;

    /**
     * The selected index.
     */
    int selectedIndex = -1;
    /**
     * The selected type.
     */
    int selectedType = -1;

    /**
     * Search keyword.
     */
    String keyword = null;
    /**
     * The client that sends the search requests.
     */
    SearchClient requester = null;
    /**
     * Creates a new instance of CitySelectDialog
     */
    public CitySelectDialog(final Context context) {
        // The dialog uses the app's base theme. The context is kept because the resources, system
        // services and progress dialogs are all built from it.
        super(context, R.style.AppBaseTheme);
        this.context = context;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before the findViewById calls below, or each lookup returns
        // null.
        this.setContentView(R.layout.category_dialog_layout);
        this.window = this.getWindow();
        // The animation style is applied to the window taken after the content is set.
        this.window.setWindowAnimations(R.style.DialogWindowAnim);

        this.closeButton = (ImageView) this
                .findViewById(R.id.categoryCloseWindow);
        this.searchInput = (EditText) this
                .findViewById(R.id.keyword_input_text);
        this.searchButton = (Button) this.findViewById(R.id.keyword_button);
        this.keyboardTab = (ImageView) this
                .findViewById(R.id.input_panel_tab_button);
        this.listTab = (ImageView) this
                .findViewById(R.id.input_panel_list_tab_button);
        this.resultList = (ListView) this
                .findViewById(R.id.category_list);
        this.inputPanel = (LinearLayout) this
                .findViewById(R.id.input_panel_linear_layout);

        // This cast requires the dialog to be opened with an Activity context; any other Context
        // throws ClassCastException here.
        this.mapManager = AppState.getInstance(
                ((Activity) this.context).getApplication());

        this.categories = this.context.getResources().getStringArray(
                R.array.city_list);

        this.adapter = new CategoryGridAdapter(this, this.context);
        // The current base is read once, when the dialog is created.
        this.centerPoint = this.mapManager.getCurrentBase();
        // requester and handler are package fields that CityItemClickListener and
        // CitySelectCallback read. Both must be set before the list listener below can fire.
        this.requester = new SearchClient(new CitySelectCallback(
                    this, (byte) 0));
        this.handler = new CategoryHandler(this, (byte) 0);

        // add listeners
        this.closeButton.setOnClickListener(this);
        this.searchButton.setOnClickListener(this);
        this.keyboardTab.setOnClickListener(this);
        this.listTab.setOnClickListener(this);
        // The adapter is set before the item listener, so taps map to rows the adapter built.
        this.resultList.setAdapter(this.adapter);
        this.resultList
                .setOnItemClickListener(new CityItemClickListener(
                        this));
    }


    @Override
    public final void onClick(final View v) {
        // Dispatches on the clicked view's id: close, keyword search, or one of the two tabs.
        switch (v.getId()) {
            case R.id.categoryCloseWindow:
                this.dismiss();
                break;
            case R.id.keyword_button:
                // The keyword is kept on the dialog. A blank keyword shows a toast and sends no
                // request.
                this.keyword = this.searchInput.getText().toString();
                if (DialogUtil.isBlank(this.keyword)) {
                    Toast.makeText(this.context, 2131230772, Toast.LENGTH_LONG).show();
                } else {
                    // The search always asks for page 1 on the map that is current in the app
                    // state.
                    MapSearchRequest searchRequest = new MapSearchRequest();
                    searchRequest
                            .setMapId(this.mapManager.getCurrentMapId());
                    searchRequest.setKeyword(this.keyword);
                    searchRequest.setPageNo(1);
                    this.requester.requestKeywordSearch(searchRequest);
                    // updateProgressDialog gets the old dialog. Its result replaces the field, so
                    // CitySelectCallback cancels the dialog that is showing.
                    this.progressDialog = DialogUtil.updateProgressDialog(
                            this.context,
                            R.string.keyword_search_progress_dialog,
                            this.progressDialog);
                    this.progressDialog.show();
                }
                break;
            case R.id.input_panel_tab_button:
                // Keyboard tab: highlight it and disable it while it is active, enable the list
                // tab, then show the input panel and hide the list.
                this.keyboardTab
                        .setBackgroundResource(R.drawable.input_panel_tab_background);
                this.listTab
                        .setBackgroundResource(R.drawable.input_panel_list_tab_background_unclicked);
                this.keyboardTab.setClickable(false);
                this.listTab.setClickable(true);
                this.inputPanel.setVisibility(View.VISIBLE);
                this.resultList.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) this.context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state, so it opens the keyboard only when the
                // keyboard was hidden.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            // List tab, mirroring the keyboard tab: highlight and disable it, enable the other
            // tab, then show the list and hide the input panel.
            case R.id.input_panel_list_tab_button:
                this.listTab
                        .setBackgroundResource(R.drawable.input_panel_list_tab_background);
                this.keyboardTab
                        .setBackgroundResource(R.drawable.input_panel_tab_background_unclicked);
                this.listTab.setClickable(false);
                this.keyboardTab.setClickable(true);
                this.resultList.setVisibility(View.VISIBLE);
                this.inputPanel.setVisibility(View.GONE);
                InputMethodManager hideImm = (InputMethodManager) this.context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hiding uses the search input's window token, so the keyboard is closed outright
                // rather than toggled.
                hideImm.hideSoftInputFromWindow(this.searchInput.getWindowToken(),
                        0);
                break;
            default:
                break;
        }
    }

}
