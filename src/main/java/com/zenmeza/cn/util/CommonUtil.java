/*
 * Small Android helpers: dp and px conversion by screen density, a connectivity check, and toast
 * shortcuts that hand non-empty text to ToastUtil's main-thread toast.
 */
package com.zenmeza.cn.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class CommonUtil {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
            // With no context or display metrics there is no density, so the value comes back
            // truncated and unscaled.
            if (context == null||context.getResources() == null||context.getResources().getDisplayMetrics() == null) {
                    return (int) dpValue;
            }
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds positive values to nearest: 3dp at density 1.5
            // gives 4.5 + 0.5 = 5px.
            return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dp(Context context, float pxValue) {
            if (context == null||context.getResources() == null||context.getResources().getDisplayMetrics() == null) {
                    return (int) pxValue;
            }
            final float scale = context.getResources().getDisplayMetrics().density;
            // The same rounding in reverse: 5px at density 1.5 gives 3.33 + 0.5, truncated to 3dp.
            return (int) (pxValue / scale + 0.5f);
    }
    
    /**
     * 判断网络是否连接
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so only a present NetworkInfo can report
        // availability.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            return info.isAvailable();
        } else {
            return false;
        }
    }

    public static void showToastById(Context context, int strId) {
        showToast(context, context.getString(strId));
    }

    /**
     * The context is not used here; empty or null text is dropped, and other text goes through
     * ToastUtil's posting path, which runs the toast on the main looper.
     */
    public static void showToast(Context context, String str) {
        if (!TextUtils.isEmpty(str)) {
            ToastUtil.showToast(str);
        }
    }
}
