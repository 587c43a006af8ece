// Plain stand-in for the ad-mediation settings store: an ad id is handed on as it is stored
// (null stays null).
package com.app.lib.ads.mediation.settings;

import android.content.Context;

public class SettingsStore {
    private static SettingsStore instance;

    public static SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    public String resolve(Context context, String id) {
        return id;
    }
}
