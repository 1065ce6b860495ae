/*
 * Base for every screen: onCreate prepares a main-thread Handler, a wrapper over local preferences
 * and the shared image loader, registers the screen with ScreenManager, and only then calls
 * initView, so subclasses can use all three fields inside initView.
 */
package ll.formwork.jysd;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ll.formwork.manager.ScreenManager;
import ll.formwork.util.SharedPreferencesUtil;

/**
 * 所有界面的基类：准备 handler、本地存储和图片加载器，然后调用 initView。
 */
public abstract class BaseActivity extends Activity {

	protected Handler handler;

	protected SharedPreferencesUtil preferencesUtil;

	protected ImageLoader mImagerLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		preferencesUtil = new SharedPreferencesUtil(this);
		// ImageLoader is one instance for the whole process, so once any screen has initialised it
		// here, later screens find it set up and skip init.
		mImagerLoader = ImageLoader.getInstance();
		// Screens that show images without MyScrollView need a loader that is already set up.
		if (!mImagerLoader.isInited()) {
			mImagerLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		ScreenManager.getScreenManager().pushActivity(this);
		initView();
	}

	public abstract void initView();
}
