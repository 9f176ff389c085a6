/*
 * Wraps a list of face image records; Lombok equality compares the lists element by element, in
 * order, using each record's own equals.
 */
package app.face;

import java.io.Serializable;
import java.util.List;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class FaceInfo implements Serializable {

    private static final long serialVersionUID = 128855L;

    private List<FaceImageInfo> faceImageInfos;

    public FaceInfo(List<FaceImageInfo> faceImageInfos) {
        this.faceImageInfos = faceImageInfos;
    }
}
