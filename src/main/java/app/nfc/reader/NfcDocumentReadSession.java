/*
 * Runs one NFC chip read of an identity document, turning reader callbacks into session updates,
 * parsed document content, remote log entries and UI progress calls. The constructor builds the
 * verifier with the JMRTD security provider temporarily on top. startReading submits type
 * selection and the read task to executors chosen by the tag timeout, and keeps the task's Future
 * for cancel. onDocumentStart sets documentType and empties dataGroups, onLdsStart stores EF.COM
 * in the ICAO or eDL builder, and each onDataGroupFinished stores one group and rebuilds the full
 * document content from it. onDocumentFinished logs metadata and outcome and sends the remote log.
 */
package app.nfc.reader;

import net.sf.scuba.smartcards.ISO7816;
import org.jmrtd.PassportService;
import android.nfc.tech.IsoDep;
import nl.galtatia.logging.android.RemoteLogger;

import lds.files.COMFile;
import lds.files.DG12File;
import lds.files.DG1File;
import lds.files.DocumentCategory;
import lds.files.DrivingLicenseFileB;
import lds.files.DrivingLicenseFileC;
import lds.files.EDocumentFile;
import lds.files.EdlMrzFields;
import app.allavo.model.ReadIdController;
import app.allavo.model.ReadPhase;
import app.allavo.model.Side;
import app.document.verification.NfcReport;
import icao.datagroup.DataGroupSerializable;
import docmetadata.AccessControlLimitation2;
import docmetadata.ChipSupport;
import docmetadata.DocumentVersion;
import docmetadata.ReadLocation;
import app.nfc.reader.executor.ReaderExecutors;
import app.nfc.reader.internal.AccessControlState;
import app.nfc.reader.state.NfcSessionState;
import app.nfc.session.model.remote.RemoteReadIDSession;
import app.util2.Cancelable;
import app.verification.ChipRecord;
import app.verification.TaggedData;
import app.verification.DocumentContentBuilder2;
import app.verification.DocumentFiles;
import app.verification.ErrorHandler;
import app.verification.JmrtdSecurityProvider;
import app.verification.PassportReader;
import app.verification.ProcessingOptions;
import app.verification.ReadState;
import app.verification.ServiceConfig;
import app.verification.ReaderUtils;
import app.verification.ReadingCallbacks;
import app.verification.VerificationContext;
import app.verification.VerifierFactory;
import app.verification.VerifierMarker;
import app.verification.ProcessMarker;
import app.util.AppUtils;
import ui.nfc.read.progress.EventProgressIndicator;

import com.pelmelin.core.events.NFCVerificationProcessStarted;
import com.pelmelin.core.utils.LogUtils;

import eu.quamera.passportreader.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.KeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.data.Gender;

import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.AccessControlType;
import nl.galtatia.mrtd.model.CategoryInfo;
import nl.galtatia.mrtd.model.ConsolidatedDocumentContentContributor;
import nl.galtatia.mrtd.model.ConsolidatedIdentityData;
import nl.galtatia.mrtd.model.DocumentContent;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.EDLDocumentContent;
import nl.galtatia.mrtd.model.FaceImage;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.model.NFC;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.OCRSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy;
import nl.galtatia.mrtd.model.SessionType;
import nl.galtatia.mrtd.model.VIZImages;
import nl.galtatia.mrtd.model.VerificationStatus;

import org.jmrtd.lds.icao.MRZInfo;

/**
 * Holds the mutable state of a single read. Earlier callbacks write documentType, dataGroups,
 * sodBytes and the two builders, and later callbacks read them back. readerState and readerConfig
 * are assigned from outside, and onLdsFinished dereferences readerConfig, so it must be set before
 * the LDS finishes.
 */
public class NfcDocumentReadSession implements Cancelable, ProcessMarker {
    /**
     * Shared with ReaderErrorLogger, which logs reader and verifier exceptions here under the same
     * logger name.
     */
    public static final Logger logger = Logger.getLogger("nl.galtatia.nfcjmrtd");

    public final ChipReadLogger readController;
    public final ErrorHandler errorListener;
    public final ReadIDSession readIdSession;
    public final NFCSession nfcSession;
    public final ReadIdRequest edlInputs;
    public final VerifierMarker verifierSettings;
    public final ReadingCallbacks passportReader;
    /**
     * Key bytes kept for this read; buildReaderConfig takes such a key and hands it to
     * ServiceConfig.setData.
     */
    public final byte[] sessionKey;
    public final ReadEventHandler eventHandler;
    /**
     * Runs as the very first step of onDocumentFinished, before any logging or UI notification.
     */
    public final Runnable completionHook;
    /**
     * Only its timeout is used here, to pick the executors in startReading.
     */
    public final IsoDep isoTag;

    /**
     * Set by onDocumentStart. onDataGroupFinished switches on it to pick the interpreter, and
     * onLdsStart uses it to split BAC presence into the ICAO and eDL flags. It must be set before
     * the first data group arrives, since a switch on a null enum throws NullPointerException.
     */
    public DocumentType documentType;
    /**
     * Starts false and becomes true on the first onAccessControlFinished, so only the first access
     * control result of this object is written into the NFC state map. Later results still reach
     * the remote log and the UI.
     */
    public boolean accessControlReported;
    public long startTimeMs;
    /**
     * Raw EF.SOD file bytes saved by onLdsStart and passed to standard-session handlers in
     * onLdsFinished and onDocumentFinished; null until onLdsStart runs.
     */
    public byte[] sodBytes;

    // Data group objects reported by the reader, keyed by data group number
    public final Map<Integer, Object> dataGroups = new TreeMap<Integer, Object>();

    /**
     * eDL builder state, null here. It must be assigned before onLdsStart sees an eDL COM file or
     * interpretEdlDataGroup runs, because both dereference it.
     */
    public VerificationContext edlState = null;
    /**
     * ICAO builder state, with the same precondition for an ICAO COM file and for
     * interpretIcaoDataGroup.
     */
    public DocumentContentBuilder2 icaoState = null;

    /**
     * cancel locks on this object to change the reader state, and skips that step entirely while
     * it is null.
     */
    public PassportReader readerState;
    /**
     * Future of the ReadTask submitted by startReading; cancel interrupts it if it is still
     * running.
     */
    public Future<?> readTask;
    /**
     * Read by onLdsFinished for maxReadLength.
     */
    public ServiceConfig readerConfig;

    /**
     * Static, so shared by every session in the process. onDocumentFinished passes
     * documentElapsedMs to logChipRead2 and resets both counters to zero after a read that ends in
     * READING.
     */
    public static int documentReadCount = 0;
    public static long documentElapsedMs = 0L;

    /**
     * Wraps the read controller in an error handler so reader and verifier errors reach the remote
     * log. It then creates the verifier from the settings' trusted certificate stores, passed as
     * an unmodifiable view so the verifier cannot change the settings' collection through it.
     * restoreProviders runs in finally, so the previous provider order comes back even when
     * createVerifier throws.
     */
    public NfcDocumentReadSession(ReadIDSession session, ChipReadLogger readController, ReadIdRequest request, VerifierMarker verifierSettings, ReadEventHandler eventHandler, byte[] sessionKey, Runnable completionHook, IsoDep isoTag) {
        // Security.addProvider appends at the lowest priority and returns -1 without adding
        // anything when a provider with the same name is already installed, so repeated sessions
        // do not stack copies.
        Security.addProvider(new JmrtdSecurityProvider());

        this.readController = readController;
        this.errorListener = new ReaderErrorLogger(readController);
        this.readIdSession = session;
        this.nfcSession = session.getNFCSession();
        this.edlInputs = request;
        this.verifierSettings = verifierSettings;

        // Keep the returned array: restoreProviders needs it in the finally block to put the
        // providers back.
        final Provider[] securityProviders = JmrtdSecurityProvider.installAtTop();
        try {
            VerifierFactory verifierFactory = new VerifierFactory();
            this.passportReader = verifierFactory.createVerifier(
                    Collections.unmodifiableCollection(request.settings.trustedCertStores),
                    errorListener
            );
        } finally {
            JmrtdSecurityProvider.restoreProviders(securityProviders);
        }
        this.sessionKey = sessionKey;
        this.eventHandler = eventHandler;
        this.completionHook = completionHook;
        this.isoTag = isoTag;
        accessControlReported = false;
    }

