/*
 * Checks and deletes files given as paths relative to the external storage root; the root is
 * joined to the path by plain string concatenation.
 */
package cn.o.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StorageHelper {
    private Context context = null;

    public StorageHelper(Context context) {
        this.context = context;
    }

    private static String getSdCardPath() {
        // When storage is not mounted the prefix is empty, so the caller's path is used unchanged.
        boolean sdCardExist = Environment.getExternalStorageState().equals("mounted");
        String path = "";
        if (sdCardExist)
            path = Environment.getExternalStorageDirectory().getPath();
        return path;
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete() fails on a
     * non-empty directory; failed deletes are ignored.
     */
    private void deleteRecursively(File target) {
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            for (File child : children) {
                if (child.isDirectory())
                    deleteRecursively(child);
                else
                    child.delete();
            }
            target.delete();
        } else {
            target.delete();
        }
    }

    public static boolean existsRelative(String path) {
        // No separator is inserted, so the path must start with one; for example, /maps gives the
        // root followed by /maps.
        String fullPath = new StringBuilder(String.valueOf(getSdCardPath())).append(path).toString();
        return new File(fullPath).exists();
    }

    public final void deleteRelative(String path) {
        String fullPath = new StringBuilder(String.valueOf(getSdCardPath())).append(path).toString();
        File root = new File(fullPath);
        deleteRecursively(root);
    }

}
