/*
 * Base RecyclerView holder that stores the bound data, its source list and a listener, and routes
 * binding through overridable hooks. Direct binding stores the data and calls onBindItemData. List
 * binding also records the list and raw item and unwraps TypeItem entries, then runs
 * onBindItemData followed by onBindListItemEvent. onBindItemData calls onBindItemEvent with the
 * current listener and then notifies the lifecycle listener. Root-view click handlers forward the
 * list, the item's current position and the data to the listener. View type and RecyclerView are
 * read from tags on the root view.
 */
package com.r2.diablo.arch.component.hradapter.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.r2.diablo.arch.component.hradapter.R;
import com.r2.diablo.arch.component.hradapter.model.IObservableList;
import com.r2.diablo.arch.component.hradapter.model.TypeItem;
import com.r2.diablo.arch.component.hradapter.viewholder.event.IItemViewBinder;
import com.r2.diablo.arch.component.hradapter.viewholder.event.IListItemViewBinder;
import com.r2.diablo.arch.component.hradapter.viewholder.event.OnItemClickListener;
import com.r2.diablo.arch.component.hradapter.viewholder.event.OnItemLongClickListener;
import com.r2.diablo.arch.component.hradapter.viewholder.event.ViewHolderLifeCycleListener;

/**
 * #### ItemViewHolder ####
 * View对应数据有两种，一种是静态更新，数据可以直接绑定；一种是动态更新，数据需要放在IObservableList中，
 * 数据发生变化时能够通知给Recycler View。对应这两种模式，本类提供了两个bindItem函数，分别对应
 * 这两种绑定逻辑。
 */
public abstract class ItemViewHolder<D> extends RecyclerView.ViewHolder implements ViewHolder, IListItemViewBinder<D, Object>, IItemViewBinder<D, Object> {

	/**
	 * Created before onCreateView runs, so it is usable inside that hook.
	 */
	private final ViewHolderHelper mHelper;

	private D mData;
	private Object mListener;
	private ViewHolderLifeCycleListener<D> mLifeCycleListener;
	/**
	 * Holds the raw list entry, possibly a TypeItem wrapper, so getItemPosition can find it by
	 * indexOf; mData holds the unwrapped value.
	 */
	private Object mItemData;
	private IObservableList mObservableList;

	/**
	 * onCreateView runs inside this constructor, before any subclass field initializer or
	 * constructor body, so an override must not rely on subclass fields.
	 */
	public ItemViewHolder(View itemView) {
		super(itemView);
		this.mHelper = new ViewHolderHelper(itemView.getContext(), itemView);
		onCreateView(itemView);
	}

	@Override
	public void onCreateView(View rootView) {

	}

	@Override
	public void onBindItemEvent(D data, @Nullable Object listener) {

	}

	public final void bindItem(D data) {
		setData(data);
		onBindItemData(data);
	}

	/**
	 * For example, a TypeItem wrapping a String yields the String as data, while mItemData keeps
	 * the wrapper. The cast to D is unchecked.
	 */
	private D getItem(IObservableList list, int position) {
		Object data = list.get(position);
		mItemData = data;
		if (data instanceof TypeItem) {
			Object typeEntry = ((TypeItem) data).getEntry();
			return (D) typeEntry;
		}
		return (D) data;
	}

	/**
	 * The list is stored before the hooks run, so getDataList and getItemPosition already work
	 * inside them.
	 */
	public final void bindItem(IObservableList list, int position) {
		this.mObservableList = list;
		D data = getItem(list, position);
		setData(data);
		onBindListItemData(list, position, data);
	}

	public <T extends View> T $(int resId) {
		View view = itemView.findViewById(resId);
		if (view == null) {
			return null;
		}
		return (T) view;
	}

	public static int getRecyclerViewTagId() {
		return R.id.hradapter_tag_recycler_view;
	}

	/**
	 * 获取存放ViewType的tag id
	 */
	public static int getViewTypeTagId() {
		return R.id.hradapter_tag_view_type;
	}

	/**
	 * Overrides must call super, or onBindItemEvent and the lifecycle callback are skipped.
	 */
	@CallSuper
	@Override
	public void onBindItemData(D data) {
		onBindItemEvent(data, getListener());
		if (mLifeCycleListener != null) {
			mLifeCycleListener.onBindItemData(this, data);
		}
	}

