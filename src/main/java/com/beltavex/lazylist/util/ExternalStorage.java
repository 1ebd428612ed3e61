package com.beltavex.lazylist.util;

import android.content.Context;

import java.io.File;

/**
 * Folders of the app on external storage.
 */
public class ExternalStorage {

    /** Folder of the images HTTPImageLoader downloads. */
    public static final String IMAGE_CACHE = "imagecache";

    /**
     * getExternalFilesDir returns null when external storage is not available.
     */
    public static File findExternalFileFolder(Context context, String name) {
        return context.getExternalFilesDir(name);
    }

    /**
     * Deletes everything inside folder, keeping the folder.
     */
    public static void deleteAll(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null when the folder is not a readable directory, and then nothing is
        // deleted.
        if (files != null) {
            for (File file : files) {
                // Subfolders are emptied first because File.delete fails on a folder that still
                // has entries.
                if (file.isDirectory()) {
                    deleteAll(file);
                }
                file.delete();
            }
        }
    }

    public static void clearAllCache(Context context) {
        deleteAll(findExternalFileFolder(context, IMAGE_CACHE));
    }

}
