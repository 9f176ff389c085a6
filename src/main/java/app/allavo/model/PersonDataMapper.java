package app.allavo.model;

import java.util.LinkedList;
import java.util.List;

import app.face.FaceImageInfo;
import app.face.FaceInfo;
import app.face.FeaturePoint;
import app.face.PoseAngle;
import app.face.PoseAngleUncertainty;
import biometric.data.template.face.BiometricTemplate;
import biometric.data.template.face.PersonRecord;
import net.sf.scuba.data.Gender;

public class PersonDataMapper {
    /**
     * Holder class: the instance is created when the holder is first used.
     */
    public static class PersonDataMapperHolder {
        public static final PersonDataMapper instance = new PersonDataMapper();
    }

    /**
     * Builds one FaceImageInfo per non-null record. EMPTY is returned for a null template, no
     * records, or only null records.
     */
    public OptionalRef<FaceInfo> mapPersonData(BiometricTemplate template) {
        if (template == null) {
            return OptionalRef.EMPTY;
        }
        // getRecords() must not return null, or isEmpty() throws.
        List<PersonRecord> templates = template.getRecords();
        if (templates.isEmpty()) {
            return OptionalRef.EMPTY;
        }
        final List<FaceImageInfo> faceImageInfoLst = new LinkedList<>();
        for (PersonRecord record : templates) {
            if (record == null) {
                continue;
            }
            final PersonRecord.EyeColor eColor = record.eyeColor;
            final int facialRecordDataLength = record.imageCodingMethod;
            final Gender gender = record.gender;
            final Integer faceImageWidth = record.faceImageWidth;
            final Integer faceImageHeight = record.faceImageHeight;
            final Integer numberOfFeaturePoints = record.numberOfFeaturePoints;
            // Eye colour is split into known (in Utils.EYE_COLORS), UNKNOWN and UNSPECIFIED flags.
            // A null colour sets none of them.
            final Boolean eyeColorKnown = Utils.EYE_COLORS.contains(eColor);
            final Boolean eyeColorUnknown = PersonRecord.EyeColor.UNKNOWN.equals(eColor);
            final Boolean eyeColorUnspecified = PersonRecord.EyeColor.UNSPECIFIED.equals(eColor);
            final PersonRecord.MrzCheckDigits[] mrzCheckDigits = record.featurePoints;
            final Integer durationOfRecording = record.durationOfRecording;
            final Integer temporalQualityRating = record.temporalQualityRating;
            final List<FeaturePoint> featurePoints;
            featurePoints = mapFeaturePoints(mrzCheckDigits).orNull();
            // The expression* flags are derived from gender with the same
            // known/unknown/unspecified split.
            final boolean expressionKnown = Utils.GENDERS.contains(gender);
            final boolean expressionUnknown = Gender.UNKNOWN.equals(gender);
            final boolean expressionUnspecified = Gender.UNSPECIFIED.equals(gender);
            // Coding method buckets: in Utils.SORTED_CODES is ISO, 0xFF is unspecified, 0x0 is
            // RFU. Amendment is anything outside all three.
            final boolean imageCodingMethodISO = Utils.SORTED_CODES.contains(facialRecordDataLength);
            final boolean imageCodingMethodAmendment = !Utils.SORTED_CODES.contains(facialRecordDataLength)
                    && 0xFF != facialRecordDataLength && 0x0 != facialRecordDataLength;
            final boolean imageCodingMethodUnspecified = 0xFF == facialRecordDataLength;
            final boolean imageCodingMethodRFU = 0x0 == facialRecordDataLength;
            final Integer imageColorSpace = record.imageColorSpace;
            final Integer featurePointsQuality = record.getFeaturePointsQuality();
            final String sourceId = record.sourceId;
            final int[] rawAngles = new int[3];
            // poseAngle needs at least 3 entries or arraycopy throws. The order is rotated: raw
            // {10, 20, 30} gives PoseAngle(20, 30, 10).
            System.arraycopy(record.poseAngle, 0, rawAngles, 0, 3);
            final PoseAngle poseAngle = new PoseAngle(rawAngles[1], rawAngles[2], rawAngles[0]);
            final PoseAngle angles = new OptionalRef<>(poseAngle).orNull();
            int[] rawAnglesUncertainty = new int[3];
            // Uncertainty uses the same rotation as the pose angles.
            System.arraycopy(record.poseAngleUncertainty, 0, rawAnglesUncertainty, 0, 3);
            final PoseAngleUncertainty poseAngleUncertainty = new PoseAngleUncertainty(
                    rawAnglesUncertainty[1], rawAnglesUncertainty[2], rawAnglesUncertainty[0]);
            final PoseAngleUncertainty anglesUncertainty = new OptionalRef<>(poseAngleUncertainty).orNull();
            final Integer expression = record.expression;
            final Long creationTimeMs = record.creationTimeMs;
            final Integer lightingBrightness = record.lightingBrightness;
            final Integer eyeColorMappedInt = record.eyeColorCode;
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
        if (faceImageInfoLst.isEmpty()) {
            return OptionalRef.EMPTY;
        }
        FaceInfo faceInfo = new FaceInfo(faceImageInfoLst);
        return new OptionalRef<>(faceInfo);
    }

    /**
     * A null array, or one with only null entries, gives EMPTY. featurePoints then becomes null,
     * not an empty list.
     */
    private static OptionalRef<List<FeaturePoint>> mapFeaturePoints(
            PersonRecord.MrzCheckDigits[] encodedFeaturePoints) {
        if (encodedFeaturePoints == null) {
            return OptionalRef.EMPTY;
        }
        final List<FeaturePoint> featurePoints = new LinkedList<>();
        for (PersonRecord.MrzCheckDigits fp : encodedFeaturePoints) {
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
            PersonRecord.MrzCheckDigits fp) {
        // Null entries map to EMPTY and are skipped by the caller.
        if (fp == null) {
            return OptionalRef.EMPTY;
        }
        FeaturePoint featurePoint = new FeaturePoint(fp.type, fp.code, fp.x, fp.y);
        return new OptionalRef<>(featurePoint);
    }
}
