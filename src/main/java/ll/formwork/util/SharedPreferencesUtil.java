/*
 * Wraps the private preferences file named jysd; each getter returns an empty string when its key
 * was never written, and each setter commits the change at once.
 */
package ll.formwork.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储：照片墙更新时间、小区公告红点时间和登录用户 id。
 */
public class SharedPreferencesUtil {

	public static final String NAME = "jysd";

	private SharedPreferences preferences;

	public SharedPreferencesUtil(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String getPointTime() {
		return preferences.getString("pointTime", "");
	}

	public void setPointTime(String pointTime) {
		preferences.edit().putString("pointTime", pointTime).commit();
	}

	public String getXQRedPoint() {
		return preferences.getString("xqRedPoint", "");
	}

	public void setXQRedPoint(String xqRedPoint) {
		preferences.edit().putString("xqRedPoint", xqRedPoint).commit();
	}

	/**
	 * Read only in this class; unless other code writes logId, this returns the empty string.
	 */
	public String getLogId() {
		return preferences.getString("logId", "");
	}
}
