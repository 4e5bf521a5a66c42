package cn.oblaria.map;

import android.view.View;

import cn.o.common.StringUtils;
import cn.o.android.util.DialogUtil;

/**
 * Listener that shares the route text of a line item.
 */
final class ShareClickListener implements View.OnClickListener {

	/**
	 * Reference to the LineListAdapter
	 */
	final LineListAdapter adapter;

	/**
	 * The html text of the line.
	 */
	private final String html;


	/**
	 * Creates a new instance of ShareClickListener
	 */
	ShareClickListener(final LineListAdapter adapter, final String html) {
		this.adapter = adapter;
		this.html = html;
	}


	@Override
	public final void onClick(final View view) {
		// The subject is built from the start and end names, in the form "【start - end】".
		final String smsSubject = "【" + this.adapter.activity.startName + " - "
				+ this.adapter.activity.endName + "】  ";
		final String smsBody = StringUtils.htmlToText(this.html)
				+ "---来自都市圈三维地图";

		// The body is the html turned into plain text, followed by a fixed signature.
		DialogUtil.sendSms(this.adapter.activity, smsSubject, smsBody);
	}
}
