/*
 * Holds one pending request for PacketReceiver: the request packet and the callbacks waiting for
 * its response. A lone callback sits in the callback field and moves into the list only when a
 * second one arrives, so the common single-caller case needs no list. The dispatch methods notify
 * the single callback when set, otherwise each callback in the list, and recycle clears all three
 * fields for pool reuse.
 */
package cn.selberix.ucc.core.receive;

import cn.selberix.ucc.core.export.callback.PacketCallback;
import cn.selberix.ucc.core.export.entity.Packet;
import cn.selberix.ucc.tools.pool.Recyclable;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收任务
 */
public class ReceiveTask implements Recyclable {
    public PacketCallback callback;
    public List<PacketCallback> callbacks;
    public Packet packet;

    public void addCallback(PacketCallback callback) {
        if (callbacks != null) {
            callbacks.add(callback);
        } else {
            // Promotes the single callback into a list of two before appending; a task with no
            // callback yet just takes this one.
            if (this.callback != null) {
                callbacks = new ArrayList<>(2);
                callbacks.add(this.callback);
                this.callback = null;
                callbacks.add(callback);
            } else {
                this.callback = callback;
            }
        }
    }

    /**
     * Checks the single field first; addCallback nulls it when promoting to the list, so a
     * promoted task notifies each listed callback once.
     */
    public void dispatchFail(Packet packet, int code, String msg) {
        if (callback != null) {
            callback.onFailure(packet, code, msg);
        } else if (callbacks != null) {
            for (PacketCallback cb : callbacks) {
                cb.onFailure(packet, code, msg);
            }
        }
    }

    public void dispatchSuccess(Packet packet, Packet response) {
        if (callback != null) {
            callback.onResponse(packet, response);
        } else if (callbacks != null) {
            for (PacketCallback cb : callbacks) {
                cb.onResponse(packet, response);
            }
        }
    }

    /**
     * Sets packet and the single callback but leaves the list as is, so it expects a task freshly
     * recycled by the pool. Returns this for chaining after acquire.
     */
    public ReceiveTask init(Packet packet, PacketCallback callback) {
        this.callback = callback;
        this.packet = packet;
        return this;
    }


    @Override
    public void recycle() {
        this.callback = null;
        this.callbacks = null;
        this.packet = null;
    }
}
