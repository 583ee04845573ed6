/*
 * Resets an object's state; ObjectPool calls recycle before storing it.
 */
package cn.selberix.ucc.tools.pool;

public interface Recyclable {
    void recycle();
}
