/*
 * Converts dp to pixels with the screen density, rounding half up: 3 dp at density 1.5 gives 4.5 +
 * 0.5, cast to 5 px.
 */
package com.zenmeza.cn.wukong.common;

import android.content.Context;

/**
 * Screen size helpers of the chat screens.
 */
public class ScreenUtil {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
