package com.bravano.vvportal;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start, not a test of a job: runs the app in Robolectric from the manifest's
 * LAUNCHER intent, saves target/screens/start.png and prints the texts on screen.
 * Run it as {@code mvn -q test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Activity activity = AppHost.start().get();
        System.out.println("screen: " + activity.getClass().getName());
        System.out.println("screenshot: " + AppHost.screenshot(activity, "start"));
        for (String text : AppHost.texts(activity)) {
            System.out.println("text: " + text);
        }
    }
}
