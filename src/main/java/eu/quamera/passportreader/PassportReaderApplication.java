package eu.quamera.passportreader;

import androidx.multidex.MultiDexApplication;

import com.localization.core.ActivityCallbacksAdapter;
import com.localization.core.ComponentCallbacksAdapter;
import com.localization.core.LocaleActivityCallbacks;
import com.localization.core.LocaleComponentCallbacks;
import com.localization.core.LocaleManager;
import com.localization.core.LocaleProvider;
import com.localization.core.settings.LocaleSettings;

import java.util.Locale;

public class PassportReaderApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        // English is given as the settings' default locale.
        LocaleSettings settings = new LocaleSettings(
                this,
                new Locale("en")
        );

        // the locale manager may only be set up once
        if (LocaleManager.instance != null) {
            throw new IllegalStateException("Already initialized");
        }
        LocaleManager localeManager = new LocaleManager(settings, new LocaleProvider(), null);

        // now we can hook into activity and configuration callbacks
        registerActivityLifecycleCallbacks(
                new ActivityCallbacksAdapter(new LocaleActivityCallbacks(localeManager))
        );
        registerComponentCallbacks(
                new ComponentCallbacksAdapter(new LocaleComponentCallbacks(localeManager, this))
        );

        // apply the system locale if the user follows it, else the stored one
        localeManager.applyLocale(
                this,
                settings.preferences.getBoolean("follow_system_locale_key", false) ? localeManager.systemLocale : settings.getLocale()
        );
        // Published only after the callbacks are registered and the locale is applied.
        // Application.onCreate runs before any activity, so getInstance callers there see it set,
        // and a second run trips the check above.
        LocaleManager.instance = localeManager;

    }
}
