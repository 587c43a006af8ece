package collage.editor.lib.base.core.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Writes the app's events (such as the share method used) to the log.
 */
public class EventLogger {
    public static String logTag = "EventLogger";

    public static void logEvent(Context context, String event, String value) {
        Log.i(logTag, event + ": " + value);
    }
}
