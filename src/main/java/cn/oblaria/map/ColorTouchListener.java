/*
 * Gives touch feedback to the five hot-city rows and the province tab by recoloring them. While a
 * finger is down or moving, the touched row gets the highlight background, and hot rows also get
 * the highlight text color. Any other action restores the normal colors. It returns false, so the
 * view's own touch and click handling still runs.
 */
package cn.oblaria.map;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

final class ColorTouchListener implements View.OnTouchListener {
	final ChangeCityActivity activity;

	ColorTouchListener(final ChangeCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(final View view, final MotionEvent event) {
		final Resources res = this.activity.getResources();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		// MOVE re-applies the highlight on each move event, even after the finger has left the
		// row.
		case MotionEvent.ACTION_MOVE:
			switch (view.getId()) {
			case R.id.hot_tab1:
				this.activity.hotTab1.setBackgroundColor(res.getColor(R.color.city_row_highlight));
				this.activity.hotCityText1.setTextColor(res.getColor(R.color.city_row_text));
				break;
			case R.id.hot_tab2:
				this.activity.hotTab2.setBackgroundColor(res.getColor(R.color.city_row_highlight));
				this.activity.hotCityText2.setTextColor(res.getColor(R.color.city_row_text));
				break;
			case R.id.hot_tab3:
				this.activity.hotTab3.setBackgroundColor(res.getColor(R.color.city_row_highlight));
				this.activity.hotCityText3.setTextColor(res.getColor(R.color.city_row_text));
				break;
			case R.id.hot_tab4:
				this.activity.hotTab4.setBackgroundColor(res.getColor(R.color.city_row_highlight));
				this.activity.hotCityText4.setTextColor(res.getColor(R.color.city_row_text));
				break;
			case R.id.hot_tab5:
				this.activity.hotTab5.setBackgroundColor(res.getColor(R.color.city_row_highlight));
				this.activity.hotCityText5.setTextColor(res.getColor(R.color.city_row_text));
				break;
			// The province tab has only a background, and no text view is recolored for it.
			case R.id.city_tab4:
				this.activity.provinceTab.setBackgroundColor(res.getColor(R.color.city_row_highlight));
				break;
			}
			break;
		// Every other action, such as UP or CANCEL, returns the touched row to its normal colors.
		default:
			// A view whose id is not listed is left unchanged.
			switch (view.getId()) {
			case R.id.hot_tab1:
				this.activity.hotTab1.setBackgroundColor(res.getColor(R.color.city_row_normal));
				this.activity.hotCityText1.setTextColor(res.getColor(R.color.city_row_normal_text));
				break;
			case R.id.hot_tab2:
				this.activity.hotTab2.setBackgroundColor(res.getColor(R.color.city_row_normal));
				this.activity.hotCityText2.setTextColor(res.getColor(R.color.city_row_normal_text));
				break;
			case R.id.hot_tab3:
				this.activity.hotTab3.setBackgroundColor(res.getColor(R.color.city_row_normal));
				this.activity.hotCityText3.setTextColor(res.getColor(R.color.city_row_normal_text));
				break;
			case R.id.hot_tab4:
				this.activity.hotTab4.setBackgroundColor(res.getColor(R.color.city_row_normal));
				this.activity.hotCityText4.setTextColor(res.getColor(R.color.city_row_normal_text));
				break;
			case R.id.hot_tab5:
				this.activity.hotTab5.setBackgroundColor(res.getColor(R.color.city_row_normal));
				this.activity.hotCityText5.setTextColor(res.getColor(R.color.city_row_normal_text));
				break;
			case R.id.city_tab4:
				this.activity.provinceTab.setBackgroundColor(res.getColor(R.color.city_row_normal));
				break;
			}
			break;
		}
		return false;
	}
}
