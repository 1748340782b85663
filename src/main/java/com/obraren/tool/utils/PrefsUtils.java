/*
 * Reads and writes boolean preferences through SPUtils' default instance. getBoolean returns
 * defValue when the key has not been stored.
 */
package com.obraren.tool.utils;

import com.blankj.utilcode.util.SPUtils;

/**
 * 偏好存储：交给 SPUtils
 */
public class PrefsUtils {

    public static boolean getBoolean(String key, boolean defValue) {
        return SPUtils.getInstance().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SPUtils.getInstance().put(key, value);
    }
}
