/*
 * Single-method callback that hands a listener a raw byte array.
 */
package cn.selberix.ucc.core.connect.listener;

public interface BytesListener {
    void onBytes(byte[] bytes);
}
