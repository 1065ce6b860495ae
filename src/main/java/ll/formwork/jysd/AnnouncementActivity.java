package ll.formwork.jysd;

/**
 * Stand-in: the 失物招领 screen. Other screens only start it; its content lies outside this program, so
 * it opens empty.
 */
public class AnnouncementActivity extends BaseActivity {

	@Override
	public void initView() {
	}
}
