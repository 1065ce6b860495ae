package ll.formwork.wight;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 照片墙使用的 XListView, 行为与 XListView 相同。
 * XListViewPhotoWall.IXListViewListener 即继承来的 XListView.IXListViewListener。
 */
public class XListViewPhotoWall extends XListView {

	public XListViewPhotoWall(Context context) {
		super(context);
	}

	public XListViewPhotoWall(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
