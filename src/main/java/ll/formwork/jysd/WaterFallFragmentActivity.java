/*
 * Shows a paged, pull-to-refresh list of circle posts, each with a coloured circle tag, title,
 * reply count, relative post time and an optional photo, and opens a detail screen when a row is
 * tapped. initView sets up the list and image options, then calls doQuery for the first page.
 * Pull-down and pull-up go through onRefresh and onLoadMore, which send the same GET with a new
 * start offset. Replies reach showResult, which replaces or extends totalArrayList and calls
 * setContent to stop the pull indicators and bind ListAdapter. The isSucceed flag links these
 * paths: it is set only when a reply for this request id arrives and is cleared when a pull sends
 * a request, so a pull made before the first reply, or while a request is pending, sends nothing.
 */
package ll.formwork.jysd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import ll.formwork.interfaces.Qry;
import ll.formwork.manager.ScreenManager;
import ll.formwork.mvc.model.Commonality;
import ll.formwork.mvc.model.PhotoWellBean;
import ll.formwork.tcpip.HttpQry;
import ll.formwork.tcpip.LLAsyTask;
import ll.formwork.util.Static;
import ll.formwork.wight.CustomizeToast;
import ll.formwork.wight.ShowProgress;
import ll.formwork.wight.XListViewPhotoWall;

/**
 * Passes itself to LLAsyTask as the Qry whose showResult gets the replies, and to the list as its
 * pull listener.
 */
public class WaterFallFragmentActivity extends BaseActivity implements Qry,
		XListViewPhotoWall.IXListViewListener

