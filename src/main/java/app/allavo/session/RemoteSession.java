/*
 * Turns a locally captured identity-document reading into one multipart batch upload, and turns
 * the server's answer back into a session object. The first constructor starts a fresh session
 * from an active authentication challenge and the device's identifiers, while the second only
 * carries server, options, token and state into the copies that parseSession builds. send moves
 * state from UNCOMMITTED through SENDING to COMMITTED: it builds the batch with buildBatchBody,
 * posts it through createRequest and hands the first wrapped response to parseSession. deliver
 * separately posts analytics messages with the auth token when the options allow it. send throws
 * while an upload is in flight or after a result arrived, and an IOException or an error-callback
 * failure puts state back to UNCOMMITTED so the caller can retry.
 */
package app.allavo.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import i.a.connector.session.MessageListener;
import i.a.connector.session.ReadIdListener;
import i.a.connector.session.ServiceConfig;
import i.a.connector.session.Session;
import app.document.verification.LogMessage;
import i.a.connector.http.HttpException;
import i.a.connector.http.HttpRequest;
import app.net.body.BatchPart;
import app.net.body.LogMessageBody;
import app.net.body.MultipartBody;
import app.net.body.RequestBody;
import app.net.body.StreamBody;
import app.net.mime.HttpResponsePart;
import app.net.mime.JsonPart;
import app.net.mime.MimePart;
import app.net.mime.MultipartPart;
import app.util2.ErrorCallback;
import app.util2.ResultCallback;
import crypto.util.ProviderNames;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.App;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.CategoryInfo;
import nl.galtatia.mrtd.model.Chip;
import nl.galtatia.mrtd.model.ChipType;
import nl.galtatia.mrtd.model.ConsolidatedIdentityData;
import nl.galtatia.mrtd.model.ConsolidatedValue;
import nl.galtatia.mrtd.model.DGsEnum;
import nl.galtatia.mrtd.model.DeviceInfo;
import nl.galtatia.mrtd.model.Dimension;
import nl.galtatia.mrtd.model.DocumentContent;
import nl.galtatia.mrtd.model.DocumentContentBuilder;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.EDLDocumentContentBuilder;
import nl.galtatia.mrtd.model.FaceImage;
import nl.galtatia.mrtd.model.HashMatchResult;
import nl.galtatia.mrtd.model.ICAODocumentContentBuilder;
import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.model.MRZType;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.OCRConfiguration;
import nl.galtatia.mrtd.model.OCRSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.SessionType;
import nl.galtatia.mrtd.model.VIZImage;
import nl.galtatia.mrtd.model.VIZImages;
import nl.galtatia.mrtd.model.VIZSession;
import nl.galtatia.mrtd.model.VerificationStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on ReadIDSession, whose setters and getters hold the session id, client and device ids,
 * document content and the NFC, OCR and VIZ captures used throughout. This class adds only the
 * server link, the commit state, the options and the auth token.
 */
public class RemoteSession extends ReadIDSession implements Session, MessageListener {

    /**
     * Used for analytics posting failures, URL resolution errors, JSON serialization errors and
     * response parsing errors, while the nested field parsing in parseSession logs through
     * JsonModelParser.LOGGER instead.
     */
    public static final Logger LOG = Logger.getLogger("nl.galtatia");

    /**
     * Remote server with which to communicate.
     */
    public final ServiceConfig server;

    /**
     * Local state of session.
     */
    public CommitState state;

    /**
     * Configuration options for this session.
     */
    public final SessionConfig options;

    /**
     * Auth token sent as a bearer token when posting analytics.
     */
    public final String authToken;

    /**
     * Creates the uncommitted session for a reading that is about to be committed. The
     * ChipAuthSession receives the challenge, the server and the data group filter converted to an
     * id set (or null when no filter is configured). It becomes this session's NFC session, and
     * its challenge's session id becomes this session's id, which buildBatchBody later puts into
     * every image upload path.
     */
    public RemoteSession(final Context context, final ServiceConfig server, AaChallenge challenge, SessionConfig options, String payload) {
        ChipAuthSession chipAuthSession = new ChipAuthSession(
                challenge,
                server,
                options.dgFilter != null ? DGsEnum.convertToIdSet(Collections.unmodifiableSet(options.dgFilter)) : null,
                null);

        this.server = server;
        this.state = CommitState.UNCOMMITTED;
        this.options = options;

        // The payload argument becomes the auth token. deliver uses it as a bearer value, and
        // parseSession copies it into every session parsed from a response.
        this.authToken = payload;

        // The id must be set here, before any image parts are built, because buildBatchBody
        // substitutes it into each upload path.
        setSessionId(chipAuthSession.aaChallenge.sessionId);

        // Persist a random per-installation identifier on first use
        SharedPreferences sharedPreferences = context.getSharedPreferences("identifier", Context.MODE_PRIVATE);
        // Only the first session created on an installation generates an id. Later sessions reuse
        // the stored value, so the instance id stays the same until the app's data is cleared.
        if (!sharedPreferences.contains("instanceId")) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String instanceId = UUID.randomUUID().toString();
            editor.putString("instanceId", instanceId);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the read just below already sees the new id.
            editor.apply();
        }

        setInstanceId(sharedPreferences.getString("instanceId", null));
        // The client id is the application's package name, and the device id is the ANDROID_ID
        // secure setting read through the context's content resolver.
        setClientId(context.getApplicationContext().getPackageName());
        setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        setNFCSession(chipAuthSession);

        // The session type comes straight from the options here. Sessions parsed from a response
        // take theirs from the JSON instead and fall back to STANDARD.
        setSessionType(options.sessionType);

