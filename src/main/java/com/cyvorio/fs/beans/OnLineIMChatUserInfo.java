/*
 * Holds a user's chat rest window and rest status, read from data, and isResting decides whether
 * the user is resting right now. parse removes spaces from both times and keeps their first five
 * characters, so they compare as HH:mm against the current clock.
 */
package com.cyvorio.fs.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.xutils.DateUtils;

import org.json.JSONObject;

public class OnLineIMChatUserInfo extends BaseObject {

	public String beginTime;
	
	public String endTime;

	/**
	 * 3 is kept when the server sends 0 or no restStatus.
	 */
	public int restStatus = 3;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);

		if (jsonObject != null) {
			JSONObject json = jsonObject.optJSONObject("data");
			if (json != null) {
				if (json.optInt("restStatus") != 0) {
					restStatus = json.optInt("restStatus");
				}
				beginTime = json.optString("beginTime");
				endTime = json.optString("endTime");
				beginTime = formatTime(beginTime);
				endTime = formatTime(endTime);
			}
		}
	}

	/**
	 * Missing times mean not resting; restStatus 1 or 2 always means resting regardless of the
	 * clock.
	 */
	public boolean isResting() {
		boolean resting = false;
		if (TextUtils.isEmpty(beginTime) || TextUtils.isEmpty(endTime)) {
			return resting;
		} else if (restStatus == 1 || restStatus == 2) {
			resting = true;
		} else {
			String currentTime = DateUtils.formatMillis(System.currentTimeMillis(), "HH:mm");
			// Example: for a window of 22:00 to 06:00 at 23:30, afterBegin holds and beforeEnd
			// does not, so the wrapped branch below still reports resting.
			boolean afterBegin = DateUtils.isEndAfterStart(beginTime, currentTime);
			boolean beforeEnd = DateUtils.isEndAfterStart(currentTime, endTime);
			// Uses OR only when the window wraps past midnight, such as 22:00 to 06:00; otherwise both bounds must hold.
			if (DateUtils.isEndAfterStart(beginTime, endTime) ? (afterBegin && beforeEnd) : (afterBegin || beforeEnd)) {
				resting = true;
			}
		}
		return resting;
	}

	private String formatTime(String time) {
		// Example: " 08 : 30 : 00" becomes "08:30:00" and then "08:30"; strings shorter than five
		// characters are kept whole.
		time = time.replace(" ", "");
		if (time.length() >= 5) {
			time = time.substring(0, 5);
		}
		return time;
	}

}
