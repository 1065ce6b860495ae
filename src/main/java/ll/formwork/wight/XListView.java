/*
 * ListView with a code-built header whose visible height follows a downward drag at the top of the
 * list, and a clickable footer that counts an upward drag at the end. onTouchEvent tracks the
 * finger with lastY and scales each move by OFFSET_RATIO; on UP or CANCEL a header at least 60 px
 * tall stays at 60 and calls onRefresh, and an upward pull of at least 60 or a footer click calls
 * onLoadMore. The screen ends each with stopRefresh or stopLoadMore, and loading works only after
 * setPullLoadEnable(true).
 */
package ll.formwork.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView 带下拉刷新(头部)和上拉加载更多(底部)。
 * 头部/底部均在代码中创建，不依赖资源文件。
 */
public class XListView extends ListView {

	/** 刷新/加载回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float OFFSET_RATIO = 1.8f; // 拖动阻尼
	private static final int THRESHOLD = 60; // 触发距离(px)

	private IXListViewListener listener;
	private LinearLayout headerContent; // 头部可见部分，高度随拖动变化
	private TextView headerState, headerTime;
	private TextView footerText;

	/**
	 * -1 means no gesture is being tracked; the first MOVE then takes its own position as the
	 * start.
	 */
	private float lastY = -1;
	private float headerHeight; // 头部当前可见高度
	/**
	 * Only a counter: the footer never changes size, only its text.
	 */
	private float pullUp; // 上拉距离
	private boolean refreshing, loading, pullLoadEnable;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 头部: 外层包一层, 这样内层的高度 0 才真正生效
		LinearLayout header = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerState = new TextView(context);
		headerState.setGravity(Gravity.CENTER);
		headerState.setText("下拉刷新");
		headerTime = new TextView(context);
		headerTime.setGravity(Gravity.CENTER);
		headerContent.addView(headerState);
		headerContent.addView(headerTime);
		header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so the header row gives no item click.
		addHeaderView(header, null, false);

		// 底部: 默认隐藏, setPullLoadEnable(true) 后显示
		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, 20, 0, 20);
		footerText.setText("查看更多");
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pullLoadEnable && !loading) startLoadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** 开启/关闭上拉加载(显示/隐藏底部) */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Disabling also clears a running load, so a later enable starts fresh; enabling leaves a
		// load already in progress untouched.
		if (!enable) loading = false;
		pullUp = 0;
		footerText.setText("查看更多");
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 刷新结束, 头部归位 */
	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
		headerState.setText("下拉刷新");
	}

	/** 加载结束, 底部归位 */
	public void stopLoadMore() {
		loading = false;
		pullUp = 0;
		footerText.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		headerTime.setText("最后更新: " + time);
	}

	private void setHeaderHeight(float h) {
		headerHeight = Math.max(0, h);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = (int) headerHeight;
		headerContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		loading = true;
		pullUp = 0;
		footerText.setText("正在加载...");
		if (listener != null) listener.onLoadMore();
	}

	private boolean atEnd() {
		// 未布局时没有子 View, 视为同时在顶部和底部
		return getChildCount() == 0 || getLastVisiblePosition() >= getCount() - 1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// DOWN 可能被可点击的子 View(底部)消费, 在此也记录起点
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) lastY = ev.getRawY();
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			super.onTouchEvent(ev);
			return true; // 保证后续 MOVE/UP 能到达
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) lastY = y;
			float delta = y - lastY;
			lastY = y;
			// Header drag needs the first row visible and no upward pull pending; while the header
			// is open, moves in both directions resize it. 90 px of finger movement adds 90 / 1.8
			// = 50 px of header.
			if (!refreshing && pullUp <= 0 && getFirstVisiblePosition() == 0 && (headerHeight > 0 || delta > 0)) {
				// 顶部下拉: 头部变高
				setHeaderHeight(headerHeight + delta / OFFSET_RATIO);
				headerState.setText(headerHeight >= THRESHOLD ? "松开刷新数据" : "下拉刷新");
			} else if (pullLoadEnable && !loading && atEnd() && (pullUp > 0 || delta < 0)) {
				// 底部上拉
				pullUp = Math.max(0, pullUp - delta / OFFSET_RATIO);
				footerText.setText(pullUp >= THRESHOLD ? "松开载入更多" : "查看更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing) {
				if (headerHeight >= THRESHOLD) {
					refreshing = true;
					setHeaderHeight(THRESHOLD);
					headerState.setText("正在加载...");
					if (listener != null) listener.onRefresh();
				} else if (headerHeight > 0) {
					stopRefresh();
				}
			}
			if (pullLoadEnable && !loading) {
				// A release without enough pull still runs stopLoadMore, which resets pullUp and
				// the footer text.
				if (pullUp >= THRESHOLD) startLoadMore();
				else stopLoadMore();
			}
			break;
		}
		// Every event also goes to ListView, so normal scrolling goes on while the header height
		// or the pull count changes.
		return super.onTouchEvent(ev);
	}
}
