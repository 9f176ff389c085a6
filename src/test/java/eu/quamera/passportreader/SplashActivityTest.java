/*
 * Launches whatever activity the manifest resolves for the app's launch intent, using
 * Robolectric's full create, start and resume setup, and checks the version line that the splash
 * screen shows.
 */
package eu.quamera.passportreader;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static SplashActivity launch(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // asSubclass throws ClassCastException when the resolved activity is not a SplashActivity,
        // so the test also fails if the manifest's launcher changes.
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(SplashActivity.class), intent).setup().get();
    }

    @Test
    public void launcherShowsVersionLine() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SplashActivity activity = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));

        String version = ((TextView) activity.findViewById(R.id.txtAppVersion)).getText().toString();
        assertEquals("Version 1.0 (111.4.76.3.8.0.33)", version);
    }
}
