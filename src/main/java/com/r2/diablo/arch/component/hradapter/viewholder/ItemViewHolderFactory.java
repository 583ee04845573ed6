package com.r2.diablo.arch.component.hradapter.viewholder;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.r2.diablo.arch.component.hradapter.model.TypeItem;

import java.util.List;

/**
 * Keeps one {@link ItemViewHolderCreator} per view type and tells the view type of a list position.
 */
public class ItemViewHolderFactory<D> implements ViewHolderCreator<ItemViewHolder> {

    private final SparseArray<ItemViewHolderCreator> mCreators = new SparseArray<>();
    private final PositionToViewTypeConverter<D> mConverter;

    /**
     * Without a converter, a {@link TypeItem} gives its own item type and any other item type 0.
     */
    public ItemViewHolderFactory() {
        this(null);
    }

    public ItemViewHolderFactory(PositionToViewTypeConverter<D> converter) {
        mConverter = converter;
    }

    public ItemViewHolderFactory<D> add(int viewType, @LayoutRes int layoutId, Class<? extends ItemViewHolder<? extends D>> holderClass) {
        return add(viewType, new ItemViewHolderCreator<D, Object>(layoutId, holderClass));
    }

    public ItemViewHolderFactory<D> add(int viewType, ItemViewHolderCreator creator) {
        mCreators.put(viewType, creator.setViewType(viewType));
        return this;
    }

    public int getItemViewType(List<D> dataList, int position) {
        if (mConverter != null) {
            return mConverter.convert(dataList, position);
        }
        D item = dataList.get(position);
        return item instanceof TypeItem ? ((TypeItem) item).getItemType() : 0;
    }

    @Override
    public ItemViewHolder create(ViewGroup parent, int viewType) {
        ItemViewHolderCreator creator = mCreators.get(viewType);
        if (creator == null) {
            throw new IllegalArgumentException("No view holder registered for view type " + viewType);
        }
        return creator.create(parent, viewType);
    }

    public interface PositionToViewTypeConverter<D> {
        int convert(List<D> dataList, int position);
    }
}
