/*
 * Gathers static helpers that read and rewrite the logged-in user, run device checks, manage files
 * in the restore directory and build homework labels. The user setters share one pattern: look up
 * the login service, parse the current user's rawJson, put one key, wrap the result in a new
 * UserItem and pass it to setCurrentUser. Because of that, they need a logged-in user first.
 * getSecureId keeps its answer in a static field across calls. The restore-file methods name a
 * file by the MD5 of a key plus a suffix, so reading finds what saving wrote only when both use
 * the same key and suffix.
 */
package com.cyvorio.fs.xutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.FileUtils;
import com.cyvorio.base.service.push.PushService;
import com.cyvorio.fs.App;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.OnlineRestInfo;
import com.cyvorio.fs.beans.UserItem;
import com.cyvorio.fs.modules.login.service.LoginService;
import com.cyvorio.fs.modules.login.service.LogoutListener;
import com.cyvorio.fs.services.security.SecurityService;
import com.cyvorio.im.IMService;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	/**
	 * Channel value cached by getSecureId; reused only while it is non-empty, so an empty answer
	 * from the service makes the next call ask again.
	 */
	private static String secureId;

	public static UserItem getLoginUser() {
		LoginService loginService = (LoginService) BaseApp.getAppContext()
				.getSystemService("login_srv");
		// Null when the lookup returns no login service; callers that dereference the result, such
		// as the setters below, must run only while a user is logged in.
		return loginService == null ? null : loginService.getCurrentUser();
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean isMicrophoneAvailable(Context context) {
		boolean available = true;
		// Probes with a 44.1 kHz stereo 16-bit PCM recorder, using the smallest buffer the
		// platform reports for that format.
		int bufferSize = AudioRecord.getMinBufferSize(44100,
				AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				44100, AudioFormat.CHANNEL_IN_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// A start failure is only logged; the state check below then decides the result.
		try {
			recorder.startRecording();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// If recording did not begin, the microphone is reported unavailable; both branches
		// release the recorder so the probe does not keep holding the input.
		if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			recorder.release();
			available = false;
		} else {
			recorder.stop();
			recorder.release();
		}
		return available;
	}

	public static String getUserId() {
		UserItem user = getLoginUser();
		// Empty string, not null, when nobody is logged in.
		String userId = "";
		if (user != null) {
			userId = user.userId;
		}
		return userId;
	}

	public static String getSecureId() {
		String resId;
		// Use the cached value when present; otherwise ask the security service and store its
		// answer in the static field.
		if (!TextUtils.isEmpty(secureId)) {
			resId = secureId;
		} else {
			SecurityService cliSecService = (SecurityService) BaseApp.getAppContext()
					.getSystemService("com.cyvorio.security");
			secureId = cliSecService.getChannel(App.getAppContext());
			if (TextUtils.isEmpty(secureId)) {
				// Callers always get a non-empty string; "cyvorio" is returned when the service
				// yields nothing.
				resId = "cyvorio";
			} else {
				resId = secureId;
			}
		}
		return resId;
	}

	public static void setUserName(String userName) {
		// Changes the name on the in-memory user first, then builds a replacement UserItem from
		// rawJson with the new name and installs it through the login service.
		getLoginUser().name = userName;
		LoginService mLoginService = (LoginService) BaseApp.getAppContext()
				.getSystemService("login_srv");
		try {
			// If rawJson does not parse, only the in-memory name change remains; the stored user
			// is not replaced.
			JSONObject jsonObject = new JSONObject(getLoginUser().rawJson);
			jsonObject.put("name", userName);
			UserItem item = new UserItem(jsonObject.toString());
			mLoginService.setCurrentUser(item);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void hideKeyboard(Activity activity) {
		if (activity != null) {
			InputMethodManager inputMgr = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Skips windows whose soft input mode is set to hidden, and cases with no focused
			// view, because hiding needs the focused view's window token.
			if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
					&& activity.getCurrentFocus() != null) {
				inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public static void setHeadUrl(String headUrl) {
		// Same two-step update as setUserName, for the headUrl field.
		getLoginUser().headUrl = headUrl;
		LoginService mLoginService = (LoginService) BaseApp.getAppContext()
				.getSystemService("login_srv");
		try {
			JSONObject jsonObject = new JSONObject(getLoginUser().rawJson);
			jsonObject.put("headUrl", headUrl);
			UserItem item = new UserItem(jsonObject.toString());
			mLoginService.setCurrentUser(item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static boolean hasUserName() {
		LoginService loginService = (LoginService) BaseApp.getAppContext()
				.getSystemService("login_srv");
		// Requires a registered login service with a current user; the name is read straight from
		// the service.
		return !TextUtils.isEmpty(loginService.getCurrentUser().name);
	}

	public static void setUserType(int userType) {
		LoginService mLoginService = (LoginService) BaseApp.getAppContext()
				.getSystemService("login_srv");
		try {
			// Only rawJson is rewritten here; the in-memory userType is not edited before the new
			// UserItem replaces the user.
			JSONObject jsonObject = new JSONObject(getLoginUser().rawJson);
			jsonObject.put("userType", userType);
			UserItem item = new UserItem(jsonObject.toString());
			mLoginService.setCurrentUser(item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void logout(LogoutListener listener) {

		// Tears down in a fixed order: push unregister and stop, then the login service logout
		// that reports to listener, then the IM service logout.
		PushService mPushService = (PushService) BaseApp.getAppContext().getSystemService(
				"com.jens.base.push");
		mPushService.unregister(BaseApp.getAppContext());
		mPushService.stop();
		LoginService mLoginService = (LoginService) BaseApp.getAppContext()
				.getSystemService("login_srv");
		mLoginService.logout(listener);
		IMService im = (IMService) App.getAppContext().getSystemService(
				"service_im");
		im.logout(false);
	}

	/**
	 * The token the login answer gave, or "" when nobody is logged in.
	 */
	public static String getToken() {
		UserItem user = getLoginUser();
		return user == null ? "" : user.token;
	}

	public static void setToken(String token) {
		LoginService mLoginService = (LoginService) BaseApp.getAppContext()
				.getSystemService("login_srv");
		try {
			JSONObject jsonObject = new JSONObject(getLoginUser().rawJson);
			jsonObject.put("token", token);
			UserItem item = new UserItem(jsonObject.toString());
			mLoginService.setCurrentUser(item);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void setDisplayName(String name) {
		LoginService mLoginService = (LoginService) BaseApp.getAppContext()
				.getSystemService("login_srv");
		try {
			// Same JSON step as setUserName, but without first editing the current in-memory user.
			JSONObject jsonObject = new JSONObject(getLoginUser().rawJson);
			jsonObject.put("name", name);
			UserItem item = new UserItem(jsonObject.toString());
			mLoginService.setCurrentUser(item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void setHasInitPassword(int value) {
		LoginService mLoginService = (LoginService) BaseApp.getAppContext()
				.getSystemService("login_srv");
		try {
			JSONObject jsonObject = new JSONObject(getLoginUser().rawJson);
			jsonObject.put("hasInitPassword", value);
			UserItem item = new UserItem(jsonObject.toString());
			mLoginService.setCurrentUser(item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Spells a string of decimal digits in Chinese numerals. Each nonzero digit except the last
	 * adds its digit name plus the unit for its place, taken from mul at index l-2-i, so mul[0] is
	 * the tens place and inputs of up to 12 digits fit. A zero digit adds only nums[0] and no
	 * unit, and the last digit adds just its name. Example 23: i=0 gives 二 plus mul[0] 十, then i=1
	 * adds 三, so the result is 二十三.
	 */
	public static String toChineseNumber(String number) {
		String[] nums = { "", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
		String[] mul = { "十", "百", "千", "万", "十", "百", "千", "亿", "十", "百",
				"千" };
		String result = "";
		int m = 0;
		int l = number.length();
		for (int i = 0; i < l; i++) {
			m = number.charAt(i) - '0';
			if (i == (l - 1) || m == 0) {
				result += nums[m];
			} else {
				result += nums[m] + mul[l - 2 - i];
				// When the text built so far is exactly 一十 (a leading 1 whose unit is 十), it is
				// shortened to 十, so 12 yields 十二.
				if (TextUtils.equals("一十", result)) {
					result = "十";
				}
			}
		}
		return result;
	}

	public static JSONObject parseJsonObject(String jsonObject) {
		// Returns null instead of throwing when the text is not a JSON object.
		try {
			JSONObject object = new JSONObject(jsonObject);
			return object;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	public static boolean isUserTypeOne() {

		// Checks for a logged-in user before reading userType, so the result is false when nobody
		// is logged in.
		return getLoginUser() != null && getLoginUser().userType == 1;
	}

	/**
	 * 判断一个int类型的value是否等于1
	 * 
	 * @param value
	 *            int类型的值
	 * @return true等于1，false不等于1
	 */
	public static boolean isValueOne(int value) {
		return value == 1;
	}

	/**
	 * 判断一个int类型的flag是否等于1
	 * 
	 * @param flag
	 *            int类型的flag
	 * @return true等于1，false不等于1
	 */
	public static boolean isFlagOne(int flag) {
		return flag == 1;
	}

	/**
	 * 保存文本到恢复目录
	 * 
	 * @param filename
	 *            以该参数的MD5为文件名
	 * @param content
	 *            文本内容
	 * @return 总是返回true
	 */
	public static boolean saveRestoreFile(String filename, String content) {
		return saveFileContent(filename, ".restore", content);
	}

	/**
	 * 读取恢复目录中保存的文本
	 * 
	 * @param filename
	 *            以该参数的MD5为文件名
	 * @return 内容
	 */
	public static String readRestoreFile(String filename) {
		return readFileContent(filename, ".restore");
	}

	/**
	 * 保存文件到恢复目录下
	 * 
	 * @param filename
	 *            以该参数的MD5为文件名
	 * @param type
	 *            文件后缀，为空时使用.restore
	 * @param content
	 *            文本内容
	 * @return 总是返回true
	 */
	public static boolean saveFileContent(String filename, String type,
			String content) {
		File restoreDir = DirContext.getRestoreDir();
		// The file name is the MD5 of filename, so any key maps to a fixed-length name; an empty
		// type falls back to .restore, the same default that readFileContent uses.
		File file = new File(restoreDir,
				MD5Util.md5(filename)
						+ (TextUtils.isEmpty(type) ? ".restore" : type));
		if (file.exists()) {
			file.delete(); // 删除旧文件
		}
		// append is false, so the content replaces the old text instead of extending it.
		FileUtils.writeFile(file, content, false);
		return true;
	}

	public static String readFileContent(String filename, String fileType) {
		String ftype = ".restore";
		if (!TextUtils.isEmpty(fileType)) {
			ftype = fileType;
		}
		File restoreDir = DirContext.getRestoreDir();
		if (restoreDir != null && restoreDir.exists()) {
			// Scans the directory listing for the exact derived name instead of opening the path
			// directly; the first match is read as UTF-8.
			File[] files = restoreDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].exists()
						&& TextUtils.equals(files[i].getName(),
								MD5Util.md5(filename) + ftype)) {
					return FileUtils.readFile(files[i], "utf-8");
				}
			}
		}
		// Empty string, not null, when the directory or the file is missing.
		return "";
	}

	/**
	 * 格式化时长
	 * 
	 * @param recordDuration
	 *            毫秒
	 * @return 分'秒"百分秒
	 */
	public static String formatDuration(long recordDuration) {
		DecimalFormat decimalFormat = new DecimalFormat("00");
		String minute = "";

		// Example 125340 ms: mins 2 gives 02', secs 125 % 60 = 5 gives 05, and hundredths 12534 %
		// 100 = 34 give 34, so the result is 02'05"34. Under a minute, the minute part is left
		// off.
		int mins = (int) ((recordDuration / 1000) / 60);
		if (mins > 0) {
			minute = decimalFormat.format(mins);
			minute += "'";
		}
		int secs = (int) ((recordDuration / 1000) % 60);
		int millis = (int) ((recordDuration / 10) % 100);
		String seconds = decimalFormat.format(secs);
		String haomiaoString = decimalFormat.format(millis);
		return minute + seconds + "\"" + haomiaoString;
	}

	/**
	 * 是否未设置休息
	 */
	public static boolean isRestInfoUnset() {

		// Rest counts as unset when nothing is stored or neither restSet nor holidayRest equals
		// 1.
		return getRestInfo() == null
				|| (getRestInfo().restSet != 1 && getRestInfo().holidayRest != 1);
	}

	public static OnlineRestInfo getRestInfo() {
		// The key carries the user id, so each user keeps a separate entry; no stored text means
		// null.
		String restInfoStr = AppPreferences.getString("restInfoJson" + getUserId());
		if (TextUtils.isEmpty(restInfoStr)) {
			return null;
		}
		return new OnlineRestInfo(restInfoStr);

	}

	/**
	 * 删除目录下的文件
	 * 
	 * @return 是否删除了子目录
	 */
	public static boolean deleteDirContents(String dirPath) {
		// Becomes true once any subdirectory is found; plain files are not counted.
		boolean deleteDirectory=false;
		File dir = new File(dirPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dir.exists() || !dir.isDirectory()) {
			return deleteDirectory;
		}
		// 删除文件夹下的所有文件(包括子目录)
		String[] files = dir.list();

		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			File files2;
			// Avoids a doubled separator when dirPath already ends with one.
			if (dirPath.endsWith(File.separator)) {
				files2 = new File(dirPath + files[i]);
			} else {
				files2 = new File(dirPath + File.separator + files[i]);
			}

			// 如果是文件，则直接删除
			if (files2.isFile()) {
				files2.delete();
			}

			// 如果是目录，则递归的
			if (files2.isDirectory()) {
				// Subdirectory paths are joined with '/' here; each subdirectory is emptied and
				// then removed.
				deleteDirContents(dirPath + "/" + files[i]);
				deleteDirectory(dirPath + "/" + files[i]);
				deleteDirectory = true;
			}
		}
		return deleteDirectory;
	}

	public static void deleteDirectory(String filePath) {
		try {
			// 删除文件夹前先清空其内容（如果其中有文件）
			Utils.deleteDirContents(filePath);
			String filepath1 = filePath.toString();
			File myFilePath = new File(filepath1);
			// The delete result is not checked; any exception, such as one from a null path, is
			// printed and swallowed.
			myFilePath.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean deleteFile(String filePath) {
		// true when the path is empty or nothing exists there; false for an existing directory;
		// for a file, the result of delete.
		boolean result = true;
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				result = false;
				if (file.isFile()) {
					result = file.delete();
				}
			}
		}
		return result;
	}

	/**
	 * 返回缓存目录下的城市数据文件
	 * 
	 * @return 城市数据文件
	 */
	public static File getCityJsonFile() {

		return new File(BaseApp.getAppContext().getCacheDir(), "city.json");
	}

	public static void callPhone(Context context, String phoneNum) {
		// ACTION_CALL starts the call directly rather than only opening the dialer; the number is
		// appended to a tel: URI exactly as given.
		Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phoneNum));
		context.startActivity(intent);
	}

	/**
	 * @param status
	 * 提交状态
	 * @param schemeId
	 * 方案ID
	 * @param homeworkType
	 * 类型
	 * @return
	 * 根据提交状态、方案ID和作业类型得到的状态文字
	 */
	public static String getHomeworkStatusText(int status, int schemeId, int homeworkType) {
		String statusText = "";
		// Schemes 1 and 2 label by time window (not started, in progress, closed); any other
		// scheme labels by submission (not submitted, submitted, closed, submitted late). Types
		// outside 1, 2, 5 and 6, and unmatched statuses, give an empty string.
		if (schemeId == 1 || schemeId == 2) {
			// 类型：1 口头作业，2 调查，5/6 打卡
			if (homeworkType == 1 || homeworkType == 2
					|| homeworkType == 5 || homeworkType == 6) {
				switch (status) {
				case 1:
					statusText = "未开始";
					break;
				case 2:
					statusText = "进行中";
					break;
				case 3:
					statusText = "已截止";
					break;
				}
			}
		} else {

			int type = homeworkType;
			if (type == 1 || type == 2 || type == 5 || homeworkType == 6) {
				switch (status) {
				case 1:
					statusText = "未提交";
					break;
				case 2:
					statusText = "已提交";
					break;
				case 3:
					statusText = "已截止";
					break;
				// Status 4 has a label only in this non-scheme branch.
				case 4:
					statusText = "已补交";
					break;
				}
			}
		}

		return statusText;
	}

	/**
	 * 作业的类型
	 *
	 * 
	 * @param type
	 *            类型
	 * @return
	 *          类型名称
	 */
	public static String getHomeworkTypeName(int type) {
		String typeName = "";
		switch (type) {
			case 1:
				typeName = "口头作业";
				break;
			case 2:
				typeName = "调查";
				break;
			case 3:
				typeName = "通知";
				break;
			case 5:
				typeName = "打卡";
				break;
			case 6:
				typeName = "打卡";
				break;
			default:
				typeName = "暂不支持";
		}
		return typeName;
	}

	public static int getHomeworkIconRes(int type) {
		// Unknown types fall back to the notification icon, the same one type 3 uses.
		int resId = R.drawable.icon_hw_type_notification;
		switch (type) {
			case 3:
				resId = R.drawable.icon_hw_type_notification;
				break;
			case 1:
				resId = R.drawable.icon_hw_type_orial;
				break;
			case 2:
				resId = R.drawable.icon_hw_type_research;
				break;
			case 5:
				resId = R.drawable.icon_message_clock;
				break;
			case 6:
				resId = R.drawable.icon_message_clock;
				break;
		}
		return resId;
	}
}
