/*
 * Drives a list footer that shows one load-more state at a time inside a FrameLayout root. Each
 * show method stores a status flag and calls refreshStatus. For HIDE, refreshStatus collapses the
 * root; for any other state it shows only the child view for that state, adding it on first use.
 * ILoadMoreListener.onLoadMore is requested in three cases: when the footer attaches in the
 * has-more state, when the error view is clicked, or, with auto load on, when a posted check finds
 * the footer last visible in a vertical LinearLayoutManager. Each case first switches to loading.
 * The factories build the children, set them before the listener, and add the footer to the
 * adapter.
 */
package com.r2.diablo.arch.component.hradapter.template.loadmore;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.r2.diablo.arch.component.hradapter.R;
import com.r2.diablo.arch.component.hradapter.RecyclerViewAdapter;
import com.r2.diablo.arch.component.hradapter.viewholder.ItemViewHolder;

import java.util.Objects;

/**
 * 完成LoadMoreMode的基本逻辑
 * 单个loadmore view的样式实现可以继承这个类实现
 */
public class LoadMoreView extends ItemViewHolder<Object> implements ILoadMoreView {

	/**
	 * 什么都不显示
	 */
	public static final int HIDE = 0;

	/**
	 * 显示正在加载更多
	 */
	public static final int SHOW_LOADING = 1;

	/**
	 * 显示还有更多
	 */
	public static final int SHOW_HAS_MORE = 2;

	/**
	 * 显示没有更多了
	 */
	public static final int SHOW_NO_MORE = 3;

	/**
	 * 显示加载更多出错
	 */
	public static final int SHOW_ERROR = 4;

	//影响类型，如果前面几个都不等于，就认为没有显示
	private int flag = HIDE;

	/**
	 * Each state view stays null until its setter runs; refreshStatus throws NullPointerException
	 * if the current state needs a view that was never set.
	 */
	private View mLoadingView;
	private View mNoMoreView;
	private View mErrorView;
	private ILoadMoreListener mLoadMoreListener;
	private boolean isAttached = false;

	/**
	 * The no-more view here is an empty plain View, so the no-more state shows a blank row. The
	 * error view is set before setLoadMoreListener so that the retry click gets attached.
	 */
	public static LoadMoreView createDefault(RecyclerViewAdapter adapter, ILoadMoreListener listener) {
		LoadMoreView view = newInstance(adapter.getContext());
		RecyclerLoadMoreView loadingView = new RecyclerLoadMoreView(adapter.getContext());

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		loadingView.setLayoutParams(lp);

		RecyclerLoadMoreView errorView = new RecyclerLoadMoreView(adapter.getContext());
		errorView.setMoreText(adapter.getContext().getString(R.string.hradapter_text_load_more_error_view));

		View noMoreView = new View(adapter.getContext());
		view.setLoadingView(loadingView);
		view.setErrorView(errorView);
		view.setNoMoreView(noMoreView);
		view.setLoadMoreListener(listener);
		view.hide();
		adapter.addFooter(view);
		return view;
	}

	/**
	 * Differs from createDefault in two ways: the no-more state shows a text row with the no-more
	 * string, and every child gets match-parent width and wrap-content height.
	 */
	public static LoadMoreView createLoadMoreViewWithNoMore(RecyclerViewAdapter adapter, ILoadMoreListener listener) {
		LoadMoreView loadMoreView = newInstance(adapter.getContext());
		RecyclerLoadMoreView loadMoreViewComplete = new RecyclerLoadMoreView(adapter.getContext());
		ViewGroup.LayoutParams lpComplete = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		loadMoreViewComplete.setLayoutParams(lpComplete);

		RecyclerLoadMoreView errorView = new RecyclerLoadMoreView(adapter.getContext());
		errorView.setMoreText(adapter.getContext().getString(R.string.hradapter_text_load_more_error_view));
		ViewGroup.LayoutParams lpErrorView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		errorView.setLayoutParams(lpErrorView);

		RecyclerLoadMoreView noMoreView = new RecyclerLoadMoreView(adapter.getContext());
		noMoreView.setMoreText(adapter.getContext().getString(R.string.hradapter_text_load_more_no_more_view));
		ViewGroup.LayoutParams lpNoMoreView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		noMoreView.setLayoutParams(lpNoMoreView);
		loadMoreView.setLoadingView(loadMoreViewComplete);
		loadMoreView.setErrorView(errorView);
		loadMoreView.setNoMoreView(noMoreView);
		loadMoreView.setLoadMoreListener(listener);
		loadMoreView.hide();
		adapter.addFooter(loadMoreView);
		return loadMoreView;
	}