    /**
     * Builds the chip reader's ServiceConfig from the request's settings and access priority. A
     * defaults object with fixed values is built first and is never returned. A second instance
     * built from it receives the overrides below and is then wrapped in one more constructor call
     * before being returned. Passive authentication and the auxiliary option are switched off
     * whatever the settings say.
     */
    public static ServiceConfig buildReaderConfig(ReadIdRequest request, byte[] sessionKey) {
        ReaderSettings nfcSettings = request.settings;
        MetadataReader.AccessPreference priority = request.priority;

        ServiceConfig defaultConfig = new ServiceConfig(
                ServiceConfig.DEFAULT_DOCUMENT_TYPE,
                null,
                true,
                true,
                false,
                true,
                false,
                true,
                false,
                false,
                true,
                ServiceConfig.DEFAULT_CIPHER_PREFERENCE,
                ServiceConfig.DEFAULT_KEY_AGREEMENT_PREFERENCE,
                ServiceConfig.DEFAULT_SECONDARY_KEY_AGREEMENT,
                ServiceConfig.DEFAULT_AUTH_PREFERENCE,
                null,
                false,
                256,
                223,
                1373,
                true);
        ServiceConfig updatedConfig = new ServiceConfig(defaultConfig);
        updatedConfig.documentType = nfcSettings.getDocumentType();
        updatedConfig.paceEnabled = nfcSettings.isPACEEnabled();
        updatedConfig.bacByDefaultEnabled = AppUtils.unboxBoolean(nfcSettings.config.getBACByDefaultEnabled());
        List<Short> allowedFIDs = nfcSettings.config.getAllowedFIDs();
        // A null FID list stays null. Otherwise the entries go into a new list, so later changes
        // to the settings' list do not reach this config.
        updatedConfig.supportedAlgorithms = allowedFIDs == null ? null : new ArrayList<>(allowedFIDs);
        updatedConfig.aaEnabled = nfcSettings.isAAEnabled();
        updatedConfig.setData(sessionKey);
        updatedConfig.eacCaEnabled = nfcSettings.isEACCAEnabled();
        updatedConfig.passiveAuthEnabled = false;
        updatedConfig.auxiliaryEnabled = false;
        // The extended-length APDU setting switches both the transceive length and the read block
        // size. When enabled, they are EXTENDED_MAX_TRANCEIVE_LENGTH and the configured extended
        // buffer block size. When disabled, they are NORMAL_MAX_TRANCEIVE_LENGTH and
        // DEFAULT_MAX_BLOCKSIZE. onLdsFinished later compares maxReadLength against 256.
        updatedConfig.readLength = nfcSettings.isExtendedLengthAPDUEnabled() ? PassportService.EXTENDED_MAX_TRANCEIVE_LENGTH : PassportService.NORMAL_MAX_TRANCEIVE_LENGTH;
        updatedConfig.maxReadLength = nfcSettings.isExtendedLengthAPDUEnabled() ? AppUtils.unboxInt(nfcSettings.config.getExtendedLengthMaxBufferBlockSize()) : PassportService.DEFAULT_MAX_BLOCKSIZE;
        // fallbackEnabled is true unless the priority is BAC_ONLY or PACE_ONLY. Any other value,
        // including null, gives true, because equals on each constant returns false for null and
        // both negations then hold.
        updatedConfig.fallbackEnabled = !MetadataReader.AccessPreference.BAC_ONLY.equals(priority) && !MetadataReader.AccessPreference.PACE_ONLY.equals(priority);

        return new ServiceConfig(updatedConfig);
    }

    /**
     * Maps three settings to the verifier options: verifyDs from the DSCS setting, verifyHt from
     * active authentication and verifyCs from EAC chip authentication.
     */
    public static ProcessingOptions buildVerifierConfig(ReadIdRequest readIdRequest) {
        ReaderSettings nfcSettings = readIdRequest.settings;

        ProcessingOptions defaultConfig = new ProcessingOptions();
        ProcessingOptions updatedConfig = new ProcessingOptions(defaultConfig);
        updatedConfig.verifyDs = AppUtils.unboxBoolean(nfcSettings.config.getDSCSEnabled());
        updatedConfig.verifyHt = nfcSettings.isAAEnabled();
        updatedConfig.verifyCs = nfcSettings.isEACCAEnabled();
        return new ProcessingOptions(updatedConfig);
    }

    /**
     * Stops a read in two steps. First, under the readerState lock, a state of INIT, FINISHED or
     * FAILED is written back unchanged and any other state becomes STOP_REQUESTED: READING becomes
     * STOP_REQUESTED, while FINISHED stays FINISHED. The verifier is cancelled in every case.
     * Second, the read task is interrupted if it is neither done nor cancelled. Each step is
     * skipped when its field is null, so with both null cancel does nothing.
     */
    @Override
    public void cancel() {
        if (readerState != null) {
            synchronized (readerState) {
                ReadState persistedState = readerState.state;
                switch (persistedState) {
                    case INIT:
                    case FINISHED:
                    case FAILED:
                        break;
                    default:
                        persistedState = ReadState.STOP_REQUESTED;
                        persistedState.reason = ReadState.Reason.UNKNOWN;
                        break;
                }
                readerState.state = persistedState;
                readerState.verifier.cancel();
            }
        }

        if (readTask != null) {
            // cancel(true) interrupts the thread running ReadTask; the checks skip a task that has
            // already ended.
            if (!readTask.isCancelled() && !readTask.isDone()) {
                readTask.cancel(true);
            }
        }
    }

