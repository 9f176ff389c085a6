package app.nfc.session.model.remote;

import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * A session read for a document server rather than for the app itself.
 */
public class RemoteReadIDSession extends ReadIDSession {
    private static final long serialVersionUID = 1L;
}
