/*
 * Contract of the IM service, which IMProfileFetcherRunnable looks up as the "service_im" system
 * service. The service supplies the profile endpoint and its request parameters, and manages
 * login, conversations, drafts, read state, sending and the shared IMMessageObserver through which
 * message events reach listeners.
 */
package com.cyvorio.im;

import android.app.Activity;
import android.app.Application;

import com.solsabex.framework.service.BaseService;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.im.immessage.IMUIMessage;

import java.util.List;

import org.json.JSONObject;

public interface IMService extends BaseService {

    public void init(Application app);

    public String getCurrentUserId();

    public void bindActivity(Activity activity);

    public void login(String userName, String password);

    public void deleteMessage(IMConversation conversation, IMUIMessage message);

    public void setConversationDraft(IMConversation conversation, String draft);

    public void markConversationRead(IMConversation conversation, boolean keepMediaUnread);

    public void deleteConversation(IMConversation conversation);

    public void sendMessage(IMMessage message);

    public void logout(boolean unbindToken);

    public String getAppKey();

    public String getProfileUrl();

    /**
     * IMProfileFetcherRunnable adds its username list to the returned object, so the object
     * returned here gets changed by the caller.
     */
    public JSONObject buildProfileParams();

    public String getCurrentUserName();

    public void sortConversations();

    public int getUnreadTotal();

    public List<IMConversation> getConversations();

    public IMMessageObserver getMessageObserver();
}
