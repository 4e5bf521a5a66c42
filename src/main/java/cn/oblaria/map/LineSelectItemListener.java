/*
 * Toggles a tapped line row's detail container between shown and hidden and swaps its arrow
 * between up and right, using the LineViewHolder stored as the row's tag.
 */
package cn.oblaria.map;

import android.view.View;
import android.widget.AdapterView;

final class LineSelectItemListener implements AdapterView.OnItemClickListener {
	/**
	 * 选线界面实例
	 */
	final LineSelectActivity activity;

	/**
	 * 创建监听器
	 * @param activity 选线界面
	 */
	LineSelectItemListener(LineSelectActivity activity) {
		this.activity = activity;
	}

	/**
	 * The tag is read and cast with no check, so every row view must carry a LineViewHolder.
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//处理List Item 单击事件
		//获取点击项视图持有
		LineViewHolder holder = (LineViewHolder)view.getTag();
		//判断是否显示了
		if (holder.container.getVisibility() == View.GONE) {
			//隐藏了
			//切换到显示状态
			holder.container.setVisibility(View.VISIBLE);
			//切换到向上的箭头
			holder.arrowIcon.setBackgroundResource(R.drawable.arrow_up);
		}
		else {
			//显示了
			//切换到隐藏状态
			holder.container.setVisibility(View.GONE);
			//切换到向右的箭头
			holder.arrowIcon.setBackgroundResource(R.drawable.arrow_right);
		}
	}
}
