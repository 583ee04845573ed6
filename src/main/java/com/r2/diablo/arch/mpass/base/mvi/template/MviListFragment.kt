/*
 * Hosts a paged list screen whose view model is an MviListViewModel, and turns its view states
 * into list binding and load-more footer states. When the view is inflated, the RecyclerView from
 * the template layout is given a linear layout manager and a tag pointing back to this fragment.
 * render binds the adapter only once, on the first BindList state, through the subclass's
 * bindListView. The load-more states only switch mLoadMoreView, which stays null until a subclass
 * assigns it, so until then those states change nothing.
 */
package com.r2.diablo.arch.mpass.base.mvi.template

import android.view.LayoutInflater
import android.view.View

import androidx.annotation.CallSuper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.r2.diablo.arch.component.hradapter.RecyclerViewAdapter
import com.r2.diablo.arch.component.hradapter.template.loadmore.LoadMoreView
import com.r2.diablo.arch.mpass.base.R
import com.r2.diablo.arch.mpass.base.mvi.view.fragment.MviFragment

abstract class MviListFragment<D> : MviFragment<MviListViewModel<D>>() {

    lateinit var mRecyclerView: RecyclerView

    var mLoadMoreView: LoadMoreView? = null

    /**
     * Reading this before bindListView has set an adapter throws, because a null adapter cannot be
     * cast to the non-null type.
     */
    val adapter: RecyclerViewAdapter<D>
        get() = mRecyclerView.adapter as RecyclerViewAdapter<D>

    override fun getHostActivity(): Class<*> {
        return Class.forName("com.r2.diablo.arch.mpass.launcher.activity.MainActivity")
    }

    override fun getResLayoutId(): Int {
        return R.layout.mg_fragment_template_list
    }

    @CallSuper
    override fun inflateView(inflater: LayoutInflater, mRootView: View?) {
        super.inflateView(inflater, mRootView)
        // Throws if the root view is null or lacks mg_recycler_view, so the layout from
        // getResLayoutId must contain that id.
        initListView(
            mRootView?.findViewById<RecyclerView>(R.id.mg_recycler_view)!!
        )
    }

    open fun initListView(recyclerView: RecyclerView) {
        mRecyclerView = recyclerView
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.setTag(R.id.mg_tag_fragment, this)
        mRecyclerView.itemAnimator = null
        mRecyclerView.setHasFixedSize(true)
    }

    /**  这里子类中可以做相应的处理
     *   比如使用 DiffUtil.Callback 代替忽略掉相同的 id
     *   比如新增一些对数据的处理，当 mRecyclerView.adapter == null 才处理
     */
    @CallSuper
    override fun render(viewState: ViewState) {
        super.render(viewState)
        if (viewState is ViewState.BindList<*>) {
            // Later BindList states are skipped because the view model posts the same adapterList
            // object on each initial load and refresh.
            if (mRecyclerView.adapter == null) {
                bindListView(viewState as ViewState.BindList<D>)
            }
        } else if (viewState is ViewState.NoMore) {
            mLoadMoreView?.showNoMoreStatus()
        } else if (viewState is ViewState.HasMore) {
            mLoadMoreView?.showHasMoreStatus()
        } else if (viewState is ViewState.LoadingMore) {
            mLoadMoreView?.showLoadingMoreStatus()
        } else if (viewState is ViewState.LoadMoreError) {
            mLoadMoreView?.showLoadMoreErrorStatus()
        }
    }

    /**
     * 直接进行 mRecyclerView.adapter = ??? 即可
     */
    abstract fun bindListView(viewState: ViewState.BindList<D>)

}
