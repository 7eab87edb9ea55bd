// Stand-in for ShareSDK's share target (cn.sharesdk.framework.Platform). No share app is installed
// here, so a share ends in its listener's onError, as ShareSDK does when the platform's client is missing.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_SHARE = 9;

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_WXMINIPROGRAM = 11;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isClientValid() {
        // Always false here, whereas ShareSDK returns true when the platform's app is installed.
        return false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, new Throwable(name + "ClientNotExistException"));
        }
    }

    /** What to share; kept as ShareSDK keeps it, by key. */
    public static class ShareParams extends HashMap<String, Object> {

        public void setShareType(int shareType) {
            put("shareType", shareType);
        }

        public void setTitle(String title) {
            put("title", title);
        }

        public void setText(String text) {
            put("text", text);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            put("titleUrl", titleUrl);
        }

        public void setImageUrl(String imageUrl) {
            put("imageUrl", imageUrl);
        }

        public void setWxUserName(String userName) {
            put("wxUserName", userName);
        }

        public void setWxPath(String path) {
            put("wxPath", path);
        }

        public void setWxMiniProgramType(int type) {
            put("wxMiniProgramType", type);
        }
    }
}
