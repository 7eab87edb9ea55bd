// Stand-in for Hyphenate's client options (com.hyphenate.chat.EMOptions). The in-memory client needs
// no app key or push settings, so these are accepted and not used.
package com.hyphenate.chat;

public class EMOptions {

    public void setAppKey(String appKey) {
    }

    public void setAcceptInvitationAlways(boolean accept) {
    }

    public void setAutoLogin(boolean autoLogin) {
    }

    public void setMipushConfig(String appId, String appKey) {
    }
}