{
	// XListView
	private XListViewPhotoWall xListView;
	// 请求的列表的顺序
	private int sort = 3;
	// 请求是否成功
	private boolean isSucceed = false;
	// 是否有下一页
	private boolean more = false;
	// 请求起始的数值
	private int start = 0;
	// 请求末尾的数值
	private int end = 20;
	// XListView的适配器
	private ListAdapter listAdapter;
	// 总容器
	private ArrayList<PhotoWellBean> totalArrayList = new ArrayList<PhotoWellBean>();
	// 是否刷新
	private boolean isRefresh = true;
	// 是否是加载更多
	private boolean isLoadMore = false;
	// 控制Pull UI
	private Handler mHandler;
	/**
	 * Static, so each initView replaces it; showSuggestMsg posts through it, so initView must have
	 * run first.
	 */
	public static Handler handler;
	// 弹出框
	private ShowProgress showProgress;
	// 消息框
	private CustomizeToast customizeToast;
	/**
	 * Holds the most recent parsed reply; showResult reads its code and photo list.
	 */
	private Commonality commonality;

	/**
	 * Used in getView both to format the current time and to parse each post time, so post times
	 * must use this same pattern.
	 */
	public DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Eleven colour resources for circle tags; the seeded random fallback in getView picks only
	 * from index 1 to 10.
	 */
	private int[] colorValue = { R.color.lamabang, R.color.lyou,
			R.color.xiaoliao, R.color.ershouwujian, R.color.chongwu,
			R.color.jiaoyou, R.color.tucao, R.color.qiuzhu, R.color.pinche,
			R.color.huodong, R.color.qita };

	private DisplayImageOptions options;

	@Override
	public void initView()
	{
		setContentView(R.layout.getweb_base_waterfall_fragment);
		handler = new Handler();
		customizeToast = new CustomizeToast(this);

		// Passed to every displayImage call: memory and disc caching, in-sample downscaling,
		// RGB_565 bitmaps at 2 bytes per pixel, and one placeholder for loading, empty URI and
		// failure.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.zhaopianqing_image) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.zhaopianqing_image)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.zhaopianqing_image) // 设置图片加载/解码过程中错误时候显示的图片
				.build();

		xListView = (XListViewPhotoWall) findViewById(R.id.web_base_xlistview);
		// 加载时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = formatter.format(new Date());
		xListView.setRefreshTime(date);

		// 允许加载更多
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		// mHandler is bound to the thread that runs initView, so posted pull work runs there after
		// the listener call returns.
		mHandler = new Handler();
		// 查询数据
		doQuery();
	}

	// 设置内容
	private void setContent()
	{
		// 关闭Pull模式
		xListView.stopRefresh();
		// Both indicators are stopped, whichever pull caused the request.
		xListView.stopLoadMore();

		// A refresh, or the first page that has rows, installs a new adapter, which returns the
		// list to the top. Load-more only notifies, so the scroll position is kept.
		if (isRefresh || listAdapter == null)
		{
			listAdapter = new ListAdapter();
			xListView.setAdapter(listAdapter);
		} else
		{
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载更多适配器
	 * 
	 * */
	class ListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return totalArrayList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return totalArrayList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Views are inflated once and then reused; the ViewHolder kept in the tag saves the
			// findViewById lookups on reuse.
			if (convertView == null)
			{
				LayoutInflater layoutInflator = LayoutInflater
						.from(WaterFallFragmentActivity.this);
				convertView = layoutInflator.inflate(
						R.layout.show_imagedata, null);
				ViewHolder holder = new ViewHolder();

				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.button_ftlx = (Button) convertView
						.findViewById(R.id.button_ftlx);
				holder.text_tzcontent = (TextView) convertView
						.findViewById(R.id.text_tzcontent);
				holder.text_tshfnumber = (TextView) convertView
						.findViewById(R.id.text_tshfnumber);
				holder.text_fatietime = (TextView) convertView
						.findViewById(R.id.text_fatietime);

				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			// 加载图片的路径url
			Static.getImgUrl(totalArrayList.get(position)
					.getPic().getPurl());
			
			// Default colour for null or empty names; it also resets a recycled view before the
			// keyword checks.
			holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.lamabang));
			// 设置圈子名字
			holder.button_ftlx.setText(totalArrayList.get(position).getCircleName());
			// 设置颜色
			String circleName=totalArrayList.get(position).getCircleName();
			// Keywords are tested in order, and the first one the name contains wins.
			if(circleName!=null&&!circleName.equals("")){
				if(circleName.contains("辣妈帮")){
					holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.lamabang));
				}else if(circleName.contains("驴友")){
					holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.lyou));
				}else if(circleName.contains("闲聊")){
					holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.xiaoliao));
				}else if(circleName.contains("二手物件")){
					holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.ershouwujian));
				}else if(circleName.contains("宠物")){
					holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.chongwu));
				}else if(circleName.contains("交友")){
					holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.jiaoyou));
				}else if(circleName.contains("吐槽")){
					holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.tucao));
				}else if(circleName.contains("求助")){
					holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.qiuzhu));
				}else if(circleName.contains("拼车")){
					holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.pinche));
				}else if(circleName.contains("活动")){
					holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.huodong));
				}else {
					// Seeded by the name, so a circle keeps its colour each time its row is bound.
					Random random = new Random(circleName.hashCode());
					// nextInt(10) yields 0 to 9, so number is 1 to 10; a draw of 9 gives index 10,
					// the last of colorValue's eleven entries.
					int number = random.nextInt(10) + 1;
					holder.button_ftlx.setBackgroundColor(getResources().getColor(colorValue[number]));
				}
			}
			// 设置帖子内容
			holder.text_tzcontent.setText(totalArrayList.get(position).gettTitle());
			// 设置帖子回复人数
			holder.text_tshfnumber.setText(totalArrayList.get(position).getiCount() + "条");

			// 设置帖子时间
			String ftsj = totalArrayList.get(position).gettCreateTime();

			Date curDate = new Date(System.currentTimeMillis());
			// Formatting now and parsing it back drops the milliseconds, so both times have
			// whole-second precision.
			String systime = df.format(curDate);
			try
			{
				Date d2 = df.parse(systime);// 系统时间
				Date d1 = df.parse(ftsj);// 帖子时间
				long diff = d2.getTime() - d1.getTime();
				// Splits the millisecond difference into whole days, remaining hours and remaining
				// minutes; 93,900,000 ms is 1 day (86,400,000), 2 hours (7,200,000) and 5 minutes
				// (300,000), shown as 1天前.
				long days = diff / (1000 * 60 * 60 * 24);
				long hours = (diff - days * (1000 * 60 * 60 * 24))
						/ (1000 * 60 * 60);
				long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
						* (1000 * 60 * 60))
						/ (1000 * 60);
				// Only the largest non-zero unit is shown; times less than one minute apart show
				// 刚刚.
				if (days != 0)
				{
					holder.text_fatietime.setText(days + "天前");
				} else
				{
					if (hours != 0)
					{
						holder.text_fatietime.setText(hours + "小时前");
					} else
					{
						if (minutes != 0)
						{
							holder.text_fatietime.setText(minutes + "分钟前");
						} else
						{
							if (days == 0 && hours == 0 && minutes == 0)
							{
								holder.text_fatietime.setText("刚刚");
							}
						}
					}
				}
			} catch (ParseException e)
			{
				// On an unparsable post time the stack trace is printed and the time text is not
				// set in this call.
				e.printStackTrace();
			}

			// 设置图片宽高
			String imagewidth = totalArrayList.get(position).getPic()
					.getPwidth();
			// An empty width falls back to the zpq_width dimension text with "dip" and ".0"
			// removed, so "150.0dip" becomes "150"; the result must be a whole number for
			// parseInt.
			if (imagewidth.equals(""))
			{
				imagewidth = getResources().getString(R.dimen.zpq_width)
						.replace("dip", "").replace(".0", "");
			}
			// Caps the width at mrwigth: a width of 800 against a cap of 300 becomes 300.
			if (Integer.parseInt(imagewidth) > Integer.parseInt(getResources()
					.getString(R.dimen.mrwigth).replace("dip", "").replace(
							".0", "")))
			{
				imagewidth = getResources().getString(R.dimen.mrwigth)
						.replace("dip", "").replace(".0", "");
			}

			String imageHeight = totalArrayList.get(position).getPic()
					.getPheight();
			// Height uses the same fallback and cap, with zpq_height and mrheight.
			if (imageHeight.equals(""))
			{
				imageHeight = getResources().getString(R.dimen.zpq_height)
						.replace("dip", "").replace(".0", "");
			}
			if (Integer
					.parseInt(imageHeight) > Integer.parseInt(getResources()
					.getString(R.dimen.mrheight).replace("dip", "").replace(
							".0", "")))
			{
				imageHeight = getResources().getString(R.dimen.mrheight)
						.replace("dip", "").replace(".0", "");
			}

			String imageurl = totalArrayList.get(position).getPic().getPurl();
			// Sizes are applied only when there is a photo; LinearLayout.LayoutParams takes
			// pixels, so these numbers are used as pixels with no dp conversion.
			if (!imageurl.equals(""))
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						Integer.parseInt(imagewidth),
						Integer.parseInt(imageHeight));
				holder.imageView.setLayoutParams(params);
				mImagerLoader.displayImage(
						Static.getImgUrl(totalArrayList.get(position).getPic()
								.getPurl()), holder.imageView, options);
			} else
			{
				// A recycled view drops the previous row's photo and size.
				mImagerLoader.cancelDisplayTask(holder.imageView);
				holder.imageView.setImageDrawable(null);
				holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			// FIT_XY stretches the image to the view's bounds, ignoring its aspect ratio.
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			// A new listener is set on every bind, so the captured position matches the row this
			// recycled view now shows.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					// 跳转
					Intent intent = new Intent(WaterFallFragmentActivity.this,
							CircleDetailsActivity.class);
					intent.putExtra("tid", totalArrayList.get(position)
							.getThemeId());
					intent.putExtra("name", totalArrayList.get(position)
							.getiDetails());
					intent.putExtra("imgurl", totalArrayList.get(position)
							.getHead());
					intent.putExtra("yhnc", totalArrayList.get(position)
							.getYhnc());
					intent.putExtra("title", totalArrayList.get(position)
							.getiDetails());
					// getiCount must hold an integer string, or parseInt throws when the row is
					// tapped.
					intent.putExtra("number",Integer.parseInt(totalArrayList
							 .get(
							position).getiCount()));
					intent.putExtra("type", "1");
					intent.putExtra("delete", "1");
					ScreenManager.getScreenManager().StartPage(
							WaterFallFragmentActivity.this, intent, true);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches one row's child views in that row view's tag.
	 */
	class ViewHolder
	{

		TextView text_tzcontent;
		TextView text_tshfnumber;
		TextView text_fatietime;
		Button button_ftlx;

		ImageView imageView;
	}

	/**
	 * 加载更多接口实现 下拉刷新
	 * 
	 * */
	@Override
	public void onRefresh()
	{
		// The work is posted through mHandler rather than run inside the listener call.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// 启动下拉刷新
				if (isSucceed)
				{
					type = 1;
					isRefresh = true;
					start = 0;
					Map<String, Object> parmas = new HashMap<String, Object>();
					parmas.put("ctime", preferencesUtil.getPointTime());
					new LLAsyTask(WaterFallFragmentActivity.this,
							WaterFallFragmentActivity.this, false, true)
							.execute(new HttpQry(
									"GET",
									Static.PICTUREWELL,
									Static.urlPictureWell + "&orginCode=" + Static.ORGINCODE + "&start="
											+ start + "&end=" + end, parmas));
					// Cleared after sending; showResult sets it again when the reply for this id
					// arrives.
					isSucceed = false;
				}
				onLoad();
			}
		});
	}

	/**
	 * 加载更多接口实现 加载更多，分页
	 * 
	 * */
	@Override
	public void onLoadMore()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// 加载更多
				if (isSucceed)
				{
					type = 2;
					isRefresh = false;
					// Each page moves start by 20; end, the page size, stays 20.
					start += 20;
					Map<String, Object> parmas = new HashMap<String, Object>();
					parmas.put("ctime", preferencesUtil.getPointTime());
					new LLAsyTask(WaterFallFragmentActivity.this,
							WaterFallFragmentActivity.this, false, true)
							.execute(new HttpQry("GET", Static.PICTUREWELL,
									Static.urlPictureWell + "&orginCode=" + Static.ORGINCODE + "&start="
											+ start + "&end=" + end, parmas));
					isSucceed = false;
					// Tells showResult to undo the start step if this page fails; a failed request
					// from 20 to 40 rolls back to 20.
					isLoadMore = true;
				}
				onLoad();
			}
		});
	}

	/**
	 * Set to 1 by onRefresh and 2 by onLoadMore.
	 */
	int type = 1;

	private void onLoad()
	{
	}

	@Override
	public void showResult(int id, Object object)
	{
		// A reply with another id only rolls back a pending load-more step.
		if (id == Static.PICTUREWELL)
		{
			isSucceed = true;
			commonality = (Commonality) object;
			if ("ok".equals(commonality.getCode()))
			{
				// An ok reply with no rows changes nothing: the list is kept, setContent is not
				// called and start stays at the requested offset.
				if(commonality.getPhotoWell().size()!=0){
					if (isRefresh)
					{
						// Clears only while isRefresh is set, which holds before the first page
						// and after onRefresh; otherwise rows are appended.
						totalArrayList.clear();
					}
					int size = commonality.getPhotoWell().size();
					for (int i = 0; i < size; i++)
					{
						totalArrayList.add(commonality.getPhotoWell().get(i));
					}
					// 显示内容
					setContent();
					// Later pages append until the next onRefresh sets it again.
					isRefresh = false;
				}
			}else{
				if (isLoadMore)
				{
					start -= 20;
				}
			}
		} else
		{
			if (isLoadMore)
			{
				start -= 20;
			}
		}

		// Reset on every reply, so a later failed refresh does not move start.
		isLoadMore = false;
	}

	@Override
	public void showSuggestMsg()
	{
			showProgress = ShowProgress.getInstance(this,
					getResources().getString(R.string.loading));
			
			// The dialog is shown through a post, so it appears on the handler's thread after this
			// call returns.
			handler.post(new Runnable()
			{

				@Override
				public void run()
				{
					showProgress
							.showProgress(WaterFallFragmentActivity.this);

				}
			});
	}

	@Override
	public void doQuery()
	{
		Map<String, Object> parmas = new HashMap<String, Object>();
		// ctime carries the stored point time, while start and end go in the URL; on the first
		// call from initView this asks for start 0 with end 20.
		parmas.put("ctime", preferencesUtil.getPointTime());
		new LLAsyTask(this, this, true, true).execute(new HttpQry("GET",
				Static.PICTUREWELL, Static.urlPictureWell
						+ "&orginCode=" + Static.ORGINCODE + "&start=" + start + "&end="
						+ end, parmas));
	}

	@Override
	public void isSucceed(boolean isSucceed)
	{

	}

}
