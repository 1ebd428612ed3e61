package com.beltavex.kidmode.media;

import android.content.Context;

import com.beltavex.lazylist.util.ExternalStorage;

import java.io.File;

/**
 * Where the downloaded sound files are kept.
 */
public class SoundFiles {

    public static File getAudioFileFolder(Context context) {
        // All sound files live under this folder name. Renaming it loses files already downloaded.
        return ExternalStorage.findExternalFileFolder(context, "audio");
    }
}
