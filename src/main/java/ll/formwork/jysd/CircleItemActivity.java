/*
 * Lists the posts of one circle, whose cid and name come from the launching intent, in an
 * XListView paged 20 posts at a time. doQuery sends the GET request and showResult either replaces
 * or appends to totalArrayList, depending on isRefresh, and then shows it through ListAdapter.
 * isSucceed gates pull-down refresh and pull-up loading so that a new request is sent only after
 * the previous response has arrived; a failed or empty load-more moves start back by 20. The title
 * buttons leave with an isRefresh result or open posting (after login), and coming back with
 * isRefresh reloads the first page.
 */
package ll.formwork.jysd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import ll.formwork.interfaces.Qry;
import ll.formwork.manager.ScreenManager;
import ll.formwork.mvc.model.Commonality;
import ll.formwork.mvc.model.HouseModel;
import ll.formwork.tcpip.HttpQry;
import ll.formwork.tcpip.LLAsyTask;
import ll.formwork.util.Static;
import ll.formwork.wight.CustomizeToast;
import ll.formwork.wight.FaceTextView;
import ll.formwork.wight.XListView;

public class CircleItemActivity extends BaseActivity implements Qry, View.OnClickListener,XListView.IXListViewListener{
    private RelativeLayout initLayout;
    private Commonality commonality;
    private XListView mListView;
    private ProgressBar progressBar;
    private TextView restartTextView;
    private int start = 0;
    private int end = 20;
    private ArrayList<HouseModel>totalArrayList = new ArrayList<HouseModel>();
    private Handler mHandler;
    private LinearLayout back_image_left;   
    private DisplayImageOptions options;
    private Intent intentUp;
    private ListAdapter listAdapter;
    /**
     * When true, the next successful result clears the list and installs a new adapter; showResult
     * sets it false after each non-empty result, so later pages only notify the existing adapter.
     */
    private boolean isRefresh = true;//刷新标记
    private CustomizeToast customizeToast;
	/**
	 * Set on every CIRCLEITEM response and cleared when a pull starts a request. Pulls made while
	 * it is false only stop the list animations.
	 */
	private boolean isSucceed = false;//操作成功后设置数据
	/**
	 * Marks that start was advanced by onLoadMore, so a failed or empty answer can subtract those
	 * 20 again.
	 */
	private boolean isLoadMore = false;//操作知否是加载更多
	

