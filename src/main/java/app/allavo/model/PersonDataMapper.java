/*
 * Converts an ISO 19794 face template from the jmrtd library into the app's FaceInfo model, one
 * FaceImageInfo for each non-null face record. mapPersonData reads each record's getters into
 * local values and derives yes/no flags from the eye-colour, gender and hair-colour values. It
 * passes the feature points through mapFeaturePoints and mapFeaturePoint. A null template, an
 * empty template and a template that yields no records all come back as an empty OptionalRef. The
 * class keeps no state, and the holder supplies one shared instance.
 */
package app.allavo.model;

import java.util.LinkedList;
import java.util.List;

import app.face.FaceImageInfo;
import app.face.FaceInfo;
import app.face.FeaturePoint;
import app.face.PoseAngle;
import app.face.PoseAngleUncertainty;
import org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor;
import net.sf.scuba.data.Gender;

public class PersonDataMapper {
    public static class PersonDataMapperHolder {
        public static final PersonDataMapper instance = new PersonDataMapper();
    }

    /**
     * A null template returns empty. getFaceImageInfos must return a non-null list, since isEmpty
     * is called on it directly.
     */
    public OptionalRef<FaceInfo> mapPersonData(org.jmrtd.lds.iso19794.FaceInfo template) {
        if (template == null) {
            return OptionalRef.EMPTY;
        }
        List<org.jmrtd.lds.iso19794.FaceImageInfo> templates = template.getFaceImageInfos();
        if (templates.isEmpty()) {
            return OptionalRef.EMPTY;
        }
        final List<FaceImageInfo> faceImageInfoLst = new LinkedList<>();
        for (org.jmrtd.lds.iso19794.FaceImageInfo record : templates) {
            // Null records are skipped, so the output list may hold fewer entries than the
            // template.
            if (record == null) {
                continue;
            }
            final EyeColor eColor = record.getEyeColor();
            final int facialRecordDataLength = record.getHairColor();
            final Gender gender = record.getGender();
            final Integer faceImageWidth = record.getColorSpace();
            final Integer faceImageHeight = record.getDeviceType();
            final Integer numberOfFeaturePoints = record.getExpression();
            // The three eye-colour flags all come from one value: membership in Utils.EYE_COLORS,
            // equality with UNKNOWN and equality with UNSPECIFIED. A null colour makes both
            // equality flags false.
            final Boolean eyeColorKnown = Utils.EYE_COLORS.contains(eColor);
            final Boolean eyeColorUnknown = EyeColor.UNKNOWN.equals(eColor);
            final Boolean eyeColorUnspecified = EyeColor.UNSPECIFIED.equals(eColor);
            final org.jmrtd.lds.iso19794.FaceImageInfo.FeaturePoint[] mrzCheckDigits = record.getFeaturePoints();
            final Integer durationOfRecording = record.getFaceImageType();
            final Integer temporalQualityRating = record.getFeatureMask();
            final List<FeaturePoint> featurePoints;
            featurePoints = mapFeaturePoints(mrzCheckDigits).orNull();
            // The gender value drives the three expression flags in the same way, checked against
            // Utils.GENDERS, UNKNOWN and UNSPECIFIED.
            final boolean expressionKnown = Utils.GENDERS.contains(gender);
            final boolean expressionUnknown = Gender.UNKNOWN.equals(gender);
            final boolean expressionUnspecified = Gender.UNSPECIFIED.equals(gender);
            // The getHairColor value held in facialRecordDataLength selects the four image-coding
            // flags. ISO is set when the value is in Utils.SORTED_CODES, unspecified when it is
            // 0xFF, RFU when it is 0, and amendment for any other value outside the codes. For
            // example, 0xFF outside the codes gives unspecified true and amendment false.
            final boolean imageCodingMethodISO = Utils.SORTED_CODES.contains(facialRecordDataLength);
            final boolean imageCodingMethodAmendment = !Utils.SORTED_CODES.contains(facialRecordDataLength)
                    && 0xFF != facialRecordDataLength && 0x0 != facialRecordDataLength;
            final boolean imageCodingMethodUnspecified = 0xFF == facialRecordDataLength;
            final boolean imageCodingMethodRFU = 0x0 == facialRecordDataLength;
            final Integer imageColorSpace = record.getHeight();
            final Integer featurePointsQuality = record.getImageLength();
            final String sourceId = record.getMimeType();
            final int[] rawAngles = new int[3];
            // getPoseAngle must return at least three entries, or arraycopy throws
            // IndexOutOfBoundsException. Only the first three entries are used.
            System.arraycopy(record.getPoseAngle(), 0, rawAngles, 0, 3);
            // The entries are passed in the order 1, 2, 0, so raw angles {10, 20, 30} build
            // PoseAngle(20, 30, 10). The uncertainty values below are reordered the same way.
            final PoseAngle poseAngle = new PoseAngle(rawAngles[1], rawAngles[2], rawAngles[0]);
            final PoseAngle angles = new OptionalRef<>(poseAngle).orNull();
            int[] rawAnglesUncertainty = new int[3];
            System.arraycopy(record.getPoseAngleUncertainty(), 0, rawAnglesUncertainty, 0, 3);
            final PoseAngleUncertainty poseAngleUncertainty = new PoseAngleUncertainty(
                    rawAnglesUncertainty[1], rawAnglesUncertainty[2], rawAnglesUncertainty[0]);
            final PoseAngleUncertainty anglesUncertainty = new OptionalRef<>(poseAngleUncertainty).orNull();
            final Integer expression = record.getQuality();
            final Long creationTimeMs = record.getRecordLength();
            final Integer lightingBrightness = record.getSourceType();
            final Integer eyeColorMappedInt = record.getWidth();
            // The second constructor argument is always passed as null.
            final FaceImageInfo imageInfo = new FaceImageInfo(
                    faceImageWidth, faceImageHeight, numberOfFeaturePoints,
                    eyeColorKnown, null,
                    eyeColorUnknown, eyeColorUnspecified,
                    durationOfRecording, temporalQualityRating,
                    featurePoints,
                    expressionKnown, expressionUnknown, expressionUnspecified,
                    imageCodingMethodISO, imageCodingMethodAmendment,
                    imageCodingMethodUnspecified, imageCodingMethodRFU,
                    imageColorSpace, featurePointsQuality, sourceId, angles,
                    anglesUncertainty, expression, creationTimeMs, lightingBrightness,
                    eyeColorMappedInt
                    );
            faceImageInfoLst.add(imageInfo);
        }
        // Reached only when every record was null, so a FaceInfo with no images is never built.
        if (faceImageInfoLst.isEmpty()) {
            return OptionalRef.EMPTY;
        }
        FaceInfo faceInfo = new FaceInfo(faceImageInfoLst);
        return new OptionalRef<>(faceInfo);
    }

