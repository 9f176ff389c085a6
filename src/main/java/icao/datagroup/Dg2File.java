package icao.datagroup;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * EF.DG2 (the face) for the log: the face templates' properties, never the image.
 */
@Data
public class Dg2File implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Object> biometricTemplates;
}
