/*
 * Collects storage roots without duplicates: the primary external storage if mounted, then each
 * app-specific external files folder cut back to the part before "/Android/data/". A folder path
 * without that part is added whole.
 */
package com.jalvirex.mobile.account.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoragePathLoader {

    /**
     * Root paths of the mounted storages, the primary external storage first; falls back to the
     * app's files folder when no external storage is mounted.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<String>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        File[] appDirs = context.getExternalFilesDirs(null);
        if (appDirs != null) {
            for (File dir : appDirs) {
                // Entries are null for storages that are not currently available.
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                // E.g. /storage/ABCD-1234/Android/data/pkg/files gives /storage/ABCD-1234.
                String root = index > 0 ? path.substring(0, index) : path;
                if (!paths.contains(root)) {
                    paths.add(root);
                }
            }
        }
        if (paths.isEmpty()) {
            paths.add(context.getFilesDir().getAbsolutePath());
        }
        return paths;
    }
}
