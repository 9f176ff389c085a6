/*
 * Has the same three-axis shape as PoseAngle but is a separate type, so Lombok's equals never
 * treats a PoseAngle and an uncertainty with identical values as equal.
 */
package app.face;

import java.io.Serializable;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class PoseAngleUncertainty implements Serializable {

    private static final long serialVersionUID = 240151L;

    private Integer pitch;
    private Integer roll;
    private Integer yaw;

    public PoseAngleUncertainty(Integer pitch, Integer roll, Integer yaw) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
    }

}
