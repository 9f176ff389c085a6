/*
 * Holds pitch, roll and yaw as nullable integers set once by the constructor; Lombok compares all
 * three for equality and prints them in toString.
 */
package app.face;

import java.io.Serializable;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class PoseAngle implements Serializable {

    private static final long serialVersionUID = 752033L;

    private Integer pitch;
    private Integer roll;
    private Integer yaw;


    public PoseAngle(Integer pitch, Integer roll, Integer yaw) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
    }

}
