package ll.formwork.jysd;

/**
 * Stand-in: the 物业简介 screen. Other screens only start it; its content lies outside this program, so
 * it opens empty.
 */
public class TenementIntroducedActivity extends BaseActivity {

	@Override
	public void initView() {
	}
}
