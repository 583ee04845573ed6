/*
 * Connects an observable list to a RecyclerView: an observer registered on the list forwards each
 * list change to the RecyclerView notify call of the same kind. The item count is the data rows
 * plus the footers. Positions below getCount() are data rows, and their view type comes from the
 * factory. Each later position is a footer with its own view type, so onCreateViewHolder can hand
 * back the stored footer holder instead of building one. The nested Builder fills a factory with
 * creators and builds an adapter over a new AdapterList.
 */
package com.r2.diablo.arch.component.hradapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.r2.diablo.arch.component.hradapter.model.AdapterList;
import com.r2.diablo.arch.component.hradapter.model.IObservableList;
import com.r2.diablo.arch.component.hradapter.model.ListDataObserver;
import com.r2.diablo.arch.component.hradapter.viewholder.ItemViewHolder;
import com.r2.diablo.arch.component.hradapter.viewholder.ItemViewHolderCreator;
import com.r2.diablo.arch.component.hradapter.viewholder.ItemViewHolderFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over an {@link IObservableList}: each change of the list reaches the
 * RecyclerView. Holders come from an {@link ItemViewHolderFactory}; footers (such as a load-more
 * view) follow the data rows.
 */
public class RecyclerViewAdapter<D> extends RecyclerView.Adapter<ItemViewHolder> {

    /** Footers take the view types from here downwards, one each. */
    private static final int FOOTER_VIEW_TYPE = Integer.MIN_VALUE / 2;

    private final Context mContext;
    private final IObservableList<D> mDataList;
    private final ItemViewHolderFactory<D> mFactory;
    /**
     * Footer holders in display order: footer i sits at adapter position getCount() + i.
     */
    private final List<ItemViewHolder> mFooters = new ArrayList<>();

    /**
     * List positions can be passed on unchanged as adapter positions because every footer comes
     * after all data rows.
     */
    private final ListDataObserver mObserver = new ListDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    };

    public RecyclerViewAdapter(Context context, ItemViewHolderFactory<D> factory) {
        this(context, new AdapterList<D>(), factory);
    }

    public RecyclerViewAdapter(Context context, IObservableList<D> dataList, ItemViewHolderFactory<D> factory) {
        mContext = context;
        mDataList = dataList;
        mFactory = factory;
        // Registration is what makes later list changes reach the RecyclerView; without it, edits
        // made through the list would not be announced.
        mDataList.registerObserver(mObserver);
    }

    public Context getContext() {
        return mContext;
    }

    public IObservableList<D> getDataList() {
        return mDataList;
    }

    /** The number of data rows, footers not counted. */
    public int getCount() {
        return mDataList.size();
    }

    /**
     * The adapter sends no notification here; it relies on the list telling its observers about
     * the insert.
     */
    public void addAll(Collection<? extends D> items) {
        mDataList.addAll(items);
    }

    public void addFooter(ItemViewHolder footer) {
        // onCreateViewHolder returns the stored footer object itself, so the RecyclerView must not
        // put it in its pool for reuse at another position.
        footer.setIsRecyclable(false);
        mFooters.add(footer);
        // After the add, the new footer is the last item: with 5 rows and now 2 footers the count
        // is 7, so position 6 is announced.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return mDataList.size() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        int count = getCount();
        if (position >= count) {
            // Footer i gets FOOTER_VIEW_TYPE - i: with 5 rows, position 6 is footer 1 and gets
            // Integer.MIN_VALUE / 2 - 1, so footer types count down from a very negative value,
            // away from the factory's types.
            return FOOTER_VIEW_TYPE - (position - count);
        }
        return mFactory.getItemViewType(mDataList, position);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reverses the footer mapping: type FOOTER_VIEW_TYPE - 1 gives index 1. Any type that does
        // not belong to a current footer gives an index outside 0..size-1 and goes to the factory.
        int footer = FOOTER_VIEW_TYPE - viewType;
        if (footer >= 0 && footer < mFooters.size()) {
            return mFooters.get(footer);
        }
        return mFactory.create(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Footer positions are skipped, so footer holders are never bound with list data.
        if (position < getCount()) {
            holder.bindItem(mDataList, position);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ItemViewHolder holder) {
        // Lifecycle events go to every holder, footers included.
        holder.onAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ItemViewHolder holder) {
        holder.onDetachedFromWindow();
    }

    @Override
    public void onViewRecycled(@NonNull ItemViewHolder holder) {
        holder.onViewRecycled();
    }

    /**
     * Collects item creators, each under the view type its builder was given.
     */
    public static class Builder<T> {
        private final Context mContext;
        private final ItemViewHolderFactory<T> mFactory = new ItemViewHolderFactory<>();

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The creator is stored under the view type its builder holds; a second creator for the
         * same type replaces the first, because the factory keeps one creator per type.
         */
        public Builder<T> addItemCreator(ItemViewHolderCreator.Builder creatorBuilder) {
            mFactory.add(creatorBuilder.getViewType(), creatorBuilder.build());
            return this;
        }

        public RecyclerViewAdapter<T> build() {
            // The adapter starts with an empty AdapterList, so rows are added afterwards through
            // addAll or getDataList().
            return new RecyclerViewAdapter<>(mContext, mFactory);
        }
    }
}
