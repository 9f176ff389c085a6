package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * The chip reading configuration a session was read with.
 *
 * @deprecated replaced by {@link MRTDConfiguration}
 */
@Deprecated
public class NFCReadingConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;
}