	/**
	 * The root is used as is. The non-HIDE path casts it to FrameLayout, so a root of another type
	 * fails with ClassCastException on the first visible state.
	 */
	public LoadMoreView(@NonNull View itemView) {
		super(itemView);
	}

	public static LoadMoreView newInstance(Context context) {
		FrameLayout container = new FrameLayout(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		container.setLayoutParams(lp);
		// The status starts at HIDE, which hide() then skips, so the view starts hidden here.
		container.setVisibility(View.GONE);
		return new LoadMoreView(container);
	}

	/**
	 * 根据当前状态显示对应的View，HIDE时隐藏整个容器
	 */
	private void refreshStatus() {

		// HIDE collapses the whole container and leaves the children as they were; the next
		// visible state resets them below.
		if (flag == HIDE) {
			getView().setVisibility(View.GONE);
			return;
		}

		FrameLayout container = getContainer();
		if (container.getVisibility() != View.VISIBLE) {
			container.setVisibility(View.VISIBLE);
		}

		// Views from earlier states stay in the container once added, so hiding every child first
		// keeps only one state view showing.
		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).setVisibility(View.GONE);
		}
		// SHOW_HAS_MORE and SHOW_LOADING share the loading view, so they look the same; only the
		// flag tested by onAttachedToWindow and the auto-load check tells them apart. A view is
		// added only when it has no parent, so it joins the container once.
		switch (flag) {
		case SHOW_ERROR: {
			Objects.requireNonNull(mErrorView, "You should invoking setErrorView() first");
			if (mErrorView.getParent() == null) {
				getContainer().addView(mErrorView);
			}
			mErrorView.setVisibility(View.VISIBLE);
			break;
		}
		case SHOW_HAS_MORE:
		case SHOW_LOADING: {
			Objects.requireNonNull(mLoadingView, "You should invoking setLoadMoreView() first");
			if (mLoadingView.getParent() == null) {
				getContainer().addView(mLoadingView);
			}
			mLoadingView.setVisibility(View.VISIBLE);
			break;
		}
		case SHOW_NO_MORE: {
			Objects.requireNonNull(mNoMoreView, "You should invoking setNoMoreView() first");
			if (mNoMoreView.getParent() == null) {
				getContainer().addView(mNoMoreView);
			}
			mNoMoreView.setVisibility(View.VISIBLE);
			break;
		}
		default:
			getView().setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Unchecked cast to the caller's expected type, so a wrong type fails with ClassCastException
	 * at the call site.
	 */
	public <T extends View> T getErrorView() {
		return (T) mErrorView;
	}

	public <T extends View> T getLoadingView() {
		return (T) mLoadingView;
	}

	public <T extends View> T getNoMoreView() {
		return (T) mNoMoreView;
	}

	public int getStatus() {
		return flag;
	}

	/**
	 * Like each show method for its own state, this returns early when nothing changes, so
	 * showHasMoreStatus does not post the auto-load check twice.
	 */
	public void hide() {
		if (flag == HIDE) {
			return;
		}
		this.flag = HIDE;
		refreshStatus();
	}

	@Override
	public void hideLoadMoreStatus() {
		hide();
	}

	private FrameLayout getContainer() {
		return (FrameLayout) getView();
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// isAttached lets the posted auto-load check do nothing once the footer has left the
		// window.
		isAttached = true;
		//兼容入口
		if (flag == SHOW_HAS_MORE && mLoadMoreListener != null) {
			// The state moves to loading before the request, so later attaches skip this branch
			// until a show method sets SHOW_HAS_MORE again.
			showLoadingMoreStatus();
			mLoadMoreListener.onLoadMore();
		}

		// The listener sees the flag after that switch, for example SHOW_LOADING rather than
		// SHOW_HAS_MORE.
		if (mOnAttachToWindowListener != null) {
			mOnAttachToWindowListener.onAttachedToWindow(flag);
		}
	}

	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAttached = false;

		if (mOnAttachToWindowListener != null) {
			mOnAttachToWindowListener.onDetachedFromWindow(flag);
		}
	}