    /**
     * Stores the eDL file for one data group number in edlState, then rebuilds the eDL content
     * from every file stored so far and sets it on the session. Each call therefore starts from
     * the accumulated builder and replaces the session's content with the latest full picture. The
     * DG1, DG5, DG6, DG11 and DG12 sections each catch their own exceptions, so one bad group does
     * not stop the others. A file of the wrong class for its number throws ClassCastException from
     * the switch, which sits outside any try.
     */
    public final void interpretEdlDataGroup(final int dgNumber, final Object dgFile) {
        switch (dgNumber) {
            case 1:
                DG1File dg1File = (DG1File) dgFile;
                edlState.dg1File = dg1File;
                break;
            case 5:
                DrivingLicenseFileB dg5File = (DrivingLicenseFileB) dgFile;
                edlState.dg5File = dg5File;
                break;
            case 6:
                org.jmrtd.lds.icao.DG2File dg6File = (org.jmrtd.lds.icao.DG2File) dgFile;
                edlState.dg6File = dg6File;
                break;
            case 11:
                DrivingLicenseFileC dg11File = (DrivingLicenseFileC) dgFile;
                edlState.dg11File = dg11File;
                break;
            case 12:
                DG12File dg12File = (DG12File) dgFile;
                edlState.dg12File = dg12File;
                break;
            default:
                // Other numbers are only logged, but the rebuild below still runs.
                logger.warning(String.format("Not interpreting DG%d: %s", dgNumber, dgFile != null ? dgFile.toString() : null));
                break;
        }

        ReadIDSession i = this.readIdSession;
        VerificationContext ctx = edlState;

        // When present, EF.COM (stored by onLdsStart) supplies the data group list and the LDS
        // version.
        if (ctx.comFile != null) {
            ctx.contentBuilder = ctx.contentBuilder
                    .withDataGroupNumbers(ctx.comFile.getDataGroupNumbers())
                    .withLDSVersion(ctx.comFile.getVersion());
        }

        if (ctx.dg1File != null) {
            try {
                // Raw eDL dates are parsed as ddMMyyyy. "01022030" becomes 1 February 2030, which
                // formats as "20300201" with the yyyyMMdd formatter and "01.02.2030" with the
                // dd.MM.yyyy one. SimpleDateFormat parses leniently by default, so an out-of-range
                // day such as 32 rolls into the next month instead of failing.
                SimpleDateFormat mrzDateParser = new SimpleDateFormat("ddMMyyyy");
                SimpleDateFormat engDateFormatter = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat gerDateFormatter = new SimpleDateFormat("dd.MM.yyyy");
                EdlMrzFields rawMrz = ctx.dg1File.validityRange;

                Date rawIssueDate = null;
                try {
                    // A parse failure is logged and leaves the Date null. The compact string below
                    // is still derived from the raw text, so it can be present while the full date
                    // is null.
                    rawIssueDate = mrzDateParser.parse(rawMrz.dateOfIssue);
                } catch (ParseException e) {
                    VerificationContext.log.log(Level.WARNING, "Parse error in date of issue", e);
                }
                String backendIssueDate = ReaderUtils.formatCompactDate(rawMrz.dateOfIssue);

                Date rawExpiryDate = null;
                try {
                    rawExpiryDate = mrzDateParser.parse(rawMrz.dateOfExpiry);
                } catch (ParseException e) {
                    VerificationContext.log.log(Level.WARNING, "Parse error in date of expiry", e);
                }
                String backendExpiryDate = ReaderUtils.formatCompactDate(rawMrz.dateOfExpiry);

                // Name fields replace the MRZ filler '<' with spaces and trim, so "VAN<DER<BERG"
                // becomes "VAN DER BERG". The holder name joins the raw surname and given names
                // with ", ". The primary place of birth set here can be replaced by the DG11
                // section, which runs later in the same call.
                ctx.contentBuilder = ctx.contentBuilder
                        .withPrimaryIdentifier(rawMrz.surname.replace("<", " ").trim())
                        .withSecondaryIdentifier(rawMrz.givenNames.replace("<", " ").trim())
                        .withNameOfHolder(rawMrz.surname + ", " + rawMrz.givenNames)
                        .withDateOfBirth(ReaderUtils.formatDateOrFallback(rawMrz.dateOfBirth, engDateFormatter, ""))
                        .withFullDateOfBirth(rawMrz.dateOfBirth)
                        .withInterpretedDateOfBirth(ReaderUtils.formatDateOrFallback(rawMrz.dateOfBirth, gerDateFormatter, ""))
                        .withDocumentNumber(rawMrz.documentNumber)
                        .withIssuingCountry(rawMrz.issuingCountry)
                        .withInterpretedIssuingCountry(ReaderUtils.getDocumentName(rawMrz.issuingCountry))
                        .withDateOfIssue(backendIssueDate)
                        .withFullDateOfIssue(rawIssueDate)
                        .withInterpretedDateOfIssue(ReaderUtils.formatDateOrFallback(rawIssueDate, gerDateFormatter, ""))
                        .withDateOfExpiry(backendExpiryDate)
                        .withFullDateOfExpiry(rawExpiryDate)
                        .withInterpretedDateOfExpiry(ReaderUtils.formatDateOrFallback(rawExpiryDate, gerDateFormatter, ""))
                        .withIssuingAuthority(rawMrz.issuingAuthority)
                        .withPlaceOfBirth(rawMrz.placeOfBirth)
                        .withPlaceOfBirthAlt(rawMrz.placeOfBirth);

                DG1File dg1Tags = ctx.dg1File;
                ArrayList<DocumentCategory> tags = new ArrayList<>();
                tags.addAll(dg1Tags.categories);

                // Categories are cleared before being re-added, because the builder persists
                // across calls and this method rebuilds on every data group; without the clear,
                // each call would append the same categories again.
                ctx.contentBuilder = ctx.contentBuilder.clearCategories();
                for (DocumentCategory tag : tags) {
                    String catKey = tag.category.toString();
                    String catIssueRaw = tag.issueDate;
                    Date catIssueDate = null;
                    try {
                        // Null or empty category dates skip parsing, so the Date stays null and
                        // the formatted value below becomes an empty string.
                        if (catIssueRaw != null && !catIssueRaw.isEmpty()) {
                            catIssueDate = mrzDateParser.parse(catIssueRaw);
                        }
                    } catch (ParseException e) {
                        VerificationContext.log.log(Level.WARNING, "Parse error in date of issue", e);
                    }
                    String catIssueCompact = ReaderUtils.formatCompactDate(catIssueRaw);

                    String catExpiryRaw = tag.expiryDate;
                    Date catExpiryDate = null;
                    try {
                        if (catExpiryRaw != null && !catExpiryRaw.isEmpty()) {
                            catExpiryDate = mrzDateParser.parse(catExpiryRaw);
                        }
                    } catch (ParseException e) {
                        VerificationContext.log.log(Level.WARNING, "Parse error in date of expiry", e);
                    }
                    String catExpiryCompact = ReaderUtils.formatCompactDate(catExpiryRaw);

                    String catIssueFormatted = catIssueDate == null ? "" : ReaderUtils.formatDateOrFallback(catIssueDate, gerDateFormatter, "");
                    String catExpiryFormatted = catExpiryDate == null ? "" : ReaderUtils.formatDateOrFallback(catExpiryDate, gerDateFormatter, "");

                    CategoryInfo tagInfo = new CategoryInfo(catKey, catIssueCompact, catIssueDate, catIssueFormatted, catExpiryCompact, catExpiryDate, catExpiryFormatted);
                    ctx.contentBuilder = ctx.contentBuilder.withCategory(tagInfo);
                }
            } catch (Exception e) {
                // Any failure in the DG1 section, such as a null name field, is logged. The later
                // sections still run with whatever the builder already held.
                VerificationContext.log.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG1", e);
            }
        }

        if (ctx.dg5File != null) {
            try {
                // The eDL signature file gives only a MIME type and bytes, so the image is created
                // with width and height 0. Earlier signature images are cleared first, so a
                // rebuild does not duplicate them.
                Image sigCanvas = new Image(0, 0, ctx.dg5File.mimeType, new ByteArrayInputStream(ctx.dg5File.imageBytes));
                ctx.contentBuilder = ctx.contentBuilder.clearSignatureImages().withSignatureImage(sigCanvas);
            } catch (Exception e) {
                VerificationContext.log.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG5", e);
            }
        }

        if (ctx.dg6File != null) {
            try {
                org.jmrtd.lds.CBEFFDataGroup dg6Grid = ctx.dg6File;
                List<?> facePlates = (List<?>) dg6Grid.getSubRecords();

                if (facePlates.isEmpty()) {
                    VerificationContext.log.info("No face infos in EF.DG6");
                } else {
                    // Several face records are only noted in the log; each one is still converted,
                    // and earlier faces are cleared first so a rebuild starts fresh.
                    if (facePlates.size() != 1) {
                        VerificationContext.log.info("Found " + facePlates.size() + " face infos in EF.DG6");
                    }
                    ctx.contentBuilder = ctx.contentBuilder.clearFaceImages();
                    for (Object plate : facePlates) {
                        List<FaceImage> photos = ReaderUtils.readFaceImages((org.jmrtd.lds.iso19794.FaceInfo) plate, ctx.enabled);
                        for (FaceImage photo : photos) {
                            ctx.contentBuilder = ctx.contentBuilder.withFaceImage(photo);
                        }
                    }
                }
            } catch (Exception e) {
                VerificationContext.log.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG6", e);
            }
        }

        if (ctx.dg11File != null) {
            try {
                DrivingLicenseFileC accessNode = ctx.dg11File;

                // DG11 text fields are read by tag: 128 fills the personal number, 135 the place
                // of birth (replacing the DG1 value) and 136 the country of birth. A null tag
                // leaves the earlier value.
                String permitNumber = accessNode.getTextField(128);
                if (permitNumber != null) {
                    ctx.contentBuilder = ctx.contentBuilder.withPersonalNumber(permitNumber);
                }
                String permitBirthPlace = ctx.dg11File.getTextField(135);
                if (permitBirthPlace != null) {
                    ctx.contentBuilder = ctx.contentBuilder.withPlaceOfBirth(permitBirthPlace);
                }
                String permitNation = ctx.dg11File.getTextField(136);
                if (permitNation != null) {
                    ctx.contentBuilder = ctx.contentBuilder.withCountryOfBirth(permitNation);
                }
            } catch (Exception e) {
                VerificationContext.log.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG11", e);
            }
        }

        if (ctx.dg12File != null) {
            try {
                DG12File verifyNode = ctx.dg12File;
                // The DG12 description and method name become the SAI string and the SAI type.
                ctx.contentBuilder = ctx.contentBuilder
                        .withSAIString(verifyNode.getDescription())
                        .withSAIType(ctx.dg12File.getMethodName());
            } catch (Exception e) {
                VerificationContext.log.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG12", e);
            }
        }

        // Built and set on every call, even when only an uninterpreted group arrived, so the
        // session holds content from all groups stored so far.
        EDLDocumentContent docRecord = ctx.contentBuilder.build();
        i.setDocumentContent(docRecord);
    }

