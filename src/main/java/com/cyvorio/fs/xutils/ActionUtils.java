/*
 * Broadcasts app events between fragments. Each helper puts an action string under the key
 * "friend_action", plus any payload under its own keys, into a new Bundle and passes it to the
 * given fragment's notifyFriendsDataChange. Receivers tell events apart by comparing that action
 * string, so each string and payload key here must match what the listening fragments check,
 * character for character. The helpers keep no state, and they can be called in any order.
 */
package com.cyvorio.fs.xutils;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.widgets.ImagePicker.bean.ImageItem;

import java.util.ArrayList;

public class ActionUtils {

    /**
     * Kept as a field so receivers can compare against the same string that
     * notifyOralWorkImagesSelected sends instead of repeating the literal.
     */
    public static String ORAL_WORK_IMAGE_SELECTED_ACTION = "com.cyvorio.rc.action_oral_work_image_selected";

    /**
     * Sends the days list as a Serializable together with the frequency type. Receivers read them
     * back under "friend_params_frequency_days" and "friend_params_frequency_type".
     */
    public static void notifyFrequencyDaysChange(BaseUIFragment fragment, ArrayList<Integer> daysList, int type){
        Bundle params = new Bundle();
        // The action string ends with a space, and a receiver's comparison must include it to
        // match.
        params.putString("friend_action", "action_frequency_days_change ");
        params.putSerializable("friend_params_frequency_days", daysList);
        params.putInt("friend_params_frequency_type", type);
        fragment.notifyFriendsDataChange(params);
    }

    /**
     * Carries no payload, so receivers only learn that the user info changed and must read the new
     * values themselves.
     */
    public static void notifyUserInfoChange(BaseUIFragment fragment){
        Bundle params = new Bundle();
        params.putString("friend_action", "friend_params_userinfo_change");
        fragment.notifyFriendsDataChange(params);
    }

    /**
     * Like the user-info event, this sends only the action name and no data about the new role.
     */
    public static void notifyUserRoleChange(BaseUIFragment fragment){
        Bundle params = new Bundle();
        params.putString("friend_action", "friend_params_user_role_change");
        fragment.notifyFriendsDataChange(params);
    }

    /**
     * The selected images travel under the plain key "imgList", which does not use the
     * "friend_params_" prefix the other payload keys here share.
     */
    public static void notifyOralWorkImagesSelected(BaseUIFragment fragment, ArrayList<ImageItem> imgList){
        Bundle params = new Bundle();
        params.putString("friend_action", ORAL_WORK_IMAGE_SELECTED_ACTION);
        params.putSerializable("imgList", imgList);
        fragment.notifyFriendsDataChange(params);
    }

    /**
     * 发布成功通知
     */
    public static void notifyPublishSuccess(BaseUIFragment fragment, int lessonType){
        Bundle params = new Bundle();
        params.putString("friend_action", "action_publish_success");
        // Receivers read the lesson type with getInt under "friend_params_publish_type". getInt
        // yields 0 when the key is absent, so a receiver cannot tell a missing type from type 0.
        params.putInt("friend_params_publish_type", lessonType);
        fragment.notifyFriendsDataChange(params);
    }

    /**
     * 通知页面 刷新消息列表
     */
    public static void notifyNoticeRefreshMessageList(BaseUIFragment fragment){
        Bundle params = new Bundle();
        // The string names the refresh it requests, and the Bundle carries nothing beyond it.
        params.putString("friend_action", "action_notice_refresh_message_list");
        fragment.notifyFriendsDataChange(params);
    }

    /**
     * 通知 班级通讯录刷新
     */
    public static void notifyClassAddressRefresh(BaseUIFragment fragment){
        Bundle params = new Bundle();
        // Unlike most actions here, this string starts with "class_params_" rather than "action_",
        // and receivers must compare against it as written.
        params.putString("friend_action", "class_params_address_refresh");
        fragment.notifyFriendsDataChange(params);
    }

    /**
     * 通知 创建班级
     */
    public static void notifyCreateClass(BaseUIFragment fragment){
        Bundle params = new Bundle();
        params.putString("friend_action", "action_create_class");
        fragment.notifyFriendsDataChange(params);
    }

    /**
     * 通知 加入班级
     */
    public static void notifyJoinClass(BaseUIFragment fragment){
        Bundle params = new Bundle();
        params.putString("friend_action", "action_join_class");
        fragment.notifyFriendsDataChange(params);
    }

    /**
     *  通知 退出班级
     */
    public static void notifyQuitClass(BaseUIFragment fragment){
        Bundle params = new Bundle();
        params.putString("friend_action", "action_quit_class");
        fragment.notifyFriendsDataChange(params);
    }

    /**
     *  通知 解散班级
     */
    public static void notifyDestroyClass(BaseUIFragment fragment){
        Bundle params = new Bundle();
        // Receivers must compare against this exact spelling of the action string.
        params.putString("friend_action", "action_destory_class");
        fragment.notifyFriendsDataChange(params);
    }

    /**
     *  班级信息修改
     */
    public static void notifyClassInfoChange(BaseUIFragment fragment){
        Bundle params = new Bundle();
        params.putString("friend_action", "action_class_info_change");
        fragment.notifyFriendsDataChange(params);
    }

    /**
     * 通知 图片通知页面 结束
     */
    public static void notifyNoticeImageFrameFragmentFinish(BaseUIFragment fragment){
        Bundle params = new Bundle();
        // A receiver that matches this action is expected to close the image notice page. The
        // Bundle carries no further data.
        params.putString("friend_action", "action_notice_image_frame_fragment_finish");
        fragment.notifyFriendsDataChange(params);
    }
    /**
     * 通知 图片通知发布页 改变“是否显示原图”的值
     */
    public static void notifyNoticeImageOriginChange(BaseUIFragment fragment, boolean isOrigin){
        Bundle params = new Bundle();
        params.putString("friend_action", "action_notice_image_is_origin_change");
        // Receivers read the flag with getBoolean under "friend_params_image_is_origin", which
        // yields false if the key is missing.
        params.putBoolean("friend_params_image_is_origin", isOrigin);
        fragment.notifyFriendsDataChange(params);
    }
    /**
     * 通知 打卡描述输入页 完成
     */
    public static void notifyNoticeClockInDescFinish(BaseUIFragment fragment){
        Bundle params = new Bundle();
        params.putString("friend_action", "action_notice_clock_in_desc_finish");
        fragment.notifyFriendsDataChange(params);
    }
    /**
     * 通知 撤回打卡
     */
    public static void notifyNoticeClockInRevoke(BaseUIFragment fragment){
        Bundle params = new Bundle();
        params.putString("friend_action", "action_notice_clock_in_revoke");
        fragment.notifyFriendsDataChange(params);
    }
}
