/*
 * Supplies a new instance whenever ObjectPool has none stored.
 */
package cn.selberix.ucc.tools.pool;

public interface ObjectFactory<T> {
    T generate();
}
