/*
 * Turns a ReadIDSession into an org.json tree wrapped under a single "session" key, with chip
 * files and signatures Base64-encoded as text. sessionToJson walks the session section by section:
 * chip access and verification results, OCR, app, chip, device, library configuration, NFC
 * metrics, exception log, document metadata, VIZ captures and images, and API call timings. Nested
 * items go to the smaller static converters below, and each of them returns null for null input,
 * so a missing section is passed on as null rather than built empty. A SessionConfig decides
 * whether OCR MRZ results are written, both at top level and inside each VIZ image. A
 * ServiceConfig adds client-server connection settings to the MRTD configuration block. The only
 * shared state is the static logger.
 */
package app.allavo.session;

import org.jmrtd.PassportService;
import android.util.Base64;

import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import i.a.connector.session.ServiceConfig;

import nl.galtatia.mrtd.model.API;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.App;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.Chip;
import nl.galtatia.mrtd.model.ChipType;
import nl.galtatia.mrtd.model.DeviceInfo;
import nl.galtatia.mrtd.model.Dimension;
import nl.galtatia.mrtd.model.DocumentMetadata;
import nl.galtatia.mrtd.model.ExceptionLogItem;
import nl.galtatia.mrtd.model.Feature;
import nl.galtatia.mrtd.model.Features;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.model.MRTDConfigurationPreferences;
import nl.galtatia.mrtd.model.NFC;
import nl.galtatia.mrtd.model.NFCAttempt;
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCount;
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCounts;
import nl.galtatia.mrtd.model.NFCFile;
import nl.galtatia.mrtd.model.NFCPerformanceMetric;
import nl.galtatia.mrtd.model.NFCPerformanceMetrics;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.OCRConfiguration;
import nl.galtatia.mrtd.model.OCRSession;
import nl.galtatia.mrtd.model.QualityCriteria;
import nl.galtatia.mrtd.model.QualityCriterion;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.Rect;
import nl.galtatia.mrtd.model.VIZ;
import nl.galtatia.mrtd.model.VIZCapture;
import nl.galtatia.mrtd.model.VIZCaptureRequest;
import nl.galtatia.mrtd.model.VIZCaptureResult;
import nl.galtatia.mrtd.model.VIZImage;
import nl.galtatia.mrtd.model.VIZImages;
import nl.galtatia.mrtd.model.VIZOCRSession;
import nl.galtatia.mrtd.model.VIZQRCodeSession;
import nl.galtatia.mrtd.model.VerificationStatus;
import nl.galtatia.mrtd.model.api.APICall;
import nl.galtatia.mrtd.model.api.Metadata;

