/*
 * Turns JSON objects from the session service into model values and tolerates absent fields. A
 * missing or JSON-null key, or an enum name that doesn't match, mostly yields null (logged as
 * SEVERE) rather than an exception. parseVizImage is the composite entry point and hands nested
 * objects to parseQualityCriterion, parseFeature and parseImage. optNullableString is the shared
 * primitive for nullable strings. Image links are built from the ServiceConfig base URL, not read
 * from the JSON. The two verification parsers differ from the rest: they default to UNKNOWN and
 * let an unrecognized name throw.
 */
package app.allavo.session;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.CaptureMode;
import nl.galtatia.mrtd.model.ConsolidatedValue;
import nl.galtatia.mrtd.model.Feature;
import nl.galtatia.mrtd.model.Features;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.model.MRZType;
import nl.galtatia.mrtd.model.QRCodeType;
import nl.galtatia.mrtd.model.QualityCriteria;
import nl.galtatia.mrtd.model.QualityCriterion;
import nl.galtatia.mrtd.model.Rect;
import nl.galtatia.mrtd.model.VIZImage;
import nl.galtatia.mrtd.model.VIZOCRSession;
import nl.galtatia.mrtd.model.VIZQRCodeSession;
import nl.galtatia.mrtd.model.VerificationStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import i.a.connector.session.ServiceConfig;

public class JsonModelParser {
    /**
     * Receives the SEVERE reports for unparseable enum names and image URLs.
     */
    public static final Logger LOGGER = Logger.getLogger("nl.galtatia");

    /**
     * Selects which fixed session sub-path parseImage builds the image link from.
     */
    public enum ImageType {
        VIZ_FRONT,
        VIZ_BACK,
        MRZ,
        VIZ_IMAGE_FRONT,
        VIZ_IMAGE_BACK,
        VIZ_IMAGE_CUSTOM
    }

