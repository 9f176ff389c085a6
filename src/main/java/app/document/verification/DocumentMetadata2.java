/*
 * Serializable holder of six values: a creation timestamp, three NFC and access-control text
 * fields, a fallback flag and a source string. Setters store values without any checks. equals,
 * hashCode and toString all read the same six fields, so a new field has to be added to all three,
 * or equal objects could hash differently.
 */
package app.document.verification;

import java.io.Serializable;
import java.util.Objects;

public class DocumentMetadata2 implements Serializable {

  /**
   * Boxed, so an unset timestamp (null) stays distinct from zero, and equals treats null as a
   * value of its own.
   */
  private Long creationTimestamp;

  private String nfcChipSupport;

  private String nfcReadLocation;

  private String accessControlLimitation;

  /**
   * A Boolean object rather than a primitive, so it has three states (null, true and false), and
   * equals treats null and false as different.
   */
  private Boolean extendedLengthAPDUFallbackSupport;

  private String source;

  /**
   * Java serialization refuses to read a stream written with a different serialVersionUID, so
   * changing this value breaks reading back instances that were already serialized.
   */
  private static final long serialVersionUID = 132452L;

  public void setAccessControlLimitation(String string) {
    this.accessControlLimitation = string;
  }

  public void setExtendedLengthAPDUFallbackSupport(Boolean boolean1) {
    this.extendedLengthAPDUFallbackSupport = boolean1;
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }

    // The instanceof test also rejects null, and it lets an instance of a subclass reach the field
    // comparisons.
    if (!(object instanceof DocumentMetadata2)) {
      return false;
    }

    DocumentMetadata2 other = (DocumentMetadata2) object;
    Objects.requireNonNull(other);

    // Each field check follows one pattern: two nulls match, a null against a non-null fails, and
    // otherwise the field's own equals decides. The first mismatch returns false.
    boolean wrongExtendedLengthAPDUFallbackSupport = this.extendedLengthAPDUFallbackSupport == null ? other.extendedLengthAPDUFallbackSupport != null : !this.extendedLengthAPDUFallbackSupport.equals(other.extendedLengthAPDUFallbackSupport);
    if (wrongExtendedLengthAPDUFallbackSupport) {
      return false;
    }

    boolean wrongCreationTimestamp = this.creationTimestamp == null ? other.creationTimestamp != null : !this.creationTimestamp.equals(other.creationTimestamp);
    if (wrongCreationTimestamp) {
      return false;
    }

    boolean wrongNfcChipSupport = this.nfcChipSupport == null ? other.nfcChipSupport != null : !this.nfcChipSupport.equals(other.nfcChipSupport);
    if (wrongNfcChipSupport) {
      return false;
    }

    boolean wrongNfcReadLocation = this.nfcReadLocation == null ? other.nfcReadLocation != null : !this.nfcReadLocation.equals(other.nfcReadLocation);
    if (wrongNfcReadLocation) {
      return false;
    }

    boolean wrongAccessControlLimitation = this.accessControlLimitation == null ? other.accessControlLimitation != null : !this.accessControlLimitation.equals(other.accessControlLimitation);
    if (wrongAccessControlLimitation) {
      return false;
    }

    boolean wrongSource = this.source == null ? other.source != null : !this.source.equals(other.source);
    if (wrongSource) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field multiplies by 59 and adds that field's hash, or 43 when the
    // field is null. For example, with extendedLengthAPDUFallbackSupport null the first step gives
    // 1*59+43 = 102. Overflow wraps around as in any Java int arithmetic.
    int i = 1;
    i = i * 59 + (this.extendedLengthAPDUFallbackSupport == null ? 43 : this.extendedLengthAPDUFallbackSupport.hashCode());
    i = i * 59 + (this.creationTimestamp == null ? 43 : this.creationTimestamp.hashCode());
    i = i * 59 + (this.nfcChipSupport == null ? 43 : this.nfcChipSupport.hashCode());
    i = i * 59 + (this.nfcReadLocation == null ? 43 : this.nfcReadLocation.hashCode());
    i = i * 59 + (this.accessControlLimitation == null ? 43 : this.accessControlLimitation.hashCode());
    return i * 59 + (this.source == null ? 43 : this.source.hashCode());
  }

  public void setNfcChipSupport(String string) {
    this.nfcChipSupport = string;
  }

  public void setNfcReadLocation(String string) {
    this.nfcReadLocation = string;
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    // Fields print in a different order from the declarations and from equals, and null fields
    // print as the text null.
    stringBuilder.append("DocumentMetadata(nfcChipSupport=").append(this.nfcChipSupport).append(", nfcReadLocation=").append(this.nfcReadLocation).append(", accessControlLimitation=").append(this.accessControlLimitation);
    stringBuilder.append(", extendedLengthAPDUFallbackSupport=").append(this.extendedLengthAPDUFallbackSupport).append(", source=").append(this.source).append(", creationTimestamp=").append(this.creationTimestamp).append(")");
    return stringBuilder.toString();
  }
}
