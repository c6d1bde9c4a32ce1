/*
 * Receives callbacks from the WeChat client through the ShareSDK handler base class. A request for
 * an app message opens the settings screen, and a shown message with app-extension content
 * displays its extInfo in a toast.
 */
package com.zenmeza.cn.activity;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.zenmeza.cn.main.SettingActivity;

/**
 * 微信客户端回调activity
 */
public class WXEntryActivity  extends WechatHandlerActivity
{

	/**
	 * 处理微信发出的向第三方应用请求app message
	 */
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		startActivity(new Intent(WXEntryActivity.this, SettingActivity.class));
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// A null message, or a message of any other media type, is ignored.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}

}
