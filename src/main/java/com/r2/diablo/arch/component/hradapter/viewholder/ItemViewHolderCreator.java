/*
 * Builds ItemViewHolder instances by reflection from a layout id and a holder class, then hands
 * each holder its listener and lifecycle listener. create inflates the layout, tags the root with
 * the parent and the requested view type, and calls the holder's public View constructor. It then
 * reports the new holder to the lifecycle listener. The nested Builder collects the same settings,
 * can register itself with a RecyclerViewAdapter.Builder, and produces a creator through build.
 */
package com.r2.diablo.arch.component.hradapter.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.r2.diablo.arch.component.hradapter.RecyclerViewAdapter;
import com.r2.diablo.arch.component.hradapter.viewholder.event.ViewHolderLifeCycleListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * ViewHolder的封装类，包含了创建ViewHolder的所有资源，ViewHolder可根据此类Create。
 */
public class ItemViewHolderCreator<D, LISTENER> implements ViewHolderCreator<ItemViewHolder<D>> {
	private int mItemViewHolderLayoutId;
	private Class<? extends ItemViewHolder<? extends D>> mItemViewHolderClazz;
	/**
	 * Holder Listener
	 */
	@Nullable
	private LISTENER mViewHolderListener;

	/**
	 * Holder 生命周期 Listener
	 */
	@Nullable
	private ViewHolderLifeCycleListener<D> mLifeCycleListener;

	/**
	 * Only setViewType changes this; the constructors leave it at 0, and create tags the viewType
	 * argument instead.
	 */
	private int mViewType;

	public int getViewType() {
		return mViewType;
	}

	/**
	 * The holder class needs a public constructor taking a single View; otherwise create throws a
	 * RuntimeException wrapping NoSuchMethodException.
	 */
	public ItemViewHolderCreator(@LayoutRes int layoutId, Class<? extends ItemViewHolder<? extends D>> viewHolderClass) {
		this(layoutId, viewHolderClass, null, null);
	}

	public ItemViewHolderCreator(@LayoutRes int layoutId, Class<? extends ItemViewHolder<? extends D>> viewHolderClass, LISTENER viewHolderListener) {
		this(layoutId, viewHolderClass, viewHolderListener, null);
	}

	public ItemViewHolderCreator(@LayoutRes int layoutId, Class<? extends ItemViewHolder<? extends D>> viewHolderClass, ViewHolderLifeCycleListener<D> viewHolderLifeCycleListener) {
		this(layoutId, viewHolderClass, null, viewHolderLifeCycleListener);
	}

	public ItemViewHolderCreator(@LayoutRes int layoutId, Class<? extends ItemViewHolder<? extends D>> viewHolderClass, LISTENER viewHolderListener, ViewHolderLifeCycleListener<D> viewHolderLifeCycleListener) {
		this.mItemViewHolderLayoutId = layoutId;
		this.mItemViewHolderClazz = viewHolderClass;
		this.mViewHolderListener = viewHolderListener;
		this.mLifeCycleListener = viewHolderLifeCycleListener;
	}

	@Override
	public ItemViewHolder create(ViewGroup parent, int viewType) {
		try {
			Constructor<? extends ItemViewHolder<D>> constructor = ((Class<? extends ItemViewHolder<D>>) mItemViewHolderClazz)
					.getConstructor(View.class);

			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// attachToRoot is false because the RecyclerView adds item views itself; passing the
			// parent still lets its layout params apply to the root.
			View rootView = inflater.inflate(mItemViewHolderLayoutId, parent, false);
			// These tags back ItemViewHolder.getRecyclerView and getViewType.
			rootView.setTag(ItemViewHolder.getRecyclerViewTagId(), parent);
			rootView.setTag(ItemViewHolder.getViewTypeTagId(), viewType);

			ItemViewHolder itemViewHolder = constructor.newInstance(rootView);
			// The listeners are set after the holder's constructor, so onCreateView sees none.
			itemViewHolder.setListener(mViewHolderListener);
			itemViewHolder.setLifeCycleListener(mLifeCycleListener);
			if (mLifeCycleListener != null) {
				mLifeCycleListener.onCreatedView(itemViewHolder);
			}
			return itemViewHolder;
		} catch (Exception ee) {
			// An exception thrown by the holder's constructor arrives wrapped in
			// InvocationTargetException. A RuntimeException cause is rethrown unchanged; any other
			// cause, Errors included, is wrapped. Checked reflection failures are wrapped as well.
			if (ee instanceof InvocationTargetException) {
				if (ee.getCause() instanceof RuntimeException) {
					throw ((RuntimeException) ee.getCause());
				}
				throw new RuntimeException(ee.getCause());
			} else if (ee instanceof RuntimeException) {
				throw (RuntimeException) ee;
			}
			throw new RuntimeException(ee);
		}
	}

	/**
	 * Setters return this for chaining and affect only holders created afterwards.
	 */
	public ItemViewHolderCreator<D, LISTENER> setViewType(int viewType) {
		mViewType = viewType;
		return this;
	}

	public ItemViewHolderCreator<D, LISTENER> setViewHolderListener(LISTENER viewHolderListener) {
		mViewHolderListener = viewHolderListener;
		return this;
	}

	public ItemViewHolderCreator<D, LISTENER> setLifeCycleListener(ViewHolderLifeCycleListener<D> lifeCycleListener) {
		mLifeCycleListener = lifeCycleListener;
		return this;
	}

	/**
	 * 定义了创建ViewHolder所有的必要组件。
	 */
	public static class Builder<Data, Listener> {
		private RecyclerViewAdapter.Builder mAdapterBuilder;
		private Class<? extends ItemViewHolder<? extends Data>> mHolderClazz;
		private int mLayoutId;
		private int mViewType;

		/**
		 * ViewHolder创建生命周期监听器，针对工厂类服务的监听器
		 */
		private ViewHolderLifeCycleListener<Data> mLifeCycleListener;

		/**
		 * ViewHolder创建后绑定的监听器，专门用于需要定制的ViewHolder中，针对个例服务的监听器
		 */
		private Listener mHolderListener;

		public Builder(RecyclerViewAdapter.Builder builder) {
			this.mAdapterBuilder = builder;
		}

		public Builder() {
		}

		/**
		 * Registers the builder itself, not a built creator, and returns the adapter builder for
		 * chaining; returns null when no adapter builder was given.
		 */
		public <T> RecyclerViewAdapter.Builder<T> addToAdapterBuilder() {
			if (mAdapterBuilder != null) {
				this.mAdapterBuilder.addItemCreator(this);
				return this.mAdapterBuilder;
			} else {
				return null;
			}
		}

		public Builder<Data, Listener> setHolder(int viewType, @LayoutRes int layoutId, Class<? extends ItemViewHolder<? extends Data>> viewHolderClazz) {
			this.mViewType = viewType;
			this.mLayoutId = layoutId;
			this.mHolderClazz = viewHolderClazz;
			return this;
		}

		public Builder<Data, Listener> setLifeCycleListener(ViewHolderLifeCycleListener<Data> listener) {
			this.mLifeCycleListener = listener;
			return this;
		}

		public Builder<Data, Listener> setHolderListener(Listener listener) {
			this.mHolderListener = listener;
			return this;
		}

		/**
		 * Passes only layout, class and the two listeners; the view type stays on the builder and
		 * is read with getViewType.
		 */
		public ItemViewHolderCreator<Data, Listener> build() {
			return new ItemViewHolderCreator<>(mLayoutId, mHolderClazz, mHolderListener, mLifeCycleListener);
		}

		public int getViewType() {
			return mViewType;
		}
	}
}