    /**
     * Follows the same pattern as interpretEdlDataGroup, for ICAO documents. The file is stored in
     * icaoState by number, then ICAO content is rebuilt from COM, DG1, DG2, DG7, DG11 and DG12 and
     * set on the session. DG1 runs before DG11 and DG12, so values found by those later sections,
     * such as a non-empty personal number, replace the DG1 ones.
     */
    public final void interpretIcaoDataGroup(final int dgNumber, final Object dgFile) {

        switch (dgNumber) {
            case 1:
                org.jmrtd.lds.icao.DG1File dg1File = (org.jmrtd.lds.icao.DG1File) dgFile;
                icaoState.dg1File = dg1File;
                break;
            case 2:
                org.jmrtd.lds.icao.DG2File dg2File = (org.jmrtd.lds.icao.DG2File) dgFile;
                icaoState.dg2File = dg2File;
                break;
            case 7:
                org.jmrtd.lds.icao.DG7File dg7File = (org.jmrtd.lds.icao.DG7File) dgFile;
                icaoState.dg7File = dg7File;
                break;
            case 11:
                org.jmrtd.lds.icao.DG11File dg11File = (org.jmrtd.lds.icao.DG11File) dgFile;
                icaoState.dg11File = dg11File;
                break;
            case 12:
                org.jmrtd.lds.icao.DG12File dg12File = (org.jmrtd.lds.icao.DG12File) dgFile;
                icaoState.dg12File = dg12File;
                break;
            case 14:
            // DG14 and DG15 are accepted without being stored and without a warning; the content
            // is still rebuilt.
            case 15:
                break;
            default:
                logger.warning(String.format("Not interpreting DG%d: %s", dgNumber, dgFile != null ? dgFile.toString() : null));
                break;
        }

        ReadIDSession r = this.readIdSession;
        DocumentContentBuilder2 builder = icaoState;

        if (builder.comFile != null) {
            List<Integer> dgList = DocumentFiles.getDataGroupNumbers(DocumentType.ICAO_MRTD, builder.comFile);
            List<Integer> sodList = DocumentFiles.getSodDataGroupNumbers(null);
            // A non-empty list from getSodDataGroupNumbers replaces the one derived from EF.COM.
            dgList = sodList.isEmpty()
                    ? dgList
                    : sodList;
            builder.contentBuilder = builder.contentBuilder.withDataGroupNumbers(dgList);
            String ldsVersion = builder.comFile != null ? builder.comFile.getLDSVersion() : null;
            builder.contentBuilder = builder.contentBuilder.withLDSVersion(ldsVersion);
            String unicodeVersion = builder.comFile != null ? builder.comFile.getUnicodeVersion() : null;
            builder.contentBuilder = builder.contentBuilder.withUnicodeVersion(unicodeVersion);
        }

        if (builder.dg1File != null) {
            try {
                org.jmrtd.lds.icao.DG1File dg1 = builder.dg1File;
                MRZInfo primaryInfo = dg1.getMRZInfo();

                // The dd.MM.yyyy birth date is computed once, with the current time as an extra
                // argument. It is reused both as the interpreted birth date and as an argument to
                // the expiry conversion below.
                String ddMMyyyyBirthDate = ReaderUtils.convertDateFormat(primaryInfo.getDateOfBirth(), new Date(), "dd.MM.yyyy");

                final boolean ADD_SPECIAL_CHARACTER_BACK = true;
                // Both identifiers are formatted with the flag set to true, and the same values
                // fill both the MRZ fields and the display fields.
                String formattedPrimaryIdentifier = ReaderUtils.formatName(primaryInfo.getPrimaryIdentifier(), ADD_SPECIAL_CHARACTER_BACK);
                String formattedSecondaryIdentifier = ReaderUtils.formatName(primaryInfo.getSecondaryIdentifier(), ADD_SPECIAL_CHARACTER_BACK);

                builder.contentBuilder = builder.contentBuilder
                        .withMRZPrimaryIdentifier(formattedPrimaryIdentifier)
                        .withMRZSecondaryIdentifier(formattedSecondaryIdentifier)
                        .withPrimaryIdentifier(formattedPrimaryIdentifier)
                        .withSecondaryIdentifier(formattedSecondaryIdentifier)
                        .withNameOfHolder(ReaderUtils.formatName(primaryInfo.getPrimaryIdentifier(), true) + ", " + ReaderUtils.formatName(primaryInfo.getSecondaryIdentifier(), true))
                        .withDateOfBirth(primaryInfo.getDateOfBirth())
                        .withInterpretedDateOfBirth(ddMMyyyyBirthDate)
                        .withInterpretedNationality(ReaderUtils.getNationalityOrName(primaryInfo.getNationality()));

                Gender jmrtdGender = primaryInfo.getGender();
                ICAODocumentContent.Gender backendGender;
                // MALE, FEMALE and UNSPECIFIED map one to one, and any other value becomes
                // UNKNOWN. A null gender throws from the switch and is caught by the DG1 handler.
                switch (jmrtdGender) {
                    case MALE:
                        backendGender = ICAODocumentContent.Gender.MALE;
                        break;
                    case FEMALE:
                        backendGender = ICAODocumentContent.Gender.FEMALE;
                        break;
                    case UNSPECIFIED:
                        backendGender = ICAODocumentContent.Gender.UNSPECIFIED;
                        break;
                    default:
                        backendGender = ICAODocumentContent.Gender.UNKNOWN;
                        break;
                }

                // The stored MRZ string has its line breaks removed, so a multi-line MRZ is kept
                // as one line.
                builder.contentBuilder = builder.contentBuilder
                        .withGender(backendGender)
                        .withDocumentCode(primaryInfo.getDocumentCode())
                        .withPersonalNumber(primaryInfo.getPersonalNumber())
                        .withDocumentNumber(primaryInfo.getDocumentNumber())
                        .withIssuingCountry(primaryInfo.getIssuingState())
                        .withInterpretedIssuingCountry(ReaderUtils.getDocumentName(primaryInfo.getIssuingState()))
                        .withDateOfExpiry(primaryInfo.getDateOfExpiry())
                        .withInterpretedDateOfExpiry(ReaderUtils.convertBirthDate(primaryInfo.getDateOfExpiry(), new Date(), ddMMyyyyBirthDate, "dd.MM.yyyy"))
                        .withNationality(primaryInfo.getNationality())
                        .withInterpretedNationality(ReaderUtils.getNationalityOrName(primaryInfo.getNationality()))
                        .withMRZString(primaryInfo.toString().replaceAll("\n", ""));
            } catch (Exception e) {
                DocumentContentBuilder2.logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG1", e);
            }
        }

        if (builder.dg2File != null) {
            try {
                org.jmrtd.lds.CBEFFDataGroup faceGroup = builder.dg2File;
                List<?> biometricFaces = (List<?>) faceGroup.getSubRecords();

                if (biometricFaces.isEmpty()) {
                    DocumentContentBuilder2.logger.info("No face infos in EF.DG2");
                } else {
                    // As with DG6 in the eDL path, several face records are logged but all are
                    // converted, after earlier faces are cleared.
                    if (biometricFaces.size() != 1) {
                        DocumentContentBuilder2.logger.info("Found " + biometricFaces.size() + " face infos in EF.DG2");
                    }
                    builder.contentBuilder = builder.contentBuilder.clearFaceImages();
                    for (Object biometricFace : biometricFaces) {
                        List<FaceImage> importedFaces = ReaderUtils.readFaceImages((org.jmrtd.lds.iso19794.FaceInfo) biometricFace, builder.initialized);
                        for (FaceImage f : importedFaces) {
                            builder.contentBuilder = builder.contentBuilder.withFaceImage(f);
                        }
                    }
                }
            } catch (Exception e) {
                DocumentContentBuilder2.logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG2", e);
            }
        }

        if (builder.dg7File != null) {
            try {
                org.jmrtd.lds.DisplayedImageDataGroup activeAuthFile = builder.dg7File;
                // DG7 images become signature images with their real width, height and MIME type.
                // Earlier signature images are cleared only when the group holds at least one
                // image.
                List<Object> records = new ArrayList<Object>(activeAuthFile.getImages());

                if (records.isEmpty()) {
                    DocumentContentBuilder2.logger.info("No images in EF.DG7");
                } else {
                    builder.contentBuilder = builder.contentBuilder.clearSignatureImages();
                    for (Object item : records) {
                        // Each record is cast to DisplayedImageInfo; any other record type throws,
                        // and the handler below logs it, keeping the images added so far.
                        org.jmrtd.lds.AbstractImageInfo record = (org.jmrtd.lds.DisplayedImageInfo) item;
                        Image imageRecord = new Image(record.getWidth(), record.getHeight(), record.getMimeType(), record.getImageInputStream());
                        builder.contentBuilder = builder.contentBuilder.withSignatureImage(imageRecord);
                    }
                }
            } catch (Exception e) {
                DocumentContentBuilder2.logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG7", e);
            }
        }

        if (builder.dg11File != null) {
            try {
                org.jmrtd.lds.icao.DG11File securityFile = builder.dg11File;

                String securityIdentifier = securityFile.getPersonalNumber();
                // A null or empty personal number keeps the DG1 value.
                if (securityIdentifier != null && !securityIdentifier.isEmpty()) {
                    builder.contentBuilder = builder.contentBuilder.withPersonalNumber(securityIdentifier);
                }
                String supervisoryEntity = builder.dg11File.getCustodyInformation();
                if (supervisoryEntity != null) {
                    builder.contentBuilder = builder.contentBuilder.withCustodianInformation(supervisoryEntity);
                }
                String holderSignature = builder.dg11File.getNameOfHolder();
                if (holderSignature != null) {
                    org.jmrtd.lds.icao.DG1File chipFile = builder.dg1File;
                    if (chipFile == null) {
                        builder.setHolderName(null, null, holderSignature);
                    } else {
                        MRZInfo chipData = chipFile.getMRZInfo();

                        String primaryId = chipData.getPrimaryIdentifier();
                        String secondaryId = chipData.getSecondaryIdentifier();
                        // The MRZ-form name joins the identifiers with "<<": "SMITH" and "JOHN"
                        // give "SMITH<<JOHN", and a null secondary identifier gives just "SMITH".
                        // Without DG1, both MRZ-derived arguments are null.
                        String mrzIdentifier = primaryId + (secondaryId != null ? "<<" + secondaryId : "");

                        builder.setHolderName(primaryId, mrzIdentifier, holderSignature);
                    }
                }

                String rawBirthDate = builder.dg11File.getFullDateOfBirth();
                if (rawBirthDate != null && !rawBirthDate.isEmpty()) {
                    try {
                        // Parsed with the builder's own dateFormat. A failure is logged here, so
                        // the remaining DG11 fields are still read.
                        Date fullBirthDate = builder.dateFormat.parse(rawBirthDate);
                        if (fullBirthDate != null) {
                            builder.contentBuilder = builder.contentBuilder.withFullDateOfBirth(fullBirthDate);
                        }
                    } catch (Exception e) {
                        DocumentContentBuilder2.logger.log(Level.WARNING, "Unable to parse full date of birth " + rawBirthDate, e);
                    }
                }

                List<String> additionalNames = builder.dg11File.getOtherNames();
                if (!additionalNames.isEmpty()) {
                    builder.contentBuilder = builder.contentBuilder.withOtherNames(additionalNames);
                }
                List<String> mailingLines = builder.dg11File.getPermanentAddress();
                if (mailingLines != null && !mailingLines.isEmpty()) {
                    builder.contentBuilder = builder.contentBuilder.withPermanentAddress(mailingLines);
                }
                List<String> secondaryBirthData = builder.dg11File.getPlaceOfBirth();
                if (secondaryBirthData != null && !secondaryBirthData.isEmpty()) {
                    builder.contentBuilder = builder.contentBuilder.withPlaceOfBirth(secondaryBirthData);
                }
                String occupationTitle = builder.dg11File.getProfession();
                if (occupationTitle != null) {
                    builder.contentBuilder = builder.contentBuilder.withProfession(occupationTitle);
                }
                String phoneNumber = builder.dg11File.getTelephone();
                if (phoneNumber != null) {
                    builder.contentBuilder = builder.contentBuilder.withTelephone(phoneNumber);
                }
                String personalTitle = builder.dg11File.getTitle();
                if (personalTitle != null) {
                    builder.contentBuilder = builder.contentBuilder.withTitle(personalTitle);
                }
            } catch (Exception e) {
                DocumentContentBuilder2.logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG11", e);
            }
        }

        if (builder.dg12File != null) {
            try {
                org.jmrtd.lds.icao.DG12File efSod = builder.dg12File;

                // The issue date is parsed with the builder's dateFormat and stored as dd.MM.yyyy
                // text. An unparseable date is logged and leaves the field unset.
                String rawIssueDate = efSod.getDateOfIssue();
                if (rawIssueDate != null) {
                    try {
                        Date fullIssueDate = builder.dateFormat.parse(rawIssueDate);
                        if (fullIssueDate != null) {
                            SimpleDateFormat gerDateFormatter = new SimpleDateFormat("dd.MM.yyyy");
                            String formattedIssueDate = ReaderUtils.formatDateOrFallback(fullIssueDate, gerDateFormatter, null);
                            builder.contentBuilder = builder.contentBuilder.withDateOfIssue(formattedIssueDate);
                        }
                    } catch (Exception e) {
                        DocumentContentBuilder2.logger.log(Level.WARNING, "Unable to parse full date of issue " + rawIssueDate, e);
                    }
                }

                String issuerOrganization = builder.dg12File.getIssuingAuthority();
                if (issuerOrganization != null) {
                    builder.contentBuilder = builder.contentBuilder.withIssuingAuthority(issuerOrganization);
                }
            } catch (Exception e) {
                DocumentContentBuilder2.logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG12", e);
            }
        }

        // Built and set on every call, so the session reflects all ICAO groups stored so far.
        ICAODocumentContent documentContent = builder.contentBuilder.build();
        r.setDocumentContent(documentContent);
    }

