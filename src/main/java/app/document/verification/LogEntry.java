package app.document.verification;

import java.io.Serializable;

/**
 * One entry of a log post: the entry's id and version, when it was made, its type name and the
 * entry itself.
 *
 * @param <T> the entry type
 */
public class LogEntry<T> implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String id;

  private final String version;

  private final long timestamp;

  private final String type;

  private final T entry;

  public LogEntry(String id, String version, long timestamp, String type, T entry) {
    this.id = id;
    this.version = version;
    this.timestamp = timestamp;
    this.type = type;
    this.entry = entry;
  }

  public String getId() {
    return id;
  }

  public String getVersion() {
    return version;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public String getType() {
    return type;
  }

  public T getEntry() {
    return entry;
  }
}
