/*
 * Presets the share image, title and link used for app sharing, on top of the ShareContent
 * defaults.
 */
package com.cyvorio.fs.beans;

import com.cyvorio.base.service.share.ShareContent;

public class FSShareContent extends ShareContent {
    public FSShareContent(){
        super();
        imageUrl = "http://images.example/ios100_100.png";
        title = "学习助手";
        url = "http://app.example/ss/sshome.html";
    }
}
