package ll.formwork.jysd;

/**
 * Stand-in: the 便民电话 screen. Other screens only start it; its content lies outside this program, so
 * it opens empty.
 */
public class PhoneActivity extends BaseActivity {

	@Override
	public void initView() {
	}
}
