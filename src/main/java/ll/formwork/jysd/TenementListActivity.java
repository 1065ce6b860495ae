package ll.formwork.jysd;

/**
 * Stand-in: the 物业建议列表 screen. Other screens only start it; its content lies outside this program, so
 * it opens empty.
 */
public class TenementListActivity extends BaseActivity {

	@Override
	public void initView() {
	}
}
