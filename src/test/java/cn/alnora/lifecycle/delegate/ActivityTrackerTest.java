/*
 * Exercises ActivityTracker with a FragmentActivity that implements ActivityHost and
 * ActivityLifecycleProvider but turns off the event bus, lifecycle binding, status bar and full
 * screen. One test drives two activities through Robolectric controllers to check the tracked
 * stack, the top activity, lookup by simple class name and finishing; the other checks the
 * ActivityEvent sequence pushed into each activity's own subject.
 */
package cn.alnora.lifecycle.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import cn.alnora.lifecycle.rxlifecycle.ActivityLifecycleProvider;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    public static class HostActivity extends FragmentActivity implements ActivityHost, ActivityLifecycleProvider {
        /**
         * Created in the field initializer, so it exists before onCreate runs; test() subscribes
         * at once and records every event that is pushed.
         */
        final BehaviorSubject<ActivityEvent> subject = BehaviorSubject.create();
        final TestObserver<ActivityEvent> events = subject.test();

        @Override
        public Subject<ActivityEvent> getLifecycleSubject() {
            return subject;
        }

        @Override
        public boolean isEventBusEnabled() {
            return false;
        }

        @Override
        public boolean isLifecycleBound() {
            return false;
        }

        @Override
        public boolean isStatusBarEnabled() {
            return false;
        }

        @Override
        public boolean isFullScreen() {
            return false;
        }
    }

    @Test
    public void tracksTheStackAndFinishesAll() {
        ActivityTracker tracker = ActivityTracker.getInstance();
        ActivityController<HostActivity> firstController = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity first = firstController.get();
        ActivityController<HostActivity> second = Robolectric.buildActivity(HostActivity.class).setup();

        // Activities are listed in the order they were created, and the latest one is on top.
        assertEquals(List.of(first, second.get()), tracker.getActivityList());
        assertSame(second.get(), tracker.getTopActivity());
        assertTrue(tracker.containsActivity("HostActivity"));

        // Only the top activity survives finishPreviousActivities; everything below it is marked
        // finishing.
        tracker.finishPreviousActivities();
        assertTrue(first.isFinishing());
        assertFalse(second.get().isFinishing());

        tracker.finishAll();
        assertTrue(second.get().isFinishing());
        // Finishing only marks an activity; the list empties once both controllers have run their
        // activities through destroy.
        second.pause().stop().destroy();
        firstController.stop().destroy();
        assertTrue(tracker.getActivityList().isEmpty());
    }

    @Test
    public void emitsTheActivityEventsInLifecycleOrder() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        controller.pause().stop().destroy();
        // setup covers create, start and resume, and the explicit pause, stop and destroy give the
        // other three, in that order.
        controller.get().events.assertValues(ActivityEvent.CREATE, ActivityEvent.START, ActivityEvent.RESUME,
                ActivityEvent.PAUSE, ActivityEvent.STOP, ActivityEvent.DESTROY);
    }
}
