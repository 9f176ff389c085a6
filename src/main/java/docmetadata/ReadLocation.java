/*
 * Lists chip positions, each with the numeric code that DocumentVersion matches from tag 5.
 */
package docmetadata;

/** Location of the chip. */
public enum ReadLocation {
  PASSPORT_FRONT_MIDDLE(1),
  PASSPORT_FRONT_LOW(2),
  PASSPORT_INNER_BACK_MIDDLE(3),
  ID_MIDDLE(4),
  DL_MIDDLE(5);

  public int code;

  private ReadLocation(int code) {
    this.code = code;
  }
}