import org.jmrtd.lds.PACEInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionJsonMapper {
    /**
     * Shared logger for the mapper; used here only to report an allowed OCR size whose width or
     * height is null.
     */
    public static final Logger LOGGER = Logger.getLogger("nl.galtatia");

    /**
     * Helper method to get the name of an enum skipping the null check.
     *
     * @param e input enum, may be null
     * @param <E> type of the enum to get the name of
     * @return the String representation of the enum name, or null if null was provided as input.
     */
    public static <E extends Enum<E>> String enumName(Enum<E> e) {
        return e == null ? null : e.name();
    }

    /**
     * Returns either null or an array with at least one entry, never an empty array. A null or
     * empty input returns null at once, and an array left empty after the loop is also collapsed
     * to null. The code-count block in sessionToJson relies on this: it tests the four phase
     * results for emptiness before building its object.
     */
    public static JSONArray nfcStatusCodeCountsToJson(final Collection<NFCCommunicationStatusCodeCount> codeCountList) throws JSONException {
        if (codeCountList == null || codeCountList.isEmpty()) {
            return null;
        }
        final JSONArray codeCounts = new JSONArray();
        for (final NFCCommunicationStatusCodeCount codeCount : codeCountList) {
            // A null element yields no JSONObject here, so the emptiness check below receives null
            // for it instead of an object with fields.
            final JSONObject jsonCount = codeCount == null ? null : new JSONObject();
            if (jsonCount != null) {
                JsonHelper.putInteger(jsonCount, "count", codeCount.getCount());
                JsonHelper.putString(jsonCount, "statusCode", codeCount.getStatusCode());
            }
            if (!JsonHelper.isEmptyObject(jsonCount)) {
                codeCounts.put(jsonCount);
            }
        }
        // Example: a list whose elements all produce nothing ends with length 0, so the caller
        // gets null and the phase is left out, exactly as for an empty input list.
        return codeCounts.length() == 0 ? null : codeCounts;
    }

    /**
     * Builds a feature as its nested coordinate box plus the result enum name and the required
     * flag. Returns null for a null feature so the caller can pass the result straight on.
     */
    public static JSONObject featureToJson(final Feature feature) throws JSONException {
        if (feature == null) {
            return null;
        }

        final JSONObject json = new JSONObject();
        final Rect coordinates = feature.getCoordinates();
        // Stays null when the feature has no rectangle, so "coordinates" is handed on as null
        // rather than as an empty object.
        JSONObject jsonCoordinates = null;

        if (coordinates != null) {
            jsonCoordinates = new JSONObject();
            JsonHelper.putInteger(jsonCoordinates, "x", coordinates.getX());
            JsonHelper.putInteger(jsonCoordinates, "y", coordinates.getY());
            JsonHelper.putInteger(jsonCoordinates, "width", coordinates.getWidth());
            JsonHelper.putInteger(jsonCoordinates, "height", coordinates.getHeight());
        }

        JsonHelper.putObject(json, "coordinates", jsonCoordinates);
        // enumName turns a null result into null instead of throwing, so a feature with no result
        // still serializes.
        JsonHelper.putString(json, "result", enumName(feature.getResult()));
        JsonHelper.putBoolean(json, "required", feature.isRequired());

        return json;
    }

    /**
     * Serializes the counters for one NFC phase: APDU count, bytes in each direction, duration,
     * largest command and response APDU, and reader status. sessionToJson calls it once for each
     * of the four phases, and a null phase gives null.
     */
    public static JSONObject performanceMetricToJson(final NFCPerformanceMetric metric) throws JSONException {
        if (metric == null) {
            return null;
        }

        final JSONObject json = new JSONObject();

        JsonHelper.putInteger(json, "apduEventCount", metric.getApduEventCount());
        JsonHelper.putInteger(json, "bytesReceived", metric.getBytesReceived());
        JsonHelper.putInteger(json, "bytesSent", metric.getBytesSent());
        JsonHelper.putInteger(json, "duration", metric.getDuration());
        JsonHelper.putInteger(json, "maxCommandAPDUSize", metric.getMaxCommandAPDUSize());
        JsonHelper.putInteger(json, "maxResponseAPDUSize", metric.getMaxResponseAPDUSize());
        JsonHelper.putString(json, "readerStatus", metric.getReaderStatus());

        return json;
    }

    /**
     * Serializes one image quality check as its required flag and result name. vizImageToJson
     * calls it for the finger, glare and sharpness checks.
     */
    public static JSONObject qualityCriterionToJson(final QualityCriterion value) throws JSONException {
        if (value == null) {
            return null;
        }

        final JSONObject json = new JSONObject();

        JsonHelper.putBoolean(json, "required", value.isRequired());
        JsonHelper.putString(json, "result", enumName(value.getResult()));

        return json;
    }

    /**
     * The session must be non-null because its getters are called with no check. sessionConfig and
     * clientServerConfig may each be null: a null sessionConfig lets OCR results through, and a
     * null clientServerConfig just leaves out the three connection settings. Sections are built in
     * a fixed order and each is attached to jsonSession before the next begins.
     */
    public static JSONObject sessionToJson(final ReadIDSession session, final SessionConfig sessionConfig,
                                           final ServiceConfig clientServerConfig) throws JSONException {
        final JSONObject jsonSession = new JSONObject();

        JsonHelper.putString(jsonSession, "clientId", session.getClientId());
        JsonHelper.putString(jsonSession, "deviceId", session.getDeviceId());
        JsonHelper.putString(jsonSession, "instanceId", session.getInstanceId());
        JsonHelper.putString(jsonSession, "sessionId", session.getSessionId());
        JsonHelper.putString(jsonSession, "opaqueId", session.getOpaqueId());
        /*
         * NFCSession
         */

        JSONObject nfcSessionJSON = null;
        NFCSession nfcSession = session.getNFCSession();
        // Only a ChipAuthSession is serialized. Any other NFCSession, or none, leaves
        // nfcSessionJSON null, so the "nfcSession" entry gets null.
        if (nfcSession != null && nfcSession instanceof ChipAuthSession) {
            ChipAuthSession chipAuthSession = (ChipAuthSession) nfcSession;
            nfcSessionJSON = new JSONObject();
            if (chipAuthSession.getDocumentType() != null) {
                // Each of the two handled document types is written as a fixed string. A null
                // type, or a constant other than these two, leaves "documentType" out.
                switch (chipAuthSession.getDocumentType()) {
                    case EU_EDL:
                        nfcSessionJSON.put("documentType", "EU_EDL");
                        break;
                    case ICAO_MRTD:
                        nfcSessionJSON.put("documentType", "ICAO_MRTD");
                        break;
                }

            }
            // Created even when the status is null, so "accessControlStatus" is always present on
            // a serialized chip session, possibly as an empty object.
            JSONObject accessControlStatusJSON = new JSONObject();
            AccessControlStatus accessControlStatus = chipAuthSession.getAccessControlStatus();
            if (accessControlStatus != null) {
                if (accessControlStatus.getBAC() != null) {
                    // Each protocol result is written by its enum name only when set. An unset
                    // BAC, PACE or EAC-TA entry simply has no key.
                    accessControlStatusJSON.put("BAC", accessControlStatus.getBAC().name());
                }
                if (accessControlStatus.getBACReason() != null) {
                    accessControlStatusJSON.put("BACReason", accessControlStatus.getBACReason().name());
                }
                if (accessControlStatus.getPACE() != null) {
                    accessControlStatusJSON.put("PACE", accessControlStatus.getPACE().name());
                }
                if (accessControlStatus.getPACEReason() != null) {
                    accessControlStatusJSON.put("PACEReason", accessControlStatus.getPACEReason().name());
                }
                if (accessControlStatus.getEACTA() != null) {
                    accessControlStatusJSON.put("EACTA", accessControlStatus.getEACTA().name());
                }
                if (accessControlStatus.getEACTAReason() != null) {
                    accessControlStatusJSON.put("EACTAReason", accessControlStatus.getEACTAReason());
                }
                PACEInfo chosenPACEInfo = accessControlStatus.getPACEInfo();
                if (chosenPACEInfo != null) {
                    String chosenPACEAlgorithm = chosenPACEInfo.getProtocolOIDString();
                    // Writes the chosen PACE protocol OID in dotted-string form. A null or empty
                    // string is skipped so the key is never written blank.
                    if (chosenPACEAlgorithm != null && !chosenPACEAlgorithm.isEmpty()) {
                        accessControlStatusJSON.put("usedPACEAlgorithmOID", chosenPACEAlgorithm);
                    }
                    BigInteger paceDomainParameterID = chosenPACEInfo.getParameterId();
                    // Only identifiers below Integer.MAX_VALUE are written, so intValue() cannot
                    // drop high bits. For example, an identifier of 13 passes and is stored as the
                    // int 13, while a value of 2^40 fails the check and the key is omitted.
                    if (paceDomainParameterID != null && paceDomainParameterID.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) < 0) {
                        accessControlStatusJSON.put("usedPACEDomainParametersID", paceDomainParameterID.intValue());
                    }
                }
                List<AccessControlStatus.AccessCredentialType> accessCredentialsTypeUsed = accessControlStatus.getCredentialTypesUsed();
                // Null entries are skipped. A non-empty list whose entries are all null therefore
                // still writes an empty "credentialTypesUsed" array.
                if (accessCredentialsTypeUsed != null && !accessCredentialsTypeUsed.isEmpty()) {
                    JSONArray accessControlCredentialTypesUsedJSON = new JSONArray();
                    for (AccessControlStatus.AccessCredentialType accessCredentialType : accessCredentialsTypeUsed) {
                        if (accessCredentialType != null) {
                            accessControlCredentialTypesUsedJSON.put(accessCredentialType.toString());
                        }
                    }
                    accessControlStatusJSON.put("credentialTypesUsed", accessControlCredentialTypesUsedJSON);
                }
            }
            nfcSessionJSON.put("accessControlStatus", accessControlStatusJSON);

            // As with access control, this object is attached even when there is no verification
            // status, in which case it stays empty.
            JSONObject verificationStatusJSON = new JSONObject();
            VerificationStatus verificationStatus = chipAuthSession.getVerificationStatus();
            if (verificationStatus != null) {
                // When a status exists, each of the four checks is written as a pair: the result
                // name and a separate reason name.
                verificationStatusJSON.put("AA", verificationStatus.getAA().name());
                verificationStatusJSON.put("AAReason", verificationStatus.getAAReason().name());
                verificationStatusJSON.put("DS", verificationStatus.getDS().name());
                verificationStatusJSON.put("DSReason", verificationStatus.getDSReason().name());
                verificationStatusJSON.put("CS", verificationStatus.getCS().name());
                verificationStatusJSON.put("CSReason", verificationStatus.getCSReason().name());
                verificationStatusJSON.put("HT", verificationStatus.getHT().name());
                verificationStatusJSON.put("HTReason", verificationStatus.getHTReason().name());

                // Always attached under "AAResult" once a status exists. It holds "response" only
                // when the authentication response bytes are present, encoded as Base64 with
                // NO_WRAP so no line breaks appear.
                JSONObject aaResultJSON = new JSONObject();
                ActiveAuthenticationResult aaResult = verificationStatus.getAAResult();
                if (aaResult != null) {
                    if (aaResult.getResponse() != null) {
                        aaResultJSON.put("response", Base64.encodeToString(aaResult.getResponse(), Base64.NO_WRAP));
                    }
                }
                verificationStatusJSON.put("AAResult", aaResultJSON);

                JSONObject caResultJSON = new JSONObject();
                CAResult caResult = verificationStatus.getEACCAResult();
                if (caResult != null) {
                    // The key id is a BigInteger, so toByteArray() gives its big-endian
                    // two's-complement bytes before Base64 encoding. When a part is missing, null
                    // is passed to put, and org.json's put with a null value removes that key, so
                    // absent parts are left out.
                    caResultJSON.put("keyId", caResult.getKeyId() == null ? null : Base64.encodeToString(caResult.getKeyId().toByteArray(), Base64.NO_WRAP));
                    // The PCD public key is written as its encoded form, the bytes returned by
                    // getEncoded(), also Base64 with NO_WRAP.
                    caResultJSON.put("pcdPublicKeyBytes", caResult.getPcdPublicKey() == null ? null : Base64.encodeToString(caResult.getPcdPublicKey().getEncoded(), Base64.NO_WRAP));
                    caResultJSON.put("oid", caResult.getOid());
                    caResultJSON.put("encryptedResponseBytes", caResult.getEncryptedResponse() == null ? null : Base64.encodeToString(caResult.getEncryptedResponse().getBytes(), Base64.NO_WRAP));
                }
                verificationStatusJSON.put("CAResult", caResultJSON);
            }
            nfcSessionJSON.put("verificationStatus", verificationStatusJSON);

            JSONArray nfcFiles = new JSONArray();
            // Files with no content are skipped before any filtering, so an entry in "data" always
            // carries encoded bytes.
            for (final NFCFile file : chipAuthSession.getData()) {
                if (file == null || file.getContent() == null) {
                    continue;
                }
                final short fid = file.getFid();

                // these files are always included, regardless of the data group selection
                final boolean isAlwaysIncluded =
                        fid == PassportService.EF_DG14 ||
                        fid == PassportService.EF_DG15 ||
                        fid == PassportService.EF_SOD ||
                        fid == PassportService.EF_COM;
                // A file is kept if it is one of the four always-included files, if the session
                // has no data group selection (null dataGroups keeps every file), or if its FID is
                // in the selection. The short FID is cast to int so that it boxes as an Integer
                // for the contains lookup.
                if (isAlwaysIncluded || chipAuthSession.dataGroups == null || chipAuthSession.dataGroups.contains((int) file.getFid())) { // only add included data groups
                    JSONObject fileJSON = new JSONObject();
                    String dataEncoded = Base64.encodeToString(file.getContent(), Base64.NO_WRAP);
                    // The short FID widens to int, so it lands in the JSON as a plain number next
                    // to its Base64 content.
                    fileJSON.put("fid", file.getFid());
                    fileJSON.put("data", dataEncoded);
                    nfcFiles.put(fileJSON);
                }
            }
            nfcSessionJSON.put("data", nfcFiles);

            // Feature strings are copied in iteration order. The key is left out entirely when the
            // list is null, but an empty list writes an empty array.
            if (chipAuthSession.getFeatures() != null) {
                JSONArray featuresJSON = new JSONArray();
                for (String cur : chipAuthSession.getFeatures()) {
                    featuresJSON.put(cur);
                }
                nfcSessionJSON.put("features", featuresJSON);
            }

        }
        JsonHelper.putObject(jsonSession, "nfcSession", nfcSessionJSON);

        /*
         * OCRSession
         */

        JSONObject ocrSessionJSON = null;
        OCRSession ocrSession = session.getOCRSession();
        // Reads as: emit OCR unless a config is present with ocrCommit false. Traced: a null
        // config gives true, ocrCommit true gives true, ocrCommit false gives false, and in that
        // last case "ocrSession" gets null even when an MRZ was read. vizImageToJson applies the
        // same rule.
        if (ocrSession != null && !(sessionConfig != null && !sessionConfig.ocrCommit)) {
            ocrSessionJSON = new JSONObject();
            JsonHelper.putString(ocrSessionJSON, "mrz", ocrSession.getMRZ());
            Enum<?> mrzType = ocrSession.getMRZType();
            if (mrzType != null) {
                // Written with toString() rather than name(), so the text follows the MRZ type
                // enum's own toString.
                JsonHelper.putString(ocrSessionJSON, "mrzType", mrzType.toString());
            }
        }
        JsonHelper.putObject(jsonSession, "ocrSession", ocrSessionJSON);

        /*
         * App
         */

        final JSONObject jsonApp;

        // App, chip and device sections share one pattern: a null model object becomes a null JSON
        // section, and otherwise its fields are copied one by one.
        App app = session.getApp();
        if (app == null) {
            jsonApp = null;
        } else {
            jsonApp = new JSONObject();
            JsonHelper.putString(jsonApp, "appVersion", app.getAppVersion());
            JsonHelper.putString(jsonApp, "customerName", app.getCustomerName());
            JsonHelper.putString(jsonApp, "packageName", app.getPackageName());
        }

        JsonHelper.putObject(jsonSession, "app", jsonApp);

        /*
         * Chip
         */

        final JSONObject jsonChip;

        final Chip chip = session.getChip();
        if (chip == null) {
            jsonChip = null;
        } else {
            jsonChip = new JSONObject();
            // Null chip types are skipped. The array is only attached when the chip reports a type
            // list at all.
            if (chip.getChipTypes() != null) {
                JSONArray chipTypes = new JSONArray();
                for (final ChipType chipType : chip.getChipTypes()) {
                    if (chipType != null) {
                        chipTypes.put(chipType.toString());
                    }
                }
                JsonHelper.putArray(jsonChip, "chipTypes", chipTypes);
            }
            JsonHelper.putBoolean(jsonChip, "chipRead", chip.getChipRead());
            JsonHelper.putBoolean(jsonChip, "extendedLengthAPDUSupported", chip.getExtendedLengthAPDUSupported());
        }

        JsonHelper.putObject(jsonSession, "chip", jsonChip);

        /*
         * DeviceInfo
         */

        final JSONObject jsonDeviceInfo;

        DeviceInfo deviceInfo = session.getDeviceInfo();
        if (deviceInfo == null) {
            jsonDeviceInfo = null;
        } else {
            jsonDeviceInfo = new JSONObject();
            JsonHelper.putString(jsonDeviceInfo, "brand", deviceInfo.getBrand());
            JsonHelper.putBoolean(jsonDeviceInfo, "extendedLengthApduSupported", deviceInfo.getExtendedLengthApduSupported());
            JsonHelper.putString(jsonDeviceInfo, "manufacturer", deviceInfo.getManufacturer());
            JsonHelper.putInteger(jsonDeviceInfo, "maxTransceiveLength", deviceInfo.getMaxTransceiveLength());
            JsonHelper.putString(jsonDeviceInfo, "model", deviceInfo.getModel());
            JsonHelper.putString(jsonDeviceInfo, "OSVersion", deviceInfo.getOSVersion());
            JsonHelper.putString(jsonDeviceInfo, "platform", deviceInfo.getPlatform());
        }

        JsonHelper.putObject(jsonSession, "deviceInfo", jsonDeviceInfo);

        /*
         * Lib
         */

        final JSONObject jsonLib;

        Lib lib = session.getLib();
        if (lib == null) {
            jsonLib = null;
        } else {
            // Library versions come first. The OCR configuration, MRTD configuration and
            // preferences then follow as nested objects, each null when its source is null.
            jsonLib = new JSONObject();
            JsonHelper.putString(jsonLib, "coreVersion", lib.getCoreVersion());
            JsonHelper.putString(jsonLib, "mobileCountryCode", lib.getMobileCountryCode());
            JsonHelper.putString(jsonLib, "ocrVersion", lib.getOCRVersion());
            JsonHelper.putString(jsonLib, "nfcVersion", lib.getNFCVersion());

            JSONObject ocrConfJSON;
            OCRConfiguration ocrConfig = lib.getOCRConfiguration();
            if (ocrConfig == null) {
                ocrConfJSON = null;
            } else {
                ocrConfJSON = new JSONObject();
                JsonHelper.putInteger(ocrConfJSON, "diligence", ocrConfig.getDiligence());
                JsonHelper.putString(ocrConfJSON, "focusMode", ocrConfig.getFocusMode());
                JsonHelper.putString(ocrConfJSON, "scaleMode", ocrConfig.getScaleMode());
                JsonHelper.putBoolean(ocrConfJSON, "defaultCorrectnessCriterionUsed", ocrConfig.getDefaultCorrectnessCriterionUsed());

                // Each allowed size becomes a "WIDTHxHEIGHT" string. For example, width 1280 and
                // height 720 give "1280x720". Null set entries are skipped, and iteration order
                // follows the set itself.
                Set<Dimension> allowedSizes = ocrConfig.getAllowedSizes();
                if (allowedSizes != null) {
                    JSONArray allowedSizesArray = new JSONArray();
                    for (final Dimension allowedSize : allowedSizes) {
                        if (allowedSize == null) {
                            continue;
                        }
                        String dimensionIdentifier = null;
                        Integer width = allowedSize.getWidth();
                        Integer height = allowedSize.getHeight();
                        // When either side is null the problem is logged at SEVERE and the
                        // identifier stays null. That null is still passed to put, so this size
                        // still adds an entry to the array.
                        if(width != null && height != null) {
                            dimensionIdentifier = allowedSize.getWidth() + "x" + allowedSize.getHeight();
                        } else {
                            LOGGER.log(Level.SEVERE,"Invalid dimension, width or height is null");
                        }
                        allowedSizesArray.put(dimensionIdentifier);
                    }
                    JsonHelper.putArray(ocrConfJSON, "allowedSizes", allowedSizesArray);
                }
            }
            JsonHelper.putObject(jsonLib, "ocrConfiguration", ocrConfJSON);

            JsonHelper.putString(jsonLib, "mobileCountryCode", lib.getMobileCountryCode());
            JsonHelper.putString(jsonLib, "ocrVersion", lib.getOCRVersion());
            JsonHelper.putString(jsonLib, "nfcVersion", lib.getNFCVersion());

            JSONObject mrtdConfJSON;
            MRTDConfiguration mrtdConfig = lib.getMRTDConfiguration();

            if (mrtdConfig == null) {
                mrtdConfJSON = null;
            } else {
                mrtdConfJSON = new JSONObject();
                if (mrtdConfig.getAllowedFIDs() != null) {
                    JSONArray allowedFIDsArray = new JSONArray();
                    // Each short FID widens to int and goes through JSONArray.put(int), so the
                    // array holds plain numbers.
                    for (short fid : mrtdConfig.getAllowedFIDs()) {
                        allowedFIDsArray.put(fid);
                    }
                    JsonHelper.putArray(mrtdConfJSON, "allowedFids", allowedFIDsArray);
                }
                JsonHelper.putBoolean(mrtdConfJSON, "AAEnabled", mrtdConfig.getAAEnabled());
                JsonHelper.putBoolean(mrtdConfJSON, "BACByDefaultEnabled", mrtdConfig.getBACByDefaultEnabled());
                // Connection settings are added only when a ServiceConfig was passed in. The URL
                // goes through putToString, and the retry count and timeout are written as
                // numbers.
                if(clientServerConfig != null) {
                    JsonHelper.putToString(mrtdConfJSON, "clientServerBaseURL", clientServerConfig.getUrl());
                    JsonHelper.putInteger(mrtdConfJSON, "clientServerHttpRetries", clientServerConfig.getRetryCount());
                    JsonHelper.putLong(mrtdConfJSON, "clientServerHttpWaitPeriod", clientServerConfig.getTimeout());
                }
                JsonHelper.putString(mrtdConfJSON, "CSCAKeyStoreTypeName", mrtdConfig.getCSCAKeyStoreTypeName());
                JsonHelper.putBoolean(mrtdConfJSON, "debugModeEnabled", mrtdConfig.getDebugModeEnabled());
                JsonHelper.putBoolean(mrtdConfJSON, "extendedLengthAPDUEnabled", mrtdConfig.getExtendedLengthAPDUEnabled());
                JsonHelper.putBoolean(mrtdConfJSON, "DSCSEnabled", mrtdConfig.getDSCSEnabled());
                JsonHelper.putBoolean(mrtdConfJSON, "EACCAEnabled", mrtdConfig.getEACCAEnabled());
                // The document type is turned to a string by toString here. A missing type passes
                // null rather than calling toString on null.
                JsonHelper.putString(mrtdConfJSON, "documentType", mrtdConfig.getDocumentType() != null ? mrtdConfig.getDocumentType().toString() : null);
                JsonHelper.putInteger(mrtdConfJSON, "extendedLengthMaxBufferBlockSize", mrtdConfig.getExtendedLengthMaxBufferBlockSize());
                JsonHelper.putInteger(mrtdConfJSON, "NFCReaderModePresenceCheckDelay", mrtdConfig.getNFCReaderModePresenceCheckDelay());
                JsonHelper.putBoolean(mrtdConfJSON, "PACEEnabled", mrtdConfig.getPACEEnabled());
                JsonHelper.putInteger(mrtdConfJSON, "NFCMinimalIsoDepTimeout", mrtdConfig.getNFCMinimalIsoDepTimeout());
                JsonHelper.putToString(mrtdConfJSON, "accessControlPriority", mrtdConfig.getAccessControlPriority());
            }

            JsonHelper.putObject(jsonLib, "mrtdConfiguration", mrtdConfJSON);

            final JSONObject mrtdConfigurationPreferences;
            MRTDConfigurationPreferences mrtdPrefs = lib.getMRTDConfigurationPreferences();

            // && binds tighter than ||, so this reads: no preferences object, or both preferences
            // unset. Either case gives a null preferences section instead of an object with two
            // null values.
            if (mrtdPrefs == null ||
                    mrtdPrefs.getExtendedLengthAPDUPreference() == null &&
                            mrtdPrefs.getAccessControlPreference() == null
            ) {
                mrtdConfigurationPreferences = null;
            } else {
                mrtdConfigurationPreferences = new JSONObject();
                JsonHelper.putString(mrtdConfigurationPreferences, "extendedLengthAPDUPreference", enumName(mrtdPrefs.getExtendedLengthAPDUPreference()));
                JsonHelper.putString(mrtdConfigurationPreferences, "accessControlPreference", enumName(mrtdPrefs.getAccessControlPreference()));
            }

            JsonHelper.putObject(jsonLib, "mrtdConfigurationPreferences", mrtdConfigurationPreferences);
        }

        JsonHelper.putObject(jsonSession, "lib", jsonLib);

        /*
         * NFC
         */

        JSONObject jsonNFC;

        NFC nfc = session.getNFC();
        if (nfc == null) {
            jsonNFC = null;
        } else {
            jsonNFC = new JSONObject();
            // NFC timing fields are written as longs straight from the model.
            JsonHelper.putLong(jsonNFC, "findTime", nfc.getFindTime());

            final NFCPerformanceMetrics metrics = nfc.getNfcPerformanceMetrics();

            final JSONObject jsonPerformanceMetrics;

            if (metrics == null) {
                jsonPerformanceMetrics = null;
            } else {
                jsonPerformanceMetrics = new JSONObject();
                // Each of the four phases is serialized on its own, so a missing phase gives a
                // null entry while the others are still written.
                JsonHelper.putObject(jsonPerformanceMetrics, "accessControl", performanceMetricToJson(metrics.getAccessControl()));
                JsonHelper.putObject(jsonPerformanceMetrics, "document", performanceMetricToJson(metrics.getDocument()));
                JsonHelper.putObject(jsonPerformanceMetrics, "ldsBuffering", performanceMetricToJson(metrics.getLdsBuffering()));
                JsonHelper.putObject(jsonPerformanceMetrics, "verification", performanceMetricToJson(metrics.getVerification()));
            }

            // The performance metrics object goes through putObjectIfNotEmpty, so a metrics holder
            // whose phases are all null need not appear in the output.
            JsonHelper.putObjectIfNotEmpty(jsonNFC, "nfcPerformanceMetrics", jsonPerformanceMetrics);

            JsonHelper.putBoolean(jsonNFC, "NFCTypeA", nfc.getNFCTypeA());
            JsonHelper.putBoolean(jsonNFC, "NFCTypeB", nfc.getNFCTypeB());
            JsonHelper.putLong(jsonNFC, "readTime", nfc.getReadTime());

            // Tag lost and found timestamps go through the conditional put. The tag technology
            // list just below uses the plain putArray instead.
            JSONArray tagLostTimestampsJSON = JsonHelper.toJsonArray(nfc.getTagLostTimestamps());
            JsonHelper.putArrayIfNotEmpty(jsonNFC, "tagLostTimestamps", tagLostTimestampsJSON);

            JSONArray tagFoundTimestampsJSON = JsonHelper.toJsonArray(nfc.getTagFoundTimestamps());
            JsonHelper.putArrayIfNotEmpty(jsonNFC, "tagFoundTimestamps", tagFoundTimestampsJSON);
            JsonHelper.putArray(jsonNFC, "tagTechnology", JsonHelper.toJsonArray(nfc.getTagTechnology()));

            JsonHelper.putBoolean(jsonNFC, "extendedLengthFallBackTriggered", nfc.isExtendedLengthFallbackTriggered());
            final NFCCommunicationStatusCodeCounts nfcCommunicationStatusCodeCounts = nfc.getNfcCommunicationStatusCodeCounts();

            JSONObject nfcCommunicationStatusCodeCountsJSON = null;
            if (nfcCommunicationStatusCodeCounts != null) {
                // All four phase arrays are built first, because the object below is created only
                // if at least one of them holds entries.
                final JSONArray accessControlCodeCounts = nfcStatusCodeCountsToJson(nfcCommunicationStatusCodeCounts.getAccessControl());
                final JSONArray ldsBufferingCodeCounts = nfcStatusCodeCountsToJson(nfcCommunicationStatusCodeCounts.getLdsBuffering());
                final JSONArray verificationCodeCounts = nfcStatusCodeCountsToJson(nfcCommunicationStatusCodeCounts.getVerification());
                final JSONArray documentCodeCounts = nfcStatusCodeCountsToJson(nfcCommunicationStatusCodeCounts.getDocument());

                // By De Morgan this is true when any of the four arrays is non-empty. Example: if
                // only the verification phase has counts, the object gets a single "verification"
                // key, and the three null arrays are skipped by putArrayIfNotEmpty.
                if (!(
                        JsonHelper.isEmptyArray(accessControlCodeCounts) &&
                                JsonHelper.isEmptyArray(ldsBufferingCodeCounts) &&
                                JsonHelper.isEmptyArray(verificationCodeCounts) &&
                                JsonHelper.isEmptyArray(documentCodeCounts)
                )) {

                    nfcCommunicationStatusCodeCountsJSON = new JSONObject();

                    JsonHelper.putArrayIfNotEmpty(nfcCommunicationStatusCodeCountsJSON, "accessControl", accessControlCodeCounts);
                    JsonHelper.putArrayIfNotEmpty(nfcCommunicationStatusCodeCountsJSON, "ldsBuffering", ldsBufferingCodeCounts);
                    JsonHelper.putArrayIfNotEmpty(nfcCommunicationStatusCodeCountsJSON, "verification", verificationCodeCounts);
                    JsonHelper.putArrayIfNotEmpty(nfcCommunicationStatusCodeCountsJSON, "document", documentCodeCounts);
                }
            }

            JsonHelper.putObjectIfNotEmpty(jsonNFC, "nfcCommunicationStatusCodeCounts", nfcCommunicationStatusCodeCountsJSON);

            // Each attempt records its access control priority as text, its extended-length flag
            // and its timestamp. A null list leaves attempts null, while an empty list produces an
            // empty array.
            final List<NFCAttempt> nfcAttempts = nfc.getAttempts();

            JSONArray attempts = null;
            if(nfcAttempts != null) {
                attempts = new JSONArray();
                for(NFCAttempt nfcAttempt : nfcAttempts) {
                    final JSONObject attempt = new JSONObject();
                    attempt.put("accessControlPriority", nfcAttempt.getAccessControlPriority().toString());
                    attempt.put("extendedLengthEnabled", nfcAttempt.getExtendedLengthEnabled());
                    attempt.put("timestamp", nfcAttempt.getTimestamp());

                    attempts.put(attempt);
                }
            }

            JsonHelper.putArrayIfNotEmpty(jsonNFC, "attempts", attempts);
        }

        JsonHelper.putObject(jsonSession, "NFC", jsonNFC);

        /*
         * ExceptionLog
         */

        final JSONArray jsonExceptions;

        final List<ExceptionLogItem> exceptions = session.getExceptions();
        // A null or empty exception log both give a null "exceptions" entry instead of an empty
        // array.
        if (exceptions == null || exceptions.isEmpty()) {
            jsonExceptions = null;
        } else {
            jsonExceptions = new JSONArray();

            for (final ExceptionLogItem exceptionLogItem : exceptions) {
                // Each log item keeps its level, category, message, stack trace text and
                // timestamp, in the order the list holds them.
                final JSONObject jsonException = new JSONObject();

                JsonHelper.putString(jsonException, "level", exceptionLogItem.getLevel());
                JsonHelper.putString(jsonException, "category", exceptionLogItem.getCategory());
                JsonHelper.putString(jsonException, "message", exceptionLogItem.getMessage());
                JsonHelper.putString(jsonException, "stackTrace", exceptionLogItem.getStackTrace());
                JsonHelper.putLong(jsonException, "timestamp", exceptionLogItem.getTimestamp());

                jsonExceptions.put(jsonException);
            }
        }

        JsonHelper.putArray(jsonSession, "exceptions", jsonExceptions);

        /*
         * DocumentMetadata
         */

        final JSONObject jsonDocumentMetadata;

        DocumentMetadata documentMetadata = session.getDocumentMetadata();
        // The metadata section is built only if at least one of its six fields is set. With all
        // six null it becomes null, rather than an object full of null values.
        if (
                documentMetadata == null ||
                        (
                                documentMetadata.getAccessControlLimitation() == null &&
                                        documentMetadata.getExtendedLengthAPDUFallbackSupport() == null &&
                                        documentMetadata.getNfcReadLocation() == null &&
                                        documentMetadata.getNfcChipSupport() == null &&
                                        documentMetadata.getCreationTimestamp() == null &&
                                        documentMetadata.getSource() == null
                        )
        ) {
            jsonDocumentMetadata = null;
        } else {
            jsonDocumentMetadata = new JSONObject();

            JsonHelper.putBoolean(jsonDocumentMetadata, "extendedLengthAPDUFallbackSupport", documentMetadata.getExtendedLengthAPDUFallbackSupport());
            // Enum fields go through enumName, so any one of them may be unset without throwing
            // while the others are written.
            JsonHelper.putString(jsonDocumentMetadata, "accessControlLimitation", enumName(documentMetadata.getAccessControlLimitation()));
            JsonHelper.putString(jsonDocumentMetadata, "nfcReadLocation", enumName(documentMetadata.getNfcReadLocation()));
            JsonHelper.putString(jsonDocumentMetadata, "nfcChipSupport", enumName(documentMetadata.getNfcChipSupport()));
            JsonHelper.putString(jsonDocumentMetadata, "source", enumName(documentMetadata.getSource()));
            JsonHelper.putLong(jsonDocumentMetadata, "creationTimestamp", documentMetadata.getCreationTimestamp());
        }

        JsonHelper.putObject(jsonSession, "documentMetadata", jsonDocumentMetadata);

        /*
         * VIZ
         */

        final JSONObject jsonViz;
        final VIZ viz = session.getViz();

        if (viz == null) {
            jsonViz = null;
        } else {
            jsonViz = new JSONObject();
            // Front, back and custom captures each go through vizCaptureToJson, so an absent side
            // becomes a null entry.
            JsonHelper.putObject(jsonViz, "front", vizCaptureToJson(viz.getFront()));
            JsonHelper.putObject(jsonViz, "back", vizCaptureToJson(viz.getBack()));
            JsonHelper.putObject(jsonViz, "custom", vizCaptureToJson(viz.getCustom()));
        }

        JsonHelper.putObject(jsonSession, "viz", jsonViz);

        /*
         * VIZImages
         */

        final JSONObject jsonVIZImages;
        final VIZImages imgs = session.getVIZImages();

        if (imgs == null) {
            jsonVIZImages = null;
        } else {
            jsonVIZImages = new JSONObject();
            // sessionConfig is passed down so that the OCR commit rule also covers the MRZ read
            // from each VIZ image.
            JsonHelper.putObject(jsonVIZImages, "vizFront", vizImageToJson(imgs.getFrontVizImage(), sessionConfig));
            JsonHelper.putObject(jsonVIZImages, "vizBack", vizImageToJson(imgs.getBackVizImage(), sessionConfig));
            JsonHelper.putObject(jsonVIZImages, "vizCustom", vizImageToJson(imgs.getCustomVizImage(), sessionConfig));
        }

        JsonHelper.putObject(jsonSession, "vizImages", jsonVIZImages);

        /*
         * API
         */

        JSONObject jsonApi = null;

        API api = session.getApi();
        if(api != null) {
            // jsonApi is reused. It first holds the metadata object, then is replaced by the
            // wrapper. When metadata is null, jsonApi is still null when handed under "metadata".
            // Example: an API model whose metadata has only a document-info call gives
            // {"metadata":{"getDocumentInfo":{...}}}.
            JSONObject jsonApiContent = new JSONObject();
            Metadata metaData = api.getMetadata();
            if(metaData != null) {
                JSONObject jsonMetaData = new JSONObject();
                JsonHelper.putObjectIfNotEmpty(jsonMetaData, "getDocumentInfo", apiCallToJson(metaData.getGetDocumentInfo()));
                JsonHelper.putObjectIfNotEmpty(jsonMetaData, "getDeviceInfo", apiCallToJson(metaData.getGetDeviceInfo()));
                jsonApi = jsonMetaData;
            }
            JsonHelper.putObjectIfNotEmpty(jsonApiContent, "metadata", jsonApi);
            jsonApi = jsonApiContent;
        }

        // A null API model leaves jsonApi null, and it goes through putObjectIfNotEmpty like the
        // other API entries.
        JsonHelper.putObjectIfNotEmpty(jsonSession, "api", jsonApi);

        // The finished session object is wrapped under a single "session" key, which is the root
        // this method returns.
        final JSONObject json = new JSONObject();
        json.put("session", jsonSession);

        return json;
    }

    /**
     * Converts a {@link VIZCapture} into a serialized JSON object.
     *
     * @param vizCapture VIZCapture to serialize
     * @return serialized JSON object, or null if a null object was provided as an input
     * @throws JSONException if something goes wrong during the serialization to JSON.
     */
    public static JSONObject vizCaptureToJson(final VIZCapture vizCapture) throws JSONException {
        if (vizCapture == null) {
            return null;
        }

        // Builds the capture as allowed page configurations, failure cause, cancellation time and
        // completion state, then a nested request and result object, each null when absent.
        final JSONObject vizCaptureJson = new JSONObject();

        if (vizCapture.getAllowedPageConfigurations() != null) {
            final JSONArray allowedPageConfigurations = new JSONArray();
            for (String cur : vizCapture.getAllowedPageConfigurations()) {
                allowedPageConfigurations.put(cur);
            }
            JsonHelper.putArray(vizCaptureJson, "allowedPageConfigurations", allowedPageConfigurations);
        }

        // The failure cause is stored under the key "failureCase", which is the name a consumer of
        // this JSON must read.
        JsonHelper.putString(vizCaptureJson, "failureCase", vizCapture.getFailureCause());
        JsonHelper.putLong(vizCaptureJson, "cancelledAfter", vizCapture.getCancelledAfter());
        JsonHelper.putString(vizCaptureJson, "completion", enumName(vizCapture.getCompletion()));

        final JSONObject vizCaptureRequestJson;
        final VIZCaptureRequest vizCaptureRequest = vizCapture.getRequest();

        if (vizCaptureRequest == null) {
            vizCaptureRequestJson = null;

        } else {
            // The request records the description, each quality or content requirement, which
            // requirements may be relaxed, and the delay before manual capture is allowed.
            vizCaptureRequestJson = new JSONObject();
            JsonHelper.putString(vizCaptureRequestJson, "description", vizCaptureRequest.getDescription());
            JsonHelper.putBoolean(vizCaptureRequestJson, "requireSharpImage", vizCaptureRequest.getRequireSharpImage());
            JsonHelper.putBoolean(vizCaptureRequestJson, "requireNoGlareOnDocument", vizCaptureRequest.getRequireNoGlareOnDocument());
            JsonHelper.putBoolean(vizCaptureRequestJson, "requireNoFingerOnDocument", vizCaptureRequest.getRequireNoFingerOnDocument());
            JsonHelper.putBoolean(vizCaptureRequestJson, "requireMRZ", vizCaptureRequest.getRequireMRZ());
            JsonHelper.putBoolean(vizCaptureRequestJson, "requireQRCode", vizCaptureRequest.getRequireQRCode());
            JsonHelper.putBoolean(vizCaptureRequestJson, "requireFaceImage", vizCaptureRequest.getRequireFaceImage());
            JsonHelper.putBoolean(vizCaptureRequestJson, "allowLoweringQualityRequirements", vizCaptureRequest.getAllowLoweringQualityRequirements());
            JsonHelper.putBoolean(vizCaptureRequestJson, "allowDisregardingMRZRequirement", vizCaptureRequest.getAllowDisregardingMRZRequirement());
            JsonHelper.putBoolean(vizCaptureRequestJson, "allowDisregardingQRCodeRequirement", vizCaptureRequest.getAllowDisregardingQRCodeRequirement());
            JsonHelper.putBoolean(vizCaptureRequestJson, "allowDisregardingFaceImageRequirement", vizCaptureRequest.getAllowDisregardingFaceImageRequirement());
            JsonHelper.putLong(vizCaptureRequestJson, "allowManualCaptureAfter", vizCaptureRequest.getAllowManualCaptureAfter());
            // MRZ validation is written through putToString, so its text form is used.
            JsonHelper.putToString(vizCaptureRequestJson, "mrzValidation", vizCaptureRequest.getMrzValidation());
        }

        JsonHelper.putObject(vizCaptureJson, "request", vizCaptureRequestJson);

        final JSONObject vizCaptureResultJson;
        final VIZCaptureResult vizCaptureResult = vizCapture.getResult();

        if (vizCaptureResult == null) {
            vizCaptureResultJson = null;

        } else {
            // The result records which page configuration matched, timings for when the document
            // was first seen and when it was captured, and the number of full-resolution attempts.
            vizCaptureResultJson = new JSONObject();
            JsonHelper.putString(vizCaptureResultJson, "pageCaptureConfigurationName", vizCaptureResult.getPageCaptureConfigurationName());
            JsonHelper.putLong(vizCaptureResultJson, "documentFirstSeenAfter", vizCaptureResult.getDocumentFirstSeenAfter());
            JsonHelper.putLong(vizCaptureResultJson, "documentCapturedAfter", vizCaptureResult.getDocumentCapturedAfter());
            JsonHelper.putInteger(vizCaptureResultJson, "numberOfFullResAttempts", vizCaptureResult.getNumberOfFullResAttempts());
        }

        JsonHelper.putObject(vizCaptureJson, "result", vizCaptureResultJson);

        return vizCaptureJson;
    }

    /**
     * Converts a {@link VIZImage} into a serialized JSON object.
     *
     * @param vizImage VIZImage to serialize
     * @return serialized JSON object, or null if a null object was provided as an input
     * @throws JSONException if something goes wrong during the serialization to JSON.
     */
    public static JSONObject vizImageToJson(final VIZImage vizImage, final SessionConfig sessionConfig) throws JSONException {
        if (vizImage == null) {
            return null;
        }

        // The image is built from its description and capture mode name, followed by four nested
        // parts: quality criteria, features, OCR session and QR code session. Each part is null
        // when its source is null.
        final JSONObject vizImageJson = new JSONObject();

        JsonHelper.putString(vizImageJson, "description", vizImage.getDescription());
        JsonHelper.putString(vizImageJson, "captureMode", enumName(vizImage.getCaptureMode()));

        final JSONObject jsonQualityCriteria;
        final QualityCriteria qualityCriteria = vizImage.getQualityCriteria();

        if (qualityCriteria == null) {
            jsonQualityCriteria = null;

        } else {
            // Each criterion goes through qualityCriterionToJson, so a criterion that was not
            // evaluated becomes a null entry.
            jsonQualityCriteria = new JSONObject();
            JsonHelper.putObject(jsonQualityCriteria, "noFinger", qualityCriterionToJson(qualityCriteria.getNoFinger()));
            JsonHelper.putObject(jsonQualityCriteria, "noGlare", qualityCriterionToJson(qualityCriteria.getNoGlare()));
            JsonHelper.putObject(jsonQualityCriteria, "sharpImage", qualityCriterionToJson(qualityCriteria.getSharpImage()));
        }

        JsonHelper.putObject(vizImageJson, "qualityCriteria", jsonQualityCriteria);

        final JSONObject jsonFeatures;
        final Features features = vizImage.getFeatures();

        if (features == null) {
            jsonFeatures = null;

        } else {
            // Face image, MRZ, QR code and whole-document features each go through featureToJson
            // with its coordinates box.
            jsonFeatures = new JSONObject();
            JsonHelper.putObject(jsonFeatures, "faceImage", featureToJson(features.getFaceImage()));
            JsonHelper.putObject(jsonFeatures, "mrz", featureToJson(features.getMrz()));
            JsonHelper.putObject(jsonFeatures, "qrCode", featureToJson(features.getQRCode()));
            JsonHelper.putObject(jsonFeatures, "document", featureToJson(features.getDocument()));
        }

        JsonHelper.putObject(vizImageJson, "features", jsonFeatures);

        final JSONObject jsonVizOcrSession;
        final VIZOCRSession vizOcrSession = vizImage.getVIZOCRSession();

        // Same OCR gate as in sessionToJson, written the other way round. Here the MRZ is dropped
        // when the session is missing or when a config is present with ocrCommit false.
        if (vizOcrSession == null || (sessionConfig != null && !sessionConfig.ocrCommit)) {
            jsonVizOcrSession = null;

        } else {
            jsonVizOcrSession = new JSONObject();
            JsonHelper.putString(jsonVizOcrSession, "mrz", vizOcrSession.getMRZ());
            JsonHelper.putString(jsonVizOcrSession, "mrzType", enumName(vizOcrSession.getMrzType()));
        }

        JsonHelper.putObject(vizImageJson, "ocrSession", jsonVizOcrSession);

        final JSONObject jsonVizQRCodeSession;
        final VIZQRCodeSession vizQrCodeSession = vizImage.getVIZQRCodeSession();

        if (vizQrCodeSession == null) {
            jsonVizQRCodeSession = null;

        } else {
            // QR results are not gated by ocrCommit. The decoded text and the type name are
            // written whenever a QR session exists.
            jsonVizQRCodeSession = new JSONObject();
            JsonHelper.putString(jsonVizQRCodeSession, "qrResult", vizQrCodeSession.getQRResult());
            JsonHelper.putString(jsonVizQRCodeSession, "qrCodeType", enumName(vizQrCodeSession.getQRCodeType()));
        }

        JsonHelper.putObject(vizImageJson, "qrCodeSession", jsonVizQRCodeSession);

        return vizImageJson;
    }

    /**
     * Converts an {@link APICall} into a serialized JSON object.
     *
     * @param apiCall APICall to serialize
     * @return serialized JSON object, or null if a null object was provided as an input
     * @throws JSONException if something goes wrong during the serialization to JSON.
     */
    public static JSONObject apiCallToJson(APICall apiCall) throws JSONException {
        if (apiCall == null) {
            return null;
        }

        // Only the call's duration and timeout flag are recorded. sessionToJson passes the result
        // on under the metadata key for that call.
        JSONObject apiCallJson = new JSONObject();
        JsonHelper.putLong(apiCallJson, "duration", apiCall.getDuration());
        JsonHelper.putBoolean(apiCallJson, "timeout", apiCall.getTimeout());
        return apiCallJson;
    }
}
