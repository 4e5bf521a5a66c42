package cn.oblaria.map;

import cn.o.config.StorageHelper;

/**
 * Background thread that clears the old map folder and sets up the default map when that folder is
 * gone.
 */
final class CacheLoadThread extends Thread {

       /**
        * Reference to the main app.
        */
       final OcnMapActivity mapActivity;


       /**
        * Creates a new instance of CacheLoadThread
        */
       CacheLoadThread(final OcnMapActivity activity) {
           this.mapActivity = activity;
       }


       @Override
       public final void run() {
           /* remove the old map folder,
            * if it is gone, set up the default map
            */
           this.mapActivity.storageHelper.deleteRelative("/OcnMap/");
           // No old folder is left after the delete, also on a first install, so the default map
           // is set up each time: the map screen runs this only once (isClearOldVersionCache).
           if (!StorageHelper.existsRelative("/OcnMap/")) {
               this.mapActivity.appState.initDefaultMap();
           }
       }
}
