package ll.formwork.jysd;

/**
 * Stand-in: the 小区公告列表 screen. Other screens only start it; its content lies outside this program, so
 * it opens empty.
 */
public class CommunityBulletinListActivity extends BaseActivity {

	@Override
	public void initView() {
	}
}
