package app.nfc.reader.internal;

import java.io.Serializable;

import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.AccessControlType;

/**
 * The access control a tag was read with and its outcome.
 */
public class AccessControlState implements Serializable {
    private static final long serialVersionUID = 1L;

    public final AccessControlType type;
    public final AccessControlStatus status;

    public AccessControlState(AccessControlType type, AccessControlStatus status) {
        this.type = type;
        this.status = status;
    }
}
