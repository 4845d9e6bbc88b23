package com.melverix.wifimousefree.testing;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.widget.numpad;

import static org.robolectric.Shadows.shadowOf;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts each test as a fresh install: the process-wide state that the app keeps in static fields
 * (the preferences wrapper, the paid flag, the number pad) is cleared.
 * Ends it by pausing, stopping and destroying every activity it left open, as the phone would, so that work an
 * activity runs while resumed (the computer search, a connection) ends with its test.
 * Deferred work is run too: the computer search stops 600 ms after its screen pauses.
 */
public class FreshApp extends ExternalResource {
    private final Set<Activity> open = new LinkedHashSet<>();
    private final Set<Activity> resumed = new LinkedHashSet<>();
    private final Set<Activity> started = new LinkedHashSet<>();
    private Application.ActivityLifecycleCallbacks callbacks;

    @Override
    protected void before() {
        ReflectionHelpers.setStaticField(sharedData.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(freePaid.class, "bProVer", false);
        ReflectionHelpers.setStaticField(numpad.class, "defaultInstance", null);
        callbacks = new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { open.add(a); }
            public void onActivityStarted(Activity a) { started.add(a); }
            public void onActivityResumed(Activity a) { resumed.add(a); }
            public void onActivityPaused(Activity a) { resumed.remove(a); }
            public void onActivityStopped(Activity a) { started.remove(a); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { open.remove(a); }
        };
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    @Override
    protected void after() {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        List<Activity> left = new ArrayList<>(open);
        for (Activity a : left) {
            try {
                if (resumed.contains(a)) in.callActivityOnPause(a);
                if (started.contains(a)) in.callActivityOnStop(a);
                in.callActivityOnDestroy(a);
            } catch (RuntimeException ignored) {
                // an activity that fails to close must not hide the test's own result
            }
        }
        // work deferred past a pause (the computer search stops 600 ms after it) runs now; a late
        // reply that a closed screen can no longer show must not keep the rest from running
        for (int tries = 0; tries < 20; tries++) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                break;
            } catch (RuntimeException lateReply) {
                // the next pass runs what is left
            }
        }
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
    }
}
