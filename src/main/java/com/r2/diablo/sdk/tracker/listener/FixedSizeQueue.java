/*
 * Bounded list that keeps only the newest elements: offer appends and trims from the head, while
 * the other methods read or remove by index or by value under the instance lock. Null elements are
 * ignored, and a limit of zero or less is rejected when the queue is constructed.
 */
package com.r2.diablo.sdk.tracker.listener;

import java.util.LinkedList;
import java.util.List;

public final class FixedSizeQueue<E> {

    private List<E> mData = new LinkedList<>();

    private int mLimit;

    public FixedSizeQueue(int limit){
        mLimit = limit;
        if(mLimit<=0 )throw new IllegalArgumentException();
    }

    /**
     * Out-of-range indexes give null instead of throwing.
     */
    private E get(int index) {
        if(mData == null || index < 0 || index >= mData.size()) return null;
        return mData.get(index);
    }

    public void clear(){
        if(mData != null)mData.clear();
    }

    public synchronized boolean contains(E e){
        if(mData == null || e == null) return false;
        return mData.contains(e);
    }

    public synchronized E element(int index){
        return get(index);
    }

    /**
     * Example with limit 3: offering a, b, c, d drops a and leaves b, c, d.
     */
    public synchronized void offer(E e){
        if(mData == null || e == null) return;
        mData.add(e);
        while (mData.size() > mLimit) {
            mData.remove(0);
        }
    }

    public synchronized E peek(){
        if(mData == null) return null;
        if(mData.size() > 0) return get(0);
        return null;
    }

    public synchronized void remove(int index){
        if(mData == null || index < 0 || index >= mData.size()) return;
        mData.remove(index);
    }

    public synchronized int size(){
       return mData.size();
    }

    public synchronized void remove(E e) {
        if(mData == null || e == null) return;
        mData.remove(e);
    }
}