    /**
     * A null array, or an array whose entries are all null, gives an empty result. mapPersonData
     * passes that through orNull into featurePoints.
     */
    private static OptionalRef<List<FeaturePoint>> mapFeaturePoints(
            org.jmrtd.lds.iso19794.FaceImageInfo.FeaturePoint[] encodedFeaturePoints) {
        if (encodedFeaturePoints == null) {
            return OptionalRef.EMPTY;
        }
        final List<FeaturePoint> featurePoints = new LinkedList<>();
        for (org.jmrtd.lds.iso19794.FaceImageInfo.FeaturePoint fp : encodedFeaturePoints) {
            OptionalRef<FeaturePoint> optionalFp = mapFeaturePoint(fp);
            if (optionalFp.isPresent()) {
                featurePoints.add(optionalFp.get());
            }
        }
        if (featurePoints.isEmpty()) {
            return OptionalRef.EMPTY;
        }
        return new OptionalRef<>(featurePoints);
    }

    private static OptionalRef<FeaturePoint> mapFeaturePoint(
            org.jmrtd.lds.iso19794.FaceImageInfo.FeaturePoint fp) {
        if (fp == null) {
            return OptionalRef.EMPTY;
        }
        // Copies the major code, the minor code and the x and y coordinates one to one.
        FeaturePoint featurePoint = new FeaturePoint(fp.getMajorCode(), fp.getMinorCode(), fp.getX(), fp.getY());
        return new OptionalRef<>(featurePoint);
    }
}
