package app.document.verification;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A size in pixels, for the log; ordered by width, then height, nulls first.
 */
@Data
@AllArgsConstructor
public class DimensionSize implements Serializable, Comparable<DimensionSize> {

  private static final long serialVersionUID = 1L;

  private Integer width;

  private Integer height;

  @Override
  public int compareTo(DimensionSize o) {
    int c = compare(width, o.width);
    return c != 0 ? c : compare(height, o.height);
  }

  private static int compare(Integer a, Integer b) {
    if (a == null || b == null) {
      return a == null ? (b == null ? 0 : -1) : 1;
    }
    return a.compareTo(b);
  }
}
