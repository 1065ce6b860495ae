/*
 * Robolectric tests of the post-writing screen. A user id is stored in the shared preferences and
 * the screen opens for circle 3; photos are added through SelectPicActivity, which answers a
 * gallery pick with a JPEG file written before each test, and the post is sent to the stub server.
 * Results are checked through the screen's toasts and finishing state and by fetching the server's
 * data and images over HTTP. The first test posts text with two photos and finds it in the circle
 * list; the second covers blank text, a photo that cannot be saved, the nine-photo limit and a
 * server error.
 */
package ll.formwork.jysd;

import static ll.formwork.jysd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import ll.formwork.util.SharedPreferencesUtil;
import ll.formwork.util.Static;

@RunWith(RobolectricTestRunner.class)
public class PostedActivityTest extends TestSupport {

	/**
	 * A 1200x1600 JPEG in the app's cache directory that every pick returns.
	 */
	private File galleryPhoto;

	@Before
	public void setUp() throws Exception {
		// Storage is mounted before any pick, since picked photos are saved there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		galleryPhoto = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
		FileOutputStream out = new FileOutputStream(galleryPhoto);
		out.write(jpeg(1200, 1600));
		out.close();
	}

	/**
	 * Stores the user id the screen posts under before the screen is built, then opens it for
	 * circle 3.
	 */
	private static Activity open(String logId) {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(SharedPreferencesUtil.NAME, Context.MODE_PRIVATE).edit()
				.putString("logId", logId).commit();
		Intent intent = new Intent(app, PostedActivity.class).putExtra("cid", "3").putExtra("name", "闲聊");
		return Robolectric.buildActivity(PostedActivity.class, intent).setup().get();
	}

	/** Taps the add-photo button and answers the gallery's pick as the device would. */
	private void pick(Activity posted) {
		// The add button starts SelectPicActivity; that intent is replayed into a real instance,
		// whose own gallery intent is answered with the file, and SelectPicActivity's result goes
		// back to the posting screen as the reply to its request.
		posted.findViewById(R.id.img_add_post).performClick();
		Intent select = shadowOf(posted).getNextStartedActivity();
		Activity selectPic = Robolectric.buildActivity(SelectPicActivity.class, select).setup().get();
		Intent gallery = shadowOf(selectPic).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(selectPic).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(galleryPhoto)));
		// SelectPicActivity finishes once it has its result, and that result is what gets
		// forwarded below.
		assertTrue(selectPic.isFinishing());
		shadowOf(posted).receiveResult(select, shadowOf(selectPic).getResultCode(),
				shadowOf(selectPic).getResultIntent());
	}

	/**
	 * The added photos sit in the scroll view's single child, which is null while no photo has
	 * been added.
	 */
	private static ViewGroup photoRow(Activity posted) {
		HorizontalScrollView scrollView = (HorizontalScrollView) posted.findViewById(R.id.h_scrollview_add);
		return (ViewGroup) scrollView.getChildAt(0);
	}

	private static String get(String url) throws Exception {
		// Reads a whole reply from the stub server as UTF-8 text.
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void postsTextAndPhotos() throws Exception {
		Activity posted = open("1");
		EditText edit = (EditText) posted.findViewById(R.id.edit_content_post);
		// The hint names the circle.
		assertTrue(edit.getHint().toString().contains("闲聊"));
		for (int i = 0; i < 3; i++) {
			pick(posted);
			// Saved photos are named by the second.
			Thread.sleep(1100);
		}
		// One thumbnail for each pick.
		assertEquals(3, photoRow(posted).getChildCount());

		// Tapping a photo asks whether to remove it; 确定 removes it.
		photoRow(posted).getChildAt(2).findViewById(R.id.img_add_h_f).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否移除图片？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		// dialog_left is the confirming button.
		dialog.findViewById(R.id.dialog_left).performClick();
		assertEquals(2, photoRow(posted).getChildCount());

		// The spaces on both sides must be trimmed, since the list later shows the text without
		// them.
		edit.setText("  周末一起爬山  ");
		posted.findViewById(R.id.item3).performClick();
		waitFor("the post", posted::isFinishing);
		assertEquals("发表成功！", ShadowToast.getTextOfLatestToast());
		// The result tells the circle list to reload.
		assertTrue(shadowOf(posted).getResultIntent().getBooleanExtra("isRefresh", false));

		// Both shrunk photos reached the server.
		assertTrue(get(Static.urlPictureWell).contains("\"pic\":{\"purl\":\"img/p1_0.jpg\",\"pwidth\":\"600\",\"pheight\":\"800\"}"));
		// The second photo, saved as p1_1, is served and is at most 100 KB; the first was halved
		// from 1200x1600 to 600x800.
		assertTrue(get(Static.getImgUrl("img/p1_1.jpg")).length() > 0);
		assertTrue(get(Static.getImgUrl("img/p1_1.jpg")).length() <= 100 * 1024);

		// And the post comes back in the circle's list.
		Intent circle = new Intent(posted, CircleItemActivity.class).putExtra("cid", "3").putExtra("name", "闲聊");
		// The list screen is opened on the same circle to find the new post.
		Activity list = Robolectric.buildActivity(CircleItemActivity.class, circle).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.xListView);
		// Counted on the wrapped adapter: 3 is the one post plus the list's header and footer, so
		// the post is at position 1.
		waitFor("the circle's list", () -> listView.getAdapter() != null && listView.getAdapter().getCount() == 3);
		assertEquals("周末一起爬山", ((TextView) listView.getAdapter().getView(1, null, listView)
				.findViewById(R.id.text_content)).getText().toString());
	}

	@Test
	public void refusesBlankTextUnsavedPhotoTenthPhotoAndShowsServerError() throws Exception {
		// User 9 is the one the server does not know.
		Activity posted = open("9");
		EditText edit = (EditText) posted.findViewById(R.id.edit_content_post);
		edit.setText("   ");
		// Blank text is refused before anything is sent.
		posted.findViewById(R.id.item3).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		// The server's list is still empty, so nothing was posted.
		assertTrue(get(Static.urlPictureWell).contains("\"photoWell\":[]"));

		// A photo that cannot be saved, here because the storage path is a file, is not added.
		File storage = Environment.getExternalStorageDirectory();
		// Points storage at the gallery file, so saving the picked photo fails.
		ShadowEnvironment.setExternalStorageDirectory(galleryPhoto.toPath());
		pick(posted);
		assertNull(photoRow(posted));
		// Restores the real storage for the picks that follow.
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());

		// Nine successful picks reach the limit.
		for (int i = 0; i < 9; i++) {
			pick(posted);
		}
		posted.findViewById(R.id.img_add_post).performClick();
		assertEquals("最多可以添加9张图片！", ShadowToast.getTextOfLatestToast());
		// At nine photos the add button starts nothing.
		assertNull(shadowOf(posted).getNextStartedActivity());
		assertEquals(9, photoRow(posted).getChildCount());

		// User 9 is unknown to the server: its message shows and the screen stays open.
		edit.setText("有人吗");
		posted.findViewById(R.id.item3).performClick();
		waitFor("the server's answer", () -> "未知用户: 9".equals(ShadowToast.getTextOfLatestToast()));
		// A server error leaves the screen open.
		assertFalse(posted.isFinishing());
	}
}
