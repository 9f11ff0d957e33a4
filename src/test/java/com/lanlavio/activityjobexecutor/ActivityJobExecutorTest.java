package com.lanlavio.activityjobexecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A job runs on the activity on the screen; with none on the screen it waits and runs on the next one
 * that comes (the application installs the executor when it starts, through the guard).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobExecutorTest {

    @Test
    public void runsTheJobOnTheCurrentActivityOrOnTheNextOne() {
        final List<Activity> ranOn = new ArrayList<>();
        ActivityJobExecutor.ActivityJob job = new ActivityJobExecutor.ActivityJob() {
            @Override
            public void run(Activity activity) {
                ranOn.add(activity);
            }
        };

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityJobExecutor.execute(job);
        assertEquals(1, ranOn.size());
        assertSame(first.get(), ranOn.get(0));

        // no activity on the screen: the job waits
        first.pause();
        ActivityJobExecutor.execute(job);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, ranOn.size());

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, ranOn.size());
        assertSame(next, ranOn.get(1));
    }
}
