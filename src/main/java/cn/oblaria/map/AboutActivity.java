/*
 * Screen showing the app version, with tappable rows that open two web pages in an external
 * viewer. onCreate builds the version text and registers the activity itself as click listener on
 * all three views, and onClick dispatches on the view id.
 */
package cn.oblaria.map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.android.util.DialogUtil;
import cn.o.framecode.BaseActivity;

/**
 * About activity
 * */
public class AboutActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/** Back button **/
	private ImageView backButton = null;

	/** Version text **/
	private TextView versionText = null;
	
	/** Weibo home page link **/
	private LinearLayout weiboLayout = null;
	
	/** Map homepage **/
	private LinearLayout mapLayout = null;

	/** Constructor **/
	public AboutActivity() {
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(View)
	 * */
	public void onClick(View view) {
		// Ids not listed fall through and do nothing.
		switch (view.getId()) {
		case R.id.title_button_back:
			finish();
			break;
		case R.id.about_weibo:
			// ACTION_VIEW with an http Uri hands the page to whatever app handles web links.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://weibo.com/example_account")));
			break;
		case R.id.about_map:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://site.example/m/")));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		// Get views
		backButton = (ImageView) findViewById(R.id.title_button_back);
		versionText = (TextView) findViewById(R.id.about_version);
		weiboLayout = (LinearLayout) findViewById(R.id.about_weibo);
		mapLayout = (LinearLayout) findViewById(R.id.about_map);

		// Get version from resource
		String versionLabel = DialogUtil.resolveString(this,R.string.about_version);
		String versionNumber = DialogUtil.resolveString(this, R.string.about_version_number);
		// The label and number resources are joined with no separator, so any spacing has to live
		// in the strings themselves.
		String result = versionLabel + versionNumber;
		versionText.setText(result);

		// Add the onClick listeners
		backButton.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		mapLayout.setOnClickListener(this);
	}

}