        // Collections.unmodifiableSet returns a read-only view rather than a copy, so later
        // changes made to options.dgFilter remain visible through the filter stored here.
        setIcaoDgsFilter(options.dgFilter != null ? Collections.unmodifiableSet(options.dgFilter) : null);
    }

    /**
     * Used by parseSession to start each parsed copy. It sets only the four fields of this class
     * and none of the ReadIDSession data, which parseSession fills in from the response JSON.
     */
    public RemoteSession(ServiceConfig server, SessionConfig options, String authToken, CommitState state) {
        this.server = server;
        this.options = options;
        this.state = state;
        this.authToken = authToken;
    }

    /**
     * Posts one analytics log message to the analytics/events path, resolved against the server
     * URL.
     */
    @Override
    public void deliver(LogMessage message) {
        // Nothing is sent unless the options enable analytics posting and an auth token exists. A
        // session constructed with a null payload therefore never posts.
        if (options.analyticsPostingEnabled && authToken != null) {
            try {
                HttpRequest request = createRequest("analytics/events", new LogMessageBody(message));
                String bearerToken = "Bearer " + authToken;
                // The token travels in a custom session authorization header with the Bearer
                // prefix, not in the standard Authorization header.
                request.connection.addRequestProperty("X-Galtatia-Session-Authorization", bearerToken);
                // The request is submitted without result callbacks. Any exception from building
                // or submitting it is logged and swallowed, so an analytics failure never reaches
                // the caller of deliver.
                request.submit();
            } catch (Exception ex) {
                LOG.log(Level.SEVERE, "Unable to post analytics log message", ex);
            }
        }
    }

    /**
     * Commits the session by posting a single multipart batch to the $batch path. The outcome goes
     * either to listener.requestSucceeded or to errorCallback, whether the failure is synchronous
     * or arrives later through the request.
     */
    @Override
    public void send(final ReadIdListener listener,
                     final ErrorCallback errorCallback) {
        // Only UNCOMMITTED passes this check. A second call during an upload, or after any result
        // arrived, fails immediately rather than posting the same session twice.
        if (state == CommitState.SENDING || state == CommitState.COMMITTED) {
            throw new IllegalStateException("Session has already been committed!");
        }

        // SENDING is set before any I/O starts, so a concurrent or repeated send made during the
        // upload already fails at the check above.
        state = CommitState.SENDING;
        try {
            // The body only describes the parts at this point. The session JSON itself is produced
            // inside its writeTo method, so it reflects the session's data at the time the body is
            // written.
            RequestBody body = buildBatchBody();
            // createRequest resolves $batch against the server URL. An IOException from creating
            // or submitting the request is handled by the catch at the end, and later failures
            // arrive through the error callback passed here.
            createRequest("$batch", body).submit().execute(
                    new ResultCallback<MimePart>() {
                        @Override
                        public void onResult(MimePart result) {
                            // State becomes COMMITTED before the content is inspected. Any
                            // delivered result, including an error status or an unparseable body,
                            // therefore leaves the session committed, and parseSession copies this
                            // state into the session it returns.
                            state = CommitState.COMMITTED;
                            // The response must be a multipart whose first part wraps an HTTP
                            // response. Only that first part is examined because buildBatchBody
                            // always puts the newSession POST first; any later parts answering the
                            // image uploads are not looked at.
                            if (result instanceof MultipartPart) {
                                MultipartPart multiPart = (MultipartPart) result;
                                List<MimePart> parts = multiPart.parts;
                                if (parts.size() > 0) {
                                    MimePart part = parts.get(0);
                                    if (part instanceof HttpResponsePart) {
                                        HttpResponsePart httpPart = (HttpResponsePart) part;
                                        // Only a 201 with no body counts as success with nothing
                                        // to parse. A JSON body with a 2xx status is parsed as a
                                        // session, and anything else is reported as an HttpException.
                                        if (httpPart.body != null || httpPart.statusCode != HttpURLConnection.HTTP_CREATED) {
                                            // For example, a 200 or 201 carrying a JSON body is
                                            // parsed into a session, while a 204 with no body
                                            // fails the JSON test and becomes HttpException(204).
                                            // A 400 with a JSON body also becomes an
                                            // HttpException, because the status must lie in 200 to
                                            // 299.
                                            if (httpPart.body instanceof JsonPart
                                                    && httpPart.statusCode >= HttpURLConnection.HTTP_OK
                                                    && httpPart.statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                                                JsonPart jsonPart = (JsonPart) httpPart.body;
                                                try {
                                                    // parseSession throws JSONException for malformed
                                                    // fields and IllegalArgumentException for an unknown
                                                    // document content type or MRZ type. Both are logged
                                                    // and passed to errorCallback while state stays
                                                    // COMMITTED.
                                                    listener.requestSucceeded(parseSession(jsonPart.json));
                                                } catch (JSONException | IllegalArgumentException ex) {
                                                    LOG.log(Level.SEVERE, "Error parsing response: " + ex.getMessage(), ex);
                                                    errorCallback.onError(ex);
                                                }
                                            } else {
                                                errorCallback.onError(new HttpException(httpPart.statusCode, httpPart.statusMessage));
                                            }
                                        } else {
                                            listener.requestSucceeded(null);
                                        }
                                    } else {
                                        // Each of the three malformed-response cases is reported
                                        // as an IllegalArgumentException through errorCallback,
                                        // after state has already become COMMITTED.
                                        errorCallback.onError(new IllegalArgumentException("Unexpected content in multipart response, expected wrapped HTTP response"));
                                    }
                                } else {
                                    errorCallback.onError(new IllegalArgumentException("MultipartMimeResponsePart does not contain any MIME parts"));
                                }
                            } else {
                                errorCallback.onError(new IllegalArgumentException("Response is not a MultipartMimeResponsePart"));
                            }
                        }
                    },
                    new ErrorCallback() {
                        @Override
                        public void onError(Throwable ex) {
                            // A failure reported by the request resets state, so the caller may
                            // call send again with the same session.
                            state = CommitState.UNCOMMITTED;
                            errorCallback.onError(ex);
                        }
                    });
        } catch (IOException ex) {
            // An IOException thrown synchronously, while creating or submitting the request,
            // follows the same path as an asynchronous failure: state goes back to UNCOMMITTED and
            // errorCallback receives the exception.
            state = CommitState.UNCOMMITTED;
            errorCallback.onError(ex);
        }
    }

    @Override
    public CommitState getState() {
        return state;
    }

    /**
     * Creates a new request, which is prepared but not executed or submitted.
     *
     * @param path the request target URL, relative to the server's base URL
     * @param body the request body
     * @return the newly created HttpRequest
     * @throws IOException if the request cannot be created
     */
    public final HttpRequest createRequest(String path, RequestBody body) throws IOException {
        // new URL(base, path) follows relative URL resolution. With a base path ending in /api/,
        // the $batch path becomes /api/$batch. A base ending in /api without the slash resolves to
        // /$batch, so the base URL needs a trailing slash for the paths to nest under it.
        URL url = server.getUrl();
        try {
            url = new URL(url, path);
        } catch (MalformedURLException ex) {
            LOG.log(Level.SEVERE, "We should not be able to reach this point with a bad base URL", ex);
        }

        return new HttpRequest(url, this.server, body, null);
    }

    /**
     * Builds a new session from the response JSON rather than updating this one. The copy keeps
     * this session's server, options, auth token and current state, which is COMMITTED when called
     * from send. Each top-level section (documentContent, consolidatedIdentityData, vizSession,
     * ocrSession, vizImages, nfcSession, app, chip, deviceInfo, lib) is handled only when it is
     * present as an object, so an absent section leaves that part of the copy unset.
     */
    public final RemoteSession parseSession(JSONObject json) throws JSONException {
        RemoteSession session = new RemoteSession(server, options, authToken, state);
        session.setSessionId(JsonModelParser.optNullableString(json, "sessionId"));
        session.setInstanceId(JsonModelParser.optNullableString(json, "instanceId"));
        session.setClientId(JsonModelParser.optNullableString(json, "clientId"));
        session.setDeviceId(JsonModelParser.optNullableString(json, "deviceId"));
        session.setOpaqueId(JsonModelParser.optNullableString(json, "opaqueId"));
        session.setCustomerApplicationReference(JsonModelParser.optNullableString(json, "customerApplicationReference"));

        try {
            // A missing sessionType makes valueOf receive null and throw NullPointerException, and
            // an unknown name throws IllegalArgumentException. Both fall back to STANDARD instead
            // of failing the parse.
            session.setSessionType(SessionType.valueOf(JsonModelParser.optNullableString(json, "sessionType")));
        } catch (IllegalArgumentException | NullPointerException ex) {
            session.setSessionType(SessionType.STANDARD);
        }
        // optBoolean returns false for a missing key, so the filter is read only when the flag is
        // explicitly true. Otherwise the copy has no data group filter.
        if (json.optBoolean("dgsFilterEnabled")) {
            session.setIcaoDgsFilter(JsonHelper.parseDgFilter(json, "icaoDgsFilter"));
        }
        // Each date is set only when parseDate returns one, so a missing date keeps whatever the
        // new session holds by default.
        Date creationDate = JsonHelper.parseDate(json, "creationDate");
        if (creationDate != null) {
            session.setCreationDate(creationDate);
        }
        Date expiryDate = JsonHelper.parseDate(json, "expiryDate");
        if (expiryDate != null) {
            session.setExpiryDate(expiryDate);
        }

        // The document content is rebuilt through a builder chosen by the @odata.type annotation,
        // filled first with shared fields and then with fields specific to that document kind.
        JSONObject documentContentJson = json.optJSONObject("documentContent");
        if (documentContentJson != null) {
            ServiceConfig serviceConfig = server;
            DocumentContentBuilder dcb;
            String oDataType = JsonModelParser.optNullableString(documentContentJson, "@odata.type");
            // ICAO and EDL content each get their own builder. Any other type, or a missing
            // annotation, throws IllegalArgumentException, which aborts the whole parse and
            // reaches send's errorCallback.
            if (oDataType != null && oDataType.equals("#nl.galtatia.mrtd.model.ICAODocumentContent")) {
                dcb = new ICAODocumentContentBuilder();
            } else if (oDataType != null && oDataType.equals("#nl.galtatia.mrtd.model.EDLDocumentContent")) {
                dcb = new EDLDocumentContentBuilder();
            } else {
                throw new IllegalArgumentException("JSON data does not contain ICAODocumentContent or EDLDocumentContent");
            }

            // Fields common to both document kinds are set on the shared builder first.
            // Kind-specific fields are added further down, after checking which builder was
            // chosen.
            dcb.withDateOfBirth(JsonModelParser.optNullableString(documentContentJson, "dateOfBirth"));
            dcb.withDateOfExpiry(JsonModelParser.optNullableString(documentContentJson, "dateOfExpiry"));
            dcb.withDocumentNumber(JsonModelParser.optNullableString(documentContentJson, "documentNumber"));
            dcb.withFullDateOfBirth(JsonHelper.parseDate(documentContentJson, "fullDateOfBirth"));
            dcb.withIssuingCountry(JsonModelParser.optNullableString(documentContentJson, "issuingCountry"));
            dcb.withInterpretedDateOfBirth(JsonModelParser.optNullableString(documentContentJson, "interpretedDateOfBirth"));
            dcb.withInterpretedDateOfExpiry(JsonModelParser.optNullableString(documentContentJson, "interpretedDateOfExpiry"));
            dcb.withInterpretedIssuingCountry(JsonModelParser.optNullableString(documentContentJson, "interpretedIssuingCountry"));
            dcb.withNameOfHolder(JsonModelParser.optNullableString(documentContentJson, "nameOfHolder"));
            dcb.withPersonalNumber(JsonModelParser.optNullableString(documentContentJson, "personalNumber"));
            dcb.withPrimaryIdentifier(JsonModelParser.optNullableString(documentContentJson, "primaryIdentifier"));
            dcb.withSecondaryIdentifier(JsonModelParser.optNullableString(documentContentJson, "secondaryIdentifier"));

            LinkedList<Integer> dgs = new LinkedList<>();
            // isNull is true for an absent key as well as for a JSON null, so either case leaves
            // the data group list empty rather than null. A present value that is not an array of
            // integers throws JSONException.
            if (!documentContentJson.isNull("datagroupNumbers")) {
                JSONArray dgArray = documentContentJson.getJSONArray("datagroupNumbers");
                for (int i = 0; i < dgArray.length(); i++) {
                    dgs.add(dgArray.getInt(i));
                }
            }
            dcb.withDataGroupNumbers(dgs);

            // Face images are read one entry at a time. Each entry is built from its color space,
            // source, MIME type, size and original image reference.
            if (!documentContentJson.isNull("faceImages")) {
                JSONArray faceImages = documentContentJson.getJSONArray("faceImages");
                for (int i = 0; i < faceImages.length(); i++) {
                    JSONObject faceImageJson = faceImages.getJSONObject(i);
                    Image.ImageColorSpace imageColorSpace = null;
                    FaceImage.SourceType sourceType = null;
                    // An unknown colorSpace or source name is logged and left null rather than
                    // failing the parse. A missing key or a JSON null skips the lookup altogether.
                    if (!faceImageJson.isNull("colorSpace")) {
                        String imageColorSpaceString = faceImageJson.optString("colorSpace");
                        try {
                            imageColorSpace = Image.ImageColorSpace.valueOf(imageColorSpaceString);
                        } catch (IllegalArgumentException ex) {
                            JsonModelParser.LOGGER.log(Level.SEVERE, "Error parsing Image.ImageColorSpace: " + imageColorSpaceString);
                        }
                    }
                    if (!faceImageJson.isNull("source")) {
                        String sourceTypeString = faceImageJson.optString("source");
                        try {
                            sourceType = FaceImage.SourceType.valueOf(sourceTypeString);
                        } catch (IllegalArgumentException ex) {
                            JsonModelParser.LOGGER.log(Level.SEVERE, "Error parsing FaceImage.SourceType: " + sourceTypeString);
                        }
                    }

                    String mimeType = JsonModelParser.optNullableString(faceImageJson, "mimeType");
                    // optInt returns 0 for a missing width or height.
                    int width = faceImageJson.optInt("width");
                    int height = faceImageJson.optInt("height");
                    // The original image reference is resolved against the server URL. When
                    // resolution yields null, the builder is still called for this entry, but with
                    // null instead of a FaceImageSource.
                    URL originalImageUrl = JsonModelParser.resolveUrl(serviceConfig.getUrl(), JsonModelParser.optNullableString(faceImageJson, "original"));

                    dcb.withFaceImage(originalImageUrl != null ? new FaceImageSource(serviceConfig, width, height, mimeType, imageColorSpace, sourceType, originalImageUrl) : null);
                }
            }
            // Signature images follow the same steps as face images but are wrapped in UrlImage.
            // They carry no color space or source type.
            if (!documentContentJson.isNull("signatureImages")) {
                JSONArray signatureImages = documentContentJson.getJSONArray("signatureImages");
                for (int i = 0; i < signatureImages.length(); i++) {
                    JSONObject signatureImageJson = signatureImages.getJSONObject(i);
                    String mimeType = JsonModelParser.optNullableString(signatureImageJson, "mimeType");
                    int width = signatureImageJson.optInt("width");
                    int height = signatureImageJson.optInt("height");
                    URL originalImageUrl = JsonModelParser.resolveUrl(serviceConfig.getUrl(), JsonModelParser.optNullableString(signatureImageJson, "original"));

                    dcb.withSignatureImage(originalImageUrl != null ? new UrlImage(serviceConfig, width, height, mimeType, originalImageUrl) : null);
                }
            }

            // This stays null only if neither branch below runs. That cannot happen here, because
            // the builder choice above throws for every type other than ICAO and EDL.
            DocumentContent documentContent = null;
            if (dcb instanceof ICAODocumentContentBuilder) {
                ICAODocumentContentBuilder icao = ((ICAODocumentContentBuilder) dcb);
                icao.withDocumentCode(JsonModelParser.optNullableString(documentContentJson, "documentCode"));
                icao.withGender(JsonModelParser.parseGender(documentContentJson, "gender"));
                icao.withCustodianInformation(JsonModelParser.optNullableString(documentContentJson, "custodian"));
                icao.withNationality(JsonModelParser.optNullableString(documentContentJson, "nationality"));
                icao.withInterpretedNationality(JsonModelParser.optNullableString(documentContentJson, "interpretedNationality"));
                icao.withUnicodeVersion(JsonModelParser.optNullableString(documentContentJson, "unicodeVersion"));
                icao.withLDSVersion(JsonModelParser.optNullableString(documentContentJson, "ldsVersion"));
                icao.withMRZString(JsonModelParser.optNullableString(documentContentJson, "MRZString"));
                icao.withMRZPrimaryIdentifier(JsonModelParser.optNullableString(documentContentJson, "mrzPrimaryIdentifier"));
                icao.withMRZSecondaryIdentifier(JsonModelParser.optNullableString(documentContentJson, "mrzSecondaryIdentifier"));
                // The place of birth and permanent address lists are passed on as parseStringList
                // returns them. otherNames, below, is only set when its list is non-null, leaving
                // the builder's own value otherwise.
                icao.withPlaceOfBirth(JsonModelParser.parseStringList(JsonModelParser.optJsonArray(documentContentJson, "placeOfBirthList")));
                icao.withProfession(JsonModelParser.optNullableString(documentContentJson, "profession"));
                icao.withPermanentAddress(JsonModelParser.parseStringList(JsonModelParser.optJsonArray(documentContentJson, "permanentAddress")));
                icao.withTelephone(JsonModelParser.optNullableString(documentContentJson, "telephone"));
                icao.withTitle(JsonModelParser.optNullableString(documentContentJson, "title"));

                List<String> otherNames = JsonModelParser.parseStringList(JsonModelParser.optJsonArray(documentContentJson, "otherNames"));
                if (otherNames != null) {
                    icao.withOtherNames(otherNames);
                }

                documentContent = icao.build();
            }
            if (dcb instanceof EDLDocumentContentBuilder) {
                EDLDocumentContentBuilder edl = ((EDLDocumentContentBuilder) dcb);
                edl.withCountryOfBirth(JsonModelParser.optNullableString(documentContentJson, "countryOfBirth"));
                edl.withDateOfIssue(JsonModelParser.optNullableString(documentContentJson, "dateOfIssue"));
                edl.withInterpretedDateOfIssue(JsonModelParser.optNullableString(documentContentJson, "interpretedDateOfIssue"));
                edl.withIssuingAuthority(JsonModelParser.optNullableString(documentContentJson, "issuingAuthority"));
                edl.withNameOfHolderAlt1(JsonModelParser.optNullableString(documentContentJson, "nameOfHolderAlt1"));
                edl.withNameOfHolderAlt2(JsonModelParser.optNullableString(documentContentJson, "nameOfHolderAlt2"));
                edl.withPlaceOfBirth(JsonModelParser.optNullableString(documentContentJson, "placeOfBirth"));
                edl.withPlaceOfBirthAlt(JsonModelParser.optNullableString(documentContentJson, "placeOfBirthAlt"));
                edl.withSAIString(JsonModelParser.optNullableString(documentContentJson, "SAIString"));
                edl.withSAIType(JsonModelParser.optNullableString(documentContentJson, "SAIType"));
                edl.withLDSVersion(JsonModelParser.optNullableString(documentContentJson, "ldsVersion"));

                // Categories are collected first and added to the builder afterwards, in array
                // order.
                ArrayList<CategoryInfo> categories = new ArrayList<CategoryInfo>();
                JSONArray jsonCategories = documentContentJson.optJSONArray("categories");

                if (jsonCategories != null) {
                    for (int i = 0; i < jsonCategories.length(); i++) {
                        // Array entries that are not JSON objects are skipped without logging.
                        JSONObject jsonCategory = jsonCategories.optJSONObject(i);
                        if (jsonCategory != null) {
                            try {
                                // optString returns an empty string for a missing key, so absent
                                // text fields become empty strings, not null. A JSONException
                                // raised while reading an entry drops only that category, and the
                                // loop continues with the next one.
                                String category = jsonCategory.optString("category");
                                String dateOfIssuance = jsonCategory.optString("dateOfIssuance");
                                Date fullDateOfIssuance = JsonHelper.parseDate(jsonCategory, "fullDateOfIssuance");
                                String interpretedDateOfIssuance = jsonCategory.optString("interpretedDateOfIssuance");
                                String dateOfExpiry = jsonCategory.optString("dateOfExpiry");
                                Date fullDateOfExpiry = JsonHelper.parseDate(jsonCategory, "fullDateOfExpiry");
                                String interpretedDateOfExpiry = jsonCategory.optString("interpretedDateOfExpiry");

                                categories.add(new CategoryInfo(category, dateOfIssuance, fullDateOfIssuance, interpretedDateOfIssuance, dateOfExpiry, fullDateOfExpiry, interpretedDateOfExpiry));
                            } catch (JSONException ex) {
                                JsonModelParser.LOGGER.log(Level.SEVERE, "Unable to parse date String, skip that entry and continue.");
                            }
                        }
                    }
                }

                for (CategoryInfo categoryInfo : categories) {
                    edl.withCategory(categoryInfo);
                }

                documentContent = edl.build();
            }

            session.setDocumentContent(documentContent);
        }

        JSONObject consolidatedIdentityDataJson = json.optJSONObject("consolidatedIdentityData");
        if (consolidatedIdentityDataJson != null) {
            // Each consolidated field is read as a value plus two companion keys, named after the
            // field with Source and SourceName appended. The field is contributed only when
            // parseConsolidatedValue returns non-null.
            ConsolidatedIdentityData cid = new ConsolidatedIdentityData();

            ConsolidatedValue documentCode = JsonModelParser.parseConsolidatedValue(consolidatedIdentityDataJson,
                    JsonModelParser.optNullableString(consolidatedIdentityDataJson, "documentCode"),
                    "documentCodeSource",
                    "documentCodeSourceName");
            if (documentCode != null) cid.contributeToDocumentCode(documentCode);

            ConsolidatedValue documentNumber = JsonModelParser.parseConsolidatedValue(consolidatedIdentityDataJson,
                    JsonModelParser.optNullableString(consolidatedIdentityDataJson, "documentNumber"),
                    "documentNumberSource",
                    "documentNumberSourceName");
            if (documentNumber != null) cid.contributeToDocumentNumber(documentNumber);

            ConsolidatedValue dateOfExpiry = JsonModelParser.parseConsolidatedValue(consolidatedIdentityDataJson,
                    JsonModelParser.optNullableString(consolidatedIdentityDataJson, "dateOfExpiry"),
                    "dateOfExpirySource",
                    "dateOfExpirySourceName");
            if (dateOfExpiry != null) cid.contributeToDateOfExpiry(dateOfExpiry);

            ConsolidatedValue issuingCountry = JsonModelParser.parseConsolidatedValue(consolidatedIdentityDataJson,
                    JsonModelParser.optNullableString(consolidatedIdentityDataJson, "issuingCountry"),
                    "issuingCountrySource",
                    "issuingCountrySourceName");
            if (issuingCountry != null) cid.contributeToIssuingCountry(issuingCountry);

            ConsolidatedValue primaryIdentifier = JsonModelParser.parseConsolidatedValue(consolidatedIdentityDataJson,
                    JsonModelParser.optNullableString(consolidatedIdentityDataJson, "primaryIdentifier"),
                    "primaryIdentifierSource",
                    "primaryIdentifierSourceName");
            if (primaryIdentifier != null) cid.contributeToPrimaryIdentifier(primaryIdentifier);

            ConsolidatedValue secondaryIdentifier = JsonModelParser.parseConsolidatedValue(consolidatedIdentityDataJson,
                    JsonModelParser.optNullableString(consolidatedIdentityDataJson, "secondaryIdentifier"),
                    "secondaryIdentifierSource",
                    "secondaryIdentifierSourceName");
            if (secondaryIdentifier != null) cid.contributeToSecondaryIdentifier(secondaryIdentifier);

            ConsolidatedValue nameOfHolder = JsonModelParser.parseConsolidatedValue(consolidatedIdentityDataJson,
                    JsonModelParser.optNullableString(consolidatedIdentityDataJson, "nameOfHolder"),
                    "nameOfHolderSource",
                    "nameOfHolderSourceName");
            if (nameOfHolder != null) cid.contributeToNameOfHolder(nameOfHolder);

            ConsolidatedValue personalNumber = JsonModelParser.parseConsolidatedValue(consolidatedIdentityDataJson,
                    JsonModelParser.optNullableString(consolidatedIdentityDataJson, "personalNumber"),
                    "personalNumberSource",
                    "personalNumberSourceName");
            if (personalNumber != null) cid.contributeToPersonalNumber(personalNumber);

            ConsolidatedValue placeOfBirth = JsonModelParser.parseConsolidatedValue(consolidatedIdentityDataJson,
                    JsonModelParser.optNullableString(consolidatedIdentityDataJson, "placeOfBirth"),
                    "placeOfBirthSource",
                    "placeOfBirthSourceName");
            if (placeOfBirth != null) cid.contributeToPlaceOfBirth(placeOfBirth);

            ConsolidatedValue dateOfBirth = JsonModelParser.parseConsolidatedValue(consolidatedIdentityDataJson,
                    JsonModelParser.optNullableString(consolidatedIdentityDataJson, "dateOfBirth"),
                    "dateOfBirthSource",
                    "dateOfBirthSourceName");
            if (dateOfBirth != null) cid.contributeToDateOfBirth(dateOfBirth);

            // Gender is the one plain field parsed through parseGender instead of being read as a
            // string.
            ConsolidatedValue gender = JsonModelParser.parseConsolidatedValue(consolidatedIdentityDataJson,
                    JsonModelParser.parseGender(consolidatedIdentityDataJson, "gender"),
                    "genderSource",
                    "genderSourceName");
            if (gender != null) cid.contributeToGender(gender);

            ConsolidatedValue nationality = JsonModelParser.parseConsolidatedValue(consolidatedIdentityDataJson,
                    JsonModelParser.optNullableString(consolidatedIdentityDataJson, "nationality"),
                    "nationalitySource",
                    "nationalitySourceName");
            if (nationality != null) cid.contributeToNationality(nationality);

            ConsolidatedIdentityData.Status chipVerification = null;
            // The status fields below hold enum names. A missing or null key leaves the value
            // null, and an unknown name is logged and also leaves it null. The null value still
            // goes to parseConsolidatedValue, which decides whether anything is contributed.
            if (!consolidatedIdentityDataJson.isNull("chipVerification")) {
                String chipVerificationString = consolidatedIdentityDataJson.optString("chipVerification");
                try {
                    chipVerification = ConsolidatedIdentityData.Status.valueOf(chipVerificationString);
                } catch (IllegalArgumentException ex) {
                    JsonModelParser.LOGGER.log(Level.SEVERE, "Error parsing ConsolidatedIdentityData.Status: " + chipVerificationString);
                }
            }

            ConsolidatedValue chipVerificationValue = JsonModelParser.parseConsolidatedValue(consolidatedIdentityDataJson,
                    chipVerification,
                    "chipVerificationSource",
                    "chipVerificationSourceName");
            if (chipVerificationValue != null) cid.contributeToChipVerification(chipVerificationValue);

            // Same steps as chipVerification, with the OptionalStatus enum.
            ConsolidatedIdentityData.OptionalStatus chipCloneDetection = null;
            if (!consolidatedIdentityDataJson.isNull("chipCloneDetection")) {
                String chipCloneDetectionString = consolidatedIdentityDataJson.optString("chipCloneDetection");
                try {
                    chipCloneDetection = ConsolidatedIdentityData.OptionalStatus.valueOf(chipCloneDetectionString);
                } catch (IllegalArgumentException ex) {
                    JsonModelParser.LOGGER.log(Level.SEVERE, "Error parsing ConsolidatedIdentityData.OptionalStatus: " + chipCloneDetectionString);
                }
            }
            ConsolidatedValue chipCloneDetectionValue = JsonModelParser.parseConsolidatedValue(consolidatedIdentityDataJson,
                    chipCloneDetection,
                    "chipCloneDetectionSource",
                    "chipCloneDetectionSourceName");
            if (chipCloneDetectionValue != null) cid.contributeToChipCloneDetection(chipCloneDetectionValue);

            // Same steps as chipVerification, with the ApprovalStatus enum.
            ConsolidatedIdentityData.ApprovalStatus visualVerification = null;
            if (!consolidatedIdentityDataJson.isNull("visualVerification")) {
                String visualVerificationString = consolidatedIdentityDataJson.optString("visualVerification");
                try {
                    visualVerification = ConsolidatedIdentityData.ApprovalStatus.valueOf(visualVerificationString);
                } catch (IllegalArgumentException ex) {
                    JsonModelParser.LOGGER.log(Level.SEVERE, "Error parsing ConsolidatedIdentityData.ApprovalStatus: " + visualVerificationString);
                }
            }
            ConsolidatedValue visualVerificationValue = JsonModelParser.parseConsolidatedValue(consolidatedIdentityDataJson,
                    visualVerification,
                    "visualVerificationSource",
                    "visualVerificationSourceName");
            if (visualVerificationValue != null) cid.contributeToVisualVerification(visualVerificationValue);

            // Same steps as chipVerification, with the MandatoryStatus enum.
            ConsolidatedIdentityData.MandatoryStatus selfieVerificationStatus = null;
            if (!consolidatedIdentityDataJson.isNull("selfieVerificationStatus")) {
                String selfieVerificationStatusString = consolidatedIdentityDataJson.optString("selfieVerificationStatus");
                try {
                    selfieVerificationStatus = ConsolidatedIdentityData.MandatoryStatus.valueOf(selfieVerificationStatusString);
                } catch (IllegalArgumentException ex) {
                    JsonModelParser.LOGGER.log(Level.SEVERE, "Error parsing ConsolidatedIdentityData.MandatoryStatus: " + selfieVerificationStatusString);
                }
            }
            ConsolidatedValue selfieVerificationStatusValue = JsonModelParser.parseConsolidatedValue(consolidatedIdentityDataJson,
                    selfieVerificationStatus,
                    "selfieVerificationStatusSource",
                    "selfieVerificationStatusSourceName");
            if (selfieVerificationStatusValue != null) cid.contributeToSelfieVerificationStatus(selfieVerificationStatusValue);

            // The selfie verification profile is plain text, so it needs no enum lookup before
            // being wrapped.
            ConsolidatedValue selfieVerificationProfile = JsonModelParser.parseConsolidatedValue(consolidatedIdentityDataJson,
                    JsonModelParser.optNullableString(consolidatedIdentityDataJson, "selfieVerificationProfile"),
                    "selfieVerificationProfileSource",
                    "selfieVerificationProfileSourceName");
            if (selfieVerificationProfile != null) cid.contributeToSelfieVerificationProfile(selfieVerificationProfile);

            session.setConsolidatedIdentityData(cid);
        }

        // Front and back images are parsed with the VIZ_FRONT and VIZ_BACK image types and this
        // session's id. A missing image object leaves that side unset, but the VIZSession is still
        // attached.
        JSONObject vizSessionJson = json.optJSONObject("vizSession");
        if (vizSessionJson != null) {
            ServiceConfig serviceConfig = server;
            String sessionId = getSessionId();
            VIZSession vizSession = new VIZSession();
            JSONObject frontImageJson = vizSessionJson.optJSONObject("frontImage");
            if (frontImageJson != null) {
                vizSession.setFrontImage(JsonModelParser.parseImage(serviceConfig, frontImageJson, JsonModelParser.ImageType.VIZ_FRONT, sessionId));
            }
            JSONObject backImageJson = vizSessionJson.optJSONObject("backImage");
            if (backImageJson != null) {
                vizSession.setBackImage(JsonModelParser.parseImage(serviceConfig, backImageJson, JsonModelParser.ImageType.VIZ_BACK, sessionId));
            }
            session.setVIZSession(vizSession);
        }

        JSONObject ocrSessionJson = json.optJSONObject("ocrSession");
        if (ocrSessionJson != null) {
            ServiceConfig serviceConfig = server;
            String sessionId = getSessionId();
            String mrz = JsonModelParser.optNullableString(ocrSessionJson, "mrz");
            String mrzTypeString = JsonModelParser.optNullableString(ocrSessionJson, "mrzType");
            // An unrecognised mrzType name makes valueOf throw IllegalArgumentException. That ends
            // the whole parse and is reported through send's errorCallback.
            MRZType mrzType = mrzTypeString != null ? MRZType.valueOf(mrzTypeString) : null;
            JSONObject mrzImageJson = ocrSessionJson.optJSONObject("mrzImage");
            Image mrzImage = mrzImageJson != null ? JsonModelParser.parseImage(serviceConfig, mrzImageJson, JsonModelParser.ImageType.MRZ, sessionId) : null;
            // The OCR session is set to null unless both the MRZ text and its type are present. An
            // MRZ image without them is not kept.
            session.setOCRSession(mrzType != null && mrz != null ? OCRSession.withMRZ(mrzType, mrz, mrzImage) : null);
        }

        // A VIZImages object is attached whenever this section exists, even if front, back and
        // custom are all missing and passed as null.
        JSONObject vizImagesJson = json.optJSONObject("vizImages");
        if (vizImagesJson != null) {
            ServiceConfig serviceConfig = server;
            String sessionId = getSessionId();
            JSONObject vizFrontJson = vizImagesJson.optJSONObject("vizFront");
            // Each of the three images uses its own image type, so the front, back and custom
            // images can be told apart later.
            VIZImage vizFront = vizFrontJson != null ? JsonModelParser.parseVizImage(serviceConfig, sessionId, vizFrontJson, JsonModelParser.ImageType.VIZ_IMAGE_FRONT) : null;
            JSONObject vizBackJson = vizImagesJson.optJSONObject("vizBack");
            VIZImage vizBack = vizBackJson != null ? JsonModelParser.parseVizImage(serviceConfig, sessionId, vizBackJson, JsonModelParser.ImageType.VIZ_IMAGE_BACK) : null;
            JSONObject vizCustomJson = vizImagesJson.optJSONObject("vizCustom");
            VIZImage vizCustom = vizCustomJson != null ? JsonModelParser.parseVizImage(serviceConfig, sessionId, vizCustomJson, JsonModelParser.ImageType.VIZ_IMAGE_CUSTOM) : null;
            session.setVIZImages(new VIZImages(vizFront, vizBack, vizCustom));
        }

        JSONObject nfcSessionJson = json.optJSONObject("nfcSession");
        if (nfcSessionJson != null) {
            NFCSession nfcSession = new NFCSession();
            JSONObject accessControlStatusJson = nfcSessionJson.optJSONObject("accessControlStatus");
            if (accessControlStatusJson != null) {
                AccessControlStatus accessControlStatus = new AccessControlStatus();
                // Only verdicts and reason codes travel in the JSON, read from paired keys such as
                // BAC and BACReason. The remaining arguments of setBAC, setPACE and setEACTA are
                // passed as null.
                accessControlStatus.setBAC(
                        JsonModelParser.parseAccessControlVerdict(accessControlStatusJson, "BAC"),
                        JsonModelParser.parseAccessControlReasonCode(accessControlStatusJson, "BACReason"),
                        null,
                        null
                );
                accessControlStatus.setPACE(
                        JsonModelParser.parseAccessControlVerdict(accessControlStatusJson, "PACE"),
                        JsonModelParser.parseAccessControlReasonCode(accessControlStatusJson, "PACEReason"),
                        null,
                        null,
                        null
                );
                accessControlStatus.setEACTA(
                        JsonModelParser.parseAccessControlVerdict(accessControlStatusJson, "EACTA"),
                        JsonModelParser.parseAccessControlReasonCode(accessControlStatusJson, "EACTAReason"),
                        null
                );
                nfcSession.setAccessControlStatus(accessControlStatus);
            }

            String documentTypeString = JsonModelParser.optNullableString(nfcSessionJson, "documentType");
            // An unknown document type name prints a stack trace and leaves the type unset rather
            // than failing the parse.
            if (documentTypeString != null) {
                try {
                    nfcSession.setDocumentType(DocumentType.valueOf(documentTypeString));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            JSONArray jsonFeatures = nfcSessionJson.optJSONArray("features");
            if (jsonFeatures != null) {
                // Collecting into a HashSet drops duplicates, so the array A, A, B yields the set
                // of A and B, in no defined order.
                Set<String> features = new HashSet<>();
                for (int i = 0; i < jsonFeatures.length(); i++) {
                    features.add(jsonFeatures.getString(i));
                }
                nfcSession.setFeatures(features);
            }

            JSONObject verificationStatusJson = nfcSessionJson.optJSONObject("verificationStatus");
            if (verificationStatusJson != null) {
                VerificationStatus verificationStatus = new VerificationStatus();

                // The chain list is created even without a certificateChain key, so setCS below
                // always receives a list, possibly empty.
                List<Certificate> documentSignerCertificateChain = new LinkedList<>();
                JSONArray jsonCertificateChain = verificationStatusJson.optJSONArray("certificateChain");
                if (jsonCertificateChain != null) {
                    try {
                        // Each array entry is a Base64 string decoded to DER bytes and turned into
                        // an X.509 certificate, in array order, by the factory from the provider
                        // named in ProviderNames. A CertificateException stops the loop, keeping
                        // only the certificates parsed before it.
                        CertificateFactory cf = CertificateFactory.getInstance("X.509", ProviderNames.PROVIDER_NAME);
                        for (int i = 0; i < jsonCertificateChain.length(); i++) {
                            String documentSignerCertificateString = jsonCertificateChain.getString(i);

                            byte[] derBytes = Base64.decode(documentSignerCertificateString, Base64.DEFAULT);
                            InputStream is = new ByteArrayInputStream(derBytes);
                            documentSignerCertificateChain.add(cf.generateCertificate(is));
                        }
                    } catch (CertificateException e) {
                        e.printStackTrace();
                    }
                }

                JSONArray hashResultsJson = JsonModelParser.optJsonArray(verificationStatusJson, "hashResults");
                // hashResults stays null when the key is absent, and setHT receives it as it is.
                // Otherwise entries are keyed by data group number.
                Map<Integer, HashMatchResult> hashResults = null;
                if (hashResultsJson != null) {
                    hashResults = new HashMap<>(hashResultsJson.length());
                    for (int i = 0; i < hashResultsJson.length(); i++) {
                        JSONObject hashResultJson = hashResultsJson.getJSONObject(i);
                        // dataGroup defaults to -1, and only positive numbers are stored. An entry
                        // without a data group, or with 0, is decoded but dropped. For a repeated
                        // number, the later entry replaces the earlier one.
                        int dgNumber = hashResultJson.optInt("dataGroup", -1);

                        String computedBase64Hash = JsonModelParser.optNullableString(hashResultJson, "computedHash");
                        String storedBase64Hash = JsonModelParser.optNullableString(hashResultJson, "storedHash");

                        // Hashes are Base64 decoded with NO_WRAP. A missing hash stays null inside
                        // its HashMatchResult.
                        byte[] computedHash = computedBase64Hash == null ? null : Base64.decode(computedBase64Hash, Base64.NO_WRAP);
                        byte[] storedHash = storedBase64Hash == null ? null : Base64.decode(storedBase64Hash, Base64.NO_WRAP);

                        if (dgNumber > 0) {
                            hashResults.put(dgNumber, new HashMatchResult(storedHash, computedHash));
                        }
                    }
                }

                JSONObject aaResultJson = verificationStatusJson.optJSONObject("AAResult");
                ActiveAuthenticationResult aaResult = null;
                if (aaResultJson != null) {
                    String base64challenge = JsonModelParser.optNullableString(aaResultJson, "challenge");
                    String base64response = JsonModelParser.optNullableString(aaResultJson, "response");

                    byte[] challenge = base64challenge == null ? null : Base64.decode(base64challenge, Base64.NO_WRAP);
                    byte[] response = base64response == null ? null : Base64.decode(base64response, Base64.NO_WRAP);
                    // Only the challenge and response bytes are restored. The first argument is
                    // passed as null.
                    aaResult = new ActiveAuthenticationResult(null, challenge, response);
                }

                JSONObject eacCaResultJson = verificationStatusJson.optJSONObject("CAResult");
                CAResult eacCaResult = null;
                if (eacCaResultJson != null) {
                    String base64keyId = JsonModelParser.optNullableString(eacCaResultJson, "keyId");
                    String eacCaResultOid = JsonModelParser.optNullableString(eacCaResultJson, "oid");

                    // The key id arrives as Base64. Its decoded bytes are turned into a BigInteger
                    // by ProviderNames.toUnsignedBigInteger, and a missing key id stays null.
                    BigInteger keyId = base64keyId == null ? null : ProviderNames.toUnsignedBigInteger(Base64.decode(base64keyId, Base64.NO_WRAP));

                    // Only the key id and the OID are restored. The other three CAResult arguments
                    // are null.
                    eacCaResult = new CAResult(keyId, null, null, eacCaResultOid, null);
                }

                // Each check gets its verdict and reason code from paired keys, such as CS and
                // CSReason. CS, HT, AA and EACCA also receive the supporting data parsed above; DS
                // receives none.
                verificationStatus.setCS(JsonModelParser.parseVerificationVerdict(verificationStatusJson, "CS"), JsonModelParser.parseVerificationReasonCode(verificationStatusJson, "CSReason"), documentSignerCertificateChain);
                verificationStatus.setDS(JsonModelParser.parseVerificationVerdict(verificationStatusJson, "DS"), JsonModelParser.parseVerificationReasonCode(verificationStatusJson, "DSReason"));
                verificationStatus.setHT(JsonModelParser.parseVerificationVerdict(verificationStatusJson, "HT"), JsonModelParser.parseVerificationReasonCode(verificationStatusJson, "HTReason"), hashResults);
                verificationStatus.setAA(JsonModelParser.parseVerificationVerdict(verificationStatusJson, "AA"), JsonModelParser.parseVerificationReasonCode(verificationStatusJson, "AAReason"), aaResult);
                verificationStatus.setEACCA(JsonModelParser.parseVerificationVerdict(verificationStatusJson, "EACCA"), JsonModelParser.parseVerificationReasonCode(verificationStatusJson, "EACCAReason"), eacCaResult);

                nfcSession.setVerificationStatus(verificationStatus);
            }

            session.setNFCSession(nfcSession);
        }

        JSONObject appJson = json.optJSONObject("app");
        if (appJson != null) {
            App app = new App();
            app.setAppVersion(JsonModelParser.optNullableString(appJson, "appVersion"));
            app.setCustomerName(JsonModelParser.optNullableString(appJson, "customerName"));
            app.setPackageName(JsonModelParser.optNullableString(appJson, "packageName"));
            session.setApp(app);
        }

        JSONObject chipJson = json.optJSONObject("chip");
        if (chipJson != null) {
            Chip chip = new Chip();

            // Chip types are gathered into a TreeSet, which keeps them sorted and without
            // duplicates. An unknown name is logged and skipped, so an array whose entries all
            // fail still sets an empty set.
            JSONArray jsonChipTypes = chipJson.optJSONArray("chipTypes");
            if (jsonChipTypes != null) {
                Set<ChipType> chipTypes = new TreeSet<>();
                for (int i = 0; i < jsonChipTypes.length(); i++) {
                    try {
                        String jsonChipType = jsonChipTypes.optString(i);
                        if (jsonChipType != null) {
                            chipTypes.add(ChipType.valueOf(jsonChipType));
                        }
                    } catch (IllegalArgumentException ex) {
                        JsonModelParser.LOGGER.log(Level.SEVERE, "Unable to parse ChipType String, skip that entry and continue.");
                    }
                }
                chip.setChipTypes(chipTypes);
            }

            // A missing chipRead key reads as false.
            chip.setChipRead(chipJson.optBoolean("chipRead"));
            session.setChip(chip);
        }

        JSONObject deviceInfoJson = json.optJSONObject("deviceInfo");
        if (deviceInfoJson != null) {
            // Missing strings go through optNullableString, a missing boolean reads as false, and
            // a missing maxTransceiveLength reads as 0.
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setBrand(JsonModelParser.optNullableString(deviceInfoJson, "brand"));
            deviceInfo.setExtendedLengthApduSupported(deviceInfoJson.optBoolean("extendedLengthApduSupported"));
            deviceInfo.setManufacturer(JsonModelParser.optNullableString(deviceInfoJson, "manufacturer"));
            deviceInfo.setMaxTransceiveLength(deviceInfoJson.optInt("maxTransceiveLength"));
            deviceInfo.setModel(JsonModelParser.optNullableString(deviceInfoJson, "model"));
            deviceInfo.setOSVersion(JsonModelParser.optNullableString(deviceInfoJson, "OSVersion"));
            deviceInfo.setPlatform(JsonModelParser.optNullableString(deviceInfoJson, "platform"));
            session.setDeviceInfo(deviceInfo);
        }

        JSONObject libJson = json.optJSONObject("lib");
        if (libJson != null) {
            Lib lib = new Lib();

            // The four version and country fields are strings. Each is read with optNullableString
            // directly from the lib section.
            lib.setCoreVersion(JsonModelParser.optNullableString(libJson, "coreVersion"));
            lib.setMobileCountryCode(JsonModelParser.optNullableString(libJson, "mobileCountryCode"));
            lib.setOCRVersion(JsonModelParser.optNullableString(libJson, "ocrVersion"));
            lib.setNFCVersion(JsonModelParser.optNullableString(libJson, "nfcVersion"));


            // The OCR configuration is created only when an ocrConfiguration object exists. The
            // values assigned below are read with optInt, optBoolean and optNullableString
            // defaults.
            JSONObject ocrConfigurationJson = libJson.optJSONObject("ocrConfiguration");
            if (ocrConfigurationJson != null) {
                OCRConfiguration ocrConfiguration = new OCRConfiguration();

                ocrConfiguration.setDiligence(libJson.optInt("diligence"));
                ocrConfiguration.setFocusMode(JsonModelParser.optNullableString(libJson, "focusMode"));
                ocrConfiguration.setScaleMode(JsonModelParser.optNullableString(libJson, "scaleMode"));
                ocrConfiguration.setDefaultCorrectnessCriterionUsed(libJson.optBoolean("defaultCorrectnessCriterionUsed"));

                JSONArray jsonAllowedSizes = libJson.optJSONArray("allowedSizes");
                if (jsonAllowedSizes != null) {
                    Set<Dimension> allowedSizes = new TreeSet<>();
                    for (int i = 0; i < jsonAllowedSizes.length(); i++) {
                        String allowedSizeString = jsonAllowedSizes.optString(i);
                        if (allowedSizeString != null) {
                            // Each size has two numbers joined by x. The first becomes the height
                            // and the second the width, so 720x1280 gives height 720 and width
                            // 1280. Text such as 720x splits into one part and is skipped, and a
                            // non-numeric part is logged and skipped.
                            String[] parts = allowedSizeString.split("x");
                            if (parts.length == 2) {
                                try {
                                    Dimension dimension = new Dimension();
                                    dimension.setHeight(Integer.parseInt(parts[0]));
                                    dimension.setWidth(Integer.parseInt(parts[1]));
                                    allowedSizes.add(dimension);
                                } catch (NumberFormatException ex) {
                                    JsonModelParser.LOGGER.log(Level.SEVERE, "Unable to parse allowed size String to Dimension, skip that entry and continue.");
                                }
                            }
                        }
                    }
                    ocrConfiguration.setAllowedSizes(allowedSizes);
                }

                lib.setOCRConfiguration(ocrConfiguration);
            }

            JSONObject mrtdConfigurationJson = libJson.optJSONObject("mrtdConfiguration");
            if (mrtdConfigurationJson != null) {
                MRTDConfiguration mrtdConfiguration = new MRTDConfiguration();

                JSONArray jsonAllowedFids = mrtdConfigurationJson.optJSONArray("allowedFids");
                if (jsonAllowedFids != null) {
                    List<Short> allowedFids = new ArrayList<>();
                    for (int i = 0; i < jsonAllowedFids.length(); i++) {
                        // Each FID is cast to short, which keeps only the low 16 bits. A value up
                        // to 32767 is kept as it is, while 70000 becomes 4464. A non-numeric entry
                        // reads as 0.
                        allowedFids.add((short) jsonAllowedFids.optInt(i));
                    }
                    mrtdConfiguration.setAllowedFIDs(allowedFids);
                }
                // A missing boolean flag reads as false and a missing integer as 0 under
                // optBoolean and optInt, so the absence of a flag cannot be told apart from an
                // explicit false.
                mrtdConfiguration.setAAEnabled(libJson.optBoolean("AAEnabled"));
                mrtdConfiguration.setBACByDefaultEnabled(libJson.optBoolean("BACByDefaultEnabled"));
                mrtdConfiguration.setClientServerBaseUrl(JsonModelParser.optNullableString(libJson, "clientServerBaseURL"));
                mrtdConfiguration.setClientServerHttpRetries(libJson.optInt("clientServerHttpRetries"));
                mrtdConfiguration.setClientServerHttpWaitPeriod(libJson.optInt("clientServerHttpWaitPeriod"));
                mrtdConfiguration.setCSCAKeyStoreType(JsonModelParser.optNullableString(libJson, "CSCAKeyStoreTypeName"));
                mrtdConfiguration.setDebugModeEnabled(libJson.optBoolean("debugModeEnabled"));
                mrtdConfiguration.setExtendedLengthAPDUEnabled(libJson.optBoolean("extendedLengthAPDUEnabled"));
                mrtdConfiguration.setDSCSEnabled(libJson.optBoolean("DSCSEnabled"));
                mrtdConfiguration.setEACCAEnabled(libJson.optBoolean("EACCAEnabled"));
                // An unknown document type name is logged and leaves the type unset. A missing one
                // is simply skipped.
                try {
                    String documentType = JsonModelParser.optNullableString(libJson, "documentType");
                    if (documentType != null) {
                        mrtdConfiguration.setDocumentType(DocumentType.valueOf(documentType));
                    }
                } catch (IllegalArgumentException ex) {
                    JsonModelParser.LOGGER.log(Level.SEVERE, "Unable to parse String to DocumentType!");
                }
                mrtdConfiguration.setExtendedLengthMaxBufferBlockSize(libJson.optInt("extendedLengthMaxBufferBlockSize"));
                mrtdConfiguration.setNFCReaderModePresenceCheckDelay(libJson.optInt("NFCReaderModePresenceCheckDelay"));
                mrtdConfiguration.setPACEEnabled(libJson.optBoolean("PACEEnabled"));
                mrtdConfiguration.setNFCMinimalIsoDepTimeout(libJson.optInt("NFCMinimalIsoDepTimeout"));

                lib.setMRTDConfiguration(mrtdConfiguration);
            }

            session.setLib(lib);
        }

        return session;
    }

    /**
     * Assembles the multipart request that send posts. It holds a POST to newSession carrying the
     * session JSON, followed by one PUT for each captured image whose data stream is available.
     * The newSession part is always first, which send relies on when it reads only the first
     * response part.
     */
    public final RequestBody buildBatchBody() {
        MultipartBody multipart = new MultipartBody();

        // The JSON is produced by SessionJsonMapper from this session, its options and the server
        // each time writeTo runs, not when the batch is assembled.
        RequestBody sessionRequestBody = new RequestBody() {
            @Override
            public void writeTo(OutputStream out) throws IOException {
                try {
                    // The writer is flushed but not closed. Closing it would close the underlying
                    // stream, which the multipart writing uses.
                    OutputStreamWriter osw = new OutputStreamWriter(out);
                    JSONObject root = SessionJsonMapper.sessionToJson(RemoteSession.this, options, server);
                    osw.write(root.toString());
                    osw.flush();
                } catch (JSONException ex) {
                    LOG.log(Level.SEVERE, "Unable to serialize to JSON", ex);
                    // A serialization failure is rethrown as IOException, the only checked
                    // exception writeTo declares. The multipart writing therefore sees one error
                    // type.
                    throw new IOException("Error writing JSON", ex);
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                // A fresh map is returned on every call, so a caller that changes the headers does
                // not affect later requests.
                Map<String, String> requestHeaders = new HashMap<>();
                requestHeaders.put("Content-Type", "application/json");
                return requestHeaders;
            }
        };

        // newSession is the only part whose path has no session id in it. Every image part below
        // targets a path under Sessions with the id filled in.
        BatchPart newSessionPart = new BatchPart("POST", "newSession", sessionRequestBody);
        multipart.parts.add(newSessionPart);

        // Both the VIZ session images and the VIZ images are uploaded only when options.vizCommit
        // is set. ocrCommit separately controls the MRZ image further down.
        if (options.vizCommit) {
            VIZSession vizSession = getVIZSession();
            if (vizSession != null) {
                Image frontImage = vizSession.getFrontImage();
                if (frontImage != null) {
                    // A null stream from getImageData skips that image without error. A non-null
                    // stream is wrapped in a StreamBody and read when the batch body is written.
                    InputStream is = frontImage.getImageData();
                    if (is != null) {
                        // The %sessionId% placeholder is replaced with the current session id, so
                        // an id of abc gives Sessions('abc')/vizSession/frontImage/image.
                        // String.replace throws NullPointerException for a null replacement, so an
                        // id must be set before image parts are built.
                        BatchPart frontImagePart = new BatchPart(
                                "PUT",
                                "Sessions('%sessionId%')/vizSession/frontImage/image".replace("%sessionId%", getSessionId()),
                                new StreamBody(is)
                        );
                        multipart.parts.add(frontImagePart);
                    }
                }

                Image backImage = vizSession.getBackImage();
                if (backImage != null) {
                    InputStream is = backImage.getImageData();
                    if (is != null) {
                        BatchPart backImagePart = new BatchPart(
                                "PUT",
                                "Sessions('%sessionId%')/vizSession/backImage/image".replace("%sessionId%", getSessionId()),
                                new StreamBody(is)
                        );
                        multipart.parts.add(backImagePart);
                    }
                }
            }

            // VIZ images are nested one level deeper than the VIZ session images, so their paths
            // end in image/image.
            VIZImages vizImages = getVIZImages();
            if (vizImages != null) {
                VIZImage frontVizImage = vizImages.getFrontVizImage();
                if (frontVizImage != null) {
                    Image frontImage = frontVizImage.getImage();
                    if (frontImage != null) {
                        InputStream is = frontImage.getImageData();
                        if (is != null) {
                            BatchPart frontImagePart = new BatchPart(
                                    "PUT",
                                    "Sessions('%sessionId%')/vizImages/vizFront/image/image".replace("%sessionId%", getSessionId()),
                                    new StreamBody(is)
                            );
                            multipart.parts.add(frontImagePart);
                        }
                    }
                }

                VIZImage backVizImage = vizImages.getBackVizImage();
                if (backVizImage != null) {
                    Image backImage = backVizImage.getImage();
                    if (backImage != null) {
                        InputStream is = backImage.getImageData();
                        if (is != null) {
                            BatchPart backImagePart = new BatchPart(
                                    "PUT",
                                    "Sessions('%sessionId%')/vizImages/vizBack/image/image".replace("%sessionId%", getSessionId()),
                                    new StreamBody(is)
                            );
                            multipart.parts.add(backImagePart);
                        }
                    }
                }

                // The custom image follows the same steps as the front and back images, under the
                // vizCustom path.
                VIZImage customVizImage = vizImages.getCustomVizImage();
                if (customVizImage != null) {
                    Image customImage = customVizImage.getImage();
                    if (customImage != null) {
                        InputStream is = customImage.getImageData();
                        if (is != null) {
                            BatchPart customImagePart = new BatchPart(
                                    "PUT",
                                    "Sessions('%sessionId%')/vizImages/vizCustom/image/image".replace("%sessionId%", getSessionId()),
                                    new StreamBody(is)
                            );
                            multipart.parts.add(customImagePart);
                        }
                    }
                }
            }
        }

        OCRSession ocrSession = getOCRSession();
        // Both conditions must hold: the session has an OCR capture and options.ocrCommit is set.
        // Only the MRZ image is uploaded as a separate part here.
        if (ocrSession != null && options.ocrCommit) {
            Image mrzImage = ocrSession.getMRZImage();
            if (mrzImage != null) {
                InputStream is = mrzImage.getImageData();
                if (is != null) {
                    BatchPart mrzImagePart = new BatchPart(
                            "PUT",
                            "Sessions('%sessionId%')/ocrSession/mrzImage/image".replace("%sessionId%", getSessionId()),
                            new StreamBody(is)
                    );
                    multipart.parts.add(mrzImagePart);
                }
            }
        }

        // With commit options off, or no image data available, the batch holds only the newSession
        // part.
        return multipart;
    }

}
