package quabemex.in.quabemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: the launcher activity that the manifest names, lets
 * the 1.5 s splash run, and prints which screen the app went on to. Not a test (mvn test skips
 * it); run it with: mvn -q test -Dtest=AppStart -Dquabemex.server=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher comes from the manifest's launch Intent, so this follows whatever activity
        // the manifest names.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Advances the main looper by 1.5 s, so posts delayed up to that long get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Only the first screen started is reported, and it is null when none was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println(launcher.getSimpleName() + " went on to "
                + (next == null ? "no other screen" : next.getComponent().getShortClassName()));
    }
}
