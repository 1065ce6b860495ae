package ll.formwork.jysd;

/**
 * Stand-in: the 帖子详情 screen. Other screens only start it; its content lies outside this program, so
 * it opens empty.
 */
public class CircleDetailsActivity extends BaseActivity {

	@Override
	public void initView() {
	}
}
