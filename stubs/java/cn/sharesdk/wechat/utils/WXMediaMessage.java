// Stand-in for WeChat's media message (cn.sharesdk.wechat.utils.WXMediaMessage, as ShareSDK repackages it).
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
