/*
 * Plain serializable holder for one chat profile: user id, nickname, photo URL and chat user name.
 */
package com.cyvorio.im.database;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

public class IMProfile extends BaseObject implements Serializable {
    public String userId;
    public String nickname;
    public String photoUrl;
    public String username;
}
