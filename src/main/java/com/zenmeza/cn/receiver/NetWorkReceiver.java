/*
 * Handles connectivity-change broadcasts. It inflates the toast hint layout and reads the Wi-Fi
 * and mobile network states. When the application's activity stack is non-empty, it records the
 * stack's last element as the current activity.
 */
package com.zenmeza.cn.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.zenmeza.cn.MainApplication;
import com.zenmeza.cn.R;

/**
 * 网络状态改变的receiver
 */
public class NetWorkReceiver extends BroadcastReceiver {

    private View hintView = null;
    private Activity activity = null;

    public void onReceive(Context context, Intent intent) {
        Log.e(this.getClass().getSimpleName(), "网络状态改变Receiver");
        hintView = LayoutInflater.from(context).inflate(R.layout.toast_hintview, null);
        ConnectivityManager con = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifiState = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .getState();
        if (NetworkInfo.State.CONNECTED == wifiState) {

        }
        NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // On devices without mobile networking the info is null, so mobileState is null and never
        // equals CONNECTED.
        NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
        if (NetworkInfo.State.CONNECTED == mobileState) {

        }
        // Each link is checked, so a missing application instance, a null stack or an empty stack
        // leaves activity unchanged. lastElement() would throw on an empty stack.
        if (MainApplication.getInstance() != null
                && MainApplication.getInstance().activityStack != null
                && MainApplication.getInstance().activityStack.size() > 0) {
            activity = MainApplication.getInstance().activityStack.lastElement();

        }
    }
}
