/*
 * Static logging helpers; logVerbose writes to the Android verbose log under logTag.
 */
package collage.editor.shape;

import android.util.Log;

public class UnityLog {
    public static String logTag = "Unity";

    public static void logVerbose(String s) {
        Log.v(logTag, s);
    }

    public static void logDebug(String s) {
    }
}
