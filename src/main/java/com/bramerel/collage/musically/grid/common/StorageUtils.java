package com.bramerel.collage.musically.grid.common;

import android.content.Context;
import android.os.Environment;

import live.face.fliters.R;

/**
 * Where the app saves its images.
 */
public class StorageUtils {

    /**
     * The app's save folder, named by R.string.directory under the pictures directory, ending in
     * "/".
     */
    public static String getOutputDirectory(Context context) {
        // The folder is not created here; ArtActivity calls mkdirs before writing into it.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + "/" + context.getString(R.string.directory) + "/";
    }
}
