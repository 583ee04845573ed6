/*
 * Heartbeat listener with a fixed interval of 3000 and empty start, stop and beat-result
 * callbacks, so heartbeat outcomes trigger no extra action here.
 */
package cn.selberix.ucc.core.export.dependencies.impl;

import cn.selberix.ucc.core.export.dependencies.HeartBeatListener;

public class HeartBeatPolicy implements HeartBeatListener {

	
	private final long heartBeatInterval;

	public HeartBeatPolicy() {
		this.heartBeatInterval = 3000;
	}
	
	@Override
	public long getHeartBeatInterval() {
		return heartBeatInterval;
	}

	@Override
	public void onStart() {
		
	}

    @Override
    public void onStop() {

    }

    @Override
	public void onBeatFail() {
	}
	
	@Override
	public void onBeatSuccess() {
	}

}
