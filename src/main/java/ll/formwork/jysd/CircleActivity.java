/*
 * Shows a wall of inn-circle photo posts fetched from the server, with pull-down refresh and
 * pull-up paging. initView shows the loading layout, clears the shared DataList and sends the
 * first request through doQuery. Each request runs on an LLAsyTask that reports back through the
 * Qry callbacks isSucceed and showResult. A successful PICTUREWELL response with at least one post
 * is stored in DataList, swaps in the result layout and rebinds its views, and saves the server's
 * update time so the next request sends it as ctime. Failures and empty answers show a retry text
 * that runs doQuery again when tapped.
 */
package ll.formwork.jysd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ll.formwork.interfaces.Qry;
import ll.formwork.mvc.model.Commonality;
import ll.formwork.mvc.model.PhotoWellBean;
import ll.formwork.photowall.MyScrollView;
import ll.formwork.tcpip.HttpQry;
import ll.formwork.tcpip.LLAsyTask;
import ll.formwork.util.DataList;
import ll.formwork.util.Static;
import ll.formwork.wight.PullToRefreshView;
import ll.formwork.wight.ShowProgress;

/**
 * @description:客栈圈
 */
public class CircleActivity extends BaseActivity implements Qry, View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,MyScrollView.OnScrollListener{
	public int currentPage = 1;// 当前页数
	private ProgressBar progressBar;
	private TextView restartTextView;
	private RelativeLayout initLayout;
	private DisplayImageOptions options;
	private Commonality commonality;
	PullToRefreshView mPullToRefreshView;
	FrameLayout.LayoutParams lp;
	private int start = 0;
	private int end = 20;
	private List<PhotoWellBean>lists = new ArrayList<PhotoWellBean>();
	private MyScrollView myScrollView;
	private GridView gridView;
	private boolean flag = true;
	private Handler myHandler;
	private ShowProgress showProgress;
	@Override
	public void initView() {
		setContentView(R.layout.activity_circle);// 加载中
		// The inherited handler is created here, before any request, because showSuggestMsg posts
		// the progress dialog through it.
		handler = new Handler();
		DataList.initPhotoWellBean();
		lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.loading).showImageOnFail(R.drawable.loading).build();
		findByID();
		// DataList is used statically and so can hold posts from an earlier screen; it is emptied
		// before the first query fills it.
		DataList.clearPhotoWellBean();
		doQuery();
	}

	private void findByID() {
		progressBar = (ProgressBar) findViewById(R.id.progress);
		restartTextView = (TextView) findViewById(R.id.restart_textView);
		restartTextView.setOnClickListener(this);
		
		
		// A message with what equal to 1 must carry a MyScrollView in obj, which then loads more
		// images; other codes are ignored. findByID runs again after each layout swap, so this
		// handler and the retry listener are recreated each time.
		myHandler  = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					MyScrollView myScrollView = (MyScrollView) msg.obj;
					
					myScrollView.loadMoreImages();
				}
			};
			
		};		
		
		
	}

	private void setGirdView() {
		progressBar.setVisibility(View.GONE);
		restartTextView.setVisibility(View.GONE);
		// Scrolls the wall to its bottom once the new layout is shown.
		myScrollView.fullScroll(View.FOCUS_DOWN);
	}
	
	
	@Override
	public void doQuery() {
		progressBar.setVisibility(View.VISIBLE);
		restartTextView.setVisibility(View.GONE);
		Map<String, Object> parmas = new HashMap<String, Object>();
		// ctime is the update time saved from the last successful response, or the stored default
		// before any success.
		parmas.put("ctime", preferencesUtil.getPointTime());
		LLAsyTask lLAsyTask = new LLAsyTask(CircleActivity.this, this, false,true);
		// doQuery always requests from start 0, whatever the start field holds; with end at 20 the
		// URL ends in "&start=0&end=20".
		HttpQry qry = new HttpQry("GET", Static.PICTUREWELL, Static.urlPictureWell
				+ "&orginCode=" + Static.ORGINCODE+"&start=" + 0 +"&end=" + end, parmas);
		lLAsyTask.execute(qry);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void showSuggestMsg() {
		showProgress = ShowProgress.getInstance(CircleActivity.this,getResources().getString(R.string.loading));
		handler.post(new Runnable() {

			@Override
			public void run() {
				showProgress.showProgress(CircleActivity.this);
			}
		});
	}

	

	@Override
	public void isSucceed(boolean isSucceed) {
		// Failure shows the retry text and hides the spinner.
		if (!isSucceed) {
			linkDead();
		}
	}

	@Override
	public void showResult(int id, Object object) {
		// A response with any other id is treated like a failed connection.
		if(id == Static.PICTUREWELL){
			commonality = (Commonality)object;
			if ("ok".equals(commonality.getCode())) {
				progressBar.setVisibility(View.GONE);
				restartTextView.setVisibility(View.GONE);
				
				// An ok response with no posts hides both spinner and retry text and leaves the
				// current layout as it is.
				if (commonality.getPhotoWell().size() != 0) {
					
					DataList.setPhotoWellBean(commonality.getPhotoWell());
					List<PhotoWellBean> list = DataList.getPhotoWellBean();
					if (list.size() > 0) {
						if (flag) {
							// setContentView replaces the whole view tree, so the progress, retry,
							// pull-to-refresh and scroll views must be looked up again after every
							// successful load.
							setContentView(R.layout.activity_circleshow);// 加载完数据时
						}else{
							setContentView(R.layout.activity_circleshow);// 加载完数据时
						}
						findByID();
						
						mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
						
						mPullToRefreshView.setOnHeaderRefreshListener(this);
						mPullToRefreshView.setOnFooterRefreshListener(this);
						
						 
						myScrollView = (MyScrollView) findViewById(R.id.my_scroll_view);
						myScrollView.setOnScrollListener(this);
						// Saving the server's update time here means every later doQuery and
						// refresh sends it as ctime.
						preferencesUtil.setPointTime(commonality.getUpdatetime());

						setGirdView();
					}
					// Cleared after the first non-empty response, even when DataList then reports
					// an empty list.
					flag = false;
					
				}
				
			}else{
				dataIsEmpty();
			}
		}else{
			linkDead();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mImagerLoader is inherited; both its memory and disc caches are wiped when the screen
		// closes.
		if (mImagerLoader != null) {
			mImagerLoader.clearMemoryCache();
			mImagerLoader.clearDiscCache();
		}
	}
	
	
	/**
	 * @description:上拉加载
	 * @param view
	 *            void
	 */
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// Runs one second after the pull. Each pull adds 20 to start while end stays 20, so the
		// first pull asks for start=20&end=20 and the second for start=40&end=20.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				currentPage++;
				start = start+20;
				progressBar.setVisibility(View.VISIBLE);
				restartTextView.setVisibility(View.GONE);
				Map<String, Object> parmas = new HashMap<String, Object>();
				parmas.put("ctime", preferencesUtil.getPointTime());
				LLAsyTask lLAsyTask = new LLAsyTask(CircleActivity.this, CircleActivity.this, false,true);
				HttpQry qry = new HttpQry("GET", Static.PICTUREWELL, Static.urlPictureWell
						+ "&orginCode=" + Static.ORGINCODE+"&start=" + start +"&end=" + end, parmas);
				lLAsyTask.execute(qry);
				// The footer animation stops as soon as the request is sent, not when its result
				// arrives.
				mPullToRefreshView.onFooterRefreshComplete();

			}

		}, 1000);
	}

	/**
	 * @description:下拉刷新
	 * @param view
	 *            void
	 */
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// After a one-second delay this resets the page counter and start to their first-page
		// values and empties both post lists before asking again.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				currentPage = 1;
				DataList.clearPhotoWellBean();
				lists.clear();
				start = 0;
				progressBar.setVisibility(View.VISIBLE);
				restartTextView.setVisibility(View.GONE);
				Map<String, Object> parmas = new HashMap<String, Object>();
				parmas.put("ctime", preferencesUtil.getPointTime());
				LLAsyTask lLAsyTask = new LLAsyTask(CircleActivity.this, CircleActivity.this, false,true);
				HttpQry qry = new HttpQry("GET", Static.PICTUREWELL, Static.urlPictureWell
						+ "&orginCode=" + Static.ORGINCODE+"&start=" + start +"&end=" + end, parmas);
				lLAsyTask.execute(qry);
				mPullToRefreshView.onHeaderRefreshComplete();
			}

		}, 1000);
	}
	
	
	// 服务器无数据
		private void dataIsEmpty() {
			// The empty-data text differs from the failure text in linkDead so the two cases can
			// be told apart on screen.
			restartTextView.setText("暂无信息！");
			restartTextView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
		

	// 请求失败
	private void linkDead() {
		restartTextView.setText("暂无数据！");
		restartTextView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// 重新连接服务器
		case R.id.restart_textView:
			doQuery();
			restartTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	@Override
	public void onScroll(int currentY) {
		System.out.println("");
		myScrollView.getBottom();
	}
	
	

}
