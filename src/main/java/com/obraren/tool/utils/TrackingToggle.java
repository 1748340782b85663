/*
 * Holds a process-wide volatile flag that stays false until setEnabled is called and can be read
 * from any thread.
 */
package com.obraren.tool.utils;

/**
 * 统计日志开关
 */
public class TrackingToggle {

    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        TrackingToggle.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
