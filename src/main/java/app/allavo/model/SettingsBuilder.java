package app.allavo.model;

/**
 * Builds the settings a {@link ReaderSettings} is made with. The default settings have none.
 */
public class SettingsBuilder {
}
