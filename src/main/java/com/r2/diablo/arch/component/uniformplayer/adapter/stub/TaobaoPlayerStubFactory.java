/*
 * Supplies the fully qualified stub class name that the base factory loads by reflection and
 * builds with a Context.
 */
package com.r2.diablo.arch.component.uniformplayer.adapter.stub;

/**
 * TaobaoPlayerStub 工厂
 */
@Deprecated
public class TaobaoPlayerStubFactory extends AbsPlayerStubFactory {

    @Override
    public String getStubClassName() {
        return "com.norrirel.videoplayer.stub.taobao.TaobaoPlayerStub";
    }
}
