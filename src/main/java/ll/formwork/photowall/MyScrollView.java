/*
 * Lays out posts as a two-column waterfall inside a ScrollView and builds one card per post in a
 * shared list, placing each card under whichever column is currently shorter. Construction loads
 * the post list from DataList, creates the shared task set and configures the global Universal
 * Image Loader. The first changed layout then finds the two columns, reads the column width and
 * calls loadMoreImages, which starts one LoadImageTask per list position. Each task stores only
 * its position in the background step; onPostExecute, on the UI thread, scales the picture height
 * to the column width, inflates and fills the card and hands the picture URL to the image loader.
 * The list, task set, listener and handler are static, so all instances share them and each new
 * instance replaces the list and task set.
 */
package ll.formwork.photowall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import ll.formwork.jysd.CircleDetailsActivity;
import ll.formwork.jysd.R;
import ll.formwork.manager.ScreenManager;
import ll.formwork.mvc.model.PhotoWellBean;
import ll.formwork.util.DataList;
import ll.formwork.util.SharedPreferencesUtil;
import ll.formwork.util.Static;

/**
 * Registers itself as its own touch listener in the constructor, so onTouch sees every gesture
 * before the ScrollView's scrolling code does.
 */
public class MyScrollView extends ScrollView implements View.OnTouchListener {
	
    private static OnScrollListener onScrollListener;	// 滚动监听器
    /**
	 * 记录上一次的滚动距离y
	 * 不需要对对象的上下文敏感，定义为static
	 */
	private static int lastScrollY = -1;
	
    /**
     * 设置一个消息处理句柄
     * 不需要对对象的上下文敏感，定义为static
     */
    private static Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            MyScrollView scrollView = (MyScrollView) msg.obj;