    /**
     * Starts the read. DocumentTypeSelector runs on the executor and ReadTask on the thread pool,
     * both taken from the executor set for the tag's timeout. Only the ReadTask's Future is kept,
     * so cancel interrupts that task and not the selector.
     */
    public void startReading() {
        ReaderExecutors execManager = ReaderExecutors.getExecutors(isoTag.getTimeout());
        execManager.executor.execute(new DocumentTypeSelector(this));
        Future<?> taskHandle = ReaderExecutors.getExecutors(isoTag.getTimeout()).threadPool.submit(new ReadTask(this));
        this.readTask = taskHandle;
    }

    /**
     * Handles the end of access control. On the first call only, it records the access type and
     * status under the current count key of the session's NFC state and writes that state back.
     * Every call then maps the status into the remote log, logs the phase, flags BAC failure when
     * the reader is no longer READING, stores the status on the NFC session and notifies the UI.
     */
    public void onAccessControlFinished(AccessControlType accessControlType, KeySpec keySpec, AccessControlStatus status, ChipRecord record) {
        if (!accessControlReported) {
            final ReadIDSession s = readIdSession;
            NfcSessionState nfcState = AppUtils.getNfcState(s);
            AccessControlState acsState = new AccessControlState(accessControlType, status);
            nfcState.accessControlStates.put(nfcState.count, acsState);
            ReadIDSessionInternalStateProxy.setInternalState(s, "NFCState", nfcState);
            accessControlReported = true;
        }

        ReadState rs = record.owner;

        ChipReadLogger chipReader = this.readController;

        ReadIdController remote = chipReader.remoteLogger;
        try {
            // beforeChange and afterChange bracket each remote-log edit. afterChange sits in
            // finally, so the pair stays matched even when mapping throws.
            remote.beforeChange();
            remote.requestMapper.mapStatus(status, remote.getDataGroupLog().getAccessControl());
        } catch (Exception e) {
            remote.logWithException(Level.SEVERE, "Exception in log(AccessControlStatus)", e);
        } finally {
            remote.afterChange();
        }

        chipReader.logReaderPhase(ReadPhase.ACCESS_CONTROL, record);

        // Any owner state other than READING counts as a failure, whatever access type was used.
        if (rs != ReadState.READING) {
            nfcSession.onBACFailed();
        }

        nfcSession.setAccessControlStatus(status);

        // UI errors, including a failed cast to EventProgressIndicator, are caught and logged, so
        // they cannot abort the reader's callback.
        try {
            final ReadEventHandler r = this.eventHandler;
            final ReadIDSession s = this.readIdSession;
            ((EventProgressIndicator) r).onAccessControlFinished(s, keySpec, status, rs);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception in onAccessControlFinished callback", t);
        }
    }

