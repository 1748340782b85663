/*
 * Holds a process-wide volatile flag that stays false until setEnabled is called and can be read
 * from any thread.
 */
package com.obraren.tool.utils;

/**
 * 调试日志开关
 */
public class DebugToggle {

    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        DebugToggle.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
