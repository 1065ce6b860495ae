package ll.formwork.jysd;

/**
 * Stand-in: the 帖子详情 screen. The files only start it; its content lies outside this commit, so
 * it opens empty.
 */
public class CircleDetailsActivity extends BaseActivity {

	@Override
	public void initView() {
	}
}
