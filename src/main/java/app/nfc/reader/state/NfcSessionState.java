package app.nfc.reader.state;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.nfc.reader.internal.AccessControlState;

/**
 * The NFC part of a session's internal state ("NFCState"): how many tags were presented, and the
 * access-control outcome of each, keyed by that count.
 */
public class NfcSessionState implements Serializable {
    private static final long serialVersionUID = 1L;

    public int count;
    public final Map<Integer, AccessControlState> accessControlStates = new HashMap<Integer, AccessControlState>();
}