	public void setBackground(Drawable background) {
		if (itemView != null) {
			ViewCompat.setBackground(itemView, background);
		}
	}

	public void setBackgroundColor(@ColorInt int color) {
		if (itemView != null) {
			itemView.setBackgroundColor(color);
		}
	}

	public void setErrorView(View errorView) {
		mErrorView = errorView;
	}

	/**
	 * The retry click is attached only to the error view present now; an error view set later gets
	 * no click handler.
	 */
	public void setLoadMoreListener(final ILoadMoreListener loadMoreListener) {
		mLoadMoreListener = loadMoreListener;
		if (mErrorView != null) {
			mErrorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (loadMoreListener != null) {
						showLoadingMoreStatus();
						loadMoreListener.onLoadMore();
					}
				}
			});
		}
	}

	public void setLoadingView(View loadingView) {
		mLoadingView = loadingView;
	}

	public void setNoMoreView(View noMoreView) {
		mNoMoreView = noMoreView;
	}

	public void setOnAttachToWindowListener(OnAttachToWindowListener onAttachToWindowListener) {
		mOnAttachToWindowListener = onAttachToWindowListener;
	}

	@Override
	public void showHasMoreStatus() {
		if (flag == SHOW_HAS_MORE) {
			return;
		}
		this.flag = SHOW_HAS_MORE;
		refreshStatus();

		// Runs only after setNeedAutoLoadMore(true). Posting defers the visibility check to a
		// later message on the view's queue instead of running it inside this call.
		if (mNeedAutoLoadMore) {
			itemView.postDelayed(attachCompatRunnable, 0);
		}
	}

	@Override
	public void showLoadMoreErrorStatus() {
		if (flag == SHOW_ERROR) {
			return;
		}
		this.flag = SHOW_ERROR;
		refreshStatus();
	}

	public void showLoadingMoreStatus() {
		if (flag == SHOW_LOADING) {
			return;
		}
		this.flag = SHOW_LOADING;
		refreshStatus();
	}

	public void showNoMoreStatus() {
		if (flag == SHOW_NO_MORE) {
			return;
		}
		this.flag = SHOW_NO_MORE;
		refreshStatus();
	}

	private boolean mNeedAutoLoadMore = false;

	public void setNeedAutoLoadMore(boolean b) {
		this.mNeedAutoLoadMore = b;
	}

	/**
	 * Starts a load only if the footer is attached, its parent is a RecyclerView with a vertical
	 * LinearLayoutManager, and the holder at the last visible position is this one. For example,
	 * with 20 rows and the footer at position 20, it fires when findLastVisibleItemPosition()
	 * returns 20.
	 */
	private Runnable attachCompatRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isAttached) {
				return;
			}
			if (!(itemView.getParent() instanceof RecyclerView)) {
				return;
			}
			RecyclerView recyclerView = (RecyclerView) itemView.getParent();

			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if (layoutManager instanceof LinearLayoutManager) {
				int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
				if (orientation == LinearLayoutManager.VERTICAL) {
					int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
					//根据position取得ViewHolder
					if (LoadMoreView.this == recyclerView.findViewHolderForLayoutPosition(lastVisibleItemPosition)) {
						if (flag == SHOW_HAS_MORE && mLoadMoreListener != null) {
							showLoadingMoreStatus();
							mLoadMoreListener.onLoadMore();
						}
					}
				}
			}
		}
	};

	public interface OnAttachToWindowListener {
		void onAttachedToWindow(int flag);

		void onDetachedFromWindow(int flag);
	}

	private OnAttachToWindowListener mOnAttachToWindowListener;

}
