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
           // The default map is set up only when the delete actually removed the folder.
           if (!StorageHelper.exists2("/OcnMap/")) {
               this.mapActivity.mapCache.initDefaultMap();
           }
       }
}
