// Stand-in for Hyphenate's result callback (com.hyphenate.EMCallBack), used for login and for a message's send.
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
