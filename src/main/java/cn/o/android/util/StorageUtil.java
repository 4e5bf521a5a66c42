/*
 * True only when the external storage state is exactly MEDIA_MOUNTED, so a read-only mount gives
 * false.
 */
package cn.o.android.util;

import android.os.Environment;

public final class StorageUtil {
	
	public static Boolean isExternalStorageMounted() {
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {			
			return true;			
		}
		return false;		
	}

}
