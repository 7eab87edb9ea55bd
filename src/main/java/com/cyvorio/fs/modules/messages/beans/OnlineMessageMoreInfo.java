/*
 * Parses a page of further notices: each entry in data.noticeList becomes a MessageBodyBean. A
 * date header is set on the first notice of each new day. The day comparison starts from the
 * baseTime passed by the caller, so a first notice on the same day as baseTime gets no header.
 */
package com.cyvorio.fs.modules.messages.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.xutils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineMessageMoreInfo extends BaseObject{

    public long baseTime;

    public List<MessageBodyBean> messages = new ArrayList<>(0);

    public OnlineMessageMoreInfo(long baseTime){
        this.baseTime = baseTime;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj != null){

            // lastTime holds the creation time of the current day's first notice.
            long lastTime = baseTime;
            JSONArray noticeArr = dataObj.optJSONArray("noticeList");
            if (noticeArr != null){
                for (int index = 0 , N = noticeArr.length() ; index < N ; index++){
                    JSONObject messageObj = noticeArr.optJSONObject(index);
                    MessageBodyBean messageBean = new MessageBodyBean(messageObj);
                    if (!DateUtils.isSameDayMillis(lastTime , messageBean.createTime)){
                        lastTime = messageBean.createTime;
                        messageBean.showDateHeader = true;
                    }else{
                        // Same-day notices take the day's first createTime, so their sectionDate
                        // reads the same. displayDate and timeText were already formatted from the
                        // original time in the constructor.
                        messageBean.createTime = lastTime;
                        messageBean.showDateHeader = false;
                    }
                    messageBean.sectionDate = DateUtils.formatChatTime(messageBean.createTime);
                    messages.add(messageBean);
                }
            }
        }
    }
}
