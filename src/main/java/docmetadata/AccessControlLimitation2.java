package docmetadata;

import textutil.LogText;

/** Limitation with regards to PACE and BAC. */
public enum AccessControlLimitation2 {

  /** No known restrictions. */
  NONE(1),
  /** Accessible with BAC, but execution of PACE refused. */
  NO_PACE(2),
  /** Execution of BAC is refused, while PACE is supported. */
  NO_BAC(3),
  /** Not known which access control mechanisms are supported. */
  UNKNOWN(4);
  /**
   * Numeric code as stored in the encoded database. Each constant has its own code.
   */
  public int code;

  private AccessControlLimitation2(int code) {
    this.code = code;
  }

  /**
   * Maps an encoded code to its constant. An unknown code throws NumberFormatException instead of
   * returning null.
   */
  public static AccessControlLimitation2 fromCode(int code) {
    for (AccessControlLimitation2 o : values()) {
      if (o.code == code) {
        return o;
      }
    }
    throw new NumberFormatException(LogText.concat("Invalid code ", code));
  }
}