    public void onAccessControlStart(AccessControlType acType, KeySpec keySpec) {
        try {
            LogUtils.i("nfc_read", "onAccessControlStart");
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception in onAccessControlStart callback", t);
        }
    }

    /**
     * Handles one finished data group. It keeps the parsed file in dataGroups, replacing any
     * earlier file with the same number, tells the NFC session, interprets the file for the
     * current document type and refreshes the consolidated identity data. The UI callback sits in
     * finally, so it runs even when interpretation throws; the exception still propagates
     * afterwards because there is no catch.
     */
    public void onDataGroupFinished(final int dgNumber, final Object dgFile, final byte[] rawDgBytes, final ChipRecord record) {
        ReadState rs = record.owner;

        try {
            dataGroups.put(dgNumber, dgFile);
            // A group read while the owner state is no longer READING is reported as failed, then
            // still passed on with its bytes.
            if (rs != ReadState.READING) {
                nfcSession.onDGFailed(dgNumber);
            }
            nfcSession.onDGFinished(dgNumber, rawDgBytes);

            // Only ICAO_MRTD and EU_EDL are interpreted; other types are stored and reported but
            // build no content.
            switch (documentType) {
                case ICAO_MRTD:
                    interpretIcaoDataGroup(dgNumber, dgFile);
                    break;
                case EU_EDL:
                    interpretEdlDataGroup(dgNumber, dgFile);
                    break;
                default:
                    break;
            }

            final ReadIDSession s = this.readIdSession;
            // The consolidated identity data is created on first use, then refreshed from the
            // session's current content after every group.
            ConsolidatedIdentityData identityData = s.getConsolidatedIdentityData();
            if (identityData == null) {
                identityData = new ConsolidatedIdentityData();
                s.setConsolidatedIdentityData(identityData);
            }
            ConsolidatedDocumentContentContributor.contributeTo(identityData, s);

        } finally {
            // A missing session type counts as STANDARD. LIGHT sessions get null instead of raw
            // bytes, so raw group data reaches the UI only for standard sessions.
            try {
                SessionType sessionType = this.readIdSession.getSessionType();
                if (sessionType == null) {
                    sessionType = SessionType.STANDARD;
                }
                switch (sessionType) {
                    case LIGHT:
                        ((EventProgressIndicator) this.eventHandler).onDataGroupFinished(this.readIdSession, dgNumber, null, rs);
                        break;
                    case STANDARD:
                    default:
                        ((EventProgressIndicator) this.eventHandler).onDataGroupFinished(this.readIdSession, dgNumber, rawDgBytes, rs);
                        break;
                }
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Exception in onDGFinished callback", t);
            }
        }
    }

    public void onDataGroupStart(int dgNumber) {
        try {
            LogUtils.i("nfc_read", "onDGStart " + dgNumber);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception in onDGStart callback", t);
        }
    }

    /**
     * Closes the read. The completion hook runs first; then the chip read and document phase are
     * logged and a fatal failure is recorded as a tag loss. Document metadata for the parsed
     * content is then looked up and logged, the remote log is sent, and the UI is notified. The
     * static counters are reset only when the owner state is READING. Sending comes before the UI
     * callback, so a UI failure cannot keep the log from being sent.
     */
    public void onDocumentFinished(DocumentType documentType, Map<Integer, TaggedData<Object>> dataGroupContents, AccessControlStatus accessControlStatus, VerificationStatus verificationStatus, ChipRecord record) {
        final Map<Integer, byte[]> rawDgBytes = ReaderUtils.toByteMap(dataGroupContents);
        ReadState rs = record.owner;

        completionHook.run();

        ChipReadLogger chipReader = this.readController;

        final DocumentType dt = this.documentType;
        final ReadIdRequest edl = this.edlInputs;
        chipReader.logChipRead2(edl, record.owner, NfcDocumentReadSession.documentElapsedMs, this.startTimeMs);

        chipReader.logReaderPhase(ReadPhase.DOCUMENT, record);

        // FAILED_FATAL is logged as a lost tag: the current time goes into the report's tag-lost
        // array via toLongArray and onto the NFC list.
        if (ReadState.FAILED_FATAL.equals(record.owner)) {
            ReadIdController remote = chipReader.remoteLogger;
            try {
                long now = System.currentTimeMillis();
                NfcReport events = remote.getDocumentData();
                NFC nfc = remote.getNfc();
                remote.beforeChange();
                events.setTagLostTimestamps(remote.logMapper.toLongArray(now, events.getTagLostTimestamps()));
                nfc.getTagLostTimestamps().add(Long.valueOf(now));
            } catch (Exception e) {
                remote.logWithException(Level.SEVERE, "Exception in logTagLost()", e);
            } finally {
                remote.afterChange();
            }
        }

        try {
            DocumentContent fullResult = chipReader.readIdSession.getDocumentContent();

            if (fullResult != null) {
                // The metadata lookup uses the content parsed from the chip and this session's
                // documentType. With no content or no matching version, nothing is logged. When a
                // version is found, chip support, read location, access control limitation and
                // extended-length APDU support are each mapped and logged.
                DocumentVersion version = chipReader.mapDocument(chipReader.metadataReader.openMetadata(), dt, fullResult);

                if (version != null) {

                    final ChipSupport chipSupport = version.chipSupport;
                    chipReader.remoteLogger.logNfcChipSupport(chipReader.mapChipSupport(chipSupport));

                    final ReadLocation readLocation = version.readLocation;
                    chipReader.remoteLogger.logNfcReadLocation(chipReader.mapReadLocation(readLocation));

                    final AccessControlLimitation2 accessControlLimitation = version.accessControlLimitation;
                    chipReader.remoteLogger.logAccessControlLimitation(chipReader.mapAccessControl(accessControlLimitation));

                    chipReader.remoteLogger.logExtendedLengthApduFallbackSupport(version.extendedLengthApduFallbackSupported);
                }
            }
        } catch (GeneralSecurityException se) {
            // Decrypt and open failures go to both the local and the remote log; any other
            // exception goes only to the local log.
            ChipReadLogger.LOG.log(Level.WARNING, "Could not decrypt metadata DB", se);
            chipReader.remoteLogger.logWithException(Level.WARNING, "Could not decrypt metadata DB", se);
        } catch (IOException ioe) {
            ChipReadLogger.LOG.log(Level.WARNING, "Could not open metadata DB", ioe);
            chipReader.remoteLogger.logWithException(Level.WARNING, "Could not open metadata DB", ioe);
        } catch (Exception e) {
            ChipReadLogger.LOG.log(Level.WARNING, "Unexpected exception while trying to log document-version", e);
        }

        RemoteLogger remote = this.readController.remoteLogger;
        remote.send();

        try {
            SessionType sessionType = this.readIdSession.getSessionType();
            if (sessionType == null) {
                sessionType = SessionType.STANDARD;
            }
            // LIGHT sessions get neither the SOD nor the raw group bytes.
            switch (sessionType) {
                case LIGHT:
                    ((EventProgressIndicator) this.eventHandler).onDocumentFinished(this.readIdSession, null, null, rs);
                    break;
                case STANDARD:
                default:
                    ((EventProgressIndicator) this.eventHandler).onDocumentFinished(this.readIdSession, sodBytes, rawDgBytes, rs);
                    break;
            }
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception in onDocumentFinished callback", t);
        }

        // The counters reset only after a read whose owner state is READING; any other final state
        // leaves them as they are.
        if (rs == ReadState.READING) {
            documentReadCount = 0;
            documentElapsedMs = 0L;
        }
    }

