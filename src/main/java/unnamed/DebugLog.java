/*
 * Writes a message to the Android log only while DebugToggle is on.
 */
package unnamed;

import android.util.Log;

import com.obraren.tool.utils.DebugToggle;

/**
 * 调试日志：仅在 DebugToggle 打开时输出
 */
public class DebugLog {

    private static final String TAG = com.obraren.step_obraren.StringDecoder.decode("");

    public static void log(int level, String msg) {
        if (DebugToggle.isEnabled()) {
            // Levels below VERBOSE, such as 0, are logged at DEBUG so that Log.println gets a
            // valid priority.
            Log.println(level < Log.VERBOSE ? Log.DEBUG : level, TAG, msg);
        }
    }
}
