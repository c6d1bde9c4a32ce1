/*
 * Answers whether the device has a usable connection by querying ConnectivityManager.
 * isNetworkAvailable is the core check; checkNetworkOrToast adds a user message on failure and
 * hasNetwork simply delegates to it. The lazily created singleton holds no fields, and
 * isWifiConnected is static and needs no instance.
 */
package com.zenmeza.cn.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**      
 * 描述：网络工具类
 */
public class NetworkUtil {
    private static NetworkUtil instance;

    private NetworkUtil() {
    }

    public static NetworkUtil getInstance() {
        // Created on the first call without locking.
        if (instance == null) {
            instance = new NetworkUtil();
        }
        return instance;
    }
    
	/**
     * 判断网络是否有效
     * @param context 上下文     
     * @return true:网络可用       
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectivity.getActiveNetworkInfo();
        NetworkInfo mMobileNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo mWifiNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);    
        // True if any one of three sources reports both available and connected: the active
        // network, the Wi-Fi network or the mobile network. Each is null-checked because
        // getNetworkInfo returns null when the device lacks that network type.
        if ((mNetworkInfo != null && mNetworkInfo.isConnected() && mNetworkInfo.isAvailable())
                || (mWifiNetworkInfo != null && mWifiNetworkInfo.isAvailable() && mWifiNetworkInfo.isConnected())
                || (mMobileNetworkInfo != null && mMobileNetworkInfo.isAvailable() && mMobileNetworkInfo.isConnected())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查是否可用网络，不可用时给出提示
     * @param context 上下文
     * @return
     */
    public boolean checkNetworkOrToast(Context context) {
        if (!isNetworkAvailable(context)) {
            // Shows a fixed connection-error message and returns false so callers can stop their
            // request.
            ToastUtil.showShortToastNoGravity(context,"网络连接异常,请检查您的网络连接");
            return false;
        }
        return true;
    }

    /**
     * 判断是否有可用网络
     * @param context 上下文
     * @return true:有网 false:没网
     */
    public boolean hasNetwork(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * 是否处于wifi模式联网
     * @param context 上下文
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        // Checks only whether Wi-Fi is connected, whichever network is active; a device without
        // Wi-Fi returns false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null) {
            return mWifi.isConnected();
        }
        return false;
    }
}
