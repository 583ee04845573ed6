package com.r2.diablo.arch.component.hradapter.model;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 支持多态展示类型的Item,参与展示时以entry + type来进行判定与ViewType Map的操作.
 * 提供两个静态方法
 * {@link TypeEntry#toEntry(Object)},{@link TypeEntry#toEntry(Object, int)}
 * to prepare data for this type,uses entry to predicate the candidate map.<br>
 */

public final class TypeEntry<T> implements TypeItem<T> {
    /** The default item type if TypeEntry uses constructor {@link #TypeEntry(Object)} */
    public static final int DEFAULT_ITEM_TYPE = 0;

    /** The wrapped data, compared with equals() and hashed with hashCode() */
    private T mEntry;

    /** The view type of this item */
    private int mType;

    public TypeEntry(T entry) {
        this.mEntry = entry;
        mType = DEFAULT_ITEM_TYPE;
    }

    /**
     * Transfer data defined in user info to TypeEntry.
     * @param entry  Data from client.
     * @return the TypeEntry split from this entry, or null if entry is null
     */
    public static <T> TypeEntry<T> toEntry(T entry) {
        // Only this factory maps null to null; the constructors and list helpers wrap null entries
        // as they are.
        return entry == null ? null : new TypeEntry<>(entry);
    }

    /**
     * Transform entry list into {@link TypeEntry} list
     * @param entrys entry list
     * @return TypeEntry list
     */
    public static <T> List<TypeEntry<T>> toEntryList(List<T> entrys) {
        List<TypeEntry<T>> typeList = new ArrayList<>();
        // A null or empty input gives a new empty list, never null.
        if(entrys != null && !entrys.isEmpty()) {
            for(T entry : entrys) {
                typeList.add(new TypeEntry<>(entry));
            }
        }
        return typeList;
    }

    /**
     * Transform entry list into {@link TypeItem} list
     * @param entrys entry list
     * @return TypeItem list
     */
    public static <T> List<TypeItem> toItemList(List<T> entrys) {
        List<TypeItem> typeList = new ArrayList<>();
        if(entrys != null && !entrys.isEmpty()) {
            for(T entry : entrys) {
                typeList.add(new TypeEntry<>(entry));
            }
        }
        return typeList;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TypeItem)) {
            return false;
        }
        // Any TypeItem can compare equal, not only a TypeEntry, when type and entry match.
        return TypeEntry.equals(TypeEntry.this, (TypeItem) obj);
    }

    @Override
    public T getEntry() {
        return mEntry;
    }

    @Override
    public int hashCode() {
        // Mixes entry hash and type so equal TypeEntry objects hash alike; entry hash 7 with type
        // 2 gives 7 * 31 + 2 = 219, a null entry with type 2 gives 2.
        int value = mEntry != null ? mEntry.hashCode() : 0;
        return value * 31 + mType;
    }

    public TypeEntry(T entry, int type) {
        mEntry = entry;
        mType  = type;
    }
    
    /**
     * Transfer data defined in user info to TypeEntry.
     * @param entry  Data from client.
     * @param type  View type designed by client.
     * @return the TypeEntry split from this entry, or null if entry is null
     */
    public static <T> TypeEntry<T> toEntry(T entry, int type) {
        return entry == null ? null : new TypeEntry<>(entry, type);
    }

    /**
     * Transfer entry list into {@link TypeEntry} list
     * @param entrys entry list
     * @param type  View type designed by client.
     * @return TypeEntry list
     */
    public static <T> List<TypeEntry<T>> toEntryList(List<T> entrys, int type) {
        List<TypeEntry<T>> typeList = new ArrayList<>();
        if(entrys != null && !entrys.isEmpty()) {
            for(T entry : entrys) {
                typeList.add(new TypeEntry<>(entry, type));
            }
        }
        return typeList;
    }

    /**
     * Transfer entry list into {@link TypeItem} list
     * @param entrys entry list
     * @param type view type designed by user code
     * @return TypeItem list
     */
    public static <T> List<TypeItem> toItemList(List<T> entrys, int type) {
        List<TypeItem> typeList = new ArrayList<>();
        if(entrys != null && !entrys.isEmpty()) {
            for(T entry : entrys) {
                typeList.add(new TypeEntry<>(entry, type));
            }
        }
        return typeList;
    }


    @Override
    public int getItemType() {
        return mType;
    }

    public static boolean equals(TypeItem type1, TypeItem type2) {
        if (type1 == type2) {
            return true;
        }
        // Items of different types are never equal, even with equal entries.
        if (type1 == null || type2 == null || type1.getItemType() != type2.getItemType()) {
            return false;
        }
        // The comparison follows the equals() of type1's entry.
        if (type1.getEntry() != null) {
            return type1.getEntry().equals(type2.getEntry());
        }
        // Reached only when type1's entry is null: equal only if type2's entry is null too.
        return !(type2.getEntry() != null);
    }
}
