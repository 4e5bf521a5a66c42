package cn.oblaria.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONException;

/**
 * Numbered list of entities; row 0 shows as "1. name".
 */
final class EnShopListAdapter
        extends BaseAdapter {
    final ShopsInEnActivity owner;
    private Context context = null;
    private LayoutInflater inflater = null;

    public EnShopListAdapter(ShopsInEnActivity paramShopsInEnActivity, Context paramContext) {
        this.owner = paramShopsInEnActivity;
        this.context = paramContext;
        this.inflater = ((LayoutInflater) this.context.getSystemService("layout_inflater"));
    }

    @Override
    public final int getCount() {
        return this.owner.entities == null ? 0 : this.owner.entities.length();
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
        EnShopItemViewHolder localEnShopItemViewHolder = new EnShopItemViewHolder(this.owner, (byte) 0);
        if (paramView == null) {
            // The holder is tagged on creation and again after binding, so recycled views always
            // have one.
            paramView = this.inflater.inflate(2130903046, null);
            localEnShopItemViewHolder.label = ((TextView) paramView.findViewById(2131427397));
            paramView.setTag(localEnShopItemViewHolder);
        } else {
            localEnShopItemViewHolder = (EnShopItemViewHolder) paramView.getTag();
        }
        // With no entities nothing is bound, and a recycled row keeps its old text.
        if (this.owner.entities != null) {
            try {
                localEnShopItemViewHolder.data = this.owner.entities.getJSONObject(paramInt);
                String str = localEnShopItemViewHolder.data.getString("name");
                // A row whose name fails to parse keeps the text it had before.
                if (str != null) {
                    localEnShopItemViewHolder.label.setText(new StringBuilder(String.valueOf(paramInt + 1)).append(". ").append(str).toString());
                }
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }
        }
        paramView.setTag(localEnShopItemViewHolder);
        return paramView;
    }
}
