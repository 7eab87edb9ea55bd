// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK): hands out share targets by
// name ("Wechat", "WechatMoments", "QQ", "QZone"); none has its client installed.
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
