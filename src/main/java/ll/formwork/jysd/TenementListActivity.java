package ll.formwork.jysd;

/**
 * Stand-in: the 物业建议列表 screen. The files only start it; its content lies outside this commit, so
 * it opens empty.
 */
public class TenementListActivity extends BaseActivity {

	@Override
	public void initView() {
	}
}
