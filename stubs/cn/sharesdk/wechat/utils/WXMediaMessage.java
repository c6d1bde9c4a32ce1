// Stand-in for ShareSDK (cn.sharesdk, not on Maven Central): sharing to WeChat/QQ is an outside service and is
// not rebuilt. Platforms hand the share text to the installed app (ACTION_SEND) when it is there.
package cn.sharesdk.wechat.utils;

/** A message WeChat hands to the app: title, description and a media object. */
public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
