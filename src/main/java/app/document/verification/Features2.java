/*
 * Groups three Feature2 values named mrz, faceImage and qrCode. Equality, hashing and printing
 * delegate to Feature2 for each non-null member, so two instances compare by content rather than
 * identity. A null member matches only another null.
 */
package app.document.verification;

import java.util.Objects;

public class Features2 {

  private Feature2 mrz;

  private Feature2 faceImage;

  private Feature2 qrCode;

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }

    if (!(object instanceof Features2)) {
      return false;
    }

    Features2 other = (Features2) object;
    Objects.requireNonNull(other);

    boolean wrongMrz = this.mrz == null ? other.mrz != null : !this.mrz.equals(other.mrz);
    if (wrongMrz) {
      return false;
    }

    boolean wrongFaceImage = this.faceImage == null ? other.faceImage != null : !this.faceImage.equals(other.faceImage);
    if (wrongFaceImage) {
      return false;
    }

    boolean wrongQrCode = this.qrCode == null ? other.qrCode != null : !this.qrCode.equals(other.qrCode);
    if (wrongQrCode) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // When all three members are null the steps give 102, then 6061, and finally 6061*59+43 =
    // 357642.
    int i = 1;
    i = i * 59 + (this.mrz == null ? 43 : this.mrz.hashCode());
    i = i * 59 + (this.faceImage == null ? 43 : this.faceImage.hashCode());
    return i * 59 + (this.qrCode == null ? 43 : this.qrCode.hashCode());
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    // Nested values print through Feature2.toString, for example
    // Features(mrz=Feature(required=true, result=null), faceImage=null, qrCode=null).
    stringBuilder.append("Features(mrz=").append(this.mrz).append(", faceImage=").append(this.faceImage).append(", qrCode=").append(this.qrCode).append(")");
    return stringBuilder.toString();
  }
}
