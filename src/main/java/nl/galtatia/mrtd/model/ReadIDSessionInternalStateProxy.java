package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * Keeps the library's internal state of a session (chip reading state, log message) in the
 * session's extras, so it travels with the session.
 */
public class ReadIDSessionInternalStateProxy {

    private ReadIDSessionInternalStateProxy() {
    }

    public static Serializable getInternalState(ReadIDSession session, String key) {
        return session.extras.get(key);
    }

    public static void setInternalState(ReadIDSession session, String key, Serializable state) {
        session.extras.put(key, state);
    }
}
