/*
 * Checks two in-process notification paths: the EventBus component that DiablobaseApp supplies
 * after initialization, and the static PageIntent stream that observers read. The first test
 * subscribes one handler per event class and publishes a single event, so only the handler for
 * that class runs. The second posts intents, removes its observer between two posts, and idles the
 * main looper after each post so that anything queued there is delivered before the next step.
 */
package com.r2.diablo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Observer;

import com.r2.diablo.arch.mpass.base.mvi.template.PageIntent;
import com.r2.diablo.base.components.EventBus;
import com.r2.diablo.base.config.ConfigABHitEvent;
import com.r2.diablo.base.config.ConfigUpdateEvent;
import com.r2.diablo.base.events.Event;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    @Test
    public void publishedEventsReachTheHandlersOfTheirType() {
        DiablobaseApp.initializeApp(RuntimeEnvironment.getApplication(), TestOptions.appOptions());
        EventBus bus = DiablobaseApp.getInstance().get(EventBus.class);
        List<String> updates = new ArrayList<>();
        List<String> hits = new ArrayList<>();
        // Each handler collects into its own list, so the assertions can show that publishing one
        // event class never reaches the subscriber of another.
        bus.subscribe(ConfigUpdateEvent.class, event -> updates.add(event.getPayload().getConfig()));
        bus.subscribe(ConfigABHitEvent.class, event -> hits.add(event.getPayload().getKey()));

        bus.publish(new Event<>(ConfigUpdateEvent.class, new ConfigUpdateEvent("appbundle_upgrade_config")));

        assertEquals(1, updates.size());
        assertEquals("appbundle_upgrade_config", updates.get(0));
        assertTrue(hits.isEmpty());
    }

    @Test
    public void pageIntentsPostedReachTheirObservers() {
        List<PageIntent> seen = new ArrayList<>();
        Observer<PageIntent> observer = seen::add;
        PageIntent.Companion.observeForever(observer);

        PageIntent.Companion.post(new PageIntent.LoadNext(3));
        // Without this idle the posted intent could still be waiting in the main looper's queue,
        // and seen would stay empty.
        shadowOf(Looper.getMainLooper()).idle();
        PageIntent.Companion.removeObserver(observer);
        // This intent is posted after the observer was removed; if it were delivered, seen would
        // hold two entries and the size check would fail.
        PageIntent.Companion.post(new PageIntent.LoadNext(4));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, seen.size());
        assertEquals(new PageIntent.LoadNext(3), seen.get(0));
    }
}
