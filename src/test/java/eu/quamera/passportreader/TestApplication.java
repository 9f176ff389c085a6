package eu.quamera.passportreader;

import com.localization.core.LocaleManager;

/**
 * The application of every test (robolectric.properties). Robolectric keeps static state from one
 * test to the next in the same process, where a device starts a new process: the locale manager set
 * up by the test before is dropped, so that PassportReaderApplication's once-only check passes.
 */
public class TestApplication extends PassportReaderApplication {

    @Override
    public void onCreate() {
        LocaleManager.instance = null;
        super.onCreate();
    }
}
