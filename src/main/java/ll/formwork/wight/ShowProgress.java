package ll.formwork.wight;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载数据对话框，同一时间只有一个；请求结束时由 LLAsyTask 关闭。
 */
public class ShowProgress {

	/**
	 * One shared instance, so the static closeProgress can reach whichever dialog is open.
	 */
	private static ShowProgress instance;

	private ProgressDialog progressDialog;

	private String message;

	/**
	 * The context argument is unused; each call replaces the message that the next showProgress
	 * will display.
	 */
	public static ShowProgress getInstance(Context context, String message) {
		if (instance == null) {
			instance = new ShowProgress();
		}
		instance.message = message;
		return instance;
	}

	public void showProgress(Context context) {
		// Any dialog still open is dismissed first, so at most one is shown at a time.
		closeProgress();
		progressDialog = ProgressDialog.show(context, null, message);
	}

	public static void closeProgress() {
		if (instance != null && instance.progressDialog != null) {
			instance.progressDialog.dismiss();
			instance.progressDialog = null;
		}
	}
}
