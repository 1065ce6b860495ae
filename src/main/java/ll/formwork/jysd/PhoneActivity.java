package ll.formwork.jysd;

/**
 * Stand-in: the 便民电话 screen. The files only start it; its content lies outside this commit, so
 * it opens empty.
 */
public class PhoneActivity extends BaseActivity {

	@Override
	public void initView() {
	}
}
