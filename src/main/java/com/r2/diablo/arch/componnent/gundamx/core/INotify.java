/*
 * Callback for receiving a Notification, a message name with an optional Bundle.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

/**
 * @Description 通知监听器，用于接收基本消息
 */
public interface INotify {

    void onNotify(Notification notification);

}
