/*
 * Serializable record of verification outcomes. For each of the prefixes AA, CS, DS, EACCA and HT
 * it keeps a reason string and a verdict string, and it also holds an AuthenticationResult, an
 * EACCAResult2 and an array of Certificate2 values. The two result objects are created with
 * defaults at construction, while the certificate chain stays null until it is set. equals,
 * hashCode and toString all walk the same thirteen fields and compare the array element by
 * element, so a new field needs adding to all three.
 */
package app.document.verification;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class VerificationStatus2 implements Serializable {

  private String AAReason;

  /**
   * Starts as a fresh AuthenticationResult rather than null, so by default equals and hashCode
   * call into that class.
   */
  private AuthenticationResult AAResult = new AuthenticationResult();

  private String AAVerdict;

  /**
   * Held by reference exactly as passed to the setter. Order matters, because equality compares
   * the elements position by position.
   */
  private Certificate2[] certificateChain;

  private String CSReason;

  private String CSVerdict;

  private String DSReason;

  private String DSVerdict;

  private String EACCAReason;

  /**
   * Starts as an EACCAResult2 with every field null, whose hash is 207959, so two freshly built
   * instances agree on this field.
   */
  private EACCAResult2 EACCAResult = new EACCAResult2();

  private String EACCAVerdict;

  private String HTReason;

  private String HTVerdict;

  private static final long serialVersionUID = 156963L;

  public void setAAReason(String string) {
    this.AAReason = string;
  }

  public void setAAResult(AuthenticationResult authenticationResult) {
    this.AAResult = authenticationResult;
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }

    if (!(object instanceof VerificationStatus2)) {
      return false;
    }

    VerificationStatus2 other = (VerificationStatus2) object;
    Objects.requireNonNull(other);

    boolean wrongAAReason = this.AAReason == null ? other.AAReason != null : !this.AAReason.equals(other.AAReason);
    if (wrongAAReason) {
      return false;
    }

    boolean wrongAAResult = this.AAResult == null ? other.AAResult != null : !this.AAResult.equals(other.AAResult);
    if (wrongAAResult) {
      return false;
    }

    boolean wrongAAVerdict = this.AAVerdict == null ? other.AAVerdict != null : !this.AAVerdict.equals(other.AAVerdict);
    if (wrongAAVerdict) {
      return false;
    }

    // Arrays.deepEquals compares the lengths, then each pair of elements with equals, going into
    // nested arrays. Two chains holding the same certificates in a different order therefore
    // differ, and a null chain differs from an empty one.
    if (!Arrays.deepEquals(this.certificateChain, other.certificateChain)) {
      return false;
    }

    boolean wrongCSReason = this.CSReason == null ? other.CSReason != null : !this.CSReason.equals(other.CSReason);
    if (wrongCSReason) {
      return false;
    }

    boolean wrongCSVerdict = this.CSVerdict == null ? other.CSVerdict != null : !this.CSVerdict.equals(other.CSVerdict);
    if (wrongCSVerdict) {
      return false;
    }

    boolean wrongDSReason = this.DSReason == null ? other.DSReason != null : !this.DSReason.equals(other.DSReason);
    if (wrongDSReason) {
      return false;
    }

    boolean wrongDSVerdict = this.DSVerdict == null ? other.DSVerdict != null : !this.DSVerdict.equals(other.DSVerdict);
    if (wrongDSVerdict) {
      return false;
    }

    boolean wrongEACCAReason = this.EACCAReason == null ? other.EACCAReason != null : !this.EACCAReason.equals(other.EACCAReason);
    if (wrongEACCAReason) {
      return false;
    }

    boolean wrongEACCAResult = this.EACCAResult == null ? other.EACCAResult != null : !this.EACCAResult.equals(other.EACCAResult);
    if (wrongEACCAResult) {
      return false;
    }

    boolean wrongEACCAVerdict = this.EACCAVerdict == null ? other.EACCAVerdict != null : !this.EACCAVerdict.equals(other.EACCAVerdict);
    if (wrongEACCAVerdict) {
      return false;
    }

    boolean wrongHTReason = this.HTReason == null ? other.HTReason != null : !this.HTReason.equals(other.HTReason);
    if (wrongHTReason) {
      return false;
    }

    boolean wrongHTVerdict = this.HTVerdict == null ? other.HTVerdict != null : !this.HTVerdict.equals(other.HTVerdict);
    if (wrongHTVerdict) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int i = 1;
    i = i * 59 + (this.AAReason == null ? 43 : this.AAReason.hashCode());
    i = i * 59 + (this.AAResult == null ? 43 : this.AAResult.hashCode());
    i = i * 59 + (this.AAVerdict == null ? 43 : this.AAVerdict.hashCode());
    // Arrays.deepHashCode gives 0 for a null chain, where a null field elsewhere adds 43. It gives
    // 1 for an empty array, so null and empty chains also hash differently.
    i = i * 59 + Arrays.deepHashCode(this.certificateChain);
    i = i * 59 + (this.CSReason == null ? 43 : this.CSReason.hashCode());
    i = i * 59 + (this.CSVerdict == null ? 43 : this.CSVerdict.hashCode());
    i = i * 59 + (this.DSReason == null ? 43 : this.DSReason.hashCode());
    i = i * 59 + (this.DSVerdict == null ? 43 : this.DSVerdict.hashCode());
    i = i * 59 + (this.EACCAReason == null ? 43 : this.EACCAReason.hashCode());
    i = i * 59 + (this.EACCAResult == null ? 43 : this.EACCAResult.hashCode());
    i = i * 59 + (this.EACCAVerdict == null ? 43 : this.EACCAVerdict.hashCode());
    i = i * 59 + (this.HTReason == null ? 43 : this.HTReason.hashCode());
    return i * 59 + (this.HTVerdict == null ? 43 : this.HTVerdict.hashCode());
  }

  public void setAAVerdict(String string) {
    this.AAVerdict = string;
  }

  public void setCSReason(String string) {
    this.CSReason = string;
  }

  public void setCSVerdict(String string) {
    this.CSVerdict = string;
  }

  /**
   * Keeps the caller's array itself. Writing into that array later changes this object's equality
   * and hash, which matters while it sits in a hash-based collection.
   */
  public void setCertificateChain(Certificate2[] certificateArray) {
    this.certificateChain = certificateArray;
  }

  public void setDSReason(String string) {
    this.DSReason = string;
  }

  public void setDSVerdict(String string) {
    this.DSVerdict = string;
  }

  public void setEACCAReason(String string) {
    this.EACCAReason = string;
  }

  /**
   * Accepts null, which replaces the default instance. equals then matches this field only against
   * another null.
   */
  public void setEACCAResult(EACCAResult2 EACCAResult2) {
    this.EACCAResult = EACCAResult2;
  }

  public void setEACCAVerdict(String string) {
    this.EACCAVerdict = string;
  }

  public void setHTReason(String string) {
    this.HTReason = string;
  }

  public void setHTVerdict(String string) {
    this.HTVerdict = string;
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("VerificationStatus(AAReason=").append(this.AAReason).append(", AAResult=").append(this.AAResult).append(", AAVerdict=").append(this.AAVerdict);
    // Arrays.deepToString prints each chain element with its own toString and writes null for a
    // null chain.
    stringBuilder.append(", certificateChain=").append(Arrays.deepToString(this.certificateChain)).append(", CSReason=").append(this.CSReason).append(", CSVerdict=").append(this.CSVerdict);
    stringBuilder.append(", DSReason=").append(this.DSReason).append(", DSVerdict=").append(this.DSVerdict).append(", EACCAReason=").append(this.EACCAReason);
    stringBuilder.append(", EACCAResult=").append(this.EACCAResult).append(", EACCAVerdict=").append(this.EACCAVerdict).append(", HTReason=").append(this.HTReason);
    stringBuilder.append(", HTVerdict=").append(this.HTVerdict).append(")");
    return stringBuilder.toString();
  }
}
