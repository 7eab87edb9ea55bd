/*
 * Builds the request URLs and form posts for the app's backend HTTP API, plus a device-info JSON
 * object and a way to add common parameters to an existing web URL. Almost every builder follows
 * the same path: buildBaseUrl picks a host from a string-array resource for the environment held
 * in the static currentEnv, an endpoint path is appended, then getCommonQueryString adds the
 * shared "?source=…" query, and any endpoint-specific values follow as "&name=value". Methods
 * returning Post put that URL in its url field and the request fields in its params list. Because
 * currentEnv and enabled are static, calling setCurrentEnv changes the host and scheme for every
 * URL built after it.
 */
package com.cyvorio.fs.xutils;

import android.os.Build;
import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.fs.App;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.CreateClassInfo;
import com.cyvorio.fs.services.security.SecurityService;
import com.mob.tools.utils.DeviceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineServices {


	/**
	 * Starts as mode_develop, so until setCurrentEnv is called every base URL uses the develop
	 * host array and the plain "http" scheme.
	 */
	private static OnlineApiEnv currentEnv = OnlineApiEnv.mode_develop;

	public static void setCurrentEnv(OnlineApiEnv env) {
		currentEnv = env;
	}

	public static OnlineApiEnv getCurrentEnv() {
		return currentEnv;
	}

	/**
	 * Public and mutable; every buildBaseUrl call in this class passes this flag as its first
	 * argument.
	 */
	public static boolean enabled = true;


	/**
	 * The declaration order matches the index buildBaseUrl reads from the host array: php_shark is
	 * entry 0, php_pay entry 1 and web entry 2.
	 */
	public enum OnlineApiType {
		php_shark,
		php_pay,
		web
	}

	public enum OnlineApiEnv {
		mode_online(0x01),
		mode_preview(0x02),
		mode_debug(0x03),
		mode_develop(0x04);

		/**
		 * The initializer is always overwritten by the constructor, so each constant's value is
		 * the number given in its declaration.
		 */
		int value = 0x01;

		OnlineApiEnv(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		/**
		 * Scans the constants linearly for a matching number and falls back to mode_online for
		 * anything else, so fromValue(3) gives mode_debug while fromValue(0) or fromValue(5) gives
		 * mode_online.
		 */
		public static OnlineApiEnv fromValue(int value) {
			OnlineApiEnv[] list = values();
			for (OnlineApiEnv mode: list) {
				if (value == mode.getValue()) {
					return mode;
				}
			}
			return mode_online;
		}
	}

	/**
	 * Reports whether a URL points at one of the three backends of the current environment by
	 * prefix match against each base URL; empty or null input returns false without reading
	 * resources.
	 */
	public static boolean isOnlineUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		// Each buildBaseUrl call reloads the host array from resources, so this check reads it
		// three times; the match is a plain startsWith, so it is scheme-sensitive and any longer
		// host that shares the prefix also matches.
		return url.startsWith(buildBaseUrl(enabled, OnlineApiType.php_shark, getCurrentEnv()))
				|| url.startsWith(buildBaseUrl(enabled, OnlineApiType.php_pay, getCurrentEnv()))
				|| url.startsWith(buildBaseUrl(enabled, OnlineApiType.web, getCurrentEnv()));
	}

	/**
	 * With noticeId "42" the result is the php_shark base, then
	 * "/notice/clock-in/clock-in-details", then the common query starting with
	 * "?source=androidHMSCH", and finally "&noticeId=42".
	 */
	public static String getClockInDetailsUrl(String noticeId) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/notice/clock-in/clock-in-details");
		// The common query must come straight after the path because it supplies the only "?"; the
		// endpoint parameter after it is added with "&".
		sb.append(getCommonQueryString());
		sb.append("&noticeId=").append(noticeId);
		return sb.toString();
	}

	public static String getClockInTemplateListUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/notice/clock-in/v2-get-template-list");
		sb.append(getCommonQueryString());
		return sb.toString();
	}

	public static String getNormalNoticeDetailUrl(String  noticeId) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/notice/normal-notice/detail");
		sb.append(getCommonQueryString());
		sb.append("&noticeId=").append(noticeId);
		return sb.toString();
	}

	public static String getSubmitNoticeReadUrl(String  noticeId) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/notice/normal-notice/submit-read");
		sb.append(getCommonQueryString());
		sb.append("&noticeId=").append(noticeId);
		return sb.toString();
	}

	public static String getSubmitSurveyUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/notice/survey/submit-survey");
		sb.append(getCommonQueryString());
		return sb.toString();
	}

	public static String getSurveyDetailUrl(String  noticeId) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/notice/survey/survey-detail");
		sb.append(getCommonQueryString());
		sb.append("&noticeId=").append(noticeId);
		return sb.toString();
	}

	/**
	 * lastNoticeId is appended unencoded; StringBuffer.append turns a null argument into the text
	 * "null", so the server would receive lastNoticeId=null.
	 */
	public static String getNoticeListUrl(String lastNoticeId) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/notice/notice/get-notice-list");
		sb.append(getCommonQueryString());
		sb.append("&lastNoticeId=").append(lastNoticeId);
		return sb.toString();
	}

	/**
	 * Paging works like getNoticeListUrl, with classId added after lastNoticeId; both values are
	 * appended as they are.
	 */
	public static String getClassNoticeListUrl(String lastNoticeId, String classId) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/notice/notice/get-class-notice-list");
		sb.append(getCommonQueryString());
		sb.append("&lastNoticeId=").append(lastNoticeId);
		sb.append("&classId=").append(classId);
		return sb.toString();
	}

	public static String getOralSubmitDetailUrl(String noticeId) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/notice/oral/oral-submit-detail");
		sb.append(getCommonQueryString());
		sb.append("&noticeId=").append(noticeId);
		return sb.toString();
	}

	public static String getOralDetailUrl(String noticeId) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/notice/oral/oral-detail");
		sb.append(getCommonQueryString());
		sb.append("&noticeId=").append(noticeId);
		return sb.toString();
	}

	public static String getClassAttributeUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/class/get-class-attribute");
		sb.append(getCommonQueryString());
		return sb.toString();
	}

	public static String getClassDetailUrl(String classId) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/class/class-detail");
		// String concatenation is used here instead of a second append, but the result is the
		// same: "&classId=" followed by the id, or "null" for a null id.
		sb.append(getCommonQueryString()).append("&classId=" + classId);
		return sb.toString();
	}

	/**
	 * Same construction as the other GET builders; the only difference is that the finished URL,
	 * token included, is written to the debug log under the "dev_user" tag.
	 */
	public static String getOnlineConfigUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/app/app-login-configure");
		sb.append(getCommonQueryString());
		LogUtil.d("dev_user", " getOnlineConfigUrl:" + sb.toString());
		return sb.toString();
	}

	/**
	 * Returns scheme plus host with no trailing path. The host comes from the resource array for
	 * the env argument at the index for the type, and it is joined directly to "http" or "https".
	 * Each array entry must therefore start with what follows the scheme. Any array with fewer
	 * than three entries throws ArrayIndexOutOfBoundsException once web is requested.
	 */
	public static String buildBaseUrl(boolean enabled, OnlineApiType type, OnlineApiEnv env) {
		String[] hosts = getHostsForEnv(env);
		String apiHost = null;
		switch (type) {
			case php_shark: apiHost = hosts[0]; break;
			case php_pay: apiHost = hosts[1]; break;
			case web: apiHost = hosts[2]; break;
			// This default cannot be reached with the three current enum constants; it would only
			// apply if a new type were added without its own case.
			default: apiHost = hosts[0];
		}
		// The scheme follows the static currentEnv, not the env argument, so asking for another
		// environment's base URL still gets the current environment's scheme.
		if (currentEnv == OnlineApiEnv.mode_develop) {
			apiHost = "http" + apiHost;
		} else {
			apiHost = "https" + apiHost;
		}
		return apiHost;
	}

	/**
	 * Maps each environment to its string-array resource, with R.array.online as the starting
	 * value and the default.
	 */
	private static String[] getHostsForEnv(OnlineApiEnv env) {
		int arrayId = R.array.online;
		switch (env) {
			case mode_online: arrayId = R.array.online; break;
			case mode_preview: arrayId = R.array.preview; break;
			case mode_debug: arrayId = R.array.debug; break;
			case mode_develop: arrayId = R.array.develop; break;
			default: arrayId = R.array.online;
		}
		// Needs BaseApp's application context to be available already; a new array is read from
		// resources on every call.
		return BaseApp.getAppContext().getResources().getStringArray(arrayId);
	}

	/**
	 * 获取七牛token地址
	 * <br>后台php接口
	 */
	public static String getQiniuTokenUrl() {
		// The path is joined to the base with "+" before appending, giving the same layout as the
		// other builders: base, path, then the common query.
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv) + "/xuser/auth/get-qiniu-token");
		sb.append(getCommonQueryString());
		return sb.toString();
	}

	/**
	 * The source, version and channel puts sit outside the try block, so a JSONException there
	 * reaches the caller. Every later field is inside a catch-all block, so a failure there, for
	 * example while reading the device id, returns the object with only the fields set so far.
	 */
	public static JSONObject buildDeviceInfoJson() throws JSONException {
		// The security service is fetched by the custom name "com.cyvorio.security" and cast
		// directly; here the channel comes from it, while getCommonQueryString takes its channel
		// from Utils.getSecureId instead.
		SecurityService securityService = (SecurityService) BaseApp.getAppContext().getSystemService("com.cyvorio.security");
		JSONObject json = new JSONObject();
		json.put("source", "androidHMSCH");
		json.put("version", VersionUtils.getVersionCode(BaseApp.getAppContext()));
		json.put("channel", securityService.getChannel(BaseApp.getAppContext()));
		try {
			json.put("platform", "Android");
			json.put("appName", "androidHMSCH");
			json.put("apiVersion", "3");
			json.put("deviceId", DeviceHelper.getInstance(BaseApp.getAppContext()).getDeviceId());
			json.put("deviceVersion", Build.VERSION.RELEASE);
			// Spaces in the model name become underscores here, whereas getCommonQueryString
			// removes them, so the same model is reported in two forms.
			json.put("deviceType", Build.MODEL.replace(" ", "_"));
			json.put("token", Utils.getUserId());
		} catch (Exception e) {

		}
		return json;
	}

	/**
	 * Produces the shared query that begins with "?", so it must be appended directly after a path
	 * with no query of its own. Later parameters join with "&". Values are inserted as read, with
	 * no URL encoding.
	 */
	public static String getCommonQueryString() {
		StringBuilder b = new StringBuilder();
		b.append("?source=").append("androidHMSCH");
		b.append("&version=").append(String.valueOf(VersionUtils.getVersionCode(App.getAppContext())));
		String token = Utils.getUserId();
		// When the user id is empty or null the token parameter is left out entirely rather than
		// sent blank, so logged-out requests carry no token key.
		if (!TextUtils.isEmpty(token)) {
			b.append("&token=").append(token);
		}

		b.append("&appVersion=").append(VersionUtils.getVersionName(App.getAppContext()));
		b.append("&platform=Android");
		b.append("&appName=androidHMSCH");
		b.append("&channel=").append(Utils.getSecureId());
		b.append("&deviceId=" + DeviceHelper.getInstance(App.getAppContext()).getDeviceId());
		b.append("&deviceVersion=" + Build.VERSION.RELEASE);
		// replaceAll takes a regular expression, but a single space pattern simply removes every
		// space in the model name.
		b.append("&deviceType=" + Build.MODEL.replaceAll(" ", ""));
		return b.toString();
	}

	/**
	 * The device id travels twice: once in the URL's common query and once as the "deviceId" form
	 * field.
	 */
	public static Post buildSendCodePost(String mobile, String actionType) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xuser/auth/send-code");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("mobile", mobile));
		p.params.add(new KeyValuePair("actionType", actionType));
		p.params.add(new KeyValuePair("deviceId", DeviceHelper.getInstance(App.getAppContext()).getDeviceId()));
		return p;
	}

	/**
	 * The URL carries only the common query; mobile, type and code are sent as form fields in
	 * params, in that order.
	 */
	public static Post buildLoginPost(String mobile, String type, String code) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xuser/auth/login");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("mobile", mobile));
		p.params.add(new KeyValuePair("type", type));
		p.params.add(new KeyValuePair("code", code));
		return p;
	}

	/**
	 * 切换身份
	 * <br>后台php接口
	 */
	public static Post buildChangeIdentityPost(int userType) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xuser/info/change-identity");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		// The int is turned into text by concatenation with an empty string, so userType 2 is sent
		// as "2".
		p.params.add(new KeyValuePair("userType", "" + userType));

		return p;
	}

	/**
	 * Modify and forget use different endpoint paths but send the same three form fields: mobile,
	 * code and password.
	 */
	public static Post buildPasswordModifyPost(String mobile, String code, String password) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xuser/auth/password-modify");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("mobile", mobile));
		p.params.add(new KeyValuePair("code", code));
		p.params.add(new KeyValuePair("password", password));
		return p;
	}

	public static Post buildPasswordForgetPost(String mobile, String code, String password) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xuser/auth/password-forget");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("mobile", mobile));
		p.params.add(new KeyValuePair("code", code));
		p.params.add(new KeyValuePair("password", password));
		return p;
	}

	/**
	 * Unlike the modify and forget posts, this sends only the new password, without a mobile
	 * number or verification code.
	 */
	public static Post buildPasswordSetPost(String password) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xuser/auth/password-set");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("password", password));
		return p;
	}

	public static String getUserInfoUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xuser/info/get");
		sb.append(getCommonQueryString());
		return sb.toString();
	}

	public static String getProfileUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xuser/info/profile-get");
		sb.append(getCommonQueryString());
		return sb.toString();
	}

	public static String getTeacherRestInfoUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xteacher/user/rest-info");
		sb.append(getCommonQueryString());
		return sb.toString();
	}

	/**
	 * 修改请假设置
	 * @param restSet 是否开启请假
	 * @param holidayRest 是否开启假期请假
	 * @param beginTime 假期开始时间
	 * @param endTime 假期结束时间
	 */
	public static Post buildRestUpdatePost(int restSet, int holidayRest, String beginTime, String endTime) {
		// restSet and holidayRest go through string concatenation, so 1 and 0 are sent as "1" and
		// "0"; beginTime and endTime are passed through unchanged.
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xteacher/user/rest-update");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("restSet", "" + restSet));
		p.params.add(new KeyValuePair("holidayRest", "" + holidayRest));
		p.params.add(new KeyValuePair("beginTime", beginTime));
		p.params.add(new KeyValuePair("endTime", endTime));
		return p;
	}

	/**
	 * 获取个人邀请码
	 */
	public static String getMyInviteCodeUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xteacher/user/get-my-invite-code");
		sb.append(getCommonQueryString());
		return sb.toString();
	}

	public static Post buildBindInviteCodePost(String inviteCode) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xteacher/user/bind-invite-code");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("inviteCode", inviteCode));
		return p;
	}

	public static Post buildNickSetPost(String name) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xuser/info/nick-set");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("name", name));
		return p;
	}

	public static Post buildSchoolSetPost(String schoolId) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xuser/info/school-set");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("schoolId", schoolId));
		return p;
	}

	public static Post buildHeadPhotoSetPost(String headUrl) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xuser/info/head-photo-set");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("headUrl", headUrl));
		return p;
	}

	public static Post buildFeedbackPost(String content) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xuser/info/feedback-submit");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("content", content));
		return p;
	}

	/**
	 * 发送邀请码
	 * @param mobile 手机号
	 * @param sendType 发送类型
	 * @param classCode 班级码
	 * @param inviteCode 邀请码
	 */
	public static Post buildSendInviteCodePost(String mobile, String sendType,
											   String classCode, String inviteCode) {
		// All four arguments are added as form fields whether or not they are empty.
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xuser/auth/send-invitecode");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("mobile", mobile));
		p.params.add(new KeyValuePair("sendType", sendType));
		p.params.add(new KeyValuePair("classCode", classCode));
		p.params.add(new KeyValuePair("inviteCode", inviteCode));
		return p;
	}

	/**
	 * Copies seven fields of CreateClassInfo into form fields in a fixed order; info must not be
	 * null, since each field is read directly.
	 */
	public static Post buildCreateClassPost(CreateClassInfo info) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/class/create-class");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("className", info.className));
		p.params.add(new KeyValuePair("signUrl", info.signUrl));
		p.params.add(new KeyValuePair("subject", info.subject));
		p.params.add(new KeyValuePair("grade", info.grade));
		p.params.add(new KeyValuePair("gradeClass", info.gradeClass));
		p.params.add(new KeyValuePair("schoolId", info.schoolId));
		p.params.add(new KeyValuePair("creatorName", info.creatorName));
		return p;
	}

	public static String getCitySchoolsUrl(String cityId) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/common/city-schools");
		sb.append(getCommonQueryString()).append("&cityId=" + cityId);
		return sb.toString();
	}

	/**
	 * General form of the GET builders: base, caller-supplied path, common query, then each pair
	 * as "&key=value". A null array is skipped, and calling with no pairs gives an empty array, so
	 * both return just base, path and common query. With pairs (page, 2) and (size, 20) the tail
	 * is "&page=2&size=20".
	 */
	public static String getUrlWithParams(String path, KeyValuePair ... array) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append(path);
		sb.append(getCommonQueryString());
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				// Keys and values are joined as given; a value containing "&" or "=" would split
				// into extra parameters.
				sb.append("&" + array[i].getKey() + "=" + array[i].getValue());
			}
		}
		return sb.toString();
	}

	public static String getSearchClassUrl(String keyNumber) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/class/search-class");
		sb.append(getCommonQueryString()).append("&keyNumber=" + keyNumber);
		return sb.toString();
	}

	public static String getContactListUrl(String classId) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/contact/lists");
		sb.append(getCommonQueryString());
		sb.append("&classId=" + classId);
		return sb.toString();
	}

	/**
	 * The family field is sent only when family is non-empty; otherwise the post has just
	 * classCode and userName.
	 */
	public static Post buildAddClassPost(String classCode, String userName,
										 String family) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/class/add-class");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("classCode", classCode));
		p.params.add(new KeyValuePair("userName", userName));
		if (!TextUtils.isEmpty(family)) {
			p.params.add(new KeyValuePair("family", "" + family));
		}

		return p;
	}

	public static String getClassListUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/class/class-list");
		sb.append(getCommonQueryString());
		return sb.toString();
	}

	public static Post buildSwitchRoleTypePost(String classId,
											   String userId, int roleType) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/class/switch-role-type");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("classId", classId));
		p.params.add(new KeyValuePair("userId", userId));
		// roleType is converted to text by concatenation, so role 3 is sent as "3".
		p.params.add(new KeyValuePair("roleType", "" + roleType));
		return p;
	}

	public static String getFamilyListUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/class/get-family-list");
		sb.append(getCommonQueryString());
		return sb.toString();
	}

	public static String getShareInfoUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/class/share-info");
		sb.append(getCommonQueryString());
		return sb.toString();
	}

	public static Post buildKickMemberPost(String classId, String kickUserId) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/class/kick-member");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("classId", classId));
		p.params.add(new KeyValuePair("kickUserId", kickUserId));
		return p;
	}

	public static Post buildTurnOutClassPost(String classId, String userId) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/class/turn-out-class");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("classId", classId));
		p.params.add(new KeyValuePair("userId", userId));
		return p;
	}

	/**
	 * Unlike buildAddClassPost, this always sends a family field and uses the empty string when
	 * family is null or empty.
	 */
	public static Post buildChangeMyNamePost(String classId, String userName,
											 String family) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/class/change-my-name");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("classId", classId));
		p.params.add(new KeyValuePair("userName", userName));
		if (!TextUtils.isEmpty(family)) {
			p.params.add(new KeyValuePair("family", family));
		} else {
			p.params.add(new KeyValuePair("family", ""));
		}
		return p;
	}

	public static Post buildUpdateClassInfoPost(String classId, int type,
												String updateField) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/class/update-class-info");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("classId", classId));
		// type is sent as its decimal text; updateField is passed through unchanged, so its
		// meaning is decided by the server for each type.
		p.params.add(new KeyValuePair("type", "" + type));
		p.params.add(new KeyValuePair("updateField", updateField));
		return p;
	}

	public static Post buildHideMobilePost(String classId, int isHide) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/class/hide-mobile");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("classId", classId));
		// isHide is sent as the number's text, so 1 becomes "1".
		p.params.add(new KeyValuePair("isHide", "" + isHide));
		return p;
	}

	public static Post buildQuitClassPost(String classId) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/class/quit-class");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("classId", classId));
		return p;
	}

	public static Post buildCloseClassPost(String classId) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/class/close-class");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("classId", classId));
		return p;
	}

	public static Post buildChangeSubjectPost(String classId, String subject) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/class/change-subject");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("classId", classId));
		p.params.add(new KeyValuePair("subject", subject));
		return p;
	}

	/**
	 * Same endpoint and fields as buildChangeMyNamePost, but the literal text "null" in any case,
	 * such as "NULL", is also replaced by an empty family value.
	 */
	public static Post buildChangeMyNameNullSafePost(String classId, String userName,
													 String family) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/class/change-my-name");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("classId", classId));
		p.params.add(new KeyValuePair("userName", userName));
		// The isEmpty check runs first, so equalsIgnoreCase is never called on a null family.
		if (!TextUtils.isEmpty(family) && !family.equalsIgnoreCase("null")) {
			p.params.add(new KeyValuePair("family", family));
		} else {
			p.params.add(new KeyValuePair("family", ""));
		}
		return p;
	}

	/**
	 * 删除班级通知
	 */
	public static Post buildDeleteNoticePost(String noticeId) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/notice/notice/delete");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("noticeId", noticeId));
		return p;
	}

	/**
	 * 删除打卡
	 */
	public static Post buildDeleteClockInPost(String detailId) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		// Unlike the notice delete, this takes a detail id, and the form field is named
		// "detailId", not "noticeId".
		sb.append("/notice/clock-in/del-clock-in");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("detailId", detailId));
		return p;
	}

	/**
	 * 删除 oral 任务
	 */
	public static Post buildDeleteOralPost(String oralId) {
		Post p = new Post();
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/notice/oral/delete-oral");
		sb.append(getCommonQueryString());
		p.url = sb.toString();
		p.params.add(new KeyValuePair("oralId", oralId));
		return p;
	}

	public static String getUserInfoListUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xuser/info/user-info-list");
		sb.append(getCommonQueryString());
		return sb.toString();
	}

	/**
	 * The username is appended after the common query without encoding; a null value becomes the
	 * text "null".
	 */
	public static String getRestStatusUrl(String easemobUsername) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xuser/info/rest-status");
		sb.append(getCommonQueryString()).append("&easemobUsername=" + easemobUsername);
		return sb.toString();
	}

	public static String getBindDeviceUrl(String pushId) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/app/bind-device");
		sb.append(getCommonQueryString()).append("&pushId=" + pushId);
		return sb.toString();
	}

	/**
	 * Shares its shape with getBindDeviceUrl: base, path, common query, then "&pushId=" and the
	 * push id.
	 */
	public static String getLogoutUrl(String pushId) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/xuser/auth/logout");
		sb.append(getCommonQueryString()).append("&pushId=" + pushId);
		return sb.toString();
	}

	/**
	 * Rebuilds a URL with its own set of common parameters placed before its original query. Empty
	 * or null input returns "", and a URL with no "?" gets one added first. The values here differ
	 * from getCommonQueryString: the source is "androidRCTeacher", and sourcetype, network and
	 * from are added.
	 */
	public static String appendCommonParams(String url, boolean replaceToken) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		if (!url.contains("?")) {
			url = url + "?";
		}

		LogUtil.d("dev_user", " url:" + url);
		StringBuilder sb = new StringBuilder();
		// Splits at the first "?". For "path?a=1", leftUrl is "path?" and queryString is "a=1";
		// for "path", which has just become "path?", leftUrl is "path?" and queryString is "".
		int index = url.indexOf("?");
		String leftUrl = url.substring(0, index + 1);
		String queryString = "";
		// index is always below the length because a "?" was found, so this test always passes and
		// queryString is at worst empty.
		if (index + 1 <= url.length()) {
			queryString = url.substring(index + 1, url.length());
		}
		LogUtil.d("dev_user", " leftUrl:" + leftUrl);
		sb.append(leftUrl);
		String token = Utils.getUserId();
		// The token goes first so that it directly follows "?". If it is skipped, because
		// replaceToken is false or "token" already appears, the next parameter produces
		// "?&source=…". The check is a substring match anywhere in the query, keys and values
		// alike.
		if (replaceToken && !queryString.contains("token")) {
			sb.append("token=").append(token);
		}
		sb.append("&source=").append("androidRCTeacher");
		sb.append("&sourcetype=").append("teacher");
		sb.append("&version=").append(String.valueOf(VersionUtils.getVersionCode(App.getAppContext())));
		// Network is sent as "2" when Wi-Fi is connected and "1" in every other case, including no
		// connection.
		sb.append("&network=").append(NetworkHelpers.isWifiConnected(App.getAppContext()) ? "2" : "1");
		// Again a substring test, so any occurrence of "from" in the original query, even inside a
		// longer name or value, stops the default "new-task" from being added.
		if (!queryString.contains("from")) {
			sb.append("&from=").append("new-task");
		}
		// The caller's own query is placed last, so with replaceToken true "path?a=1" becomes
		// "path?token=<id>&source=androidRCTeacher&sourcetype=teacher&version=<code>&network=<1 or
		// 2>&from=new-task&a=1".
		if (!TextUtils.isEmpty(queryString)) {
			sb.append("&").append(queryString);
		}
		LogUtil.d("dev_user", " sb:" + sb.toString());
		return sb.toString();
	}

	/**
	 * 获取 voice-mobile-list 数据
	 */
	public static String getVoiceMobileListUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/common/app/voice-mobile-list");
		sb.append(getCommonQueryString());
		return sb.toString();
	}

	/**
	 * 获取古诗列表
	 */
	public static String getSearchPoemUrl(int clockInDay) {
		StringBuffer sb = new StringBuffer();
		sb.append(buildBaseUrl(enabled, OnlineApiType.php_shark, currentEnv));
		sb.append("/notice/clock-in/search-poem");
		// clockInDay is appended as its decimal text, so day 7 adds "&clockInDay=7" after the
		// common query.
		sb.append(getCommonQueryString()).append("&clockInDay="+clockInDay);
		return sb.toString();
	}
}
