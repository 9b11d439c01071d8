/*
 * Tests the shared EventBus singleton with one Subscriber object. The subscriber is registered
 * twice, an event is posted from a separate thread, and the main looper is idled so that whatever
 * the bus queued for it runs. The test then expects one delivery, made on the main thread, and
 * only to the @Subscribe method. After two unregisters, a further post must reach nothing.
 */
package com.vs.base.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    public static class Subscriber {
        final List<Integer> marked = new ArrayList<>();
        final List<Integer> unmarked = new ArrayList<>();
        Thread thread;

        @Subscribe
        public void onEvent(EventMessage message) {
            marked.add(message.getType());
            thread = Thread.currentThread();
        }

        public void onOther(EventMessage message) {
            unmarked.add(message.getType());
        }
    }

    @Test
    public void markedHandlerGetsAPostFromAnotherThreadOnTheMainThread() throws Exception {
        Subscriber subscriber = new Subscriber();
        EventBus.getInstance().register(subscriber);
        // Registering the same object a second time must not double the delivery: marked is
        // expected to hold 1281 exactly once.
        EventBus.getInstance().register(subscriber);
        Thread poster = new Thread(() -> EventBus.getInstance().post(new EventMessage(1281, "x")));
        poster.start();
        poster.join();
        // The post happens on another thread, so the test needs the delivery queued to the main
        // looper; idling the looper runs it.
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(1281), subscriber.marked);
        assertSame(Looper.getMainLooper().getThread(), subscriber.thread);
        assertEquals(0, subscriber.unmarked.size());

        EventBus.getInstance().unregister(subscriber);
        // The second unregister must not throw, and the later post must leave marked at a single
        // entry.
        EventBus.getInstance().unregister(subscriber);
        EventBus.getInstance().post(new EventMessage(264));
        assertEquals(1, subscriber.marked.size());
    }
}
