/*
 * Title bar layout whose buttons and text are found after inflation. onFinishInflate wires the
 * back and action buttons to listeners that read the callback field at click time, so setListener
 * may run before or after inflation. The title text view is looked up lazily by setTitle or
 * showTitle, then cached.
 */
package cn.o.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblaria.map.R;

public class TitleBar extends LinearLayout {
	private Context context = null;
	private Button actionButton = null;
	private Button backButton = null;
	private TextView titleText = null;
	/** 容纳文字块 **/
	private LinearLayout titleLayout = null;
	/**
	 * Null means button clicks are ignored. The field is package-private so the click listeners in
	 * this package can read it.
	 */
	TitleBarCallback listener = null;
	
	public TitleBar(Context context) {
		super(context);
		this.context = context;
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public final void hideButton(){
		Button button = null;
		// Hides whichever button carries the id title_button_action, checking the back button
		// first. INVISIBLE keeps the button's space in the layout.
		if (R.id.title_button_action == backButton.getId()) {
			button = backButton;
		} else if (R.id.title_button_action == actionButton.getId()) {
			button = actionButton;
		}
		if (button != null) {
			button.setVisibility(View.INVISIBLE);
		}
	}

	public final void setListener(TitleBarCallback listener){
		this.listener = listener;
	}

	
	public final void setTitle() {
		// The title is always the application name resource.
		String title = context.getResources().getString(R.string.app_name);
		if (titleText == null) {
			titleText = (TextView) findViewById(R.id.title_text);
		}
		titleText.setText(title);
	}

	/**
	 * Show title
	 * */
	public final void showTitle() {
		if (titleText == null) {
			titleText = (TextView) findViewById(R.id.title_text);
		}
		titleText.setVisibility(View.VISIBLE);
	}


	@Override
	protected void onFinishInflate() {
		actionButton = (Button) findViewById(R.id.title_button_action);
		backButton = (Button) findViewById(R.id.title_button_back);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout_text);
		if (backButton != null) {
			backButton.setOnClickListener(new BackClickListener(this));
		}
		if (actionButton != null) {
			actionButton.setOnClickListener(new ActionClickListener(this));
		}
		super.onFinishInflate();
	}
}
