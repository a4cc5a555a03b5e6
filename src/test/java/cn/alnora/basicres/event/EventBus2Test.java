/*
 * Checks that EventBus2 delivers a posted String to a registered @Subscribe method and stops after
 * unregister. getInstance and getDefault are used as the same bus. The test expects "first"
 * exactly once, so registering the same listener a second time must neither fail nor duplicate
 * delivery.
 */
package cn.alnora.basicres.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

public class EventBus2Test {

    public static class Listener {
        final List<String> received = new ArrayList<>();

        @Subscribe
        public void onEvent(String event) {
            received.add(event);
        }
    }

    @Test
    public void deliversToRegisteredSubscribersOnly() {
        Listener listener = new Listener();
        EventBus2.getInstance().register(listener);
        EventBus2.getInstance().register(listener);
        EventBus2.getDefault().post("first");
        EventBus2.getInstance().unregister(listener);
        EventBus2.getDefault().post("second");
        assertEquals(List.of("first"), listener.received);
    }
}
