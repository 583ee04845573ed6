/*
 * Defines the page intents and carries them over a shared event bus: one global "page_intent"
 * channel for any PageIntent, plus one foreground channel per page instance. Observers added here
 * are not tied to a lifecycle, so each one stays attached until the matching remove call is made
 * with the same observer and, for foreground channels, the same page.
 */
package com.r2.diablo.arch.mpass.base.mvi.template

import android.os.Bundle
import androidx.lifecycle.Observer
import com.r2.diablo.arch.mpass.base.mvi.intent.IIntent
import com.r2.diablo.base.eventbus.DiablobaseEventBus

open class PageIntent : IIntent {
    companion object {
        /**
         * Registers without a lifecycle owner, so the caller must later pass the same observer to
         * removeObserver.
         */
        fun observeForever(observer: Observer<PageIntent>) {
            DiablobaseEventBus.getInstance()
                .getLiveDataObservable("page_intent", PageIntent::class.java)
                .observeForever(observer)
        }

        fun removeObserver(observer: Observer<PageIntent>) {
            DiablobaseEventBus.getInstance()
                .getLiveDataObservable("page_intent", PageIntent::class.java)
                .removeObserver(observer)
        }

        fun post(intent: PageIntent) {
            DiablobaseEventBus.getInstance()
                .getLiveDataObservable("page_intent", PageIntent::class.java)
                .post(intent)
        }

        fun observeForegroundChanged(page: Any, observer: Observer<ForegroundChanged>) {
            // The foreground channel is scoped to the given page instance
            val result: String = "_"+page.javaClass.name+"_"+page.hashCode()
            DiablobaseEventBus.getInstance()
                    .getLiveDataObservable("foreground_intent" + result, ForegroundChanged::class.java)
                    .observeForever(observer)
        }

        fun removeForegroundChanged(page: Any, observer: Observer<ForegroundChanged>) {
            val result: String = "_"+page.javaClass.name+"_"+page.hashCode()
            DiablobaseEventBus.getInstance()
                    .getLiveDataObservable("foreground_intent" + result, ForegroundChanged::class.java)
                    .removeObserver(observer)
        }

        /**
         * This overload is chosen when a page is passed and goes only to that page's foreground
         * channel, not to "page_intent".
         */
        fun post(page: Any, intent: ForegroundChanged) {
            val result: String = "_"+page.javaClass.name+"_"+page.hashCode()
            DiablobaseEventBus.getInstance()
                    .getLiveDataObservable("foreground_intent" + result, PageIntent::class.java)
                    .post(intent)
        }
    }

    data class InitialIntent(val args:Bundle? = null): PageIntent()
    
    data class RefreshIntent(val args:Bundle? = null): PageIntent()
    
    data class LoadNext(val offset: Int): PageIntent()
    
    data class ForegroundChanged(val isForeground: Boolean): PageIntent()
}
