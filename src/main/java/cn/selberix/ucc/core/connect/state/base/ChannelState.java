/*
 * Base of every connection state. It holds a fixed ChannelStatus and the shared StateMachine that
 * subclasses use to change status and report errors. It adds onEnter and onExit hooks to the
 * StateListener events.
 */
package cn.selberix.ucc.core.connect.state.base;

import cn.selberix.ucc.core.connect.StateMachine;
import cn.selberix.ucc.core.connect.state.event.StateListener;
import cn.selberix.ucc.core.export.constants.Reason;

/**
 * 基于 Channel 链接状态抽象
 */
public abstract class ChannelState implements StateListener {

    private final ChannelStatus status;

    public final StateMachine connection;

    public ChannelState(ChannelStatus status, StateMachine connection) {
        this.status = status;
        this.connection = connection;
    }

    public ChannelStatus getStatus() {
        return this.status;
    }

    /**
     * The reason passed in is the one given to changeStatus for this transition.
     */
    public abstract void onEnter(Reason reason);

    public abstract void onExit();

}
