/*
 * Robolectric tests of the photo-post waterfall list in WaterFallFragmentActivity. Posts with
 * various ages, circles and photos are queued on the stub server, and each row is built through
 * the list's wrapped adapter to check the circle tag and its colour, the relative time and the
 * photo size. The counts waited on include the list's header and footer, so 22 means 20 rows. The
 * first test also opens details and pulls up for the second page; the second loads more straight
 * after an empty first page.
 */
package ll.formwork.jysd;

import static ll.formwork.jysd.TestSupport.jpeg;
import static ll.formwork.jysd.TestSupport.swipe;
import static ll.formwork.jysd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import ll.formwork.wight.XListViewPhotoWall;

@RunWith(RobolectricTestRunner.class)
public class WaterFallFragmentActivityTest extends TestSupport {

	/**
	 * Reads the text of one TextView in a row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The colour of the circle tag's plain background.
	 */
	private static int tagColour(View row) {
		return ((ColorDrawable) row.findViewById(R.id.button_ftlx).getBackground()).getColor();
	}

	@Test
	public void showsPhotoPostsAndAppendsTheNextPage() throws Exception {
		long now = System.currentTimeMillis();
		for (int i = 0; i < 18; i++) {
			// 18 old posts in circle 9, about four days old and one minute apart, with 旧帖0 the
			// newest.
			server.addPost("3", "9", "", "旧帖" + i, new Date(now - 4 * 86400000L - i * 60000L), 0, jpeg(40, 30));
		}
		// This post has no photo, so it gets no row: 23 posts leave 22 photo rows.
		server.addPost("3", "4", "", "没有照片", new Date(now), 0);
		// The extra minute or second added to these ages puts each just past two days, three hours
		// and five minutes, so each shows in that unit.
		server.addPost("2", "3", "", "两天前", new Date(now - 2 * 86400000L - 60000L), 0, jpeg(40, 30));
		server.addPost("2", "2", "出发", "三小时前", new Date(now - 3 * 3600000L - 60000L), 7, jpeg(600, 800));
		// Three bytes that are no image, used for the unknown-size case.
		server.addPost("1", "11", "", "五分钟前", new Date(now - 5 * 60000L - 1000L), 0, new byte[] { 1, 2, 3 });
		server.addPost("1", "1", "", "刚发的", new Date(now), 3, jpeg(200, 100));
		Activity activity = Robolectric.buildActivity(WaterFallFragmentActivity.class).setup().get();
		XListViewPhotoWall list = (XListViewPhotoWall) activity.findViewById(R.id.web_base_xlistview);
		// 20 rows plus the header and footer.
		waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

		View row = rows.getView(0, null, list);
		assertEquals("辣妈帮", text(row, R.id.button_ftlx));
		assertEquals(activity.getResources().getColor(R.color.lamabang), tagColour(row));
		assertEquals("刚发的", text(row, R.id.text_tzcontent));
		assertEquals("3条", text(row, R.id.text_tshfnumber));
		assertEquals("刚刚", text(row, R.id.text_fatietime));
		ViewGroup.LayoutParams size = row.findViewById(R.id.imageView).getLayoutParams();
		// A 200x100 photo keeps its own size.
		assertEquals(200 + "x" + 100, size.width + "x" + size.height);

		// A circle that no rule names takes one of the other colours; a photo of unknown size
		// takes the default size.
		row = rows.getView(1, null, list);
		assertEquals("5分钟前", text(row, R.id.text_fatietime));
		assertNotEquals(activity.getResources().getColor(R.color.lamabang), tagColour(row));
		size = row.findViewById(R.id.imageView).getLayoutParams();
		assertEquals(150 + "x" + 150, size.width + "x" + size.height);

		// A large photo is capped at mrwigth by mrheight.
		row = rows.getView(2, null, list);
		assertEquals(activity.getResources().getColor(R.color.lyou), tagColour(row));
		assertEquals("出发", text(row, R.id.text_tzcontent));
		assertEquals("3小时前", text(row, R.id.text_fatietime));
		size = row.findViewById(R.id.imageView).getLayoutParams();
		// 600x800 is capped to 300x400, which keeps the 3:4 ratio.
		assertEquals(300 + "x" + 400, size.width + "x" + size.height);
		assertEquals("2天前", text(rows.getView(3, null, list), R.id.text_fatietime));

		rows.getView(2, null, list).performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(CircleDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("三小时前", details.getStringExtra("title"));
		// The title extra holds the post text, and the number extra holds the 7 given to the post.
		assertEquals(7, details.getIntExtra("number", 0));

		// Position 20 is the last row; the pull-up loads more only once the end is visible.
		list.setSelection(20);
		waitFor("the list's end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		swipe(list, 300, 50);
		// The last two photo rows arrive: 22 + 2 = 24.
		waitFor("the next page", () -> list.getAdapter().getCount() == 24);
		// Rows 0 to 3 are the four recent posts, so 旧帖17 lands on row 21.
		assertEquals("旧帖17", text(rows.getView(21, null, list), R.id.text_tzcontent));
	}

	@Test
	public void loadsMoreAfterAnEmptyFirstPage() throws Exception {
		// Typed as the activity class so that onLoadMore can be called directly.
		WaterFallFragmentActivity activity = Robolectric.buildActivity(WaterFallFragmentActivity.class).setup().get();
		// The progress dialog is created and then dismissed once the empty first reply has been
		// handled.
		waitFor("the empty first page", () -> ShadowDialog.getLatestDialog() != null
				&& !ShadowDialog.getLatestDialog().isShowing());
		for (int i = 0; i < 21; i++) {
			server.addPost("1", "1", "", "帖" + i, new Date(), 0, jpeg(40, 30));
		}
		// Asks for the next page without a gesture.
		activity.onLoadMore();
		XListViewPhotoWall list = (XListViewPhotoWall) activity.findViewById(R.id.web_base_xlistview);
		// The second page of 20 holds only the 21st post, so the count is 1 row plus the header
		// and footer.
		waitFor("the next page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
	}
}
