/*
 * Reads the system display metrics once, when the class loads, into public static fields. Width,
 * height and density are not read again afterwards, so later changes to the display are not picked
 * up. Every conversion method returns dip2px's result.
 */
package com.zenmeza.cn.wukong.screen;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and dp-to-pixel conversion from the system display metrics.
 * Callers use the one class under several method names (dip2px, dp2px, dpToPx, toPixels).
 */
public class DensityUtil {

    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    static {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    public static int dip2px(float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5, and 10dp at 1.5 is 15, plus 0.5 still gives 15.
        return (int) (dpValue * density + 0.5f);
    }

    public static int dp2px(float dpValue) {
        return dip2px(dpValue);
    }

    public static int dpToPx(float dpValue) {
        return dip2px(dpValue);
    }

    public static int toPixels(float dpValue) {
        return dip2px(dpValue);
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /** The screen height in pixels, the size a wheel picker scales its text by. */
    public static int getScreenSize() {
        // Returns the same value as getScreenHeight.
        return screenHeight;
    }
}
