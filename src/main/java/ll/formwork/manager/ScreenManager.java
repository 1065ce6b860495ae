/*
 * Keeps one process-wide stack of open screens: BaseActivity pushes each new screen, goBackPage
 * pops the top one, and StartPage launches the next screen either plainly or for a result.
 */
package ll.formwork.manager;

import android.app.Activity;
import android.content.Intent;

import java.util.Stack;

/**
 * 界面管理：记录打开的界面，并负责跳转。
 */
public class ScreenManager {

	private static ScreenManager instance;

	private Stack<Activity> activityStack = new Stack<Activity>();

	public static ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	/** 离开当前界面时把它移出记录 */
	public void goBackPage() {
		if (!activityStack.isEmpty()) {
			activityStack.pop();
		}
	}

	/** forResult 为 true 时，调用者的 onActivityResult 会收到新界面的返回值 */
	public void StartPage(Activity activity, Intent intent, boolean forResult) {
		if (forResult) {
			// Every launch for a result uses request code 0, so the caller gets 0 in
			// onActivityResult whichever screen it opened.
			activity.startActivityForResult(intent, 0);
		} else {
			activity.startActivity(intent);
		}
	}
}
