package ll.formwork.jysd;

/**
 * Stand-in: the 服务人员 screen. Other screens only start it; its content lies outside this program, so
 * it opens empty.
 */
public class PersonnelActivity extends BaseActivity {

	@Override
	public void initView() {
	}
}
