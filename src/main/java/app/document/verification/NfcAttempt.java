/*
 * Immutable, serializable record of one NFC read attempt: an access-control priority, an
 * extended-length flag and a timestamp. Lombok supplies the all-fields constructor and field-based
 * equality.
 */
package app.document.verification;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

@AllArgsConstructor
@EqualsAndHashCode
public class NfcAttempt  implements Serializable {

    private static final long serialVersionUID = 264964L;

    private final String accessControlPriority;

    private final Boolean extendedLengthEnabled;

    private final Long timestamp;

    public String toString() {
        return "NFCAttempt(accessControlPriority=" + this.accessControlPriority + ", extendedLengthEnabled=" + this.extendedLengthEnabled + ", timestamp=" + this.timestamp + ")";
    }
}
