/*
 * Dialog without a title bar whose layout comes from customize_dialog; after construction the
 * caller sets the message and the two buttons by view id, then shows it.
 */
package ll.formwork.wight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ll.formwork.jysd.R;

/**
 * 带一段消息和左右两个按钮的对话框。
 */
public class CustomizeDialog extends Dialog {

	public CustomizeDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customize_dialog);
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.dialog_message)).setText(message);
	}

	public void setLeftButton(int textId, View.OnClickListener listener) {
		setButton(R.id.dialog_left, textId, listener);
	}

	public void setRightButton(int textId, View.OnClickListener listener) {
		setButton(R.id.dialog_right, textId, listener);
	}

	/**
	 * textId is a string resource id, not literal text; the listener replaces any earlier one, and
	 * a click dismisses nothing unless the listener does.
	 */
	private void setButton(int id, int textId, View.OnClickListener listener) {
		Button button = (Button) findViewById(id);
		button.setText(textId);
		button.setOnClickListener(listener);
	}

	/** 以窗口全宽显示 */
	public void FullWithCostomizeShow() {
		// show comes first, then the window is resized to full width and to the height of its
		// content.
		show();
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
