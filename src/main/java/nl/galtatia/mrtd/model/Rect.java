package nl.galtatia.mrtd.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A rectangle in an image: its top left corner, width and height.
 */
@Data
@AllArgsConstructor
public class Rect implements Serializable {

    private static final long serialVersionUID = 1L;

    private int x;

    private int y;

    private int width;

    private int height;

    public Rect copy() {
        return new Rect(x, y, width, height);
    }
}
