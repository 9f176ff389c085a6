/*
 * Holds the attributes of one face image as boxed values set once through the constructor, so any
 * of them may be null. Lombok generates equals, hashCode and toString over every instance field,
 * including the nested feature point list and pose objects, which use their own Lombok-generated
 * equality. Java serialization writes the whole object graph, so the list passed in must be a
 * serializable implementation at run time.
 */
package app.face;

import java.io.Serializable;
import java.util.List;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class FaceImageInfo implements Serializable {

    /**
     * Fixes the serialization stream identity; changing it makes previously serialized instances
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 539190L;

    private Integer colorSpace;
    private Integer deviceType;
    private Integer expression;
    private Boolean eyeColorPresent;
    private Boolean eyeColorReserved;
    private Boolean eyeColorUnknown;
    private Boolean eyeColorUnspecified;
    private Integer faceImageType;
    private Integer featureMask;
    /**
     * Holds the caller's list reference, so later changes to that list alter this object's equals,
     * hashCode and toString results.
     */
    private List<FeaturePoint> featurePoints;
    private Boolean genderPresent;
    private Boolean genderUnknown;
    private Boolean genderUnspecified;
    private Boolean hairColorPresent;
    private Boolean hairColorReserved;
    private Boolean hairColorUnknown;
    private Boolean hairColorUnspecified;
    private Integer height;
    private Integer imageLength;
    private String mimeType;
    private PoseAngle poseAngle;
    private PoseAngleUncertainty poseAngleUncertainty;
    private Integer quality;
    private Long recordLength;
    private Integer sourceType;
    private Integer width;

    /**
     * Assigns each argument to the field of the same name with no checks, so a null argument
     * leaves its field null and objects built from equal arguments compare equal.
     */
    public FaceImageInfo(Integer colorSpace, Integer deviceType, Integer expression, Boolean eyeColorPresent, Boolean eyeColorReserved,
                         Boolean eyeColorUnknown, Boolean eyeColorUnspecified, Integer faceImageType, Integer featureMask, List<FeaturePoint> featurePoints,
                         Boolean genderPresent, Boolean genderUnknown, Boolean genderUnspecified, Boolean hairColorPresent, Boolean hairColorReserved,
                         Boolean hairColorUnknown, Boolean hairColorUnspecified, Integer height, Integer imageLength, String mimeType, PoseAngle poseAngle,
                         PoseAngleUncertainty poseAngleUncertainty, Integer quality, Long recordLength, Integer sourceType, Integer width) {
        this.colorSpace = colorSpace;
        this.deviceType = deviceType;
        this.expression = expression;
        this.eyeColorPresent = eyeColorPresent;
        this.eyeColorReserved = eyeColorReserved;
        this.eyeColorUnknown = eyeColorUnknown;
        this.eyeColorUnspecified = eyeColorUnspecified;
        this.faceImageType = faceImageType;
        this.featureMask = featureMask;
        this.featurePoints = featurePoints;
        this.genderPresent = genderPresent;
        this.genderUnknown = genderUnknown;
        this.genderUnspecified = genderUnspecified;
        this.hairColorPresent = hairColorPresent;
        this.hairColorReserved = hairColorReserved;
        this.hairColorUnknown = hairColorUnknown;
        this.hairColorUnspecified = hairColorUnspecified;
        this.height = height;
        this.imageLength = imageLength;
        this.mimeType = mimeType;
        this.poseAngle = poseAngle;
        this.poseAngleUncertainty = poseAngleUncertainty;
        this.quality = quality;
        this.recordLength = recordLength;
        this.sourceType = sourceType;
        this.width = width;
    }
}
