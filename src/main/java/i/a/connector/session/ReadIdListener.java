package i.a.connector.session;

import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * Listener used to monitor state of {@link Session}s.
 */
public interface ReadIdListener {

    /**
     * Called when the request for a {@link ReadIDSession} has successfully completed.
     *
     * @param readIDSession the {@link ReadIDSession} instance
     */
    void requestSucceeded(ReadIDSession readIDSession);
}
