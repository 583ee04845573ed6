/*
 * Drives a list fragment built on the MVI list template from end to end. The @Before step resets
 * the gundamx facade, runs the InitGundamX and InitNavigation tasks and resumes MainActivity, and
 * each load test then opens the fragment with Navigation.jumpTo. The shared failing set is read by
 * the view model on every request, so a test can change which pages fail between steps and then
 * click the retry controls. The page helper drains the main looper and returns the top fragment,
 * whose adapter, footer and state view the assertions read. The parcel test needs no host and only
 * round-trips page data.
 */
package com.r2.diablo.arch.mpass.base.mvi

import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.r2.diablo.arch.component.hradapter.RecyclerViewAdapter
import com.r2.diablo.arch.component.hradapter.template.loadmore.LoadMoreView
import com.r2.diablo.arch.component.hradapter.template.loadmore.createLoadMoreViewWithNoMore
import com.r2.diablo.arch.component.hradapter.viewholder.ItemViewHolder
import com.r2.diablo.arch.component.hradapter.viewholder.ItemViewHolderFactory
import com.r2.diablo.arch.component.navigation.Navigation
import com.r2.diablo.arch.componnent.gundamx.core.FragmentHelper
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade
import com.r2.diablo.arch.mpass.base.R
import com.r2.diablo.arch.mpass.base.model.CardBean
import com.r2.diablo.arch.mpass.base.model.LinkBean
import com.r2.diablo.arch.mpass.base.model.MiniGameBean
import com.r2.diablo.arch.mpass.base.model.PageData
import com.r2.diablo.arch.mpass.base.model.RecommendBean
import com.r2.diablo.arch.mpass.base.model.StyleBean
import com.r2.diablo.arch.mpass.base.model.VideoInfo
import com.r2.diablo.arch.mpass.base.model.Pagination
import com.r2.diablo.arch.mpass.base.mvi.template.MviListFragment
import com.r2.diablo.arch.mpass.base.mvi.template.MviListViewModel
import com.r2.diablo.arch.mpass.base.mvi.template.PageIntent
import com.r2.diablo.arch.mpass.base.mvi.template.ViewState
import com.r2.diablo.arch.mpass.base.net.DataException
import com.r2.diablo.arch.mpass.base.net.RemoteResult
import com.r2.diablo.arch.mpass.base.net.adapter.PageInfo
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity
import com.r2.diablo.arch.mpass.launcher.task.InitGundamX
import com.r2.diablo.arch.mpass.launcher.task.InitNavigation
import com.r2.diablo.base.DiablobaseApp
import com.r2.diablo.base.DiablobaseOptions
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A list page on the MVI template, opened in MainActivity through gundamx, and its page data through a parcel. */
@RunWith(RobolectricTestRunner::class)
class MviListTemplateTest {

    /**
     * Binds a name into the TextView of the platform simple list item layout.
     */
    class NameHolder(view: View) : ItemViewHolder<String>(view) {
        override fun onBindItemData(data: String) {
            super.onBindItemData(data)
            (itemView as TextView).text = data
        }
    }

    /** Two pages of names, answered later on the main thread as a request would be; a page in `failing` fails. */
    class NamesViewModel : MviListViewModel<String>() {
        val asked = ArrayList<Int>()

        /**
         * The asked page is taken from the pagination and recorded before the flow is collected,
         * so asked holds every request in order.
         */
        override fun getListData(pagination: Pagination): Flow<RemoteResult<PageData<String>>> {
            val page = pagination.pageInfo.nextPageIndex()
            asked.add(page)
            return flow {
                // yield gives up the thread once before emitting, so the result reaches the
                // collector on a later dispatch.
                yield()
                if (page in failing) {
                    emit(RemoteResult.Failure(DataException("5000", "server busy")))
                } else {
                    emit(RemoteResult.Success(PageData<String>().apply {
                        list = listOf("p${page}a", "p${page}b")
                        // Page 1 reports next page 2, and page 2 reports 0, which the load tests
                        // see as no more pages.
                        this.page = PageInfo(2).apply { currPage = page; nextPage = if (page < 2) page + 1 else 0 }
                    }))
                }
            }
        }
    }

    class NamesFragment : MviListFragment<String>() {
        override fun getPageName(): String? = "names"
        override fun getModuleName(): String? = null
        override fun binds() {}
        /**
         * Obtained through ViewModelProvider, so repeated calls from this fragment return the same
         * instance.
         */
        override fun requireViewModel(): MviListViewModel<String> =
            ViewModelProvider(this).get(NamesViewModel::class.java)

        override fun bindListView(viewState: ViewState.BindList<String>) {
            val factory = ItemViewHolderFactory<String>()
            factory.add(0, android.R.layout.simple_list_item_1, NameHolder::class.java)
            // A single view type, 0, maps the platform layout to NameHolder.
            mRecyclerView.adapter = RecyclerViewAdapter(requireContext(), viewState.adapterList, factory)
            // The footer's load callback posts LoadNext(0) back to the page, which then asks the
            // view model for the next page.
            mLoadMoreView = createLoadMoreViewWithNoMore(adapter) { postIntent(PageIntent.LoadNext(0)) }
        }
    }

    companion object {
        /**
         * Shared through the companion so the view model, which the provider creates, reads the
         * set the test fills; it is cleared before each test.
         */
        val failing = HashSet<Int>()
    }

    private lateinit var host: MainActivity

