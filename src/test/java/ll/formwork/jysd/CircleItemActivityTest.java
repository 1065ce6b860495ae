/*
 * Robolectric tests of one circle's post list, opened with a circle id and name as intent extras.
 * Helpers unwrap the list's HeaderViewListAdapter and build row views directly, so rows can be
 * read whatever the scroll position. The first test pages through 25 posts, opens details, posts
 * through PostedActivity, then checks the reload, the pull-down refresh and the result returned on
 * back. The second covers an empty circle, the login gate on posting, a stopped server and a
 * retry.
 */
package ll.formwork.jysd;

import static ll.formwork.jysd.TestSupport.swipe;
import static ll.formwork.jysd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import ll.formwork.util.Static;
import ll.formwork.wight.XListView;

@RunWith(RobolectricTestRunner.class)
public class CircleItemActivityTest extends TestSupport {

	/**
	 * Builds and sets up the screen with the cid and name extras.
	 */
	private static Activity open(String cid, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleItemActivity.class)
				.putExtra("cid", cid).putExtra("name", name);
		return Robolectric.buildActivity(CircleItemActivity.class, intent).setup().get();
	}

	/**
	 * The XListView wraps the rows with its own header and footer views; the adapter is null until
	 * the first reply sets one.
	 */
	private static ListAdapter rows(Activity activity) {
		ListAdapter adapter = ((XListView) activity.findViewById(R.id.xListView)).getAdapter();
		return adapter == null ? null : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	/**
	 * Gives 0 before any adapter is set, so waitFor can poll from the start.
	 */
	private static int rowCount(Activity activity) {
		return rows(activity) == null ? 0 : rows(activity).getCount();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh view for the position instead of reading a child on screen, so rows far below
	 * the visible area can be checked.
	 */
	private static View row(Activity activity, int position) {
		return rows(activity).getView(position, null, (XListView) activity.findViewById(R.id.xListView));
	}

	@Test
	public void showsPagesAndReloadsAfterAPost() throws Exception {
		long now = System.currentTimeMillis();
		// Queues 25 posts in circle 3, post i being i minutes old, alternating between users 2
		// (odd i) and 1 (even i); post 1 gets 150 as its number and every other post its own i.
		for (int i = 25; i >= 1; i--) {
			server.addPost(i % 2 == 0 ? "1" : "2", "3", "", "帖子" + i, new Date(now - i * 60000L),
					i == 1 ? 150 : i);
		}
		// This post belongs to circle 2, so it must never appear in circle 3's list.
		server.addPost("1", "2", "", "别的圈子", new Date(now), 0);
		Activity activity = open("3", "闲聊");
		// The name extra becomes the title.
		assertEquals("闲聊", text(activity.getWindow().getDecorView(), R.id.item2));
		waitFor("the first page", () -> rowCount(activity) == 20);
		View first = row(activity, 0);
		assertEquals("帖子1", text(first, R.id.text_content));
		assertEquals("阿芳", text(first, R.id.text_name));
		// A number of 150 is expected to show as 99条, while post 2's number shows as "2 条".
		assertEquals("99条", text(first, R.id.text_number));
		assertEquals("2 条", text(row(activity, 1), R.id.text_number));
		// Newest comes first, so a 20-row page ends at the 20th newest post.
		assertEquals("帖子20", text(row(activity, 19), R.id.text_content));

		// Pull up at the end of the list: the next page is appended.
		XListView list = (XListView) activity.findViewById(R.id.xListView);
		// Moves to the end; waitFor then makes sure the last position is really visible before the
		// pull-up.
		list.setSelection(20);
		waitFor("the list's end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		// A finger moving up from y 300 to 50.
		swipe(list, 300, 50);
		// The remaining 5 posts are appended, with post 25 last.
		waitFor("the second page", () -> rowCount(activity) == 25);
		assertEquals("帖子25", text(row(activity, 24), R.id.text_content));

		row(activity, 0).performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(CircleDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The number extra of post 1 is its 150.
		assertEquals("150", "" + details.getIntExtra("number", 0));

		// A post written in PostedActivity comes back with isRefresh and the list reloads.
		Static.isLog = true;
		// With isLog set, the post button opens PostedActivity instead of the login screen.
		activity.findViewById(R.id.item3).performClick();
		Intent posted = shadowOf(activity).getNextStartedActivity();
		assertEquals(PostedActivity.class.getName(), posted.getComponent().getClassName());
		assertEquals("3", posted.getStringExtra("cid"));
		server.addPost("3", "3", "", "新帖子", new Date(), 0);
		// Feeds back what PostedActivity returns after a post.
		shadowOf(activity).receiveResult(posted, Activity.RESULT_OK, new Intent().putExtra("isRefresh", true));
		// Circle 3 now holds 26 posts, but a reload shows only the first 20, with the new post on
		// top.
		waitFor("the reload", () -> rowCount(activity) == 20 && "新帖子".equals(text(row(activity, 0), R.id.text_content)));

		// The reload put the list back at its top; pulling down there reloads the first page too.
		server.addPost("2", "3", "", "最新", new Date(), 0);
		// A finger moving down from y 50 to 350 at the top of the list.
		swipe(list, 50, 350);
		waitFor("the refresh", () -> "最新".equals(text(row(activity, 0), R.id.text_content)));
		// The refresh replaces the rows instead of adding to them.
		assertEquals(20, rowCount(activity));

		activity.findViewById(R.id.back_image_left).performClick();
		assertTrue(activity.isFinishing());
		// Leaving returns isRefresh, so the calling screen can reload in turn.
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isRefresh", false));
	}

	@Test
	public void emptyCircleDeadServerAndLoginGate() throws Exception {
		// Circle 11 has no posts, which gives a different text from the failed request below.
		Activity empty = open("11", "读书会");
		TextView restart = (TextView) empty.findViewById(R.id.restart_textView);
		waitFor("the empty reply", () -> restart.getVisibility() == View.VISIBLE);
		assertEquals("暂无信息！", restart.getText().toString());

		// Nobody is logged in here, because the base class clears isLog.
		empty.findViewById(R.id.item3).performClick();
		assertEquals("请您先登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

		server.stop();
		Activity activity = open("3", "闲聊");
		TextView dead = (TextView) activity.findViewById(R.id.restart_textView);
		waitFor("the failure", () -> dead.getVisibility() == View.VISIBLE);
		assertEquals("暂无数据！", dead.getText().toString());

		// The restarted server is empty, so the one post queued next is the only row.
		startServer();
		server.addPost("1", "3", "", "又能连上了", new Date(), 0);
		// Tapping the failure text is the retry.
		dead.performClick();
		waitFor("the retry", () -> rowCount(activity) == 1);
		assertEquals("又能连上了", text(row(activity, 0), R.id.text_content));
	}
}
