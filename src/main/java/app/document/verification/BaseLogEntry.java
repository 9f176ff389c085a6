package app.document.verification;

import java.io.Serializable;
import java.util.Objects;

/**
 * Base of the log data classes: the time the entry was made, and the entry's own class, which
 * equals uses through {@link #isSameType} / {@link #canEqual}.
 *
 * @param <T> the entry type
 */
public abstract class BaseLogEntry<T extends BaseLogEntry<T>> implements Serializable {

  private static final long serialVersionUID = 1L;

  private final transient Class<T> type;

  private Long timestamp;

  protected BaseLogEntry(Class<T> type) {
    this.type = type;
  }

  public Long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * The type is not serialized (neither Java nor JSON serialization takes a Class), so an entry
   * read back compares by its own class.
   */
  public boolean isSameType(Object object) {
    return (type != null ? type : getClass()).isInstance(object);
  }

  public boolean canEqual(Object other) {
    return isSameType(other);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof BaseLogEntry) || !isSameType(o) || !((BaseLogEntry<?>) o).canEqual(this)) {
      return false;
    }
    return Objects.equals(timestamp, ((BaseLogEntry<?>) o).timestamp);
  }

  @Override
  public int hashCode() {
    return 59 + (timestamp == null ? 43 : timestamp.hashCode());
  }
}
