package com.Renrivo.android.slitte.utils.events;

import android.os.Looper;

import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    private OnNFCEvent received;
    private Thread deliveredOn;
    private int deliveries;

    @Subscribe
    public void onNFCEvent(OnNFCEvent event) {
        received = event;
        deliveredOn = Thread.currentThread();
        deliveries++;
    }

    @Test
    public void registeringTwiceDeliversOnceAndUnregisteringTwiceIsHarmless() {
        EventBus.getInstance().register(this);
        EventBus.getInstance().register(this);
        EventBus.getInstance().post(new OnNFCEvent(true));
        EventBus.getInstance().unregister(this);
        EventBus.getInstance().unregister(this);
        EventBus.getInstance().post(new OnNFCEvent(false));
        assertEquals(1, deliveries);
    }

    @Test
    public void postFromWorkerThreadIsDeliveredOnMainThread() throws Exception {
        EventBus.getInstance().register(this);
        try {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getInstance().post(new OnNFCEvent(true));
                }
            });
            worker.start();
            worker.join();
            assertNull(received);

            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(received.isActivate());
            assertEquals(Looper.getMainLooper().getThread(), deliveredOn);
        } finally {
            EventBus.getInstance().unregister(this);
        }
    }
}
