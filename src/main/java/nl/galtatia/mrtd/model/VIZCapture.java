/*
 * Records one visual-zone capture attempt: the request, the page configurations it allowed, the
 * result, how the attempt ended, and an optional failure cause and cancellation value. All six
 * fields are nullable and mutable, and together they decide equals, hashCode and toString. The
 * constructor and the of factory take them in the same order.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.List;

public class VIZCapture implements Serializable {

  private static final long serialVersionUID = 5261342L;

  private VIZCaptureRequest request;
  private List<String> allowedPageConfigurations;
  private VIZCaptureResult result;
  private Completion completion;
  private String failureCause;
  /**
   * Boxed Long so that null can mean no cancellation value; equals compares it with Long.equals,
   * not by identity.
   */
  private Long cancelledAfter;

  public VIZCapture() {
  }

  public VIZCapture(VIZCaptureRequest request, List<String> allowedPageConfigurations,
      VIZCaptureResult result, Completion status, String failureCause, Long cancelledAfter) {
    this.request = request;
    // The list is stored by reference, so later changes the caller makes to it show up in this
    // capture and in its hash.
    this.allowedPageConfigurations = allowedPageConfigurations;
    this.result = result;
    // The parameter named status becomes the completion field; nothing here checks that it agrees
    // with failureCause or cancelledAfter, so any combination can be stored.
    this.completion = status;
    this.failureCause = failureCause;
    this.cancelledAfter = cancelledAfter;
  }

  public static VIZCapture of(VIZCaptureRequest request, List<String> allowedPageConfigurations,
      VIZCaptureResult result, Completion status, String failureCause, Long cancelledAfter) {
    return new VIZCapture(request, allowedPageConfigurations, result, status, failureCause, cancelledAfter);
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
    VIZCapture other = (VIZCapture) obj;
    if (this.allowedPageConfigurations == null) {
      if (other.allowedPageConfigurations != null) {
        return false;
      }
    } else if (!this.allowedPageConfigurations.equals(other.allowedPageConfigurations)) {
      return false;
    }
    if (this.cancelledAfter == null) {
      if (other.cancelledAfter != null) {
        return false;
      }
    } else if (!this.cancelledAfter.equals(other.cancelledAfter)) {
      return false;
    }
    // Completion is an enum, so identity comparison is exact and two null completions match.
    if (this.completion != other.completion) {
      return false;
    }
    if (this.failureCause == null) {
      if (other.failureCause != null) {
        return false;
      }
    } else if (!this.failureCause.equals(other.failureCause)) {
      return false;
    }
    if (this.request == null) {
      if (other.request != null) {
        return false;
      }
    } else if (!this.request.equals(other.request)) {
      return false;
    }
    if (this.result == null) {
      if (other.result != null) {
        return false;
      }
    } else if (!this.result.equals(other.result)) {
      return false;
    }
    return true;
  }

  public List<String> getAllowedPageConfigurations() {
    return this.allowedPageConfigurations;
  }

  public Long getCancelledAfter() {
    return this.cancelledAfter;
  }

  public Completion getCompletion() {
	return this.completion;
  }

  public String getFailureCause() {
    return this.failureCause;
  }

  public VIZCaptureRequest getRequest() {
    return this.request;
  }

  public VIZCaptureResult getResult() {
    return this.result;
  }

  @Override
  public int hashCode() {
    int prime = 31;
    int result = 1;
    // Each field adds its hash after the running value is multiplied by 31, and a null field adds
    // 0. With all six fields null the result is 31^6 = 887503681, which still fits in an int.
    result = prime * result + ((this.allowedPageConfigurations == null) ? 0 : this.allowedPageConfigurations.hashCode());
    result = prime * result + ((this.cancelledAfter == null) ? 0 : this.cancelledAfter.hashCode());
    // Enum hashCode is the identity-based Object hash, so this part can differ between JVM runs
    // even for equal captures, and the resulting hash should not be persisted.
    result = prime * result + ((this.completion == null) ? 0 : this.completion.hashCode());
    result = prime * result + ((this.failureCause == null) ? 0 : this.failureCause.hashCode());
    result = prime * result + ((this.request == null) ? 0 : this.request.hashCode());
    result = prime * result + ((this.result == null) ? 0 : this.result.hashCode());
    return result;
  }

  public void setAllowedPageConfigurations(List<String> allowedPageConfigurations) {
    this.allowedPageConfigurations = allowedPageConfigurations;
  }

  public void setCancelledAfter(Long cancelledAfter) {
    this.cancelledAfter = cancelledAfter;
  }

  public void setCompletion(Completion completion) {
    this.completion = completion;
  }

  public void setFailureCause(String failureCause) {
    this.failureCause = failureCause;
  }

  public void setRequest(VIZCaptureRequest request) {
    this.request = request;
  }

  public void setResult(VIZCaptureResult result) {
    this.result = result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("VIZCapture [allowedPageConfigurations=");
    builder.append(this.allowedPageConfigurations);
    builder.append(", cancelledAfter=");
    builder.append(this.cancelledAfter);
    builder.append(", completion=");
    builder.append(this.completion);
    builder.append(", failureCause=");
    builder.append(this.failureCause);
    builder.append(", request=");
    builder.append(this.request);
    builder.append(", result=");
    builder.append(this.result);
    builder.append("]");
    return builder.toString();
  }
  
  /**
   * The three ways a capture attempt can end; equals compares these by identity and toString
   * prints them by name.
   */
  public enum Completion {
    SUCCESS,
    CANCELLED,
    FAILURE;
  }

}