    @Before
    fun start() {
        failing.clear()
        DiablobaseApp.initializeApp(RuntimeEnvironment.getApplication(), DiablobaseOptions.Builder()
            .setAppKey("APP_KEY_PLACEHOLDER").setApplicationPackageName("com.example.game").build())
        // Clears the facade singleton so that InitGundamX starts it anew for this test.
        FrameworkFacade::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        InitGundamX().run()
        InitNavigation().run()
        host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun page(): NamesFragment {
        // Three idle rounds run before the top fragment is read, so work posted during an earlier
        // round, such as deferred pages and a follow-up load, is done.
        repeat(3) { shadowOf(Looper.getMainLooper()).idle() }
        return FragmentHelper.getBackStackTopFragment(host.supportFragmentManager) as NamesFragment
    }

    @Test
    fun aPageOfRecommendationsComesBackWholeFromAParcel() {
        val card = CardBean().apply {
            title = "Card"; link = LinkBean().apply { linkUrl = "https://web.app.example/c" }; materialId = 5
            imageUrls = listOf("a.png"); video = VideoInfo().apply { url = "v.mp4" }; game = MiniGameBean().apply { name = "Game" }
        }
        val recommend = RecommendBean().apply {
            title = "For you"; positionId = 9; rank = 2; size = 1; materials = listOf(card)
            style = StyleBean().apply { styleId = 3; bgColor = "#fff" }
        }
        val data = PageData<RecommendBean>().apply { list = listOf(recommend); page = PageInfo(10).apply { currPage = 1 } }
        val parcel = Parcel.obtain()
        // Writes the whole PageData tree and reads it back from position 0.
        parcel.writeParcelable(data, 0)
        parcel.setDataPosition(0)
        val back = parcel.readParcelable<PageData<RecommendBean>>(PageData::class.java.classLoader)!!
        parcel.recycle()

        val r = back.list!![0]
        // The Long fields positionId, styleId and materialId are compared against L literals,
        // since a boxed Int would not equal a Long.
        assertEquals(listOf("For you", 9L, 2, 1, 3L, "#fff", 1, 10),
            listOf(r.title, r.positionId, r.rank, r.size, r.style!!.styleId, r.style!!.bgColor, back.page!!.currPage, back.page!!.size))
        val c = r.materials!![0]
        assertEquals(listOf("Card", "https://web.app.example/c", 5L, listOf("a.png"), "v.mp4", "Game"),
            listOf(c.title, c.link!!.linkUrl, c.materialId, c.imageUrls, c.video!!.url, c.game!!.name))
    }

    @Test
    fun loadsPageOneThenTheNextOnLoadMoreAndStartsOverOnRefresh() {
        Navigation.jumpTo(Navigation.PageType("names", "Names", NamesFragment::class.java.name))
        val page = page()
        val model = page.mViewModel as NamesViewModel
        // page 1 leaves more to load; its footer comes on screen and asks for page 2
        assertEquals(listOf("p1a", "p1b", "p2a", "p2b"), page.adapter.dataList)
        // Page 2 reports next page 0, so the footer shows that there is no more.
        assertEquals(LoadMoreView.SHOW_NO_MORE, page.mLoadMoreView!!.status)
        assertEquals(listOf(1, 2), model.asked)

        // Refresh asks for page 1 again. Only the first three requests are compared, since the
        // footer may then ask for page 2 once more.
        page.postIntent(PageIntent.RefreshIntent())
        page()
        assertEquals(listOf(1, 2, 1), model.asked.subList(0, 3))
        // The list starts with page 1 again rather than keeping the old rows ahead of it.
        assertEquals(listOf("p1a", "p1b"), page.adapter.dataList.subList(0, 2))
    }

    @Test
    fun aFailedPageShowsTheErrorStateAndRetryStartsOver() {
        failing.add(1)
        Navigation.jumpTo(Navigation.PageType("names", "Names", NamesFragment::class.java.name))
        val page = page()
        // The state view's last child is its error layout, with the message at child 0 and the
        // retry control at child 1.
        val error = page.mStateView!!.getChildAt(page.mStateView!!.childCount - 1) as android.view.ViewGroup
        assertEquals(View.GONE, page.mRecyclerView.visibility)
        assertEquals(View.VISIBLE, error.visibility)
        // The message shown is the DataException's text, not its code.
        assertEquals("server busy", (error.getChildAt(0) as TextView).text.toString())

        failing.clear()
        failing.add(2)
        // Retry reloads from page 1. Page 1 now succeeds and page 2 fails, so the list shows page
        // 1 and the footer shows its error.
        error.getChildAt(1).performClick()
        page()
        assertEquals(listOf("p1a", "p1b"), page.adapter.dataList)
        assertEquals(View.VISIBLE, page.mRecyclerView.visibility)
        assertEquals(LoadMoreView.SHOW_ERROR, page.mLoadMoreView!!.status)

        failing.clear()
        // The footer's error view retries page 2 alone and appends it after page 1, and page 2
        // ends the list.
        page.mLoadMoreView!!.getErrorView<View>().performClick()
        page()
        assertEquals(listOf("p1a", "p1b", "p2a", "p2b"), page.adapter.dataList)
        assertEquals(LoadMoreView.SHOW_NO_MORE, page.mLoadMoreView!!.status)
        // The state view carries the template's mg_state_view id.
        assertEquals(R.id.mg_state_view, page.mStateView!!.id)
    }
}
