/*
 * Reads and writes one integer in the default shared preferences, and a count never set reads as
 * 0.
 */
package com.bramerel.collage.musically.grid.tools;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the rating count in the app's preferences.
 */
public class RatingUtils {
    private static final String KEY_RATING_COUNT = "rating_count";

    public static int getRatingCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_RATING_COUNT, 0);
    }

    public static void setRatingCount(Context context, int count) {
        // apply() writes in the background, but a read right after already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_RATING_COUNT, count).apply();
    }
}
