/*
 * Returns its argument unchanged, null included, so callers get back exactly what they pass.
 */
package com.obraren.step_obraren;

/**
 * 字符串解码：隐藏的字符串按原样返回
 */
public class StringDecoder {

    public static String decode(String encoded) {
        return encoded;
    }
}
