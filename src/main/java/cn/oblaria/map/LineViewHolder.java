/*
 * Holds the views of one route row and the JSON object it shows, so LineListAdapter looks up each
 * view only once per inflated row.
 */
package cn.oblaria.map;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

final class LineViewHolder{
	final LineSelectActivity owner;
	public TextView routeTitle = null;
    public TextView lineName = null;
    public LinearLayout container = null;
    public TextView htmlText = null;
    public ImageView shareButton = null;
    public ImageView arrowIcon = null;
    public JSONObject lineData = null;
    private LineViewHolder(LineSelectActivity activity) {
    	owner = activity;
    }

    /**
     * The byte argument is not read. It only gives the package a constructor while the
     * one-argument one stays private.
     */
    LineViewHolder(LineSelectActivity activity, byte ignored) {
        this(activity);
    }
}
