/*
 * Wraps one content view, normally a ScrollView, between a header and a footer label, and turns
 * vertical drags at the content's top or bottom into refresh and load-more requests.
 * onInterceptTouchEvent records the start on DOWN and picks a mode once the finger passes the
 * touch slop; from then on onTouchEvent resizes the label with the finger, and on UP a pull of at
 * least 60 px parks it at 60 px and calls the listener. The screen must then call the matching
 * complete method to collapse the label and allow the next pull.
 */
package ll.formwork.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包裹一个 ScrollView 的下拉刷新/上拉加载容器。
 * 头部和底部是代码创建的 TextView, 静止时高度为 0, 拖动时高度跟随手指。
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener { void onHeaderRefresh(PullToRefreshView view); }
	public interface OnFooterRefreshListener { void onFooterRefresh(PullToRefreshView view); }

	private static final int THRESHOLD = 60, NONE = 0, HEADER = 1, FOOTER = 2; // 触发距离(px); 拖动模式

	private TextView header, footer;
	private int touchSlop;
	private float downY; // 拖动起点
	/**
	 * Compared in decide with the current scroll position, to see that the content scrolled during
	 * this gesture before reaching its end.
	 */
	private int downScroll; // DOWN 时内容的 scrollY
	private int mode = NONE; // 当前拖的是头部还是底部
	private int pull; // 当前拖出的高度
	private boolean headerRefreshing, footerRefreshing;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context) { this(context, null); }

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = newLabel(context, "下拉刷新");
		footer = newLabel(context, "上拉加载更多");
	}

	private static TextView newLabel(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ensureViews();
	}

	/** 头部放最前, 底部放最后(代码创建时在第一次 DOWN 补上); 内容占满剩余空间 */
	private void ensureViews() {
		// Header goes to index 0 and the footer to the end, each with height 0, so both are hidden
		// at rest.
		if (header.getParent() == null) addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		if (footer.getParent() == null) addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		View c = getContent();
		// Only LinearLayout params with match_parent height and no weight are rewritten; any other
		// sizing of the content is left as given.
		LayoutParams lp = c != null && c.getLayoutParams() instanceof LayoutParams ? (LayoutParams) c.getLayoutParams() : null;
		if (lp != null && lp.height == LayoutParams.MATCH_PARENT && lp.weight == 0) {
			lp.height = 0; // 头/尾变高时内容让出空间, 底部才看得见
			lp.weight = 1;
			c.setLayoutParams(lp);
		}
	}

	private View getContent() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v != header && v != footer) return v;
		}
		return null;
	}

	private boolean atTop() { View c = getContent(); return c == null || c.getScrollY() <= 0; }

	private boolean atBottom() {
		View c = getContent();
		if (!(c instanceof ViewGroup) || ((ViewGroup) c).getChildCount() == 0) return true; // 没有内容: 两端都算
		// At bottom when the scroll offset plus the visible height reaches the first child's
		// height; a 500 px view over 1200 px of content counts as at bottom from scrollY 700.
		return c.getScrollY() + c.getHeight() >= ((ViewGroup) c).getChildAt(0).getHeight();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) { headerListener = l; }
	public void setOnFooterRefreshListener(OnFooterRefreshListener l) { footerListener = l; }

	public void onHeaderRefreshComplete() {
		headerRefreshing = false;
		setHeight(header, 0);
		header.setText("下拉刷新");
	}

	public void onFooterRefreshComplete() {
		footerRefreshing = false;
		setHeight(footer, 0);
		footer.setText("上拉加载更多");
	}

	private static void setHeight(View v, int h) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp != null) { lp.height = h; v.setLayoutParams(lp); }
	}

	private void down(float y) {
		ensureViews();
		downY = y;
		View c = getContent();
		downScroll = c == null ? 0 : c.getScrollY();
		mode = NONE;
	}

	/** 移动超过 touchSlop 后决定拖头部还是底部 */
	private void decide(float y) {
		float dy = y - downY;
		// Moves within the slop leave mode NONE, so taps and small jitter go to the content; a
		// drag toward an end the content has not reached, or toward a label already refreshing,
		// also leaves NONE, and decide runs again on the next MOVE.
		if (Math.abs(dy) <= touchSlop) return;
		if (dy > 0 && !headerRefreshing && atTop()) mode = HEADER;
		else if (dy < 0 && !footerRefreshing && atBottom()) mode = FOOTER;
		// 本次手势里内容先滚动到了头, 从当前位置开始算拖出距离
		View c = getContent();
		if (mode != NONE && c != null && c.getScrollY() != downScroll) downY = y;
	}

	private void update(float y) {
		// Header pull is how far the finger moved down from downY, footer pull how far up, clamped
		// at 0 so moving back past the start collapses the label; downY 300 and y 380 in header
		// mode give pull 80, above the 60 threshold.
		pull = Math.max(0, (int) (mode == HEADER ? y - downY : downY - y));
		setHeight(mode == HEADER ? header : footer, pull);
		if (mode == HEADER) header.setText(pull >= THRESHOLD ? "松开后刷新" : "下拉刷新");
		else footer.setText(pull >= THRESHOLD ? "松开后加载" : "上拉加载更多");
	}

	private void release() {
		// Uses the pull from the last update: below 60 the label collapses, at or above it stays
		// at 60 px and is marked refreshing, so drags toward that end are ignored until the
		// matching complete call.
		boolean fire = pull >= THRESHOLD;
		pull = 0;
		if (mode == HEADER) {
			if (!fire) { onHeaderRefreshComplete(); return; }
			headerRefreshing = true;
			setHeight(header, THRESHOLD);
			header.setText("正在刷新...");
			if (headerListener != null) headerListener.onHeaderRefresh(this);
		} else {
			if (!fire) { onFooterRefreshComplete(); return; }
			footerRefreshing = true;
			setHeight(footer, THRESHOLD);
			footer.setText("正在加载...");
			if (footerListener != null) footerListener.onFooterRefresh(this);
		}
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallow) {
		// ScrollView 拖动(或惯性滚动时被按下)会请求不拦截; 仍由自己判断(只在顶/底拦截), 请求只向上传
		if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(disallow);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) down(ev.getRawY());
		else if (action == MotionEvent.ACTION_MOVE && mode == NONE) decide(ev.getRawY());
		return mode != NONE; // 拦截后子 View 收到 CANCEL, 后续事件交给 onTouchEvent
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: // 子 View 不消费时 DOWN 直接到这里
			down(y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == NONE) decide(y);
			if (mode != NONE) update(y);
			break;
		case MotionEvent.ACTION_UP:
			if (mode != NONE) { update(y); release(); }
			mode = NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A label still being dragged collapses on CANCEL, while one already refreshing stays
			// open.
			if (mode == HEADER && !headerRefreshing) onHeaderRefreshComplete();
			if (mode == FOOTER && !footerRefreshing) onFooterRefreshComplete();
			mode = NONE;
			break;
		}
		return true; // 已成为触摸目标, 后续 MOVE/UP 都到这里
	}
}
