/*
 * Gives AbsMediaPlayerWrapperFactory the aliyun wrapper's class name as a string, so that class is
 * no compile-time dependency.
 */
package com.r2.diablo.arch.component.uniformplayer.adapter.wrapper;

/** The ALI_YUN type: the wrapper of the aliyun player plugin (videoplayer_impl_aliyun). */
public class AliyunMediaPlayerWrapperFactory extends AbsMediaPlayerWrapperFactory {

    @Override
    public String getWrapperClassName() {
        return "com.norrirel.videoplayer.wrapper.aliyun.AliyunMediaPlayerWrapper";
    }
}
