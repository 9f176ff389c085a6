package docmetadata;

/** Chip support of a document. */
public enum ChipSupport {

  /** Chip reading is supported. */
  SUPPORTED(1),
  /** Chip reading is not supported. */
  UNSUPPORTED(2),
  /** The document does not contain a chip. */
  NO_NFC_CHIP(3),
  /** Not known whether chip reading is supported. */
  UNKNOWN(4);
  /**
   * Code as stored in the database. DocumentVersion throws NumberFormatException on any code
   * outside 1 to 4.
   */
  public int code;

  private ChipSupport(int code) {
    this.code = code;
  }
}
