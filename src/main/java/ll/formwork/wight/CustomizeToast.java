/*
 * Shows a short toast with the given text in the context passed at construction.
 */
package ll.formwork.wight;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示。
 */
public class CustomizeToast {

	private Context context;

	public CustomizeToast(Context context) {
		this.context = context;
	}

	public void SetToastShow(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
