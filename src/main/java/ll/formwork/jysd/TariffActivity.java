package ll.formwork.jysd;

/**
 * Stand-in: the 物业费标准 screen. The files only start it; its content lies outside this commit, so
 * it opens empty.
 */
public class TariffActivity extends BaseActivity {

	@Override
	public void initView() {
	}
}
