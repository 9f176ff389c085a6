/*
 * Collects up to three VIZCapture results, one each for the front, the back and a custom capture,
 * plus a session id, and compares and hashes them field by field with null checks. The static
 * factories choose which captures are filled and leave the rest null.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

public class VIZ implements Serializable {

  private static final long serialVersionUID = 5261342L;

  private VIZCapture front;
  private VIZCapture back;
  private VIZCapture custom;
  /**
   * Takes part in equals, hashCode and toString; the constructors and setters here leave it null.
   */
  private String sessionId;

  public VIZ() {
  }

  public VIZ(final VIZCapture front, final VIZCapture back, final VIZCapture custom) {
    this.front = front;
    this.back = back;
    this.custom = custom;
  }

  public static VIZ of(final VIZCapture front, final VIZCapture back, final VIZCapture custom) {
    return new VIZ(front, back, custom);
  }

  /**
   * Example: of(front, back) equals of(front, back, null), because both pass null for the custom
   * capture.
   */
  public static VIZ of(final VIZCapture front, final VIZCapture back) {
    return new VIZ(front, back, null);
  }

  public static VIZ ofFront(final VIZCapture front) {
    return new VIZ(front, null, null);
  }

  public static VIZ ofBack(final VIZCapture back) {
    return new VIZ(null, back, null);
  }

  public static VIZ ofCustom(final VIZCapture custom) {
    return new VIZ(null, null, custom);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    VIZ other = (VIZ) obj;
    // All four fields must match, each compared null-safely: two nulls match, a null and a
    // non-null do not, and otherwise the field's own equals decides.
    if (this.back == null) {
      if (other.back != null) {
        return false;
      }
    } else if (!this.back.equals(other.back)) {
      return false;
    }
    if (this.custom == null) {
      if (other.custom != null) {
        return false;
      }
    } else if (!this.custom.equals(other.custom)) {
      return false;
    }
    if (this.front == null) {
      if (other.front != null) {
        return false;
      }
    } else if (!this.front.equals(other.front)) {
      return false;
    }
    if (this.sessionId == null) {
      if (other.sessionId != null) {
        return false;
      }
    } else if (!this.sessionId.equals(other.sessionId)) {
      return false;
    }
    return true;
  }

  public VIZCapture getBack() {
    return this.back;
  }

  public VIZCapture getCustom() {
    return this.custom;
  }

  public VIZCapture getFront() {
    return this.front;
  }

  @Override
  public int hashCode() {
    // Example: with all four fields null, each step multiplies by 31 and adds 0, which gives 31^4
    // = 923521.
    int prime = 31;
    int result = 1;
    result = prime * result + ((this.back == null) ? 0 : this.back.hashCode());
    result = prime * result + ((this.custom == null) ? 0 : this.custom.hashCode());
    result = prime * result + ((this.front == null) ? 0 : this.front.hashCode());
    result = prime * result + ((this.sessionId == null) ? 0 : this.sessionId.hashCode());
    return result;
  }

  public void setBack(VIZCapture back) {
    this.back = back;
  }

  public void setCustom(VIZCapture custom) {
    this.custom = custom;
  }

  public void setFront(VIZCapture front) {
    this.front = front;
  }

  @Override
  public String toString() {
    // Fields print in the order back, custom, front, sessionId, not in the constructor's order of
    // front, back, custom.
    StringBuilder builder = new StringBuilder();
    builder.append("VIZ [back=");
    builder.append(this.back);
    builder.append(", custom=");
    builder.append(this.custom);
    builder.append(", front=");
    builder.append(this.front);
    builder.append(", sessionId=");
    builder.append(this.sessionId);
    builder.append("]");
    return builder.toString();
  }

}