    @Override
    public void initView() {
        setContentView(R.layout.activity_circleitem);
        // Avatars use the profile_s drawable while loading, for an empty URI and on failure.
        options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.profile_s)
				.showImageForEmptyUri(R.drawable.profile_s)
				.showImageOnFail(R.drawable.profile_s).build();
        intentUp = getIntent();
        customizeToast = new CustomizeToast(this);
        setTitle();
        initContent();
        doQuery();
    }
    
    private void setTitle(){
        Button item1Button = (Button) findViewById(R.id.item1);
		item1Button.setVisibility(View.VISIBLE);
		item1Button.setOnClickListener(this);
		TextView item2TextView = (TextView) findViewById(R.id.item2);
		// The title text is the circle name passed in the "name" extra.
		item2TextView.setText(intentUp.getStringExtra("name"));
		item2TextView.setVisibility(View.VISIBLE);
		 Button item3Button = (Button) findViewById(R.id.item3);
		item3Button.setVisibility(View.VISIBLE);
		item3Button.setOnClickListener(this);
		item3Button.setBackgroundResource(R.drawable.middle);
		back_image_left = (LinearLayout)findViewById(R.id.back_image_left);
		back_image_left.setOnClickListener(this);
    }
    
    private  void initContent(){
        progressBar = (ProgressBar) findViewById(R.id.progress);
		restartTextView = (TextView) findViewById(R.id.restart_textView);
		restartTextView.setOnClickListener(this);
		initLayout = (RelativeLayout)findViewById(R.id.initView_layout);
        mListView = (XListView) findViewById(R.id.xListView);
        // Turns on the pull-up footer that leads to onLoadMore.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
		mHandler = new Handler();
    }
    
    private void setContent(){
        progressBar.setVisibility(View.GONE);
		initLayout.setVisibility(View.GONE);
		// A new adapter is needed on the first load because listAdapter is still null until then.
		if (isRefresh) {
			listAdapter = new ListAdapter();
			mListView.setAdapter(listAdapter);
		} else {
			listAdapter.notifyDataSetChanged();
		}
    }
    
    //下拉刷新
    @Override
	public void onRefresh() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Example: after the first response isSucceed is true; a pull resets start to 0,
				// queries and clears it, so a second pull before the answer only calls onLoad.
				if (isSucceed) {
					isRefresh = true;
					    start = 0;
					    doQuery();
					    isSucceed = false;
				}
				onLoad();
			}
		});
	}
    
    //上拉加载
    @Override
	public void onLoadMore() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isSucceed) {
					isRefresh = false;
					// Moves the window from 0 to 20, then 40; an empty or failed answer brings it
					// back down through isLoadMore.
					start = start + 20;
					doQuery();
					isSucceed = false;
					isLoadMore = true;
				}
				
				onLoad();
			}
		});
	}
    
    private void onLoad(){
    	mListView.stopRefresh();
		mListView.stopLoadMore();
		// The label "刚刚" is shown as the last refresh time.
		mListView.setRefreshTime("刚刚");
    }
    //返回上一页并刷新
    private void goBack(){
    	// The caller receives RESULT_OK with isRefresh true, so it can reload its own list.
    	ScreenManager.getScreenManager().goBackPage();
    	Intent intent = new Intent();
    	intent.putExtra("isRefresh", true);
    	setResult(RESULT_OK,intent);
    	finish();
    }
    
    @Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.item1:
			goBack();
			break;
		case R.id.back_image_left:
			goBack();
			break;
		case R.id.item3:
			// Static.isLog decides the path: logged-in users go to PostedActivity with this
			// circle's cid, name and type 1; others are sent to the login screen with a prompt.
			if (Static.isLog ) {
				Intent intent = new Intent(CircleItemActivity.this,PostedActivity.class);
				intent.putExtra("cid", intentUp.getStringExtra("cid"));
		    	intent.putExtra("name", intentUp.getStringExtra("name"));
				intent.putExtra("type", 1);
				ScreenManager.getScreenManager().StartPage(CircleItemActivity.this,intent, true);
			}else{
				Intent intent = new Intent(CircleItemActivity.this, LoginActivity.class);
				ScreenManager.getScreenManager().StartPage(CircleItemActivity.this, intent, true);
				customizeToast.SetToastShow("请您先登录！");
			}
			break;
		case R.id.restart_textView:
			doQuery();
			break;
		default:
			break;
		}

	}
    
    @Override
	public void showSuggestMsg() {	
	}
    @Override
    public void showResult(int id, Object object) {
		// Responses with any other id are ignored, and isSucceed is not set for them.
		if (id == Static.CIRCLEITEM) {
			isSucceed = true;
			commonality = (Commonality)object;
			if ("ok".equals(commonality.getCode())) {
				// An empty page leaves totalArrayList unchanged, even on a refresh, and shows the
				// empty-data text.
				if (commonality.getHouseModels().size()!=0) {
					if(isRefresh){
						totalArrayList.clear();
					}
					// New posts are appended in server order after the ones already shown.
					for (int i = 0,j=commonality.getHouseModels().size(); i < j; i++) {
						totalArrayList.add(commonality.getHouseModels().get(i));
					}
					setContent();
					isRefresh = false;
				}else{
					dataIsEmpty();
					if (isLoadMore) {
						start=start-20;
					}
				}	
			}else{
				if (isLoadMore) {
					start=start-20;
				}
				linkDead();
			}
			// Reset in every CIRCLEITEM branch so the next pull starts with a clear flag.
			isLoadMore = false;
		} 
	}
    private void dataIsEmpty(){
    	restartTextView.setText("暂无信息！");
		restartTextView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
    }
    private void linkDead(){
    	restartTextView.setText("暂无数据！");
    	restartTextView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
    }

    @Override
	public void isSucceed(boolean isSucceed) {
    	linkDead();
	}
    

	@Override
	public void doQuery() {
		progressBar.setVisibility(View.VISIBLE);
		restartTextView.setVisibility(View.GONE);
		LLAsyTask lLAsyTask = new LLAsyTask(CircleItemActivity.this, this,false,true);
		// No parameter map is sent; everything goes in the URL, for example cid, then
		// "&start=40&end=20", then the origin code.
		HttpQry qry = new HttpQry("GET",Static.CIRCLEITEM, Static.urlStringCircleItem + intentUp.getStringExtra("cid") + "&start=" + start + "&end=" + end +"&orginCode=" + Static.ORGINCODE, null);
		lLAsyTask.execute(qry);
	}
	/*
	 * 接收返回的值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with isRefresh true reloads; the list is cleared from start 0 when the
		// answer arrives.
		if (resultCode == RESULT_OK) {
			if (data.getBooleanExtra("isRefresh", false)) {
				isRefresh = true;
				start = 0;
				doQuery();
				onLoad();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
        
    class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return totalArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return totalArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHodler;
			// Rows are inflated once and their child views kept in the tag, so recycled rows skip
			// the lookups.
			if (convertView == null) {
				viewHodler = new ViewHolder();
				convertView = LayoutInflater.from(CircleItemActivity.this).inflate(R.layout.list_item, null);
				viewHodler.img_p = (ImageView)convertView.findViewById(R.id.img_p);
				viewHodler.text_name = (TextView)convertView.findViewById(R.id.text_name);
				viewHodler.text_date = (TextView)convertView.findViewById(R.id.text_date);
				viewHodler.text_content = (FaceTextView)convertView.findViewById(R.id.text_content);
				// The font is loaded from assets again for each newly inflated row.
				Typeface mTypeface = Typeface.createFromAsset(getAssets(),"fonts/huakangshaonv.ttf");
				viewHodler.text_content.setTypeface(mTypeface);
				viewHodler.text_number = (TextView)convertView.findViewById(R.id.text_number);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHolder) convertView.getTag();
			}
			Static.getImgUrl(Static.getImgUrl(totalArrayList.get(position).getIpic()));
			
			mImagerLoader.displayImage(Static.getImgUrl(totalArrayList.get(position).getIpic()), viewHodler.img_p, options);
			viewHodler.text_name.setText(totalArrayList.get(position).getYhnc());
			viewHodler.text_date.setText(totalArrayList.get(position).getTcreatetime());
			viewHodler.text_content.setFaceText(totalArrayList.get(position).getiDetails());
			// iCount must be a decimal integer string, since parseInt is applied to it; "150" is
			// shown as "99条" and "7" as "7 条".
			if (Integer.parseInt(totalArrayList.get(position).getiCount())>99) {
				viewHodler.text_number.setText(99+"条");
			}else{
				viewHodler.text_number.setText(totalArrayList.get(position).getiCount()+" 条");
			}
			
			// A new listener is set on every bind so that the captured position matches the row
			// now shown.
			convertView.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CircleItemActivity.this,CircleDetailsActivity.class);
					intent.putExtra("tid", totalArrayList.get(position).getTid());
					intent.putExtra("name", totalArrayList.get(position).getTtitle());
					intent.putExtra("imgurl", totalArrayList.get(position).getIpic());
					intent.putExtra("yhnc", totalArrayList.get(position).getYhnc());
					intent.putExtra("title", totalArrayList.get(position).getiDetails());
					intent.putExtra("number",Integer.parseInt(totalArrayList.get(position).getiCount()));
					intent.putExtra("type", "1");
			    	intent.putExtra("delete", "1");//酒店默认为0，客栈为 1
					ScreenManager.getScreenManager().StartPage(CircleItemActivity.this,intent, true);
				}
			});
			return convertView;
		}

    }
    /**
     * Holds the child views of one list_item row.
     */
    public class ViewHolder{
    	private ImageView img_p;// 头像
    	private TextView text_name;// 用户昵称
    	private TextView text_date;//时间
    	private FaceTextView text_content;//内容
    	private TextView text_number;//条数
    }

}
