/*
 * Serializable log record of the chip: its types, whether it was read, extended-length APDU
 * support, and its access-control and verification results.
 */
package app.document.verification;

import java.io.Serializable;

import lombok.Data;

/**
 * The chip, for the log.
 */
@Data
public class ChipInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  private nl.galtatia.logging.data.ChipType[] chipTypes;

  private Boolean chipRead;

  private Boolean extendedLengthAPDUSupported;

  /**
   * Created non-null, so a new record can be filled in without a null check.
   */
  private AccessResult accessControl = new AccessResult();

  private VerificationStatus2 verification = new VerificationStatus2();
}
