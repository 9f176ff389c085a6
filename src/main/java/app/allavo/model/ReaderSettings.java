/*
 * Reader settings, whose shared default instance DefaultHolder builds once, when the holder class
 * is first initialised, from the Utils singleton and a null settings builder.
 */
package app.allavo.model;

import java.util.TimeZone;

public class ReaderSettings {

    public ReaderSettings(final Utils createTaskProperties, final SettingsBuilder builderSettings) {
    }

    public static class DefaultHolder {

        public static final ReaderSettings INSTANCE;

        static {
            // Reading the zone makes sure Utils is initialized first
            final TimeZone defaultZone = Utils.UTC;

            final Utils utils = Utils.InstanceHolder.INSTANCE;
            final SettingsBuilder settingsBuilder = null;

            INSTANCE = new ReaderSettings(utils, settingsBuilder);
        }
    }
}
