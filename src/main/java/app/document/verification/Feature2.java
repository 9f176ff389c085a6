/*
 * Plain value with a tri-state required flag and a result string, compared, hashed and printed by
 * those two fields. It is not declared Serializable.
 */
package app.document.verification;

import java.util.Objects;

public class Feature2 {

  private Boolean required;

  private String result;

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }

    if (!(object instanceof Feature2)) {
      return false;
    }

    Feature2 other = (Feature2) object;
    Objects.requireNonNull(other);

    boolean wrongRequired = this.required == null ? other.required != null : !this.required.equals(other.required);
    if (wrongRequired) {
      return false;
    }

    boolean wrongResult = this.result == null ? other.result != null : !this.result.equals(other.result);
    if (wrongResult) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // With both fields null the hash is 1*59+43 = 102, then 102*59+43 = 6061. With required true,
    // Boolean.TRUE.hashCode() is 1231, which gives 1290, then 76153.
    int i = 1;
    i = i * 59 + (this.required == null ? 43 : this.required.hashCode());
    return i * 59 + (this.result == null ? 43 : this.result.hashCode());
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("Feature(required=").append(this.required).append(", result=").append(this.result).append(")");
    return stringBuilder.toString();
  }
}