    /**
     * Links starting with "http" are used as-is. Anything else is appended to the base's string
     * form rather than resolved, so the base must end in "/". Example: a base ending "api/" with
     * "/img/1" drops the leading slash and ends "api/img/1". A null link, or a malformed result
     * (after its stack trace is printed), gives null.
     */
    public static URL resolveUrl(URL url, String str) {
        if (str != null) {
            try {
                if (str.startsWith("http")) {
                    return new URL(str);
                }
                if (str.startsWith("/")) {
                    return new URL(url + str.substring(1));
                }
                return new URL(url + str);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null array gives null, not an empty list. Entries for which optString yields no value are
     * dropped, so the result can be shorter than the array.
     */
    public static List<String> parseStringList(JSONArray jSONArray) {
        if (jSONArray == null) {
            return null;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < jSONArray.length(); i++) {
            String optString2 = jSONArray.optString(i, null);
            if (optString2 != null) {
                arrayList.add(optString2);
            }
        }
        return arrayList;
    }

    /**
     * A missing or JSON-null key gives null. An unknown enum name is logged and also gives null,
     * so callers can't tell the two apart.
     */
    public static AccessControlStatus.ReasonCode parseAccessControlReasonCode(JSONObject jSONObject, String str) {
        if (jSONObject.isNull(str)) {
            return null;
        }
        String optString = jSONObject.optString(str);
        try {
            return AccessControlStatus.ReasonCode.valueOf(optString);
        } catch (IllegalArgumentException unused) {
            LOGGER.log(Level.SEVERE, "Error parsing AccessControlStatus.ReasonCode: " + optString);
            return null;
        }
    }

    /**
     * t is the already parsed value; str and str2 name the keys holding the source type and source
     * value. Both keys must be present and t non-null, else null. Confidence is fixed at 1.0. An
     * unknown source type is logged with its key name and gives null.
     */
    public static <T extends Serializable> ConsolidatedValue<T> parseConsolidatedValue(JSONObject jSONObject, T t, String str, String str2) {
        String sourceType = optNullableString(jSONObject, str);
        String sourceValue = optNullableString(jSONObject, str2);
        if (t == null || sourceType == null || sourceValue == null) {
            return null;
        }
        try {
            return new ConsolidatedValue<>(t, 1.0f, new ConsolidatedValue.Source(ConsolidatedValue.SourceType.valueOf(sourceType), sourceValue));
        } catch (IllegalArgumentException unused) {
            LOGGER.log(Level.SEVERE, "Error parsing ConsolidatedValue.SourceType (\"" + str + "\"): " + sourceType);
            return null;
        }
    }

    /**
     * The link is the ServiceConfig base URL resolved against a per-type path with the session id
     * substituted. Example: a base ending "/api/" with id abc for VIZ_FRONT ends
     * ".../api/Sessions('abc')/vizSession/frontImage/image". Without a trailing slash,
     * java.net.URL replaces the base's last path segment. Width and height default to 0 when
     * absent, and mimeType may be null.
     */
    public static Image parseImage(ServiceConfig serviceConfig, JSONObject jSONObject, ImageType imageSource, String str) {
        String str2 = "";
        String replace;
        String optNullableString = optNullableString(jSONObject, "mimeType");
        int optInt = jSONObject.optInt("width");
        int optInt2 = jSONObject.optInt("height");
        URL url = serviceConfig.getUrl();
        switch (imageSource) {
            case VIZ_FRONT:
                replace = "Sessions('%sessionId%')/vizSession/frontImage/image".replace("%sessionId%", str);
                break;
            case VIZ_BACK:
                replace = "Sessions('%sessionId%')/vizSession/backImage/image".replace("%sessionId%", str);
                break;
            case MRZ:
                replace = "Sessions('%sessionId%')/ocrSession/mrzImage/image".replace("%sessionId%", str);
                break;
            case VIZ_IMAGE_FRONT:
                replace = "Sessions('%sessionId%')/vizImages/vizFront/image/image".replace("%sessionId%", str);
                break;
            case VIZ_IMAGE_BACK:
                replace = "Sessions('%sessionId%')/vizImages/vizBack/image/image".replace("%sessionId%", str);
                break;
            case VIZ_IMAGE_CUSTOM:
                replace = "Sessions('%sessionId%')/vizImages/vizCustom/image/image".replace("%sessionId%", str);
                break;
            // Not reached while every constant has a case; an empty path would resolve to the base
            // URL itself.
            default:
                replace = str2;
                break;
        }
        try {
            return new UrlImage(serviceConfig, optInt, optInt2, optNullableString, new URL(url, replace));
        } catch (MalformedURLException e) {
            LOGGER.log(Level.SEVERE, "We should not be able to reach this point with a bad base URL", e);
            return null;
        }
    }

    /**
     * str is the session id, passed through to parseImage. Each nested object (qualityCriteria,
     * features, image, ocrSession, qrCodeSession) is optional, and its absence leaves that field
     * null. Inside them, an unknown enum name is logged and left null rather than failing the
     * whole VIZImage.
     */
    public static VIZImage parseVizImage(ServiceConfig serviceConfig, String str, JSONObject jSONObject, ImageType imageSource) {
        String optNullableString = optNullableString(jSONObject, "description");
        String optNullableString2 = optNullableString(jSONObject, "captureMode");
        QRCodeType qrCodeType = null;
        CaptureMode captureMode;
        if (optNullableString2 != null) {
            try {
                captureMode = CaptureMode.valueOf(optNullableString2);
            } catch (IllegalArgumentException unused) {
                LOGGER.log(Level.SEVERE, "Error parsing CaptureMode: " + optNullableString2);
                captureMode = null;
            }
        } else {
            captureMode = null;
        }
        JSONObject criteriaObject = jSONObject.optJSONObject("qualityCriteria");
        QualityCriteria qualityCriteria;
        if (criteriaObject != null) {
            JSONObject noGlareObject = criteriaObject.optJSONObject("noGlare");
            QualityCriterion noGlare = noGlareObject != null ? parseQualityCriterion(noGlareObject) : null;
            JSONObject sharpImageObject = criteriaObject.optJSONObject("sharpImage");
            QualityCriterion sharpImage = sharpImageObject != null ? parseQualityCriterion(sharpImageObject) : null;
            JSONObject noFingerObject = criteriaObject.optJSONObject("noFinger");
            QualityCriterion noFinger = noFingerObject != null ? parseQualityCriterion(noFingerObject) : null;
            qualityCriteria = new QualityCriteria(noGlare, sharpImage, noFinger);
        } else {
            qualityCriteria = null;
        }
        JSONObject featuresObject = jSONObject.optJSONObject("features");
        Features features;
        if (featuresObject != null) {
            JSONObject faceImageObject = featuresObject.optJSONObject("faceImage");
            Feature faceImage = faceImageObject != null ? parseFeature(faceImageObject) : null;
            JSONObject mrzObject = featuresObject.optJSONObject("mrz");
            Feature mrz = mrzObject != null ? parseFeature(mrzObject) : null;
            JSONObject qrCodeObject = featuresObject.optJSONObject("qrCode");
            Feature qrCode = qrCodeObject != null ? parseFeature(qrCodeObject) : null;
            JSONObject documentObject = featuresObject.optJSONObject("document");
            Feature document = documentObject != null ? parseFeature(documentObject) : null;
            // Features takes document first, ahead of the order the objects are read here.
            features = new Features(document, faceImage, mrz, qrCode);
        } else {
            features = null;
        }
        JSONObject imageObject = jSONObject.optJSONObject("image");
        Image parseImage = imageObject != null ? parseImage(serviceConfig, imageObject, imageSource, str) : null;
        JSONObject ocrSessionObject = jSONObject.optJSONObject("ocrSession");
        VIZOCRSession vIZOCRSession;
        if (ocrSessionObject != null) {
            String mrzText = optNullableString(ocrSessionObject, "mrz");
            String mrzTypeName = optNullableString(ocrSessionObject, "mrzType");
            MRZType mrzType;
            if (mrzTypeName != null) {
                try {
                    mrzType = MRZType.valueOf(mrzTypeName);
                } catch (IllegalArgumentException unused) {
                    LOGGER.log(Level.SEVERE, "Error parsing MRZType: " + mrzTypeName);
                    mrzType = null;
                }
            } else {
                mrzType = null;
            }
            vIZOCRSession = new VIZOCRSession(mrzType, mrzText);
        } else {
            vIZOCRSession = null;
        }
        JSONObject optJSONObject2 = jSONObject.optJSONObject("qrCodeSession");
        VIZQRCodeSession vIZQRCodeSession;
        if (optJSONObject2 != null) {
            String optNullableString3 = optNullableString(optJSONObject2, "qrResult");
            String optNullableString4 = optNullableString(optJSONObject2, "qrCodeType");
            // qrCodeType was set to null at the top, so a missing or unknown type leaves it null.
            if (optNullableString4 != null) {
                try {
                    qrCodeType = QRCodeType.valueOf(optNullableString4);
                } catch (IllegalArgumentException unused) {
                    LOGGER.log(Level.SEVERE, "Error parsing QRCodeType: " + optNullableString4);
                }
            }
            vIZQRCodeSession = new VIZQRCodeSession(qrCodeType, optNullableString3);
        } else {
            vIZQRCodeSession = null;
        }
        return new VIZImage(optNullableString, captureMode, qualityCriteria, features, parseImage, vIZOCRSession, vIZQRCodeSession);
    }

    /**
     * Same null rules as parseAccessControlReasonCode: missing, JSON-null or unknown names give
     * null.
     */
    public static AccessControlStatus.Verdict parseAccessControlVerdict(JSONObject jSONObject, String str) {
        if (jSONObject.isNull(str)) {
            return null;
        }
        String optString = jSONObject.optString(str);
        try {
            return AccessControlStatus.Verdict.valueOf(optString);
        } catch (IllegalArgumentException unused) {
            LOGGER.log(Level.SEVERE, "Error parsing AccessControlStatus.Verdict: " + optString);
            return null;
        }
    }

    /**
     * Gives null for a missing or JSON-null key and, through optJSONArray, also when the value is
     * not an array.
     */
    public static JSONArray optJsonArray(JSONObject jSONObject, String str) {
        if (jSONObject.isNull(str)) {
            return null;
        }
        return jSONObject.optJSONArray(str);
    }

    /**
     * Missing, JSON-null or unknown gender names all give null; only unknown ones are logged.
     */
    public static ICAODocumentContent.Gender parseGender(JSONObject jSONObject, String str) {
        if (jSONObject.isNull(str)) {
            return null;
        }
        String optString = jSONObject.optString(str);
        try {
            return ICAODocumentContent.Gender.valueOf(optString);
        } catch (IllegalArgumentException unused) {
            LOGGER.log(Level.SEVERE, "Error parsing ICAODocumentContent.Gender: " + optString);
            return null;
        }
    }

    /**
     * required defaults to false. Each of x, y, width and height uses -1 as its absent marker, so
     * a rectangle is built only when all four are present. A literal -1 in any of them also drops
     * it. Example: {x:10,y:20,width:100} without height gives a null rect.
     */
    public static Feature parseFeature(JSONObject jSONObject) {
        boolean optBoolean = jSONObject.optBoolean("required");
        JSONObject optJSONObject = jSONObject.optJSONObject("coordinates");
        Feature.Result result = null;
        Rect rect;
        if (optJSONObject != null) {
            int optInt = optJSONObject.optInt("x", -1);
            int optInt2 = optJSONObject.optInt("y", -1);
            int optInt3 = optJSONObject.optInt("width", -1);
            int optInt4 = optJSONObject.optInt("height", -1);
            if (optInt != -1 && optInt2 != -1 && optInt3 != -1 && optInt4 != -1) {
                rect = new Rect(optInt, optInt2, optInt3, optInt4);
            } else {
                rect = null;
            }
        } else {
            rect = null;
        }
        String resultName = optNullableString(jSONObject, "result");
        if (resultName != null) {
            try {
                result = Feature.Result.valueOf(resultName);
            } catch (IllegalArgumentException unused) {
                LOGGER.log(Level.SEVERE, "Error parsing Feature.Result: " + resultName);
            }
        }
        return new Feature(optBoolean, rect, result);
    }

    /**
     * A missing or JSON-null key gives UNKNOWN. Unlike the other enum parsers, an unrecognized
     * name is not caught here: valueOf throws IllegalArgumentException to the caller.
     */
    public static VerificationStatus.ReasonCode parseVerificationReasonCode(JSONObject jSONObject, String str) {
        if (jSONObject.isNull(str)) {
            return VerificationStatus.ReasonCode.UNKNOWN;
        }
        return VerificationStatus.ReasonCode.valueOf(jSONObject.optString(str, VerificationStatus.ReasonCode.UNKNOWN.name()));
    }

    /**
     * Separates absent from empty. Missing or JSON-null keys give null, where optString alone
     * would give an empty string. Other values are coerced, so a number 5 becomes "5".
     */
    public static String optNullableString(JSONObject jSONObject, String str) {
        if (jSONObject.isNull(str)) {
            return null;
        }
        return jSONObject.optString(str);
    }

    /**
     * Same rules as parseVerificationReasonCode: UNKNOWN when missing or JSON-null, an exception
     * when the name is unknown.
     */
    public static VerificationStatus.Verdict parseVerificationVerdict(JSONObject jSONObject, String str) {
        if (jSONObject.isNull(str)) {
            return VerificationStatus.Verdict.UNKNOWN;
        }
        return VerificationStatus.Verdict.valueOf(jSONObject.optString(str, VerificationStatus.Verdict.UNKNOWN.name()));
    }

    /**
     * required defaults to false. An absent or unknown result name leaves result null, and only
     * the unknown case is logged.
     */
    public static QualityCriterion parseQualityCriterion(JSONObject jSONObject) {
        QualityCriterion.Result result;
        boolean optBoolean = jSONObject.optBoolean("required");
        String resultName = optNullableString(jSONObject, "result");
        if (resultName != null) {
            try {
                result = QualityCriterion.Result.valueOf(resultName);
            } catch (IllegalArgumentException unused) {
                LOGGER.log(Level.SEVERE, "Error parsing QualityCriterium.Result: " + resultName);
                result = null;
            }
        } else {
            result = null;
        }
        return new QualityCriterion(optBoolean, result);
    }
}
