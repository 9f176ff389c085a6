package nl.galtatia.mrtd.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * One try to read the chip, with its access control priority and extended length setting.
 */
@Value
@AllArgsConstructor(staticName = "of")
public class NFCAttempt implements Serializable {

    private static final long serialVersionUID = 1L;

    MRTDConfiguration.AccessControlPriority accessControlPriority;

    Boolean extendedLengthEnabled;

    Long timestamp;
}
