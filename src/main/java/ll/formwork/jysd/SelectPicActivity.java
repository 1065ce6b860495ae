/*
 * Opens the system image picker as soon as the screen is created, turns the chosen Uri into a file
 * path and returns it to the caller under photo_path, then finishes. A cancel, a missing Uri or a
 * Uri that cannot be resolved comes back as RESULT_CANCELED.
 */
package ll.formwork.jysd;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 从图库选一张图片，以 photo_path 返回它的文件路径。
 */
public class SelectPicActivity extends BaseActivity {

	private static final int PICK_PHOTO = 1;

	@Override
	public void initView() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			path = getPath(data.getData());
		}
		if (path != null) {
			setResult(RESULT_OK, new Intent().putExtra("photo_path", path));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * A file Uri already carries its path; any other Uri is looked up through the DATA column, and
	 * a null cursor or an empty result gives null, which onActivityResult treats as a cancel.
	 */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
