/*
 * Robolectric tests of the circle photo wall screen against the stub server that TestSupport
 * starts fresh before each test. Posts are queued on the server first, then the activity is built
 * and set up, and waitFor runs the main looper until the expected number of cards sits in the two
 * columns. The first test covers placing cards by column height, the stored newest post time,
 * opening details and pulling up for the next page. The second covers a stopped server, a retry
 * after restarting it, removed storage and a failed pull-down once the wall is shown.
 */
package ll.formwork.jysd;

import static ll.formwork.jysd.TestSupport.jpeg;
import static ll.formwork.jysd.TestSupport.swipe;
import static ll.formwork.jysd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import ll.formwork.photowall.MyScrollView;
import ll.formwork.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class CircleActivityTest extends TestSupport {

	/**
	 * Counts the cards in both columns, giving 0 while the first column cannot be found so that
	 * waitFor can poll before the wall is built.
	 */
	private static int shown(Activity activity) {
		ViewGroup first = (ViewGroup) activity.findViewById(R.id.first_column);
		ViewGroup second = (ViewGroup) activity.findViewById(R.id.second_column);
		return first == null ? 0 : first.getChildCount() + second.getChildCount();
	}

	/**
	 * Reads the post text of one card from its text_tzcontent view.
	 */
	private static String title(ViewGroup column, int index) {
		return ((TextView) column.getChildAt(index).findViewById(R.id.text_tzcontent)).getText().toString();
	}

	@Test
	public void fillsBothColumnsAndAddsTheNextPage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Rounds down to whole seconds, so 1234567 ms becomes 1234000; this lets the newest time
		// formatted below match the second-precision pointTime exactly.
		long now = System.currentTimeMillis() / 1000 * 1000;
		for (int i = 24; i >= 1; i--) {
			// Queues 24 posts with 40x30 photos, post i being i minutes old, so 照片1 is the newest
			// of them.
			server.addPost("2", "2", "", "照片" + i, new Date(now - i * 60000L), 0, jpeg(40, 30));
		}
		// The newest post carries the number 5 and a 40x200 photo, five times as tall as it is
		// wide.
		server.addPost("1", "1", "", "最高的", new Date(now), 5, jpeg(40, 200));
		Activity activity = Robolectric.buildActivity(CircleActivity.class).setup().get();
		// 25 posts are queued, but a page holds 20.
		waitFor("the first page", () -> shown(activity) == 20);
		ViewGroup first = (ViewGroup) activity.findViewById(R.id.first_column);
		ViewGroup second = (ViewGroup) activity.findViewById(R.id.second_column);
		// The tall photo fills the first column, so the next ones go to the shorter second one.
		assertEquals("最高的", title(first, 0));
		View photo = first.getChildAt(0).findViewById(R.id.imageView);
		// The photo is scaled to the column width with its ratio kept: 200 / 40 = 5, so its height
		// is five column widths.
		assertEquals(first.getWidth() * 5, photo.getLayoutParams().height);
		assertEquals("照片1", title(second, 0));
		assertEquals("照片2", title(second, 1));
		assertTrue(second.getChildCount() > first.getChildCount());
		String newest = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now));
		assertEquals(newest, activity.getSharedPreferences(SharedPreferencesUtil.NAME, Context.MODE_PRIVATE)
				.getString("pointTime", ""));

		photo.performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(CircleDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The number extra carries the 5 given to this post.
		assertEquals(5, details.getIntExtra("number", 0));

		// Pull up at the bottom of the wall: the next 20 are asked for and shown after the first.
		MyScrollView scrollView = (MyScrollView) activity.findViewById(R.id.my_scroll_view);
		scrollView.fullScroll(View.FOCUS_DOWN);
		// Waits until the scroll offset has moved, so the pull-up below starts at the bottom.
		waitFor("the bottom", () -> scrollView.getScrollY() > 0);
		// A finger moving from y 400 up to 100 is a pull-up.
		swipe(activity.findViewById(R.id.main_pull_refresh_view), 400, 100);
		// 20 from the first page plus the remaining 5.
		waitFor("the second page", () -> shown(activity) == 25);
		// The first card is still first, so the page was appended and not swapped in.
		assertEquals("最高的", title((ViewGroup) activity.findViewById(R.id.first_column), 0));
	}

	@Test
	public void deadServerRetryAndMissingCard() throws Exception {
		// Stopping the server before the activity is built makes its very first load fail.
		server.stop();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(CircleActivity.class).setup().get();
		TextView restart = (TextView) activity.findViewById(R.id.restart_textView);
		waitFor("the failure", () -> restart.getVisibility() == View.VISIBLE);
		assertEquals("暂无数据！", restart.getText().toString());

		// A new server on the same port replaces the field, so the @After stop still reaches the
		// running one.
		startServer();
		server.addPost("1", "1", "", "又能连上了", new Date(), 0, jpeg(40, 30));
		// The failure text also serves as the retry button.
		restart.performClick();
		waitFor("the retry", () -> shown(activity) == 1);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// A second screen, built only for its toast; the first activity stays in use below.
		Robolectric.buildActivity(CircleActivity.class).setup();
		waitFor("the card warning", () -> "未发现SD卡".equals(ShadowToast.getTextOfLatestToast()));

		// Once the wall is shown, a failed pull-down shows the wall's own retry text.
		server.stop();
		// Pulls down from y 100 to 400 on the first activity while the server is stopped again.
		swipe(activity.findViewById(R.id.main_pull_refresh_view), 100, 400);
		TextView wallRestart = (TextView) activity.findViewById(R.id.restart_textView);
		waitFor("the later failure", () -> wallRestart.getVisibility() == View.VISIBLE);
		assertEquals("暂无数据！", wallRestart.getText().toString());
	}
}
