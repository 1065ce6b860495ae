package ll.formwork.jysd;

/**
 * Stand-in: the 物业费标准 screen. Other screens only start it; its content lies outside this program, so
 * it opens empty.
 */
public class TariffActivity extends BaseActivity {

	@Override
	public void initView() {
	}
}
