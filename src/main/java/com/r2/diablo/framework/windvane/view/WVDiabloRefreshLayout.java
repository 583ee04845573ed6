/*
 * A vertical pull-to-refresh container: child 0 is a header laid out just above the top edge,
 * child 1 is the scrolling content, and any later children fill the whole area.
 * onInterceptTouchEvent claims a gesture only for a mostly vertical downward drag while the
 * content sits at its top. onTouchEvent then scrolls the whole layout by a damped amount and, on
 * release, starts an OverScroller animation either back to zero or to a resting offset that keeps
 * the header visible. computeScroll drives that animation and calls the listener once it ends if a
 * refresh was armed. The host calls refreshComplete to scroll the header away again.
 */
package com.r2.diablo.framework.windvane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.OverScroller;
import android.widget.TextView;

import com.r2.diablo.arch.library.base.util.DeviceUtil;
import com.r2.diablo.framework.windvane.R;

public class WVDiabloRefreshLayout extends ViewGroup {

    /**
     * Finger travel is divided by this factor, so a 250 px drag moves the layout 100 px.
     */
    private final float OFFSET_RADIO = 2.5f;
    private View mTarget;
    private TextView mTvRefreshTips; // 刷新提示文字
    /**
     * Starting value only; onLayout replaces it with the header's measured height, which is the
     * distance a release must exceed to start a refresh.
     */
    private int mRefreshViewLayoutHeight = DeviceUtil.dp2px(getContext(), 40);
    private OnRefreshListener listener;
    private boolean mEnable = true;
    private boolean mIsLoading; // 是否正在刷新
    private boolean mIsDefaultScroll; // 自动复位的滑动
    /**
     * Set on a release past the threshold and consumed in computeScroll, so onRefresh runs only
     * after the scroller has finished.
     */
    private boolean mNeedCallRefresh = false; // 动画结束是否需要回调刷新监听
    private float downX;
    private float downY;
    /**
     * Scroll offset at the start of the gesture, added back in onTouchEvent so a drag continues
     * from the current position instead of jumping.
     */
    private int downScrollY;
    /**
     * True once the current gesture has been claimed as a pull; reset on every down event.
     */
    private boolean scrolling;
    private ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
    private OverScroller overScroller = new OverScroller(getContext());

    public WVDiabloRefreshLayout(Context context) {
        super(context);

    }

    public WVDiabloRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public WVDiabloRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * A platform WebView target reports whether its page is scrolled below the top, so a pull can
     * begin only at the top of the page.
     */
    public boolean canChildScrollUp() {
        if (mTarget instanceof WebView) {
            return mTarget.getScrollY() > 0;
        }

        // Other targets use the standard check for scrolling toward the top (direction -1).
        return mTarget.canScrollVertically(-1);
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame applies its position and requests another frame;
        // once it has finished, the armed refresh callback fires a single time.
        if (overScroller.computeScrollOffset()) {
            scrollTo(overScroller.getCurrX(), overScroller.getCurrY());
            postInvalidateOnAnimation();
        } else {
            if (mNeedCallRefresh) {
                mNeedCallRefresh = false;
                listener.onRefresh();
            }
        }
        if (mIsDefaultScroll) {
            mIsDefaultScroll = false;
        }
    }

    public boolean isPullRefreshEnabled() {
        return mEnable;
    }

    public boolean isRefresh() {
        return mIsLoading;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mTvRefreshTips = findViewById(R.id.wv_diablo_tv_refresh_tips);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            return false;
        }
        // During a refresh or an automatic scroll every event is intercepted, so the content
        // receives none, and onTouchEvent ignores them.
        if (mIsLoading || mIsDefaultScroll) {
            return true;
        }

        int actionMasked = ev.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                scrolling = false;
                downX = ev.getX();
                downY = ev.getY();

                downScrollY = getScrollY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    float deltaY = downY - ev.getY();
                    float deltaX = downX - ev.getX();

