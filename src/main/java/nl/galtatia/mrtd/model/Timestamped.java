package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * Represents a value with a timestamp.
 */
public abstract class Timestamped<T> implements Serializable {
  private static final long serialVersionUID = 1L;
  
  /**
   *  timestamp of the value
   */
  private Long timestamp;
  
  /**
   * Transient, so it is not serialized. After deserialization it is null, and
   * getTypeParameterClassField returns null.
   */
  private final transient Class<? extends T> typeParameterClassField;

  /**
   * Create an object with a timestamp.
   * 
   * @param typeParameterClassField the class instance of the type parameter. For example
   *          {@code Bar.class} must be used when creating an instance of Foo: {@code Foo<Bar>}.
   */
  public Timestamped(final Class<? extends T> typeParameterClassField) {
    this.typeParameterClassField = typeParameterClassField;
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
    // Equality uses only the runtime class and timestamp, and typeParameterClassField is ignored.
    // Two instances of the same subclass with equal timestamps are therefore equal, whatever class
    // they were given.
    Timestamped other = (Timestamped) obj;
    if (this.timestamp == null) {
      if (other.timestamp != null) {
        return false;
      }
    } else if (!this.timestamp.equals(other.timestamp)) {
      return false;
    }
    return true;
  }
  
  public Long getTimestamp() {
    return this.timestamp;
  }
  
  
  /**
   * @return the class instance of the type parameter. For example
   *         {@code Bar.class} must be returned when an instance of Foo has been created: {@code Foo<Bar>}.
   */
  public Class<? extends T> getTypeParameterClassField() {
    return this.typeParameterClassField;
  }

  @Override
  public int hashCode() {
    int prime = 31;

    int result = 1;
    // A null timestamp hashes to 31*1+0 = 31. This matches equals, which treats two null
    // timestamps as equal.
    result = prime * result + ((this.timestamp == null) ? 0 : this.timestamp.hashCode());
    return result;
  }

  public void setTimestamp(Long timestamp) {
    this.timestamp = timestamp;
  }
  
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("TimeStamped");
    builder.append("(timestamp=");
    builder.append(getTimestamp());
    builder.append(", typeParameterClassField=");
    builder.append(getTypeParameterClassField());
    builder.append(")");
    return builder.toString();
  }
}
