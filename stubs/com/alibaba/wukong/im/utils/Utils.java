// Stand-in for the IM SDK's utility class (outside SDK): the helpers the app calls.
package com.alibaba.wukong.im.utils;

public class Utils {

    /** Parses a decimal id; anything that is not a number gives 0. */
    public static long toLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
