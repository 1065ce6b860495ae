/*
 * Adds nothing of its own: it passes its arguments to LLAsyTask and behaves the same way.
 */
package ll.formwork.tcpip;

import android.app.Activity;

import ll.formwork.interfaces.Qry;

/**
 * 带图片的发帖请求，与 LLAsyTask 相同。
 */
public class LLAsyImageTask extends LLAsyTask {

	public LLAsyImageTask(Activity activity, Qry qry, boolean showDialog, boolean closeDialog) {
		super(activity, qry, showDialog, closeDialog);
	}
}
