/*
 * Log entry type built on BaseLogEntry that adds a category, a java.util.logging Level, a message
 * and a stack-trace string. Equality and hashing first defer to the base class and then fold in
 * these four fields. Two items match only when the base comparison succeeds and all four fields
 * match.
 */
package app.document.verification;

import java.util.Objects;
import java.util.logging.Level;

public class ExceptionLogItem2 extends BaseLogEntry<ExceptionLogItem2> {

  private String category;

  private Level level;

  private String message;

  private String stackTrace;

  private static final long serialVersionUID = 509500L;

  public ExceptionLogItem2() {
    // Passes its own class token to the base constructor, matching the type argument given to
    // BaseLogEntry.
    super(ExceptionLogItem2.class);
  }

  @Override
  public boolean isSameType(final Object object) {
    // Accepts this class and any subclass. A null argument yields false, because instanceof is
    // false for null.
    return object instanceof ExceptionLogItem2;
  }

  @Override
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }

    if (!(object instanceof ExceptionLogItem2)) {
      return false;
    }

    ExceptionLogItem2 other = (ExceptionLogItem2) object;
    Objects.requireNonNull(other);

    // The base-class comparison runs before the own fields are checked, so whatever
    // BaseLogEntry.equals compares must also match.
    if (!super.equals(object)) {
      return false;
    }

    boolean wrongCategory = this.category == null ? other.category != null : !this.category.equals(other.category);
    if (wrongCategory) {
      return false;
    }

    boolean wrongLevel = this.level == null ? other.level != null : !this.level.equals(other.level);
    if (wrongLevel) {
      return false;
    }

    boolean wrongMessage = this.message == null ? other.message != null : !this.message.equals(other.message);
    if (wrongMessage) {
      return false;
    }

    boolean wrongStackTrace = this.stackTrace == null ? other.stackTrace != null : !this.stackTrace.equals(other.stackTrace);
    if (wrongStackTrace) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Seeding with super.hashCode() keeps base-class state in the hash, in step with the
    // super.equals call in equals. Each own field then adds its hash, or 43 for null, after a
    // multiply by 59.
    int i = super.hashCode();
    i = i * 59 + (this.category == null ? 43 : this.category.hashCode());
    i = i * 59 + (this.level == null ? 43 : this.level.hashCode());
    i = i * 59 + (this.message == null ? 43 : this.message.hashCode());
    return i * 59 + (this.stackTrace == null ? 43 : this.stackTrace.hashCode());
  }

  public void setCategory(String string) {
    this.category = string;
  }

  public void setLevel(Level level) {
    this.level = level;
  }

  public void setMessage(String string) {
    this.message = string;
  }

  public void setStackTrace(String string) {
    this.stackTrace = string;
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    // The stack trace is appended whole, so the result spans several lines whenever the stored
    // trace contains line breaks. Base-class state is not printed here.
    stringBuilder.append("ExceptionLogItem(category=").append(this.category).append(", level=").append(this.level).append(", message=").append(this.message).append(", stackTrace=");
    stringBuilder.append(this.stackTrace).append(")");
    return stringBuilder.toString();
  }
}
