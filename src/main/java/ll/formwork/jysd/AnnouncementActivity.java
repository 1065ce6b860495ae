package ll.formwork.jysd;

/**
 * Stand-in: the 失物招领 screen. The files only start it; its content lies outside this commit, so
 * it opens empty.
 */
public class AnnouncementActivity extends BaseActivity {

	@Override
	public void initView() {
	}
}