    /**
     * Begins a document. documentType is set first so later data group callbacks pick the right
     * interpreter. The start time is recorded for logChipRead2, and dataGroups is emptied so that
     * groups from an earlier document on this object are not logged again at onLdsFinished. The
     * tag-found time is then added to the remote log, in the same way onDocumentFinished records a
     * lost tag.
     */
    public void onDocumentStart(DocumentType dt) {
        documentType = dt;
        nfcSession.onDocumentStart(dt);
        startTimeMs = System.currentTimeMillis();

        dataGroups.clear();

        ReadIdController remote = readController.remoteLogger;
        try {
            long now = System.currentTimeMillis();
            NfcReport events = remote.getDocumentData();
            NFC nfc = remote.getNfc();
            remote.beforeChange();
            events.setTagFoundTimestamps(remote.logMapper.toLongArray(now, events.getTagFoundTimestamps()));
            nfc.getTagFoundTimestamps().add(Long.valueOf(now));
        } catch (Exception e) {
            remote.logWithException(Level.SEVERE, "Exception in logTagFound()", e);
        } finally {
            remote.afterChange();
        }

        try {
            LogUtils.i("nfc_read", "onDocumentStart: " + dt);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception in onDocumentStart callback", t);
        }
    }

    /**
     * Runs after all groups are read. It works out from the APDU record whether an extended-length
     * read fell back and stores that flag on the report. It then logs the LDS phase and each
     * collected group by type, and finally notifies the UI, with raw bytes only for standard
     * sessions.
     */
    public void onLdsFinished(Map<Integer, TaggedData<Object>> dataGroupContents, ChipRecord record) {
        final Map<Integer, byte[]> rawDgBytes = ReaderUtils.toByteMap(dataGroupContents);

        ChipReadLogger chipReader = this.readController;
        final ServiceConfig settings = this.readerConfig;
        final Map<Integer, Object> dataGroupsByNumber = dataGroups;
        final List<ChipRecord.Item> items = record.items;
        ReadIdController remote = chipReader.remoteLogger;

        // A success status word after a wrong-length status word marks a fallback from extended length reading
        boolean wrongLengthSeen = false;
        boolean succeededAfterWrongLength = false;
        for (ChipRecord.Item item : items) {
            short statusWord = item.kind();
            // Masking with 0xFF00 keeps the first status byte, so any status word starting with
            // the wrong-length byte counts, whatever its second byte.
            if ((statusWord & 0xFF00) == ISO7816.SW_WRONG_LENGTH) {
                wrongLengthSeen = true;
            }
            if (statusWord == ISO7816.SW_NO_ERROR && wrongLengthSeen) {
                succeededAfterWrongLength = true;
            }
        }
        // The flag also needs a configured maxReadLength above 256. With maxReadLength 1000 and
        // status words 0x6700 then 0x9000, in that order, the result is true. With 0x9000 then
        // 0x6700 it is false, because no success follows the wrong length. With maxReadLength 256
        // it is always false.
        final boolean extendedLengthFallbackTriggered = settings.maxReadLength > 256 && succeededAfterWrongLength;

        try {
            remote.beforeChange();
            NfcReport events = remote.getDocumentData();
            NFC nfc = remote.getNfc();
            events.setExtendedLengthFallbackTriggered(extendedLengthFallbackTriggered);
            nfc.setExtendedLengthFallbackTriggered(extendedLengthFallbackTriggered);
        } catch (Exception e) {
            remote.logWithException(Level.SEVERE, "Exception in logNFCextendedLengthFallbackTriggered(boolean)", e);
        } finally {
            remote.afterChange();
        }
        chipReader.logReaderPhase(ReadPhase.LDS_BUFFERING, record);
        // dataGroups is a TreeMap, so groups are logged in ascending number. The ICAO DG1 and DG11
        // checks come before the generic org.jmrtd.lds.DataGroup check, because in JMRTD those
        // classes extend DataGroup and would otherwise take the generic branch.
        for (Map.Entry<Integer, Object> c : dataGroupsByNumber.entrySet()) {
            final int dgCode = c.getKey();

            final Object dgRecord = c.getValue();
            if (dgRecord instanceof org.jmrtd.lds.icao.DG1File) {
                final org.jmrtd.lds.icao.DG1File obj = (org.jmrtd.lds.icao.DG1File) dgRecord;

                final OCRSession ocrSession = chipReader.readIdSession.getOCRSession();
                final VIZImages vizImages = chipReader.readIdSession.getVIZImages();

                // DG1 is logged once with no side and the OCR MRZ, then once per Side with the MRZ
                // extracted from that side's VIZ image. Without VIZ images, every side gets null.
                chipReader.remoteLogger.logDg1File(obj, null, ocrSession == null ? null : ocrSession.getMRZ());

                for (Side side : Side.values()) {
                    ReadIdController remote2 = chipReader.remoteLogger;

                    String mrz;
                    if (vizImages != null) {
                        switch (side) {
                            case FRONT:
                                mrz = chipReader.extractMrz(vizImages.getFrontVizImage());
                                break;
                            case BACK:
                                mrz = chipReader.extractMrz(vizImages.getBackVizImage());
                                break;
                            case CUSTOM:
                                mrz = chipReader.extractMrz(vizImages.getCustomVizImage());
                                break;
                            default:
                                ChipReadLogger.LOG.warning("Unsupported image type " + side);
                                mrz = null;
                                break;
                        }
                    } else {
                        mrz = null;
                    }

                    remote2.logDg1File(obj, side, mrz);
                }
            } else if (dgRecord instanceof org.jmrtd.lds.icao.DG11File) {
                ReadIdController remote3 = chipReader.remoteLogger;
                final org.jmrtd.lds.icao.DG11File dg11 = (org.jmrtd.lds.icao.DG11File) dgRecord;
                // The DG1 file, if any, comes from the same map and is passed along so DG11
                // details can be mapped together with it; it may be null.
                final org.jmrtd.lds.icao.DG1File dg1File = (org.jmrtd.lds.icao.DG1File) dataGroupsByNumber.get(1);
                if (dg11 == null) {
                    remote3.afterChange();
                    continue;
                }
                try {
                    remote3.beforeChange();
                    remote3.getDocumentLog().setDg11(remote3.ldsMapper.mapDocumentDetails(dg11, dg1File).value);
                } catch (Exception e) {
                    remote3.logWithException(Level.SEVERE, "Exception in log(org.jmrtd.lds.icao.DG11File, org.jmrtd.lds.icao.DG1File)", e);
                } finally {
                    remote3.afterChange();
                }
            } else if (dgRecord instanceof DG12File) {
                final DG12File dg12File = (DG12File) dgRecord;
                // The eDL DG12 file is logged with the OCR MRZ, or with null when there is no OCR
                // session.
                chipReader.remoteLogger.logDg12File(dg12File, chipReader.readIdSession.getOCRSession() != null ? chipReader.readIdSession.getOCRSession().getMRZ() : null);
            } else if (dgRecord instanceof org.jmrtd.lds.DataGroup) {
                final org.jmrtd.lds.DataGroup df = (org.jmrtd.lds.DataGroup) dgRecord;

                // Other groups are logged with their raw bytes, looked up by number; a number
                // missing from the byte map gives null.
                final byte[] bytes = rawDgBytes.get(dgCode);
                chipReader.remoteLogger.logLdsFile(df, bytes);
            } else if (dgRecord instanceof EDocumentFile) {
                final EDocumentFile edl = (EDocumentFile) dgRecord;

                final byte[] bytes = rawDgBytes.get(dgCode);
                chipReader.remoteLogger.logEDocumentFile(edl, bytes);
            } else {
                ChipReadLogger.LOG.log(Level.WARNING, "Could not log DG" + dgCode);
            }
        }

        try {
            ReadIDSession session1 = this.readIdSession;
            SessionType sessionType = session1.getSessionType();
            if (sessionType == null) {
                sessionType = SessionType.STANDARD;
            }
            switch (sessionType) {
                case LIGHT:
                    ((EventProgressIndicator) this.eventHandler).onLdsFinished(this.readIdSession, null, null, record.owner);
                    break;
                case STANDARD:
                default:
                    final ReadState rs = record.owner;
                    ((EventProgressIndicator) this.eventHandler).onLdsFinished(this.readIdSession, sodBytes, rawDgBytes, rs);
                    break;
            }
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception in onLDSFinished callback", t);
        }
    }

