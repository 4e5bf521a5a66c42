/*
 * Per-row cache for station rows: holds the row's TextView and the JSON object it shows, so
 * recycled rows skip view lookups.
 */
package cn.o.adapter;

import android.widget.TextView;

import org.json.JSONObject;

/**
 * Station holder
 * */
final class StationHolder{
	public TextView label = null;
	public JSONObject json = null;
	final ActivityHolder owner;
	
	  private StationHolder(ActivityHolder owner)
	  {
	    this.owner = owner;
	    this.label = null;
	    this.json = null;
	  }
	  StationHolder(ActivityHolder owner, byte unused){
		  this(owner);
	  }

}
