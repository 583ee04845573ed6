/*
 * Abstract MVI activity combining the Gundam base activity with the IView contract; onCreate sets
 * the content view from the subclass's layout id after the superclass runs, while render and
 * intents stay for subclasses to implement.
 */
package com.r2.diablo.arch.mpass.base.mvi.view.activity

import android.os.Bundle

import androidx.annotation.LayoutRes

import com.r2.diablo.arch.componnent.gundamx.core.BaseActivity as Gundam2BaseActivity
import com.r2.diablo.arch.mpass.base.mvi.intent.IIntent
import com.r2.diablo.arch.mpass.base.mvi.view.IView
import com.r2.diablo.arch.mpass.base.mvi.viewstate.IViewState

abstract class BaseActivity<I : IIntent, S : IViewState> : Gundam2BaseActivity(), IView<I, S> {

    /** Activity布局文件,子类实现 */
    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
    }
}