            int scrollY = scrollView.getScrollY();

        }
    };
    
    /**
	 * 当前MyScrollView 的高度
	 */
	private static int scrollViewHeight;
	
	/**
     * MyScrollView 中 First_Column 和 Second_Column 加载显示的图片列表
     * 不需要对对象的上下文敏感，定义为static
     */
    private static List<PhotoWellBean> list = new ArrayList<PhotoWellBean>();
    
    /**
     * 本地SharedPreferences 工具
     */
    public static SharedPreferencesUtil preferencesUtil;
	
	private static View scrollLayout;
    
    /** 
     * 记录所有正在下载或等待下载的任务。 
     */
    private static Set<LoadImageTask> taskCollection;  
	
	/**
	 * Order matters here: DataList must be initialised before its list is read. The image loader
	 * must be initialised before the first card calls displayImage, and the columns are not read
	 * until onLayout.
	 */
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferencesUtil = new SharedPreferencesUtil(getContext());
		
		DataList.initPhotoWellBean();
		// Assigns the static list, so the posts read here are the ones every task and click
		// handler indexes by position.
		this.list = DataList.getPhotoWellBean();
		
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	        
        // 记录所有正在下载或等待下载的任务。 
        taskCollection = new HashSet<MyScrollView.LoadImageTask>();
		
		setOnTouchListener(this);
		
		// The cache directory sits under the app's own cache location in the sub-path
		// "liul/imgCache", and the disc cache is pointed at it below.
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "liul/imgCache");
		
		lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		
		// These options apply to every displayImage call in addImage. RGB_565 uses 2 bytes per
		// pixel instead of 4, and IN_SAMPLE_POWER_OF_2 decodes at 1/2, 1/4 and similar fractions
		// of the source size. A single placeholder drawable is shown while loading, for an empty
		// URI and on failure.
		options = new DisplayImageOptions.Builder()  
	            .cacheInMemory(true)
	            .cacheOnDisc(true)
	            .resetViewBeforeLoading()				
	            .displayer(new SimpleBitmapDisplayer())							// 默认
	            
	            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	            
	            .bitmapConfig(Bitmap.Config.RGB_565)
	            
	            .showImageOnLoading(R.drawable.zhaopianqing_image)  //设置图片下载期间显示的图片
	            .showImageForEmptyUri(R.drawable.zhaopianqing_image) //设置图片Uri为空或是错误的时候显示的图片
	            .showImageOnFail(R.drawable.zhaopianqing_image)  // 设置图片加载或解码过程中发生错误显示的图片
	            .build();
		
		// Memory cache limit is 10 * 1024 * 1024 = 10485760 bytes and disc cache limit is 52428800
		// bytes. The downloader uses a 5000 ms connect timeout and a 30000 ms read timeout, and at
		// most 3 images load at once, at one below normal thread priority.
		final ImageLoaderConfiguration  config = new ImageLoaderConfiguration .Builder(context)
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.memoryCacheExtraOptions(100, 100)
		.threadPoolSize(3)										// 线程池内加载的数量
		.threadPriority(Thread.NORM_PRIORITY - 1)				// 设置线程的优先级
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new UsingFreqLimitedMemoryCache(10 * 1024 * 1024))
		.memoryCacheSize(10 * 1024 * 1024)				// 缓存最多大小，10M
		.discCacheSize(50 * 1024 * 1024)				// 缓存最大容量，50M
		.discCache(new UnlimitedDiscCache(cacheDir))	// 自定义缓存路径
		.discCacheFileCount(1000)
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
		.writeDebugLogs()
		.build();
		
        // Initialises the process-wide ImageLoader singleton with the configuration above;
        // mImagerLoader is that same singleton.
        mImagerLoader.init(config);
	}
	
	public boolean fullScroll(int direction) {
		return super.fullScroll(FOCUS_DOWN);
	}
	
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {

		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
	
	public boolean pageScroll(int direction) {
		return super.pageScroll(direction);
	}
	
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}
	

	public static interface OnScrollListener {

        /**
         * 回调方法， 返回MyScrollView滑动的Y方向距离
         * @param scrollY
         */
        public void onScroll(int scrollY);
    }
	
	/**
	 * 计算高度
	 */	
    private int height = 0;
    
    private List<ImageView> imageViewList = new ArrayList<ImageView>();
    
    /**
     * 圈子类型对应的背景颜色
     */
    private int[] colorValue = {R.color.lamabang, R.color.lyou, R.color.xiaoliao, R.color.ershouwujian, R.color.chongwu,
            R.color.jiaoyou, R.color.tucao, R.color.qiuzhu, R.color.pinche, R.color.huodong, R.color.qita};
    
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Setup runs only on the first layout whose bounds changed, because loadOnce stays true
		// afterwards; without it every relayout would start a full second round of tasks and
		// duplicate all cards.
		if (changed && !loadOnce) {

            scrollViewHeight = getHeight();								// 当前MyScrollView 的高度
            scrollLayout = getChildAt(0);
            firstColumn = (LinearLayout) findViewById(R.id.first_column);
            secondColumn = (LinearLayout) findViewById(R.id.second_column);
            progressBar = (ProgressBar) findViewById(R.id.progress);	// 获取进度条
            restartTextView = (TextView) findViewById(R.id.restart_textView);
            // The width is read after super.onLayout, so it is the laid-out width of the first
            // column; every image height below is scaled against this value.
            columnWidth = firstColumn.getWidth();
            loadOnce = true;
            loadMoreImages();
        }
	}
	
	/**
	 * On finger lift, posts a message carrying this view to the shared handler after 5 ms.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		if ((event.getAction() == MotionEvent.ACTION_UP)) {
			
            Message message = new Message();
            message.obj = this;
            handler.sendMessageDelayed(message, 5);
            
            // Both ImageLoader caches are cleared on each finger lift whenever the list holds more
            // than 50 posts; with 50 or fewer they are kept.
            if(list.size()>50 && mImagerLoader!=null){
            	mImagerLoader.clearMemoryCache();
            	mImagerLoader.clearDiscCache();
            }
            
        }
        // Returning false leaves the event unconsumed, so the ScrollView still scrolls and flings
        // normally.
        return false;
	}
	
	/**
	 * 设置滚动监听器
	 */	
	public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }
	
	/**
	 * 每页要加载的图片数量
	 */
	public static final int PAGE_SIZE = 20;
	
	/**
	 * 记录当前已加载到第几页
	 */
	private int page;
	
	public DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
    protected com.nostra13.universalimageloader.core.ImageLoader mImagerLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	
    /**
     * 是否已经加载过一次
     */
    private boolean loadOnce;
    
    /**
     * 异步加载图片的任务。
     */
    class LoadImageTask extends AsyncTask<Integer, Void, Bitmap> {
         
        /**
         * 当前item的position
         */
        private int mItemPosition;
        
        /**
         * 图片的URL地址
         */
        private String mImageUrl;
        
        /**
         * 显示图片的ImageView
         */
        private ImageView mImageView;
        
        public LoadImageTask() {
        	 
        }
        
        public LoadImageTask(ImageView imageView) {
            mImageView = imageView;
        }
        
        /**
         * 记录当前item的position。 
         */
        protected Bitmap doInBackground(Integer... params) {
        	// The background step does no loading; it only stores the list position that
        	// onPostExecute uses to pick the post.
        	mItemPosition = params[0];
        	return null;
        } 
        
        /**
         * 根据图片宽高计算显示尺寸并添加图片。
         */
        protected void onPostExecute(Bitmap bitmap) {
        	
        	// Only a non-empty width string takes the scaled path; a null or empty width adds the
        	// card with width and height 0, so no picture is requested and the columns' heights do
        	// not grow.
        	if(list.get(mItemPosition).getPic().getPwidth()!=null && !list.get(mItemPosition).getPic().getPwidth().equals("")){
        		// Example: a 600 px wide picture in a 300 px column gives ratio 600 / 300.0 = 2.0.
        		// Integer.valueOf throws NumberFormatException if the width string is not an
        		// integer.
        		double ratio = Integer.valueOf(list.get(mItemPosition).getPic().getPwidth())/(columnWidth * 1.0);
        		
        		// Continuing the example, a stored height of 800 gives (int) (800 / 2.0) = 400 px,
        		// which keeps the picture's aspect ratio at column width.
        		int imageHeight = (int) (Integer.valueOf(list.get(mItemPosition).getPic ().getPheight())/ratio);
        		
        		addImage(columnWidth, imageHeight, mItemPosition);
        	}else{
        		addImage(0, 0, mItemPosition);
        	}
        	
    		// Drops the finished task from the shared set of pending tasks.
    		taskCollection.remove(this);
        }
        /**
         * Builds a card only when the task has no ImageView of its own; loadMoreImages uses the
         * no-argument constructor, so its tasks always reach this branch.
         */
        private void addImage(int imageWidth,int imageHeight,final int mItemPosition) { 
        	if(mImageView==null){
            	
            	LayoutInflater lif = LayoutInflater.from(getContext());
            	View convertView =  lif.inflate(R.layout.show_imagedata, null);
            	
            	ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            	
            	Button button_ftlx = (Button) convertView.findViewById(R.id.button_ftlx);
            	
            	TextView text_tzcontent = (TextView) convertView.findViewById(R.id.text_tzcontent);
            	
            	TextView text_tshfnumber = (TextView) convertView.findViewById(R.id.text_tshfnumber);
            	
            	TextView text_fatietime = (TextView) convertView.findViewById(R.id.text_fatietime);
            	
            	button_ftlx.setText(list.get(mItemPosition).getCircleName());
            	String circleName = list.get(mItemPosition).getCircleName();
            	// A null or empty circle name leaves the button with the layout's default
            	// background. Keyword checks run in order and the first match wins, so a name
            	// holding both "闲聊" and "宠物" gets the 闲聊 colour.
            	if(circleName!=null&&!circleName.equals("")){
            		if(circleName.contains("辣妈帮")){
            			button_ftlx.setBackgroundColor(getResources().getColor(R.color.lamabang));
            		}else if(circleName.contains("驴友")){
            			button_ftlx.setBackgroundColor(getResources().getColor(R.color.lyou));
            		}else if(circleName.contains("闲聊")){
            			button_ftlx.setBackgroundColor(getResources().getColor(R.color.xiaoliao));
            		}else if(circleName.contains("二手物件")){
            			button_ftlx.setBackgroundColor(getResources().getColor(R.color.ershouwujian));
            		}else if(circleName.contains("宠物")){
            			button_ftlx.setBackgroundColor(getResources().getColor(R.color.chongwu));
            		}else if(circleName.contains("交友")){
            			button_ftlx.setBackgroundColor(getResources().getColor(R.color.jiaoyou));
            		}else if(circleName.contains("吐槽")){
            			button_ftlx.setBackgroundColor(getResources().getColor(R.color.tucao));
            		}else if(circleName.contains("求助")){
            			button_ftlx.setBackgroundColor(getResources().getColor(R.color.qiuzhu));
            		}else if(circleName.contains("拼车")){
            			button_ftlx.setBackgroundColor(getResources().getColor(R.color.pinche));
            		}else if(circleName.contains("活动")){
            			button_ftlx.setBackgroundColor(getResources().getColor(R.color.huodong));
            		}else {
            			// nextInt(10) + 1 yields 1 to 10, so the random colour never uses index 0
            			// and always stays inside the 11-entry colorValue array. Seeded by the
            			// name, so a circle keeps its colour across loads.
            			int nextInt = new Random(circleName.hashCode()).nextInt(10)+1;
            			button_ftlx.setBackgroundColor(getResources().getColor(colorValue[nextInt]));
            		}
            	}
            	text_tzcontent.setText(list.get(mItemPosition).gettTitle());
            	text_tshfnumber.setText(list.get(mItemPosition).getiCount()+"条");
            	
            	String ftsj = list.get(mItemPosition).gettCreateTime();
        		
            	Date curDate =  new Date(System.currentTimeMillis());//获取当前时间     
            	// Formatting the current time and parsing it back drops the milliseconds, so both
            	// dates compare at whole-second precision in the same pattern.
            	String systime = df.format(curDate);
            	
        		try {
        			Date d2 = df.parse(systime);
                	Date d1 = df.parse(ftsj);

                	//毫秒ms
                	long ftqts = d2.getTime() - d1.getTime();
                	            	
                	// Splits the gap into whole days, then leftover hours, then leftover minutes.
                	// Example: 1 day 3 hours 20 minutes gives 1, 3, 20 and shows "1天前". A gap of 2
                	// hours 5 minutes gives 0, 2, 5 and shows "2小时前".
                	long diffDays = ftqts / (24 * 60 * 60 * 1000);
    				long diffHours = (ftqts-diffDays * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
    				long diffMinutes = (ftqts-diffDays * (24 * 60 * 60 * 1000)-diffHours*(60 * 60 * 1000)) / (60 * 1000);
    				
    				if(diffDays!=0){
    					text_fatietime.setText(diffDays+"天前");
    				}else if(diffHours!=0) {
    					text_fatietime.setText(diffHours+"小时前");
    				}else if(diffMinutes!=0) {
    					text_fatietime.setText(diffMinutes+"分钟前");
    				}else if(diffDays==0&diffHours==0&diffMinutes==0){
    					text_fatietime.setText("刚刚");
    				}
        		} catch (ParseException e) {
        			
        			// A creation time that does not match "yyyy-MM-dd HH:mm:ss" leaves the age
        			// text at whatever the layout set.
        			e.printStackTrace();
        		}
            	
            	// A width of 0 marks the no-size path, so the ImageView keeps its inflated size
            	// and the loader is not called; its click listener is still attached.
            	if(imageWidth!=0){
            		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth,imageHeight);
                	
                	imageView.setLayoutParams(layoutParams);
                	
                	// Static.getImgUrl turns the stored picture path into the URL passed to the
                	// loader, which loads it asynchronously using the cache and placeholder
                	// options from the constructor.
                	mImagerLoader.displayImage(Static.getImgUrl(list.get(mItemPosition).getPic().getPurl()),imageView, options);
            	}
            	
            	// FIT_XY stretches the bitmap to the computed width and height, which match the
            	// picture's ratio, so nothing is cropped.
            	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            	imageView.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					/**
    					 * 帖子的主题ID
    					 */
    					Intent intent = new Intent(getContext(), CircleDetailsActivity.class);
    					// The listener reads the post again from the shared list at click time, so
    					// it shows whatever that position holds when the card is tapped.
    					intent.putExtra("tid", list.get(mItemPosition).getThemeId());
    					intent.putExtra("name", list.get(mItemPosition).getiDetails());
    					intent.putExtra("imgurl", list.get(mItemPosition).getHead());
    					intent.putExtra("yhnc", list.get(mItemPosition).getYhnc());
    					intent.putExtra("title", list.get(mItemPosition).getiDetails());
    					// Integer.parseInt throws NumberFormatException if the reply count is not
    					// an integer string.
    					intent.putExtra("number", Integer.parseInt(list.get(mItemPosition).getiCount()));
    					intent.putExtra("type", "1");
    					intent.putExtra("delete", "1");
    					
    					ScreenManager.getScreenManager().StartPage((Activity) getContext(), intent, true);
    				}
    			});
            	// The card is attached to the column chosen by accumulated image height only; the
            	// text rows of each card are not counted.
            	findColumnToAdd((LinearLayout) convertView, imageHeight).addView(convertView);
            }
        }
        
        /**
         * 找到此时应该添加图片的一列。原则就是对两列的高度进行判断，
         * 当前高度最小的一列就是应该添加的一列。
         * @param imageHeight
         * @return 应该添加图片的一列
         */
        private LinearLayout findColumnToAdd(LinearLayout itemView, int imageHeight) {
            // Ties go to the first column. Example: heights 400 and 300 pick the second column; a
            // 250 px image is tagged top 300 and bottom 550, and the second column's height
            // becomes 550.
            if (firstColumnHeight <= secondColumnHeight) {
                itemView.setTag(R.string.border_top, firstColumnHeight);
                firstColumnHeight += imageHeight;
                itemView.setTag(R.string.border_bottom, firstColumnHeight);
                return firstColumn;
            } else {
            	itemView.setTag(R.string.border_top, secondColumnHeight);
            	secondColumnHeight += imageHeight;
            	itemView.setTag(R.string.border_bottom, secondColumnHeight);
                return secondColumn;
            }
        }
        
        /**
         * 根据图片的URL，获取图片的存储路径
         * @param imageUrl为图片的URL
         * @return 图片的存储路径
         */
        private String getImagePath(String imageUrl) { 
            // 获取图片的文件名，即URL中最后一个"/"之后的部分
            int lastSlashIndex = imageUrl.lastIndexOf("/");
            String imageName = imageUrl.substring(lastSlashIndex + 1);
            // 图片下载到的文件目录
            String imageDir = Environment.getExternalStorageDirectory().getPath() + "/PhotoWallFalls/";
            File file = new File(imageDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // 获取图片的存储路径
            String imagePath = imageDir + imageName;
            return imagePath;
        }
	}
    
    /**
     * Running totals of image heights added to each column; they start at 0 and only grow while
     * the view lives.
     */
    private int firstColumnHeight;
    private int secondColumnHeight;
	
    /**
     * 第一列的布局
     */
	private LinearLayout firstColumn;
	
	/**
	 * 第二列的布局
	 */
	private LinearLayout secondColumn;
	
	/**
	 * 每一列的宽度
	 */
    private int columnWidth;
    
    /**
     * 显示进度条
     */
    private ProgressBar progressBar;
    
    /**
     * 重新启动
     */
    private TextView restartTextView;

	private DisplayImageOptions options;
	
	private File cacheDir;
    
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

	FrameLayout.LayoutParams lp;
    
	/**
	 * 为列表中的每一项启动加载任务
	 */
	public void loadMoreImages() {
		
		/**
		 * 判断SD卡是否可用
		 */
		if (hasSDCard()) {
			// Starts one task per post in the list, so every post is loaded at once; nothing here
			// limits a round to PAGE_SIZE.
			for (int i = 0; i < list.size(); i++) {
                LoadImageTask task = new LoadImageTask();
                taskCollection.add(task);
                task.execute(i);
            }
		} else {
			// Without mounted external storage, no task starts and no card is built; only a short
			// toast is shown.
			Toast.makeText(getContext(), "未发现SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * SD卡是否存在
	 * @return 当手机插入SD卡时返回true，否则返回false。
	 */
	private boolean hasSDCard() {
		// True only when the external storage state is exactly MEDIA_MOUNTED; states such as
		// read-only mounted count as unavailable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
}
