/*
 * Base activity that reports pause and resume to the analytics library, plus static helpers for
 * one map popup shared across activities. showPopup fetches the overlay from MapHolder, then
 * fills, sizes and anchors it at the entity's position. It then attaches three button listeners
 * that call back into openEntityInfo, openAroundSearch or openBusSearch. Those methods pack the
 * entity into Bundle extras and launch the matching activity. The static popup field keeps the
 * last overlay fetched, and dismissPopup and EntityActionListener hide it.
 */
package cn.o.framecode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import cn.o.android.map.geometry.Point2;
import cn.o.android.map.overlay.MapOverlay;
import cn.o.android.util.DialogUtil;
import cn.o.common.StringUtils;
import cn.o.config.LabelInfo;
import cn.o.config.MapHolder;
import cn.oblaria.map.AroundSearchActivity;
import cn.oblaria.map.BusSearchActivity;
import cn.oblaria.map.EntityInfoActivity;
import cn.oblaria.map.LineOfSiteActivity;
import cn.oblaria.map.R;
import com.stats.analytics.AnalyticsStats;

/**
 * The parent Activity which can easy process the label.
 */

public class BaseActivity extends Activity {

	/** Entity popup window **/
	public static MapOverlay popup = null;

	/** Dismiss the popup **/
	public static void dismissPopup() {
		if (popup != null) {
			popup.hide();
		}
	}

	/**
	 * Show the entity popup
	 * 
	 * @param context
	 *            the context of the call
	 * 
	 * @param entity
	 *            the entity
	 * */
	public static void showPopup(Context context, LabelInfo entity) {
		View view;
		Button aroundButton;
		Button actionButton;
		Button nearbusButton;

		// popup is replaced before the entity checks, so even a call that returns early leaves the
		// field pointing at the current overlay.
		popup = MapHolder.getOverlay();
		if (popup == null) {
			return;
		}

		if (null == entity) {
			return;
		} else if (null == entity.label) {
			return;
		}

		view = popup.getView();
		actionButton = (Button) view.findViewById(R.id.map_label_entity);
		aroundButton = (Button) view.findViewById(R.id.map_label_around);
		nearbusButton = (Button) view.findViewById(R.id.map_label_nearbus);
		actionButton.setText(Html.fromHtml(entity.label));

		// get popup size
		view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// The width is clamped only when the map has a measured width. For example, a popup of 600
		// and a map of 480 give 480, so the x offset is -240 and the y offset is minus the
		// measured height.
		int mapWidth = MapHolder.getMapView().getMeasuredWidth();
		int popWidth = view.getMeasuredWidth();

		if (popWidth > mapWidth && mapWidth > 0) {
			popWidth = mapWidth;
		}

		// show popup window
		popup.show(new Point2(entity.posX, entity.posY), -popWidth / 2,
				-view.getMeasuredHeight());

		// set action listener
		actionButton.setOnClickListener(new EntityActionListener(entity,
				context));
		// Each call installs fresh listeners bound to this context and entity, replacing those of
		// the previous popup.
		aroundButton
				.setOnClickListener(new AroundSearchListener(context, entity));
		nearbusButton
				.setOnClickListener(new BusSearchListener(context, entity));
	}

	/** Same as showPopup **/
	public static void showLabel(Context context, LabelInfo entity) {
		showPopup(context, entity);
	}

	/** Same as showPopup **/
	public static void applyLabel(Context context, LabelInfo entity) {
		showPopup(context, entity);
	}

	/**
	 * Open entity information page
	 * */
	public static void openEntityInfo(Context context, LabelInfo entity) {
		Bundle bundle = new Bundle();
		bundle.putInt("entityId", entity.index);
		bundle.putInt("ActType", entity.kind);
		bundle.putInt("entityX", entity.posX);
		bundle.putInt("entityY", entity.posY);
		// Kind 3 goes to LineOfSiteActivity with the entity text as id and the label as siteName.
		// Every other kind goes to EntityInfoActivity with the label as entityName.
		if (entity.kind == 3) {
			bundle.putString("id", entity.text);
			bundle.putString("siteName", entity.label);
			DialogUtil.launchActivity(context, LineOfSiteActivity.class, bundle);
		} else {
			bundle.putString("entityName", entity.label);
			DialogUtil.launchActivity(context, EntityInfoActivity.class, bundle);
		}
	}

	/**
	 * Open around search page
	 * */
	public static void openAroundSearch(Context context, LabelInfo entity) {
		Bundle bundle = new Bundle();
		// AroundSearchActivity reads entityName, entityX and entityY back from these extras. The
		// label passes through StringUtils.normalize first.
		bundle.putString("entityName", StringUtils.normalize(entity.label));
		bundle.putInt("entityX", entity.posX);
		bundle.putInt("entityY", entity.posY);

		DialogUtil.launchActivity(context, AroundSearchActivity.class, bundle);
	}

	/**
	 * Open bus stations search page
	 * */
	public static void openBusSearch(Context context, LabelInfo entity) {
		Bundle bundle = new Bundle();
		bundle.putString("bundleType", "GO_THERE");
		bundle.putString("entityName", StringUtils.normalize(entity.label));

		DialogUtil.launchActivity(context, BusSearchActivity.class, bundle);
	}

	@Override
	protected void onPause() {
		AnalyticsStats.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		AnalyticsStats.onResume(this);
		super.onResume();
	}
}
