package nl.galtatia.mrtd.model;

import java.io.Serializable;

import lombok.Data;

/**
 * A size in pixels, ordered by width, then height.
 */
@Data
public class Dimension implements Serializable, Comparable<Dimension> {

    private static final long serialVersionUID = 1L;

    private int width;

    private int height;

    @Override
    public int compareTo(Dimension o) {
        int c = Integer.compare(width, o.width);
        return c != 0 ? c : Integer.compare(height, o.height);
    }
}
