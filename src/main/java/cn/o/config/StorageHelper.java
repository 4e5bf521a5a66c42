package cn.o.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StorageHelper {
    private Context context = null;

    public StorageHelper(Context ctx) {
        context = ctx;
    }

    /**
     * Returns an empty string when external storage is not mounted, so paths then resolve relative
     * to the working directory.
     */
    private static String getSdCardPath() {
        boolean sdCardExist = Environment.getExternalStorageState().equals("mounted");
        String str = "";
        if (sdCardExist)
            str = Environment.getExternalStorageDirectory().getPath();
        return str;
    }

    private void deleteRecursively(File f) {
        if (f.isDirectory()) {
            File[] fs = f.listFiles();
            // listFiles can return null for an unreadable directory, which would throw here.
            for (File file : fs) {
                if (file.isDirectory())
                    deleteRecursively(file);
                else
                    file.delete();
            }
            // The directory itself is removed only after its contents, since a non-empty directory
            // cannot be deleted.
            f.delete();
        } else {
            f.delete();
        }
    }

    public static boolean exists2(String path) {
        // The given path is appended without a separator, so it must start with a slash.
        String str = new StringBuilder(String.valueOf(getSdCardPath())).append(path).toString();
        return new File(str).exists();
    }

    public final void deleteRelative(String path) {
        String fname = new StringBuilder(String.valueOf(getSdCardPath())).append(path).toString();
        File f = new File(fname);
        deleteRecursively(f);
    }

}