                    // The pull starts only for a downward drag (negative deltaY) beyond the touch
                    // slop, whose vertical travel exceeds its horizontal travel by more than 50
                    // px, with the content at its top; a drag 80 px down and 20 px sideways
                    // qualifies, 60 px down and 20 px sideways does not.
                    if (deltaY < 0
                            && Math.abs(deltaY) > viewConfiguration.getScaledTouchSlop()
                            && (Math.abs(deltaY) - Math.abs(deltaX) > 50)
                            && !canChildScrollUp()) { // 检测是否下滑

                        scrolling = true;
                        // Stops ancestors from taking over the gesture once the pull has begun.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // The anchor is moved to the point of interception so that the slop
                        // distance already travelled does not make the layout jump.
                        downX = ev.getX();
                        downY = ev.getY();
                        downScrollY = getScrollY();

                        return true;
                    }
                }
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The header is centered horizontally and laid out at a negative top, so it is visible
        // only while the layout is scrolled to a negative Y.
        final View refreshView = getChildAt(0);
        int refreshViewHeight = refreshView.getMeasuredHeight();
        int refreshViewWidth = refreshView.getMeasuredWidth();
        int widthCenter = (getWidth() - refreshViewWidth) / 2;
        refreshView.layout(widthCenter, -refreshViewHeight, refreshViewWidth + widthCenter, 0);
        mRefreshViewLayoutHeight = refreshViewHeight;
        // The content is taken from index 1, so this layout needs at least two children.
        mTarget = getChildAt(1);
        mTarget.layout(0, 0, getWidth(), getHeight());

        for (int i = 2; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, getWidth(), getHeight());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so that the header's measured size is ready for onLayout.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            return false;
        }
        if (mIsLoading || mIsDefaultScroll) {
            return false;
        }

        int actionMasked = ev.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollY = getScrollY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger travel (negative when dragging down) plus the starting scroll gives the
                // raw offset; starting at 0 and dragging 200 px down gives -200, which scrolls to
                // -80.
                float deltaY = downY - ev.getY() + downScrollY;
                // Clamping at zero keeps the layout from scrolling up past its top.
                deltaY = deltaY > 0 ? 0 : deltaY; // 隐藏向下拉动空间
                scrollTo(0, (int) (deltaY / OFFSET_RADIO));
                break;
            case MotionEvent.ACTION_UP:
                int currY = getScrollY();
                // Past the header height the layout settles at minus the header height, keeping
                // the header shown; otherwise it returns to 0. With a 40 px header and currY -90,
                // dy is 50 and the scroll ends at -40.
                boolean isMoreThanRefreshViewHeight = Math.abs(currY) > mRefreshViewLayoutHeight;
                int dy = isMoreThanRefreshViewHeight ? -(currY + mRefreshViewLayoutHeight) : -currY;
                overScroller.startScroll(0, currY, 0, dy);
                mIsDefaultScroll = true;
                postInvalidateOnAnimation();
                // A refresh is armed only when a listener exists; without one the layout still
                // snaps back but never enters the loading state.
                if (listener != null && isMoreThanRefreshViewHeight) {
                    // 触发刷新
                    if (mTvRefreshTips != null) {
                        mTvRefreshTips.setText("刷新中");
                    }
                    mIsLoading = true;
                    mNeedCallRefresh = true;
                }
                break;
            default:
                break;
        }

        return true;
    }

    // 刷新完成
    public void refreshComplete() {
        mIsLoading = false;
        if (mTvRefreshTips != null) {
            mTvRefreshTips.setText("松开刷新");
        }
        // 返回稳定状态
        overScroller.startScroll(0, getScrollY(), 0, mRefreshViewLayoutHeight);
        mIsDefaultScroll = true;
        postInvalidateOnAnimation();
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public interface OnRefreshListener {
        void onRefresh();

    }
}
