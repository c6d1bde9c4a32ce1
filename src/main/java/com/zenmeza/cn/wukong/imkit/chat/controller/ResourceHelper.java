/*
 * Package-private shortcuts for the chat controller code: dp to pixels through ScreenUtil, and
 * drawable lookup by resource id.
 */
package com.zenmeza.cn.wukong.imkit.chat.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenmeza.cn.wukong.common.ScreenUtil;

/**
 * Resource lookups of the chat composer.
 */
class ResourceHelper {

    static int dpToPx(Context context, int dp) {
        // The int dp widens to float; ScreenUtil does the rounding.
        return ScreenUtil.dpToPx(context, dp);
    }

    static Drawable getDrawable(Context context, int resId) {
        // Uses the Resources lookup without a theme argument.
        return context.getResources().getDrawable(resId);
    }
}
