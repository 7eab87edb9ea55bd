/*
 * Parses a refresh response. It reads updateTime, the banner list and the notice list from data.
 * Each notice becomes a MessageBodyBean flagged with whether any banner exists, and notices are
 * grouped by day with a header on the first notice of each day.
 */
package com.cyvorio.fs.modules.messages.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.xutils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineMessageRefreshInfo extends BaseObject{

    public List<MessageBodyBean> messages = new ArrayList<>(0);

    public ArrayList<BannerInfo> banners = new ArrayList<>(0);

    public long updateTime;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj != null){
            // optLong gives 0 when updateTime is absent.
            updateTime = dataObj.optLong("updateTime");

            JSONArray bannerArr = dataObj.optJSONArray("bannerList");
            if (bannerArr != null){
                for (int index = 0 ; index < bannerArr.length() ; index++){
                    JSONObject bannerObj = bannerArr.optJSONObject(index);
                    BannerInfo bannerInfo = new BannerInfo();
                    bannerInfo.activityId = bannerObj.optString("activityId");
                    bannerInfo.h5Url = bannerObj.optString("h5Url");
                    bannerInfo.picUrl = bannerObj.optString("picUrl");
                    bannerInfo.title = bannerObj.optString("title");
                    banners.add(bannerInfo);
                }
            }

            // lastTime starts at 0 rather than at a caller-supplied time, so this parse does not
            // continue the day grouping of earlier rows the way the load-more parse does.
            long lastTime = 0;
            JSONArray noticeArr = dataObj.optJSONArray("noticeList");
            if (noticeArr != null){
                for (int index = 0 , N = noticeArr.length() ; index < N ; index++){
                    JSONObject messageObj = noticeArr.optJSONObject(index);
                    MessageBodyBean messageBean = new MessageBodyBean(messageObj);
                    // Banners are parsed first, so every notice sees the final banner count;
                    // without a bannerList all flags are false.
                    messageBean.showBanner = !banners.isEmpty();
                    if (!DateUtils.isSameDayMillis(lastTime , messageBean.createTime)){
                        lastTime = messageBean.createTime;
                        messageBean.showDateHeader = true;
                    }else{
                        // For example, with notices at 9:00 and 15:00 on one day, the first gets a
                        // header and keeps 9:00, and the second gets no header and a createTime of
                        // 9:00.
                        messageBean.createTime = lastTime;
                        messageBean.showDateHeader = false;
                    }
                    messageBean.sectionDate = DateUtils.formatChatTime(messageBean.createTime);
                    messages.add(messageBean);
                }
            }
        }
    }

    /**
     * Banner record filled only through optString in parse, so missing keys give "" rather than
     * null.
     */
    public static class BannerInfo implements Serializable{

        public String activityId;
        public String h5Url;
        public String picUrl; //图片地址
        public String title; //标题
    }
}
