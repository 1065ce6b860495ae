package ll.formwork.jysd;

/**
 * Stand-in: the 故障报修列表 screen. Other screens only start it; its content lies outside this program, so
 * it opens empty.
 */
public class WarrantyFaultListActivity extends BaseActivity {

	@Override
	public void initView() {
	}
}
