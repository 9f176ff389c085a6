package app.allavo.model.remote;

import java.util.logging.Logger;

import common.json.writer.LogSerializer;
import nl.galtatia.logging.android.LoggerConfiguration;

/**
 * What a log message is posted with: the remote logging configuration (on or off, the address)
 * and the JSON serializer.
 */
public class LogPoster {

    public static final Logger LOGGER = Logger.getLogger("nl.galtatia");

    public final LoggerConfiguration configuration;

    public final LogSerializer serializer;

    public LogPoster() {
        this(LoggerConfiguration.getInstance(), new LogSerializer());
    }

    public LogPoster(LoggerConfiguration configuration, LogSerializer serializer) {
        this.configuration = configuration;
        this.serializer = serializer;
    }
}
