/*
 * Shows a nine-entry grid of property services and opens the matching screen when an entry is
 * tapped. initView first starts a GET for the notice badge, using the last update time kept in
 * preferences, and then sets up the title bar and finds the grid. The adapter is attached only in
 * showResult; when the code is "ok", the server's update time is saved back to preferences first.
 * imgGridView and strGridView are parallel arrays indexed by grid position, and the click handler
 * branches on those same positions.
 */
package ll.formwork.jysd;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ll.formwork.interfaces.Qry;
import ll.formwork.manager.ScreenManager;
import ll.formwork.mvc.model.Commonality;
import ll.formwork.tcpip.HttpQry;
import ll.formwork.tcpip.LLAsyTask;
import ll.formwork.util.Static;
import ll.formwork.wight.CustomizeToast;
import ll.formwork.wight.ShowProgress;

public class PropertyActivity extends BaseActivity implements Qry,
		View.OnClickListener {

	private CustomizeToast customizeToast;

	private LinearLayout back_image_left;

	private GridView gridView;

	/**
	 * Icon for each grid cell; its length sets getCount, so strGridView must have at least as many
	 * entries in the same order.
	 */
	private int[] imgGridView = { R.drawable.service_introduced,
			R.drawable.service_person, R.drawable.service_a,
			R.drawable.service_m, R.drawable.service_f, R.drawable.service_ad,
			R.drawable.service_acc, R.drawable.service_phone,
			R.drawable.tenement_introduced };

	/**
	 * Reordering these labels or the icons changes which screen a position opens, because the
	 * click handler tests fixed positions.
	 */
	private String[] strGridView = { "小区简介", "服务人员", "小区公告", "物业费标准",
			"失物招领", "物业建议", "故障报修", "便民电话", "物业简介" };

	/**
	 * Hidden in findByID, so this screen never shows the empty-state view.
	 */
	private RelativeLayout initLayout; // 界面暂无显示

	private ShowProgress showProgress; // 加载数据对话框

	private Commonality commonality;

	@Override
	public void initView() {
		setContentView(R.layout.activity_communitylife);
		customizeToast = new CustomizeToast(PropertyActivity.this);
		doQuery();
		setTitle();
		findByID();
	}

	/**
	 * 
	 * 描述：设置标题 void
	 */
	private void setTitle() {
		Button button1 = (Button) findViewById(R.id.item1);
		button1.setVisibility(View.VISIBLE);
		button1.setOnClickListener(this);
		back_image_left = (LinearLayout) findViewById(R.id.back_image_left);
		back_image_left.setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.item2);
		textView.setText("物业服务");
		textView.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * 描述：绑定 ID void
	 */
	private void findByID() {
		initLayout = (RelativeLayout) findViewById(R.id.initView_layout);
		// 无数据显示
		initLayout.setVisibility(View.GONE);
		gridView = (GridView) findViewById(R.id.grid_gridview);
	}

	/**
	 * 
	 * 描述:设置功能的次级页面 void
	 */
	private void setGirdView() {
		GridViewAdapter adapter = new GridViewAdapter();
		gridView.setAdapter(adapter);
	}

	@Override
	public void doQuery() {
		Map<String, Object> parmas = new HashMap<String, Object>();
		// ntime is the last update time stored by an earlier "ok" response.
		parmas.put("ntime", preferencesUtil.getXQRedPoint());
		new LLAsyTask(PropertyActivity.this, this, true, true)
				.execute(new HttpQry("GET", Static.NREDPOIONT,
						Static.urlStringNoticeRed + "&orginCode=" + Static.ORGINCODE,
						parmas));
	}

	@Override
	public void showSuggestMsg() {
		// No progress dialog is shown once the activity is finishing.
		if (!isFinishing()) {
			showProgress = ShowProgress.getInstance(PropertyActivity.this,
					getResources().getString(R.string.loading));
			handler.post(new Runnable() {

				@Override
				public void run() {
					showProgress.showProgress(PropertyActivity.this);
				}
			});
		}

	}

	@Override
	public void isSucceed(boolean isSucceed) {

	}

	@Override
	public void showResult(int id, Object object) {
		// The grid is filled on any response with this id; only an "ok" code updates the stored
		// time.
		if (id == Static.NREDPOIONT) {
			commonality = (Commonality) object;
			if ("ok".equals(commonality.getCode())) {
				preferencesUtil.setXQRedPoint(commonality.getUpdatetime());
				setGirdView();
			} else {
				setGirdView();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item1: // 首页
			ScreenManager.getScreenManager().goBackPage();
			finish();
			break;
		case R.id.back_image_left: // 后退
			ScreenManager.getScreenManager().goBackPage();
			finish();
			break;
		}
	}

	/**
	 * Caches the icon and label views of an inflated cell so recycled cells skip findViewById for
	 * them.
	 */
	public class ViewHolder {
		private ImageView img_p;
		private TextView textView;
	}

	class GridViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imgGridView.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the drawable resource id, not the label.
			return imgGridView[position];
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; cells are told apart by position only.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(PropertyActivity.this)
						.inflate(R.layout.night_item_c, null);
				viewHolder.img_p = (ImageView) convertView
						.findViewById(R.id.ItemImage_c);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.ItemText_c);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The badge view is looked up on every bind rather than cached, and is captured by
			// this cell's click listener.
			final TextView img_p_p = (TextView) convertView
					.findViewById(R.id.ItemImage_c_p);
			// The badge is set only for position 2, the notice entry, using the Static.msgXQNum
			// count. A recycled cell at any other position hides it.
			if (position == 2) {
				if (Static.msgXQNum != 0) {
					img_p_p.setVisibility(View.VISIBLE);
					img_p_p.setText(Static.msgXQNum + "");
				} else {
					img_p_p.setVisibility(View.GONE);
				}
			} else {
				img_p_p.setVisibility(View.GONE);
			}
			viewHolder.textView.setText(strGridView[position]);
			viewHolder.img_p.setBackgroundResource(imgGridView[position]);

			// A new listener is attached on every bind so that it uses this call's position even
			// when the cell is recycled.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Position 4 opens AnnouncementActivity; no later branch matches 4, so only
					// this one page opens.
					if (position == 4) {
						Intent intent1 = new Intent(PropertyActivity.this,
								AnnouncementActivity.class);
						intent1.putExtra("name", strGridView[position]);
						intent1.putExtra("type", position + "");
						ScreenManager.getScreenManager().StartPage(
								PropertyActivity.this, intent1, true);
					}
					if (position == 2) {
						if (position == 2) {
							// Hiding the badge here does not change Static.msgXQNum, so a later
							// rebind shows the count again while it is non-zero.
							img_p_p.setVisibility(View.GONE);
						}
						Intent intent1 = new Intent(PropertyActivity.this,
								CommunityBulletinListActivity.class);
						intent1.putExtra("name", strGridView[position]);
						intent1.putExtra("type", position + "");
						ScreenManager.getScreenManager().StartPage(
								PropertyActivity.this, intent1, true);
					} else if (position == 5 || position == 6) {
						// Positions 5 and 6 require Static.isLog; otherwise a toast is shown and
						// LoginActivity opens instead.
						if (Static.isLog) {
							Intent intent = new Intent();
							if (position == 5) {
								intent.setClass(PropertyActivity.this,
										TenementListActivity.class);
							} else {
								intent.setClass(PropertyActivity.this,
										WarrantyFaultListActivity.class);
							}
							intent.putExtra("name", strGridView[position]);
							// The position is passed as a string extra, for example "6" for fault
							// repair.
							intent.putExtra("type", position + "");
							ScreenManager.getScreenManager().StartPage(
									PropertyActivity.this, intent, true);
						} else {
							customizeToast.SetToastShow("请您先登录！");
							Intent intent = new Intent(PropertyActivity.this,
									LoginActivity.class);
							ScreenManager.getScreenManager().StartPage(
									PropertyActivity.this, intent, true);
						}

					} else if (position == 3) {
						Intent intent = new Intent(PropertyActivity.this,
								TariffActivity.class);
						ScreenManager.getScreenManager().StartPage(
								PropertyActivity.this, intent, true);
					} else if (position == 0) { // 小区简介
						Intent intent = new Intent(PropertyActivity.this,
								IntroductionActivity.class);
						ScreenManager.getScreenManager().StartPage(
								PropertyActivity.this, intent, true);
					} else if (position == 8) {
						Intent intent = new Intent(PropertyActivity.this,
								TenementIntroducedActivity.class);
						ScreenManager.getScreenManager().StartPage(
								PropertyActivity.this, intent, true);
					} else if (position == 7) {
						Intent intent = new Intent(PropertyActivity.this,
								PhoneActivity.class);
						ScreenManager.getScreenManager().StartPage(
								PropertyActivity.this, intent, true);
					} else if (position == 1) {
						Intent intent = new Intent(PropertyActivity.this,
								PersonnelActivity.class);
						ScreenManager.getScreenManager().StartPage(
								PropertyActivity.this, intent, true);
					}
				}
			});
			return convertView;
		}
	}

}
