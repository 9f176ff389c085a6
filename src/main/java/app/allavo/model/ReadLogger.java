package app.allavo.model;

/**
 * Records the events of a read, for the session and for the remote log.
 */
public interface ReadLogger {
}
