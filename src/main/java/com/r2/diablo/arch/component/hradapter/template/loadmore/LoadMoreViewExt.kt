/*
 * Builds the footer that a RecyclerViewAdapter shows while paging. createLoadMoreViewWithNoMore
 * makes a 58 dp LoadMoreView with a Lottie loading view and styled text views for the error and
 * no-more states. It then hides the view and adds it as the adapter's footer. withMGLoadMoreStyle
 * applies the shared text, size and colour to those text views.
 */
package com.r2.diablo.arch.component.hradapter.template.loadmore

import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes

import com.r2.diablo.arch.component.hradapter.RecyclerViewAdapter
import com.r2.diablo.arch.library.base.util.ViewUtils
import com.r2.diablo.arch.mpass.base.R

fun createLoadMoreViewWithNoMore(adapter: RecyclerViewAdapter<*>, listener: ILoadMoreListener?):LoadMoreView {
    LoadMoreView.newInstance(adapter.context).apply {
        itemView.layoutParams.apply {
            height = ViewUtils.dpToPxInt(adapter.context, 58f)
        }
        setLoadingView(RecyclerLoadMoreAnimView(adapter.context))
        setErrorView(RecyclerLoadMoreView(adapter.context).withMGLoadMoreStyle(R.string.mg_hradapter_text_load_more_error_view))
        setNoMoreView(RecyclerLoadMoreView(adapter.context).withMGLoadMoreStyle(R.string.mg_hradapter_text_load_more_no_more_view))
        setLoadMoreListener(listener)
        hide()
        adapter.addFooter(this)
        return this
    }
}

fun TextView.withMGLoadMoreStyle(@StringRes textId: Int? = null): View {
    // Any other TextView is returned unchanged, and a null textId falls back to the loading text.
    if (this !is RecyclerLoadMoreView) {
        return this
    }

    this.setMoreText(resources.getString(textId ?: R.string.mg_hradapter_text_load_more_loading_view))
    this.setMoreTextSize(resources.getDimension(R.dimen.mg_hradapter_size_load_more_loading_view))
    this.setTextColor(resources.getColor(R.color.mg_hradapter_color_load_more_loading_view))
    return this
}
