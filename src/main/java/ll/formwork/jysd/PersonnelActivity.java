package ll.formwork.jysd;

/**
 * Stand-in: the 服务人员 screen. The files only start it; its content lies outside this commit, so
 * it opens empty.
 */
public class PersonnelActivity extends BaseActivity {

	@Override
	public void initView() {
	}
}
