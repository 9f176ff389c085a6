package i.a.connector.session;

import java.io.Serializable;

/**
 * Parameters for chip authentication (EAC-CA) that a session hands to the chip reader.
 */
public interface CaParameters extends Serializable {
}
