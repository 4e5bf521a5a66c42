package cn.oblaria.map;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;

import cn.o.config.Constants;

/**
 * Lists the current page of results, each with an arrow that opens its details.
 */
final class ShopListAdapter
        extends BaseAdapter {
    final ShopListActivity owner;
    private LayoutInflater inflater = null;

    public ShopListAdapter(ShopListActivity paramShopListActivity, Context paramContext) {
        this.owner = paramShopListActivity;
        this.inflater = ((LayoutInflater) paramContext.getSystemService("layout_inflater"));
    }

    @Override
    public final int getCount() {
        // The count is read from the live results, so notifyDataSetChanged must follow each page
        // change.
        return this.owner.results == null ? 0 : this.owner.results.length();
    }

    @Override
    public final Object getItem(int paramInt) {
        return paramInt;
    }

    @Override
    public final long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        ShopItemViewHolder localShopItemViewHolder = new ShopItemViewHolder(this.owner, (byte) 0);
        if (paramView == null) {
            paramView = this.inflater.inflate(2130903063, null);
            localShopItemViewHolder.icon = ((ImageView) paramView.findViewById(2131427425));
            localShopItemViewHolder.title = ((TextView) paramView.findViewById(2131427397));
            localShopItemViewHolder.address = ((TextView) paramView.findViewById(2131427440));
            localShopItemViewHolder.arrow = ((ImageView) paramView.findViewById(2131427441));
        } else {
            localShopItemViewHolder = (ShopItemViewHolder) paramView.getTag();
        }
        String str2 = null;
        int i = 0;
        String str1 = null;
        try {
            localShopItemViewHolder.data = this.owner.results.getJSONObject(paramInt);
            // Icons cycle every 10 rows: position 13 uses icon 3.
            localShopItemViewHolder.icon.setImageResource(Constants.altIconResIds[(paramInt % 10)]);
            str1 = localShopItemViewHolder.data.optString("name");
            str2 = localShopItemViewHolder.data.optString("clazz");
            i = localShopItemViewHolder.data.optInt("id");
            localShopItemViewHolder.title.setText(Html.fromHtml(str1));
            // Names and addresses are rendered as HTML because the server marks matches with font
            // tags.
            localShopItemViewHolder.address.setText(Html.fromHtml(localShopItemViewHolder.data.optString("appenAddr")));
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        localShopItemViewHolder.arrow.setTag(localShopItemViewHolder);
        // strip the search highlight markup from the name
        String str3 = str1.replace("<font color='red'>", "").replace("</font>", "");
        // The listener gets the plain name, id and clazz taken when the row was bound.
        localShopItemViewHolder.arrow.setOnClickListener(new ShopItemClickListener(this, str2, str3, i));
        paramView.setTag(localShopItemViewHolder);
        return paramView;
    }
}
