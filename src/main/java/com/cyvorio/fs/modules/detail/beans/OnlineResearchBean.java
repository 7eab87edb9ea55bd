/*
 * Parses a survey detail response into a header and a list of option beans for
 * ResearchItemAdapter. Options come from noticeExtend.content, a JSON string holding an array.
 * Each option's viewType is chosen from the user's role, the header's show flag, the end time and
 * whether the user has already answered, and the header accumulates the total vote count. Finally,
 * the answers in the result array mark the matching options as chosen.
 */
package com.cyvorio.fs.modules.detail.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineResearchBean extends BaseObject {

    public int state;
    public boolean hasReply;
    public int userRole;
    public ResearchHeaderBean header;
    public List<ResearchBaseBean> options = new ArrayList<ResearchBaseBean>(0);

    public List<String> optionTexts = new ArrayList<String>(0);

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            state = data.optInt("state");
            userRole = data.optInt("userNoticeRole");
            hasReply = data.optInt("hasReply") == 1;
            // Built before the option loop because each option's viewType and copied fields depend
            // on the header's role, show and endTime.
            header = new ResearchHeaderBean(data);
            JSONObject noticeExtend = data.optJSONObject("noticeExtend");
            if (noticeExtend != null) {
                String jsonString = noticeExtend.optString("content");
                JSONArray array = null;
                // If content is not a valid array string, array stays null and no options are
                // added, though the result array is still walked.
                try {
                    array = new JSONArray(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                JSONArray result = data.optJSONArray("result");
                // Any non-empty result array counts as the current user having answered.
                boolean haveAnswer = result != null && result.length() > 0;
                JSONObject obj;
                ResearchOptionBean item;
                if (array != null) {
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        obj = array.optJSONObject(i);
                        item = new ResearchOptionBean(obj);
                        // Roles below 3 take the teacher branch and always get result rows
                        // (viewType 1). Otherwise, when show is off the parent gets answer rows,
                        // and when it is on, results appear once the end time has passed or the
                        // user has answered. Example: a parent with show on, endTime in the future
                        // and an empty result gets viewType 0.
                        if (header.baseInfo.userNoticeRole < 3) {// 老师
                            item.viewType = 1;
                        } else {// 家长
                            if (!header.show) {
                                item.viewType = 0;
                            } else {
                                long now = System.currentTimeMillis();
                                if (now > header.endTime || haveAnswer) {
                                    item.viewType = 1;
                                } else {
                                    item.viewType = 0;
                                }
                            }
                        }
                        item.noticeType = header.num;
                        item.isShow = header.show;
                        item.endTime = header.endTime;
                        item.answered = haveAnswer;
                        // totalCount sums every option's num; options with 3 and 5 votes give 8.
                        header.totalCount += item.num;
                        options.add(item);
                    }
                }
                if (result != null) {
                    String chosen;
                    int resultSize = result.length();
                    for (int i = 0; i < resultSize; i++) {
                        // Options are matched on their option text with TextUtils.equals. A chosen
                        // value that matches no option marks nothing, and several result entries
                        // can mark several options.
                        chosen = result.optString(i);
                        for (ResearchBaseBean itemobj : options) {
                            if (itemobj instanceof ResearchOptionBean) {
                                ResearchOptionBean itemop = (ResearchOptionBean) itemobj;
                                optionTexts.add(itemop.option);
                                if (TextUtils.equals(itemop.option, chosen)) {
                                    itemop.chosen = true;
                                }
                            }

                        }
                    }
                }
            }
        }
    }

}
