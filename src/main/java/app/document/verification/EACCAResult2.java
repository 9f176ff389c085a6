/*
 * Serializable holder for a key hash byte array, a key id and an OID string, with equals, hashCode
 * and toString based on the values of those three fields.
 */
package app.document.verification;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class EACCAResult2 implements Serializable {

  private byte[] keyHash;

  private String keyId;

  private String OID;

  private static final long serialVersionUID = 195116L;

  // The argument is stored as given.
  public void setKeyHash(byte[] byteArray) {
    this.keyHash = byteArray;
  }

  public void setKeyId(String string) {
    this.keyId = string;
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }

    if (!(object instanceof EACCAResult2)) {
      return false;
    }

    EACCAResult2 other = (EACCAResult2) object;
    Objects.requireNonNull(other);

    // Arrays.equals compares contents, so two distinct arrays with the same bytes match and two
    // null arrays match, but a null array never equals an empty one.
    if (!Arrays.equals(this.keyHash, other.keyHash)) {
      return false;
    }

    boolean wrongKeyId = this.keyId == null ? other.keyId != null : !this.keyId.equals(other.keyId);
    if (wrongKeyId) {
      return false;
    }

    boolean wrongOID = this.OID == null ? other.OID != null : !this.OID.equals(other.OID);
    if (wrongOID) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int i = 1;
    // Arrays.hashCode gives 0 for a null array, not the 43 used for null fields. With every field
    // null the hash runs 1*59+0 = 59, then 59*59+43 = 3524, then 3524*59+43 = 207959. Because the
    // array is held by reference, writing into it later changes this hash.
    i = i * 59 + Arrays.hashCode(this.keyHash);
    i = i * 59 + (this.keyId == null ? 43 : this.keyId.hashCode());
    return i * 59 + (this.OID == null ? 43 : this.OID.hashCode());
  }

  public void setOID(String string) {
    this.OID = string;
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("EACCAResult(keyHash=").append(Arrays.toString(this.keyHash)).append(", keyId=").append(this.keyId).append(", OID=").append(this.OID).append(")");
    return stringBuilder.toString();
  }
}
