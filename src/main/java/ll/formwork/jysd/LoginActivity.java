package ll.formwork.jysd;

import android.widget.TextView;

/**
 * Stand-in for sign-in: the sign-in service is not part of this program. This screen logs nobody
 * in and sets neither Static.isLog nor the log id.
 */
public class LoginActivity extends BaseActivity {

	@Override
	public void initView() {
		TextView textView = new TextView(this);
		textView.setText("登录（替身）：此处不提供登录服务，不会登录任何人。");
		setContentView(textView);
	}
}
