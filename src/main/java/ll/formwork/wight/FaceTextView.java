/*
 * TextView with only the two-argument constructor that layout inflation uses; setFaceText sets the
 * text unchanged.
 */
package ll.formwork.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示帖子内容的文本框。
 */
public class FaceTextView extends TextView {

	public FaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFaceText(String text) {
		setText(text);
	}
}
