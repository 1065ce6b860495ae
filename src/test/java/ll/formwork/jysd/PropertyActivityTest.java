/*
 * Robolectric test of the property-service home screen, started the way the launcher would start
 * it. The manifest's launcher activity is looked up and built by reflection, and the test then
 * waits until the nine-cell grid is filled after the stub server's red-point reply arrives. It
 * checks the title and cell labels, the notice badge on the first and second launch, and which
 * screen each tapped cell opens with and without a login.
 */
package ll.formwork.jysd;

import static ll.formwork.jysd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ll.formwork.util.Static;

@RunWith(RobolectricTestRunner.class)
public class PropertyActivityTest extends TestSupport {

	/** The launcher screen as the manifest starts it, once the server's red-point reply is in. */
	private Activity launch() throws Exception {
		// Only the package name is given here; the launcher class comes from the manifest.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("ll.formwork.jysd");
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		GridView grid = (GridView) controller.get().findViewById(R.id.grid_gridview);
		// Waits for all nine cells and not just the adapter, because labels and the badge are read
		// from the drawn cells.
		waitFor("the grid", () -> grid.getAdapter() != null && grid.getChildCount() == 9);
		return controller.get();
	}

	/**
	 * Reads the badge of the third cell, 小区公告, giving an empty string while the badge is hidden.
	 */
	private static String badge(GridView grid) {
		TextView badge = (TextView) grid.getChildAt(2).findViewById(R.id.ItemImage_c_p);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		GridView grid = (GridView) activity.findViewById(R.id.grid_gridview);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.ItemText_c)).getText().toString());
		}
		String title = ((TextView) activity.findViewById(R.id.item2)).getText().toString();
		// Prints what was found, which helps when the assertions below fail.
		System.out.println(title + "\n" + labels + "\n小区公告 badge: " + badge(grid));
		assertEquals("物业服务", title);
		assertEquals("[小区简介, 服务人员, 小区公告, 物业费标准, 失物招领, 物业建议, 故障报修, 便民电话, 物业简介]",
				labels.toString());
		// All three notices are new on the first visit.
		assertEquals("3", badge(grid));

		// Tapping the notices cell opens the bulletin list.
		grid.getChildAt(2).performClick();
		assertEquals(CommunityBulletinListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// 物业建议 needs a login: without one the login screen opens.
		grid.getChildAt(5).performClick();
		assertEquals("请您先登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// With a login, 故障报修 opens the fault list with type 6.
		Static.isLog = true;
		grid.getChildAt(6).performClick();
		Intent fault = shadowOf(activity).getNextStartedActivity();
		assertEquals(WarrantyFaultListActivity.class.getName(), fault.getComponent().getClassName());
		assertEquals("6", fault.getStringExtra("type"));

		// The stored red-point time is sent next time, and nothing is newer than it.
		assertEquals("", badge((GridView) launch().findViewById(R.id.grid_gridview)));
	}
}
