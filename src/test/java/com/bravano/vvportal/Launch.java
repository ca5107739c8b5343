package com.bravano.vvportal;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start, not a test of a job: runs the app in Robolectric from the manifest's
 * LAUNCHER intent, saves target/screens/start.png and prints the texts on screen. Optional steps,
 * `-Dsteps=name:arg,name:arg`, then act as a user's taps would (the methods of {@link Steps}),
 * each followed by a screenshot target/screens/N-name.png and the texts then on screen.
 * Run it as {@code mvn -q test -Dtest=Launch [-Dsteps=...]}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Activity activity = AppHost.start().get();
        show(activity, "start");
        String steps = System.getProperty("steps", "");
        int n = 0;
        for (String step : steps.split(",")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            String[] parts = step.trim().split(":", 2);
            Activity now = (Activity) Steps.class.getMethod(parts[0], Activity.class, String.class)
                    .invoke(null, activity, parts.length > 1 ? parts[1] : "");
            if (now != null) {
                activity = now;
            }
            Steps.runPlayer();
            show(activity, (++n) + "-" + parts[0]);
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + name + ": " + activity.getClass().getName());
        System.out.println("screenshot: " + AppHost.screenshot(activity, name));
        for (String text : AppHost.texts(activity)) {
            System.out.println("text: " + text);
        }
    }
}
