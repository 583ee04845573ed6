/*
 * Drives a RecyclerViewAdapter from an AdapterList inside a real activity and reads back what the
 * RecyclerView lays out. setUp registers one view type, 0, whose creator inflates the platform's
 * simple_list_item_1 into TextHolder. It hands each holder a listener that records clicks and long
 * clicks as strings. shown() flushes the main looper so list change notifications reach the
 * adapter, then forces a measure and layout and collects the visible TextView texts in child
 * order. Each test changes the list or the footer and compares the result against those snapshots
 * or the recorded events.
 */
package com.r2.diablo.arch.component.hradapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.r2.diablo.arch.component.hradapter.model.AdapterList;
import com.r2.diablo.arch.component.hradapter.model.IObservableList;
import com.r2.diablo.arch.component.hradapter.template.loadmore.LoadMoreView;
import com.r2.diablo.arch.component.hradapter.template.loadmore.LoadMoreViewExtKt;
import com.r2.diablo.arch.component.hradapter.viewholder.ItemViewHolder;
import com.r2.diablo.arch.component.hradapter.viewholder.ItemViewHolderCreator;
import com.r2.diablo.arch.component.hradapter.viewholder.ItemViewHolderFactory;
import com.r2.diablo.arch.component.hradapter.viewholder.event.OnItemClickListener;
import com.r2.diablo.arch.component.hradapter.viewholder.event.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A RecyclerView in an activity, fed by RecyclerViewAdapter over an AdapterList. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerViewAdapterTest {

    /**
     * Binds a String by making it the text of the item view, which is the TextView root of
     * simple_list_item_1; the super call runs ItemViewHolder's own binding first.
     */
    public static class TextHolder extends ItemViewHolder<String> {
        public TextHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindItemData(String data) {
            super.onBindItemData(data);
            ((TextView) itemView).setText(data);
        }
    }

    /**
     * One object implements both listener types, so the single listener argument of the creator
     * serves clicks and long clicks alike.
     */
    interface Listener extends OnItemClickListener<String>, OnItemLongClickListener<String> {
    }

    private RecyclerView recyclerView;
    private final AdapterList<String> list = new AdapterList<>();
    /**
     * Holds entries such as "click 1 b" or "long 0 a", in the order the callbacks fire.
     */
    private final List<String> events = new ArrayList<>();
    private RecyclerViewAdapter<String> adapter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Without an item animator, inserts, removes and moves settle in a single layout pass, and
        // no animating or disappearing children are left for shown() to count.
        recyclerView.setItemAnimator(null);
        // A fixed 480x2000 area, tall enough that every row these tests add is laid out as a
        // child.
        activity.setContentView(recyclerView, new FrameLayout.LayoutParams(480, 2000));
        Listener listener = new Listener() {
            @Override
            public void onItemClicked(View view, IObservableList dataList, int position, String data) {
                events.add("click " + position + " " + data);
            }

            @Override
            public boolean onItemLongClicked(View view, IObservableList dataList, int position, String data) {
                events.add("long " + position + " " + data);
                return true;
            }
        };
        ItemViewHolderFactory<String> factory = new ItemViewHolderFactory<>();
        // View type 0 maps to TextHolder built from simple_list_item_1, with the listener given to
        // each holder the creator makes.
        factory.add(0, new ItemViewHolderCreator<String, Listener>(android.R.layout.simple_list_item_1, TextHolder.class, listener));
        adapter = new RecyclerViewAdapter<>(activity, list, factory);
        recyclerView.setAdapter(adapter);
    }

    private List<String> shown() {
        // Runs queued main-looper work first, so pending list notifications reach the adapter
        // before the layout pass.
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // The visibility check skips children that are laid out but hidden.
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) child).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void listChangesReachTheRecyclerView() {
        // Worked sequence: inserting x at 1 shifts b, c and d right; removing by value drops c;
        // move(1, 3) lifts x out of index 1 and puts it at index 3; set(3) replaces x in place.
        list.addAll(Arrays.asList("a", "b", "c", "d"));
        assertEquals(Arrays.asList("a", "b", "c", "d"), shown());
        list.add(1, "x");
        assertEquals(Arrays.asList("a", "x", "b", "c", "d"), shown());
        list.remove("c");
        assertEquals(Arrays.asList("a", "x", "b", "d"), shown());
        list.move(1, 3);
        assertEquals(Arrays.asList("a", "b", "d", "x"), shown());
        list.set(3, "e");
        assertEquals(Arrays.asList("a", "b", "d", "e"), shown());
        // With no footer attached, getItemCount equals the list's four items.
        assertEquals(4, adapter.getItemCount());
    }

    @Test
    public void clickAndLongClickReachTheListener() {
        list.addAll(Arrays.asList("a", "b"));
        shown();
        // Child 1 shows "b" and child 0 shows "a", so each event carries the position and data of
        // the row that was touched.
        recyclerView.getChildAt(1).performClick();
        recyclerView.getChildAt(0).performLongClick();
        assertEquals(Arrays.asList("click 1 b", "long 0 a"), events);
    }

    @Test
    public void loadMoreFooterFollowsItsStatesAndRetries() {
        list.addAll(Arrays.asList("a"));
        int[] loads = {0};
        // Attaches a footer to the adapter; the callback is the load action, counted here in
        // loads[0].
        LoadMoreView footer = LoadMoreViewExtKt.createLoadMoreViewWithNoMore(adapter, () -> loads[0]++);
        assertEquals(LoadMoreView.HIDE, footer.getStatus());
        // getItemCount includes the footer row while getCount counts only list items: one item
        // plus the footer gives 2.
        assertEquals(2, adapter.getItemCount());
        assertEquals(1, adapter.getCount());
        shown();
        assertEquals(View.GONE, footer.itemView.getVisibility());

        // has more: coming on screen starts the next load
        footer.showHasMoreStatus();
        // Detaching and reattaching stands for the footer scrolling back on screen; in the
        // has-more state that attach runs the load callback once and switches to SHOW_LOADING.
        footer.onDetachedFromWindow();
        footer.onAttachedToWindow();
        assertEquals(1, loads[0]);
        assertEquals(LoadMoreView.SHOW_LOADING, footer.getStatus());
        assertEquals(View.VISIBLE, footer.<View>getLoadingView().getVisibility());

        // Switching to no-more swaps which child view is visible, hiding the loading view.
        footer.showNoMoreStatus();
        assertEquals(View.VISIBLE, footer.<View>getNoMoreView().getVisibility());
        assertEquals(View.GONE, footer.<View>getLoadingView().getVisibility());
        assertEquals("No more", footer.<TextView>getNoMoreView().getText().toString());

        footer.showLoadMoreErrorStatus();
        assertEquals(View.VISIBLE, footer.<View>getErrorView().getVisibility());
        // performClick returns true only when the error view has a click listener; that click runs
        // the load again, taking loads from 1 to 2 and the status back to SHOW_LOADING.
        assertTrue(footer.<View>getErrorView().performClick());
        assertEquals(2, loads[0]);
        assertEquals(LoadMoreView.SHOW_LOADING, footer.getStatus());
    }
}
