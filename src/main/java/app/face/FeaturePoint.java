/*
 * Stores one point as a major and minor code plus x and y coordinates, all nullable; Lombok
 * equality requires all four to match, with null matching only null.
 */
package app.face;

import java.io.Serializable;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class FeaturePoint implements Serializable {

    private static final long serialVersionUID = 962840L;

    private Integer majorCode;
    private Integer minorCode;
    private Integer x;
    private Integer y;

    public FeaturePoint(Integer majorCode, Integer minorCode, Integer x, Integer y) {
        this.majorCode = majorCode;
        this.minorCode = minorCode;
        this.x = x;
        this.y = y;
    }

}