    /**
     * Handles the start of the LDS read. It logs EF.COM and EF.SOD, stores EF.COM in the builder
     * matching its class and keeps the SOD bytes. It then reports which access and verification
     * features the chip has, shows progress from 0 to maxProgress, and hands both SOD arrays to
     * the NFC session. Everything sits in one try, so a failure at any step, such as an EF.SOD of
     * another class, skips all later steps, including the progress display and onSODFinished.
     */
    public void onLdsStart(List<Integer> list, Map<Integer, Integer> dgLenMap, int maxProgress, byte[] rawSodBytes, Object efComFile, byte[] rawSodFileBytes, Object efSodFile, AccessControlStatus acsStatus, VerificationStatus vs, ChipRecord cr) {

        try {
            ChipReadLogger chipReader = this.readController;
            if (efComFile instanceof org.jmrtd.lds.icao.COMFile) {
                final org.jmrtd.lds.icao.COMFile comFile = (org.jmrtd.lds.icao.COMFile) efComFile;
                chipReader.remoteLogger.logLdsFile(comFile);
            } else if (efComFile instanceof COMFile) {
                final COMFile comFile = (COMFile) efComFile;
                chipReader.remoteLogger.logEDocumentFile(comFile);
            }
            chipReader.remoteLogger.logLdsFile((org.jmrtd.lds.SODFile) efSodFile, rawSodFileBytes);

            // The ICAO and eDL COM classes select icaoState or edlState, which must already exist;
            // a COM of neither class stores nothing.
            if (efComFile instanceof org.jmrtd.lds.icao.COMFile) {
                this.icaoState.comFile = (org.jmrtd.lds.icao.COMFile) efComFile;
                logger.info("Handle COM for ICAO case");
            } else if (efComFile instanceof COMFile) {
                this.edlState.comFile = (COMFile) efComFile;
                logger.info("Handle COM for eDL case");
            }

            final byte[] sodRawBlob = rawSodFileBytes;
            this.sodBytes = sodRawBlob;

            SessionType sessionType = this.readIdSession.getSessionType();
            if (sessionType == null) {
                sessionType = SessionType.STANDARD;
            }

            // BAC presence is reported under one of two flags, by document type. An ICAO document
            // with BAC gives true, false; an eDL with BAC gives false, true.
            boolean b1 = this.documentType == DocumentType.ICAO_MRTD
                    && acsStatus.isBACPresent();
            boolean b2 = this.documentType == DocumentType.EU_EDL
                    && acsStatus.isBACPresent();
            this.nfcSession.onFeaturesDiscovered(vs.isAAPresent(), b1,
                    b2, vs.isEACCAPresent(), acsStatus.isPACEPresent());
            nfcSession.setVerificationStatus(vs);
            // Both session types show the same progress text and range.
            switch (sessionType) {
                case LIGHT:
                    final ReadEventHandler r1 = this.eventHandler;
                    EventProgressIndicator r2 = (EventProgressIndicator) r1;
                    LogUtils.i("nfc_read", "onLDSStart");
                    r2.showProgress(true, 0, maxProgress, R.string.readid_reading_personal_data);
                    break;
                case STANDARD:
                default:
                    final ReadEventHandler r3 = this.eventHandler;
                    EventProgressIndicator r4 = (EventProgressIndicator) r3;
                    LogUtils.i("nfc_read", "onLDSStart");
                    r4.showProgress(true, 0, maxProgress, R.string.readid_reading_personal_data);
                    break;
            }
            nfcSession.onSODFinished(rawSodFileBytes, rawSodBytes);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception in onLDSStart callback", t);
        }
    }

    /**
     * Stores the verification status on the NFC session first, then notifies the UI, then maps the
     * status into the remote log and logs the verification phase. A UI failure is caught, so the
     * logging still happens.
     */
    public void onVerificationFinished(VerificationStatus vs, ChipRecord record) {
        nfcSession.setVerificationStatus(vs);
        try {
            final ReadEventHandler r = this.eventHandler;
            final ReadIDSession s = this.readIdSession;
            ReadState rs = record.owner;
            ((EventProgressIndicator) r).onVerificationFinished(s, rs);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception in onVerificationFinished callback", t);
        }

        ChipReadLogger chipReader = this.readController;
        ReadIdController remote = chipReader.remoteLogger;
        try {
            remote.beforeChange();
            remote.verificationMapper.map(vs, remote.getDataGroupLog().getVerification());
        } catch (Exception e) {
            remote.logWithException(Level.SEVERE, "Exception in log(VerificationStatus)", e);
        } finally {
            remote.afterChange();
        }

        chipReader.logReaderPhase(ReadPhase.VERIFICATION, record);
    }

    public void onVerificationStart() {
        try {
            final ReadIDSession s = this.readIdSession;
            EventProgressIndicator indicator = (EventProgressIndicator) this.eventHandler;
            LogUtils.i("nfc_read", "onVerificationStart");
            // The local verification-started event is tracked only when the session is not a
            // RemoteReadIDSession.
            if (!(s instanceof RemoteReadIDSession)) {
                indicator.trackEvent(new NFCVerificationProcessStarted("local"));
            }
            // Progress is shown with both the current value and the maximum at 0, unlike
            // onLdsStart, which passes the known maxProgress.
            indicator.showProgress(true, 0, 0, R.string.readid_checking_validity);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception in onVerificationStart callback", t);
        }
    }
}
