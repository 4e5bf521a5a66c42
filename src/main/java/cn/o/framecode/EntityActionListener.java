/*
 * Handles a click on the popup's entity label: it hides the shared popup unless the entity kind is
 * 3, then opens that entity's information screen through BaseActivity.
 */
package cn.o.framecode;

import android.content.Context;
import android.view.View;

import cn.o.config.LabelInfo;

/**
 * Entity action listener
 * */
final class EntityActionListener implements View.OnClickListener {
	private final LabelInfo entity;
	private final Context context;

	EntityActionListener(LabelInfo entity, Context context) {
		this.entity = entity;
		this.context = context;
	}

	public final void onClick(View view) {
		if (entity.kind != 3)
			BaseActivity.popup.hide();
		BaseActivity.openEntityInfo(context, entity);
	}
}
