/*
 * Shares a fixed title, text, link and image from string resources to QQ, WeChat chats or WeChat
 * Moments through ShareSDK. Each method first checks the network and shows the network-error toast
 * when there is none.
 */
package com.zenmeza.cn.upload;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zenmeza.cn.R;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ResourceUtils;
import com.zenmeza.cn.util.ToastUtil;

public class ShareHelper {

    public static void shareEmpty(Activity activity){

    }

    public static void shareStub(Activity activity){

    }

	public static void shareToQQ(Activity activity) {

		if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
			// QQ takes the link in titleUrl and shares without an isValid check, unlike the two
			// WeChat methods.
			QQ.ShareParams sp = new QQ.ShareParams();
			sp.title = ResourceUtils.getInstance().getStringResource(R.string.share_title);
			sp.text = ResourceUtils.getInstance().getStringResource(R.string.share_ksource);
			// The link comes from activity.getString, while the other texts go through
			// ResourceUtils.
			sp.titleUrl = activity.getString(R.string.share_url);
			sp.imageUrl = ResourceUtils.getInstance().getStringResource(R.string.share_imageurl);
			Platform qq = ShareSDK.getPlatform(activity, QQ.NAME);
			qq.share(sp);
		} else {
			ToastUtil.showShortToastNoGravity(activity, ResourceUtils.getInstance().getStringResource(R.string.net_error));
		}
	}

	public static void shareToWechat(Activity activity) {

		if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.shareType = 4;
			sp.title = ResourceUtils.getInstance().getStringResource(R.string.share_title);
			sp.text = ResourceUtils.getInstance().getStringResource(R.string.share_ksource);
			// WeChat takes the link in url rather than titleUrl.
			sp.url = activity.getString(R.string.share_url);
			sp.imageUrl = ResourceUtils.getInstance().getStringResource(R.string.share_imageurl);
			Platform wechat = ShareSDK.getPlatform(activity, Wechat.NAME);
			// 如果已安裝微信
			if (wechat.isValid()) {
				wechat.share(sp);
			} else {
				ToastUtil.showShortToastNoGravity(activity, "您还没有安装微信，请安装后再分享");
			}
		} else {
			ToastUtil.showShortToastNoGravity(activity, ResourceUtils.getInstance().getStringResource(R.string.net_error));
		}
	}

	public static void shareToMoments(Activity activity) {

		if (NetworkUtil.getInstance().checkNetworkOrToast(activity)) {
			WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			sp.shareType = 4;
			sp.title = ResourceUtils.getInstance().getStringResource(R.string.share_title);
			sp.text = ResourceUtils.getInstance().getStringResource(R.string.share_ksource);
			sp.url = activity.getString(R.string.share_url);
			sp.imageUrl = ResourceUtils.getInstance().getStringResource(R.string.share_imageurl);
			// Only the params class and platform name differ from shareToWechat; the installed
			// check and the messages are the same.
			Platform wechat = ShareSDK.getPlatform(activity, WechatMoments.NAME);
			// 如果已安裝微信
			if (wechat.isValid()) {
				wechat.share(sp);
			} else {
				ToastUtil.showShortToastNoGravity(activity, "您还没有安装微信，请安装后再分享");
			}
		} else {
			ToastUtil.showShortToastNoGravity(activity, ResourceUtils.getInstance().getStringResource(R.string.net_error));
		}
	}
}
