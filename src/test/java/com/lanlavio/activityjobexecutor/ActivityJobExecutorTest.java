package com.lanlavio.activityjobexecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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

    @Test
    public void queuedJobsRunWhenTheActivityGoesAwayDuringOne() {
        final List<Object> ranOn = new ArrayList<>();
        // as on a device, where an exception that nothing catches on the main thread ends the app
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> ranOn.add(e));
        final ActivityController<Activity> next = Robolectric.buildActivity(Activity.class);
        // no activity on the screen: both jobs wait; the first one takes its activity off the screen
        Robolectric.buildActivity(Activity.class).setup().pause();
        ActivityJobExecutor.execute(activity -> { ranOn.add(activity); next.pause(); });
        ActivityJobExecutor.execute(ranOn::add);

        next.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Activity last = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals(Arrays.asList(next.get(), last), ranOn);
    }
}
