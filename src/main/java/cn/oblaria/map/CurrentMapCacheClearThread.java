/*
 * Background thread that deletes the OCNMAP and OCNJS cache folders of the app state's current
 * map. It then sends message 1000 to the activity's handler.
 */
package cn.oblaria.map;

final class CurrentMapCacheClearThread extends Thread {
	final CacheHandler handler;
	CurrentMapCacheClearThread (final CacheHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {

    	// Both paths use the map id at run time, e.g. map 3 gives /OCN/CACHE/OCNMAP/3/ and
    	// /OCN/CACHE/OCNJS/3/.
    	this.handler.activity.storageHelper.deleteRelative("/OCN/CACHE/OCNMAP/"
        		+ this.handler.activity.appState.getCurrentMapId() + "/");
        this.handler.activity.storageHelper.deleteRelative("/OCN/CACHE/OCNJS/"
        		+ this.handler.activity.appState.getCurrentMapId() + "/");
        this.handler.activity.handler.sendEmptyMessage(1000);
    }
}