	/**
	 * Calling onBindItemData here means list binding fires onBindItemEvent and then
	 * onBindListItemEvent.
	 */
	@CallSuper
	@Override
	public void onBindListItemData(IObservableList list, int position, D data) {
		onBindItemData(data);
		onBindListItemEvent(list, position, data, getListener());
	}

	/**
	 * 列表场景下的事件绑定，在onBindListItemData中调用。
	 */
	@Override
	public void onBindListItemEvent(IObservableList list, int position, D data, @Nullable Object listener) {

	}

	public ViewHolderHelper getHelper() {
		return mHelper;
	}

	public <T extends View> T getView() {
		return (T) this.itemView;
	}

	@ViewDebug.CapturedViewProperty
	public Context getContext() {
		return itemView.getContext();
	}

	/**
	 * Reads the tag ItemViewHolderCreator sets; returns null when the tag is absent or not an
	 * Integer.
	 */
	public Integer getViewType() {
		Object viewType = itemView.getTag(getViewTypeTagId());
		return (viewType instanceof Integer) ? (Integer) viewType : null;
	}

	/**
	 * Returns null unless the tagged parent is a RecyclerView.
	 */
	public RecyclerView getRecyclerView() {
		Object recyclerView = itemView.getTag(getRecyclerViewTagId());
		return (recyclerView instanceof RecyclerView) ? (RecyclerView) recyclerView : null;
	}

	public IObservableList getDataList() {
		return mObservableList;
	}

	public <T> T getItemData() {
		//noinspection unchecked
		return (T) mItemData;
	}

	public D getData() {
		return mData;
	}

	/**
	 * The raw item is looked up at call time, so the result follows later inserts and removals.
	 * Returns NO_POSITION when the holder was bound without a list.
	 */
	public int getItemPosition() {
		if (mObservableList == null) {
			return RecyclerView.NO_POSITION;
		}
		return mObservableList.indexOf(mItemData);
	}

	/**
	 * 设置View的点击事件
	 */
	private View.OnClickListener mViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// mListener is read at click time, so a listener replaced through setListener receives
			// clicks without reinstalling the handler.
			if (mListener instanceof OnItemClickListener) {
				((OnItemClickListener) mListener).onItemClicked(view, getDataList(), getItemPosition(), getData());
			}
		}
	};

	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Returning false leaves the long press unconsumed.
			if (mListener instanceof OnItemLongClickListener) {
				return ((OnItemLongClickListener) mListener).onItemLongClicked(v, getDataList(), getItemPosition(), getData());
			}
			return false;
		}
	};

	@Nullable
	@SuppressWarnings("unchecked")
	public <L> L getListener() throws ClassCastException {
		return (L) mListener;
	}

	/**
	 * 绑定Listener
	 */
	public void setListener(Object listener) {
		// Handlers are installed only for the interfaces this listener implements; handlers from
		// an earlier listener stay on the root view.
		this.mListener = listener;
		if (mListener instanceof OnItemClickListener) {
			getView().setOnClickListener(mViewClickListener);
		}
		if (mListener instanceof OnItemLongClickListener) {
			getView().setOnLongClickListener(mOnLongClickListener);
		}
	}

	public void setLifeCycleListener(ViewHolderLifeCycleListener<D> viewHolderLifeCycleListener) {
		this.mLifeCycleListener = viewHolderLifeCycleListener;
	}

	public void setData(D data) {
		this.mData = data;
	}

	public void onContainerVisible() {
	}

	public void onContainerInvisible() {
	}

	public void onViewRecycled() {
	}

	/**
	 * Overrides such as LoadMoreView's call super so the lifecycle listener still hears the
	 * attach.
	 */
	public void onAttachedToWindow() {
		if (mLifeCycleListener != null) {
			mLifeCycleListener.onAttachedToWindow(this);
		}
	}

	public void onDetachedFromWindow() {
		if (mLifeCycleListener != null) {
			mLifeCycleListener.onDetachedFromWindow(this);
		}
	}

	public void onAttachedToParent(ViewGroup parent) {

	}

	public void onDetachedFromParent(ViewGroup parent) {

	}

	public interface Factory {
		ItemViewHolder create(ViewGroup parent, int viewType);
	}
}
