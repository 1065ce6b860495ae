package ll.formwork.jysd;

/**
 * Stand-in: the 小区简介 screen. Other screens only start it; its content lies outside this program, so
 * it opens empty.
 */
public class IntroductionActivity extends BaseActivity {

	@Override
	public void initView() {
	}
}
