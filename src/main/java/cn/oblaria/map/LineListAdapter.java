/*
 * List adapter for the route lines of a LineSelectActivity. Each row reads the JSON object at its
 * position in lineArray and shows routHtml as the title, the start and end names joined by a dash,
 * and html rendered as formatted text. The row's share icon gets a ShareClickListener for that
 * html. The holder is stored as the row view's tag, so recycled rows reuse their looked-up views.
 */
package cn.oblaria.map;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;

final class LineListAdapter extends BaseAdapter {
    final LineSelectActivity activity;
    private LayoutInflater inflater = null;

    /**
     * Creates a new instance of LineListAdapter
     */
    public LineListAdapter(LineSelectActivity activity, Context context) {
        this.activity = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        // A null lineArray gives an empty list.
        return this.activity.lineArray != null ? this.activity.lineArray.length() : 0;
    }

    @Override
    public final Object getItem(int position) {
        // getItem and getItemId carry no data; getView reads rows straight from lineArray.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // A fresh holder is built on each call, but the tagged one replaces it when the view is
        // recycled.
        LineViewHolder holder = new LineViewHolder(this.activity, (byte) 0);

        if (view == null) {
            // With a null parent, layout parameters on the row layout's root are not applied.
            view = this.inflater.inflate(R.layout.line_item, null);

            holder.routeTitle = (TextView) view.findViewById(R.id.transfer_title);
            holder.lineName = (TextView) view.findViewById(R.id.transfer_link_name);
            holder.container = (LinearLayout) view.findViewById(R.id.linear);
            holder.htmlText = (TextView) view.findViewById(R.id.htmltext);
            holder.shareButton = (ImageView) view.findViewById(R.id.mapicon);
            holder.arrowIcon = (ImageView) view.findViewById(R.id.arrow2);

        } else {
            holder = (LineViewHolder) view.getTag();
        }

        if (this.activity.lineArray != null) {
            try {
                // On a JSONException, lineData keeps its old value, which on a recycled holder is
                // the previous row's data.
                holder.lineData = this.activity.lineArray.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            // A missing html or routHtml key skips the remaining updates, so a recycled row can
            // keep its old text.
            String html = holder.lineData.getString("html");
            holder.routeTitle.setText(holder.lineData.getString("routHtml"));
            holder.lineName.setText(new StringBuilder().append(this.activity.startName).append("-").append(this.activity.endName).toString());
            holder.htmlText.setText(Html.fromHtml(html));
            // A new listener is set on each bind, so sharing uses this row's html and not that of
            // the row the view last showed.
            holder.shareButton.setOnClickListener(new ShareClickListener(this, html));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The tag is set after binding, so getTag returns this holder when the view comes back.
        view.setTag(holder);
        return view;
    }

}
