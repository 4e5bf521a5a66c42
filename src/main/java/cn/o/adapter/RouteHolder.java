/*
 * Per-row cache for route rows: holds the row's TextView and the JSON object it shows, so recycled
 * rows skip view lookups.
 */
package cn.o.adapter;

import android.widget.TextView;

import org.json.JSONObject;

/**
 * Route holder
 * */
final class RouteHolder{
	public TextView label = null;
	public JSONObject json = null;
	final ActivityHolder owner;
	
	  private RouteHolder(ActivityHolder owner)
	  {
	    this.owner = owner;
	    this.label = null;
	    this.json = null;
	  }
	  RouteHolder(ActivityHolder owner, byte unused){
		  this(owner);
	  }

}
