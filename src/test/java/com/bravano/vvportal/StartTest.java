/*
 * Starts the app from its launcher intent under Robolectric and checks that the application
 * instance is set and the book store screen is resumed.
 */
package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.bravano.vvportal.activity.BookStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import androidx.lifecycle.Lifecycle;
import androidx.fragment.app.FragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheAppAndReachesResumed() throws Exception {
        // AppHost.start idles the main looper and the app's executors, so the checks below see the
        // screen after startup work has settled.
        ActivityController<? extends Activity> controller = AppHost.start();
        assertNotNull(VVPApplication.instance);
        assertEquals(BookStoreActivity.class, controller.get().getClass());
        assertEquals(Lifecycle.State.RESUMED,
                ((FragmentActivity) controller.get()).getLifecycle().getCurrentState());
    }
}
