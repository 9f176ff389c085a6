/*
 * Drives one complete NFC read of a travel document over a JMRTD card service. The read covers
 * access control by PACE, BAC or a PACE fallback, then EF.COM, EF.SOd and the data groups, then
 * Active Authentication and chip authentication, and finally verification by the callback. read
 * calls the other methods in that order and checks the shared state field between phases, so a
 * fatal failure or a stop request ends the read early. Most failures go through handleException,
 * which turns them into a recoverable or a fatal state. Each phase pushes a ReadStatsBuilder on
 * statsStack and pops it in a finally block, and the one APDU listener counts every exchange into
 * all builders on the stack.
 */
package app.verification;

import net.sf.scuba.smartcards.ISO7816;
import org.jmrtd.PassportService;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

import net.sf.scuba.smartcards.ResponseAPDU;

import nl.galtatia.mrtd.model.AAConfig;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.AccessControlType;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VerificationStatus;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACCAResult;
import org.jmrtd.protocol.PACEResult;

import net.sf.scuba.smartcards.APDUEvent;
import net.sf.scuba.smartcards.APDUListener;
import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import app.nfc.reader.EacCaHandler;
import app.nfc.reader.NfcDocumentReadSession;
import app.nfc.reader.ReadEventHandler;
import ui.nfc.read.progress.EventProgressIndicator;
import app.passport.BapKey;
import app.util2.HexUtil;
import org.jmrtd.AbstractMRTDCardService;
import org.jmrtd.BACKey;
import org.jmrtd.CardServiceProtocolException;
import org.jmrtd.PACEKeySpec;
import org.jmrtd.WrappedAPDUEvent;
import org.jmrtd.lds.CardAccessFile;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.protocol.EACCAAPDUSender;
import org.jmrtd.protocol.EACCAProtocol;
import org.jmrtd.protocol.PACECAMResult;

/**
 * A facade for different NFC reading sessions.
 */
public class PassportReader
{

    /**
     * Shared logger for the read steps. Stream-close problems are logged at FINEST and unexpected
     * exceptions at WARNING.
     */
    public static final Logger LOG = Logger.getLogger("nl.galtatia");

    /**
     * Receives the errors the read logs. It is never null, since the constructor puts a no-op
     * handler in place of a null one.
     */
    public final ErrorHandler reporter;

    /**
     * Callback that checks PACE-CAM chip authentication and performs the final document
     * verification. After construction it is always an AsyncVerifier.
     */
    public final ReadingCallbacks verifier;

    /**
     * Builds the Active Authentication configuration and holds the RSA cipher used to judge
     * whether AA needs extended length. It also judges EAC terminal authentication and chip
     * authentication presence.
     */
    public final AccessControlVerifier authenticator;

    /**
     * Supplies the 8-byte Active Authentication challenge when the config gives none.
     */
    public final Random random;

    /**
     * Holds one statistics builder per open phase: the document, access control, the index,
     * buffering, each data group and verification. Every push is matched by a pop in a finally
     * block. The APDU listener updates all entries, so a count taken in an inner phase also
     * appears in each enclosing phase.
     */
    public final Stack<ReadStatsBuilder> statsStack;

    /**
     * Created lazily by getApduListener and reused for later reads by this instance.
     */
    public APDUListener apduListener;

    /**
     * Session listener set by read. Every use casts it to NfcDocumentReadSession, so a listener of
     * another type fails with a ClassCastException at its first notification.
     */
    public ProcessMarker listener;

    /**
     * Card service created at the start of read. performAAAndEACCA uses this field rather than a
     * parameter, so it must only run after read has set it.
     */
    public AbstractMRTDCardService passportService;

    /**
     * Current read state. Outside a read it is INIT; read refuses to start in any other state and
     * resets it to INIT when it ends. The steps check its interrupted flag and shouldStop to
     * decide whether to go on.
     */
    public ReadState state;

    /**
     * Create a new reader instance that informs the provided callback.
     *
     * @param verifiersCallback Callback which must be notified of any further processing steps.
     * @param errorHandler Error callback
     */
    public PassportReader(ReadingCallbacks verifiersCallback, ErrorHandler errorHandler)
    {
        // The reason is set on the INIT constant before it becomes the current state, so the first
        // read begins with reason FINE.
        ReadState initial = ReadState.INIT;
        initial.reason = ReadState.Reason.FINE;
        this.state = initial;
        // A null handler or callback is replaced by a no-op. Callbacks are wrapped in
        // AsyncVerifier unless they already are one.
        this.reporter = errorHandler == null ? new NoOpErrorHandler() : errorHandler;
        this.random = new SecureRandom();
        Logger logger = ReadLogging.LOG;
        this.verifier = verifiersCallback == null
                ? new AsyncVerifier(new NullVerifier())
                : verifiersCallback instanceof AsyncVerifier
                        ? (AsyncVerifier) verifiersCallback
                        : new AsyncVerifier(verifiersCallback);
        this.authenticator = new AccessControlVerifier();
        this.statsStack = new Stack<ReadStatsBuilder>();
    }

    /**
     * Tells whether an exception is a card error whose status word reports missing secure
     * messaging, an unsatisfied security status or incorrect secure-messaging data objects. The
     * status word is narrowed to short before it is compared with the ISO 7816 constants. Any
     * exception of another type gives false.
     */
    public static boolean isSecurityError(Throwable exception)
    {
        if (exception instanceof CardServiceException) {
            short sw = (short) ((CardServiceException) exception).getSW();
            return sw == ISO7816.SW_SECURE_MESSAGING_NOT_SUPPORTED
                    || sw == ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED
                    || sw == ISO7816.SW_SM_DATA_OBJECTS_INCORRECT;
        }

        return false;
    }

    /**
     * Opens an input stream for each requested data group and returns them in a TreeMap, so
     * iteration runs in ascending group number. A group whose file id lookup or open throws is
     * logged, reported as a warning and left out of the map. Once the state is interrupted, no
     * further files are opened and those groups are simply absent. A duplicate number replaces the
     * earlier stream in the map, and an empty list gives an empty map.
     */
    public final Map<Integer, CardFileInputStream> openDataGroups(DocumentType documentType, AbstractMRTDCardService passportService, int maxBlockSize, List<Integer> dgNumbers)
    {
        TreeMap<Integer, CardFileInputStream> dataGroups = new TreeMap<Integer, CardFileInputStream>();
        for (Integer dgNumber : dgNumbers) {
            int number = dgNumber;
            try {
                short fileId = DocumentFiles.getFileId(documentType, number);
                ReadState currentState = this.state;
                Logger logger = DocumentFiles.LOGGER;
                CardFileInputStream stream;
                if (currentState.interrupted) {
                    stream = null;
                } else {
                    stream = passportService.getInputStream(fileId, maxBlockSize);
                }
                if (stream != null) {
                    dataGroups.put(number, stream);
                }
            } catch (Exception e) {
                // With checkCauses false, this failure is fatal only for a lost tag. Otherwise the
                // state stays recoverable and later groups are still attempted.
                handleException(e, false);
                LOG.log(Level.WARNING, "Exception while inspecting EF.DG" + number, e);
                reporter.onError(Level.WARNING, e);
            }
        }

        return dataGroups;
    }

    /**
     * Returns the one APDU listener for this reader, creating it on the first call. Creation
     * happens under the instance lock, so concurrent callers share the same listener. The listener
     * records each exchange into every ReadStatsBuilder currently on statsStack.
     */
    public final APDUListener getApduListener()
    {
        synchronized (this) {
            APDUListener existing = this.apduListener;
            if (existing != null) {
                return existing;
            }

            return this.apduListener = new APDUListener() {
                @Override
                public void exchangedAPDU(APDUEvent event) {
                    for (ReadStatsBuilder stats : PassportReader.this.statsStack) {
                        // Null events and WrappedAPDUEvent instances are not counted. For each
                        // counted exchange, errorCount goes up by one, and bytesSent and
                        // bytesReceived grow by the command and response lengths. retryCount keeps
                        // the largest command length seen, and timeoutCount keeps the largest
                        // response length seen.
                        if (event != null && !(event instanceof WrappedAPDUEvent)) {
                            stats.errorCount++;
                            int commandLength = event.getCommandAPDU().getBytes().length;
                            stats.bytesSent += (long) commandLength;
                            if (commandLength > stats.retryCount) {
                                stats.retryCount = commandLength;
                            }
                            ResponseAPDU response = event.getResponseAPDU();
                            int responseLength = response.getBytes().length;
                            stats.bytesReceived += (long) responseLength;
                            if (responseLength > stats.timeoutCount) {
                                stats.timeoutCount = responseLength;
                            }
                            short sw = (short) response.getSW();
                            // The first exchange a builder sees starts its tagCounts list. For
                            // example, status words 9000, 9000, 6982, 9000 give three entries, and
                            // only the first entry is incremented, once.
                            if (stats.tagCounts.isEmpty()) {
                                stats.tagCounts.add(new ReadStatsBuilder.TagCount(sw));
                                continue;
                            }
                            // Consecutive identical status words are counted in one entry
                            List<ReadStatsBuilder.TagCount> statusWords = stats.tagCounts;
                            ReadStatsBuilder.TagCount last = statusWords.get(statusWords.size() - 1);
                            if (last.tag == sw) {
                                last.count++;
                                continue;
                            }
                            stats.tagCounts.add(new ReadStatsBuilder.TagCount(sw));
                        }
                    }
                }
            };
        }
    }

    /**
     * Picks the PACE parameters to use from EF.CardAccess, or returns null. Null comes back when
     * the state is interrupted, when the file cannot be read or parsed, when it holds no PACE
     * info, or when reading throws. Otherwise the PACE infos are sorted by the authentication and
     * key-agreement preferences and the first one is taken.
     */
    public final PACEInfo findPaceInfo(AbstractMRTDCardService passportService, ServiceConfig.AuthPreference blindParam, ServiceConfig.KeyAgreementPreference pref)
    {
        ReadState currentState = this.state;
        boolean interrupted = currentState.interrupted;
        PACEInfo info = null;
        if (interrupted) {
            LOG.info("Not checking for PACE support, interrupted.");
            return null;
        }
        try {
            // readCardAccess receives the current state and may return null, in which case PACE is
            // treated as absent.
            TaggedData<?> cardAccessFile = DocumentFiles.readCardAccess(passportService, currentState);
            if (cardAccessFile == null) {
                return null;
            }
            CardAccessFile cardAccess = (CardAccessFile) cardAccessFile.deserializedData;
            if (cardAccess == null) {
                return null;
            }
            // The filter works on an unmodifiable view of the card access infos. The in-place sort
            // below therefore needs filterPaceInfos to return a mutable list.
            List<PACEInfo> paceInfos = SecurityInfoSorter.filterPaceInfos(Collections.unmodifiableCollection(cardAccess.getSecurityInfos()));
            if (!paceInfos.isEmpty()) {
                Collections.sort(paceInfos, new SecurityInfoSorter.PaceInfoComparator(blindParam, pref));
                info = paceInfos.get(0);
            }
            return info;
        } catch (Exception e) {
            LOG.log(Level.FINE, "Failed checking PACE support, probaby there is no EF.CardAccess file", e);
            return null;
        }
    }

    /**
     * Runs JMRTD's EAC chip authentication directly on the card service; read uses it when
     * auxiliary mode is on. Without a preferred ChipAuthenticationInfo it returns null and leaves
     * the status untouched. A missing matching public key, or an exception from doEACCA, records
     * PRESENT_FAILED for EAC-CA and also returns null. The caller therefore cannot tell these
     * cases apart from the return value.
     */
    public final EACCAResult performChipAuthentication(AbstractMRTDCardService passportService, ServiceConfig config, Collection<SecurityInfo> securityInfos, VerificationStatusWrapper verification)
    {
        if (state.interrupted) {
            LOG.info("Not trying Chip Authentication, interrupted");
            return null;
        }
        // The CA info is chosen by the configured cipher preference and secondary key agreement,
        // the same selection performAAAndEACCA makes.
        ChipAuthenticationInfo caInfo = SecurityInfoSorter.selectPreferredCipherInfo(securityInfos, config.cipherPreference, config.secondaryKeyAgreement);
        if (caInfo != null) {
            BigInteger keyId = caInfo.getKeyId();
            // The public key is looked up by the key id of the chosen info. A security info list
            // whose chosen key id has no matching public key info ends in the failure branch
            // below.
            ChipAuthenticationPublicKeyInfo keyInfo = SecurityInfoSorter.findChipAuthKey(keyId, securityInfos);
            if (keyInfo == null) {
                LOG.warning("Could not get chip authentication public key info corresponding to keyId " + keyId);
                VerificationStatus.Verdict verdict = VerificationStatus.Verdict.PRESENT_FAILED;
                VerificationStatus.ReasonCode code = VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE;
                verification.status.setEACCA(verdict, code, null);
                return null;
            }
            String oid = caInfo.getObjectIdentifier();
            String publicKeyOid = keyInfo.getObjectIdentifier();
            PublicKey publicKey = keyInfo.getSubjectPublicKey();
            try {
                return passportService.doEACCA(keyId, oid, publicKeyOid, publicKey);
            } catch (Exception e) {
                LOG.log(Level.WARNING, "Exception during chip authentication, continuing", e);
                // With checkCauses false, only a lost tag makes this fatal. Any other exception
                // leaves a recoverable state, so reading continues without chip authentication.
                handleException(e, false);
                reporter.onError(Level.WARNING, e);
                VerificationStatus.Verdict verdict = VerificationStatus.Verdict.PRESENT_FAILED;
                VerificationStatus.ReasonCode code = VerificationStatus.ReasonCode.UNKNOWN;
                verification.status.setEACCA(verdict, code, null);
                return null;
            }
        }
        return null;
    }

    /**
     * Performs PACE with the given key and chosen parameters and records the outcome in the access
     * status. It returns the result on success and null otherwise. When the state was already
     * interrupted it also returns null, without touching the status.
     */
    public final PACEResult performPace(AbstractMRTDCardService passportService, PACEInfo info, AccessKeySpec spec, AccessStatusBuilder accessControl)
    {
        ReadState.Reason accessDenied = ReadState.Reason.ACCESS_DENIED;
        if (state.interrupted) {
            LOG.info("Not performing PACE, interrupted");
            return null;
        }
        try {
            // The parameter id taken from EF.CardAccess is converted into a JMRTD parameter spec
            // before the protocol runs.
            PACEResult result = passportService.doPACE(spec, info.getObjectIdentifier(), PACEInfo.toParameterSpec(info.getParameterId()), null);
            accessControl.withPace(AccessControlStatus.Verdict.PRESENT_SUCCEEDED, AccessControlStatus.ReasonCode.SUCCEEDED, spec, info,
                    result);
            return result;
        } catch (Exception e) {
            // handleException runs first so that the interrupted check below sees the state it
            // produced. An interrupted state counts as an unexpected failure and becomes
            // FAILED_FATAL with ACCESS_DENIED. Anything else is taken as wrong credentials and
            // leaves FAILED_CAN_CONTINUE, so BAC can still be tried.
            handleException(e, false);
            if (state.interrupted) {
                LOG.log(Level.WARNING, "PACE failed with unexpected exception", e);
                reporter.onError(Level.WARNING, e);
                accessControl.withPace(AccessControlStatus.Verdict.PRESENT_FAILED,
                        AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, spec, info, null);
                ReadState fatal = ReadState.FAILED_FATAL;
                fatal.reason = accessDenied;
                state = fatal;
            } else {
                LOG.log(Level.INFO, "PACE failed with access denied exception", e);
                reporter.onError(Level.FINE, e);
                accessControl.withPace(AccessControlStatus.Verdict.PRESENT_FAILED,
                        AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS, spec, info, null);
                ReadState failed = ReadState.FAILED_CAN_CONTINUE;
                failed.reason = accessDenied;
                state = failed;
            }
            return null;
        }
    }

    /**
     * Maps an exception onto the read state. First, any state other than FAILED_CAN_CONTINUE,
     * FAILED_FATAL or STOP_REQUESTED becomes FAILED_CAN_CONTINUE with reason UNKNOWN. The state
     * then becomes FAILED_FATAL with reason TAG_LOST if the exception is a lost tag, or, when
     * checkCauses is true, if it or any cause in its chain is a security error. For example, with
     * checkCauses true, an IOException wrapping a CardServiceException with status 6982 ends
     * fatal; with checkCauses false it stays recoverable.
     */
    public final void handleException(Exception exception, boolean checkCauses)
    {
        Throwable current = exception;
        ReadState newState = this.state;
        ReadState.Reason unknown = ReadState.Reason.UNKNOWN;
        ReadState failedCanContinue = ReadState.FAILED_CAN_CONTINUE;
        // Starts true so that a top-level security error skips the cause walk and falls through to
        // the fatal assignment.
        boolean securityError = true;
        // Failed or interrupted states are kept, any other state becomes a recoverable failure
        switch (newState) {
            case FAILED_CAN_CONTINUE:
            case FAILED_FATAL:
            case STOP_REQUESTED:
                break;
            default:
                failedCanContinue.reason = unknown;
                newState = failedCanContinue;
                break;
        }
        this.state = newState;
        if (newState == failedCanContinue && newState.reason == ReadState.Reason.FINE) {
            failedCanContinue.reason = unknown;
            this.state = failedCanContinue;
        }
        if (!ExceptionClassifier.isTagLost(exception)) {
            if (!checkCauses) {
                return;
            }
            if (!isSecurityError(exception)) {
                // Walks the cause chain until it finds a security error or the chain ends. A
                // throwable that reports itself as its own cause also ends the walk.
                while (true) {
                    Throwable cause = current.getCause();
                    if (cause == null || current == cause) {
                        securityError = false;
                        break;
                    }
                    if (isSecurityError(cause)) {
                        break;
                    }
                    current = cause;
                }
            }
            if (!securityError) {
                return;
            }
        }
        // Reached for a lost tag, or for a security error when causes are checked. Both cases are
        // recorded with reason TAG_LOST.
        ReadState fatal = ReadState.FAILED_FATAL;
        fatal.reason = ReadState.Reason.TAG_LOST;
        this.state = fatal;
    }

    /**
     * Reads and parses each listed data group in order, filling files with raw bytes and parsed
     * values. A group already in files is reused without reading and does not advance the progress
     * offset. A recoverable failure is reset to READING at the start and after each group, so one
     * bad group does not stop the rest. The loop itself never checks the state; readStream returns
     * early once the state is interrupted.
     */
    public final void readDataGroups(ServiceConfig config, List<Integer> dataGroups, int totalLength, Map<Integer, CardFileInputStream> streams, Map<Integer, TaggedData<Object>> files)
    {
        ReadState.Reason fine = ReadState.Reason.FINE;
        if (state == ReadState.FAILED_CAN_CONTINUE) {
            ReadState reading = ReadState.READING;
            reading.reason = fine;
            state = reading;
        }
        int offset = 0;
        for (Integer dgNumber : dataGroups) {
            int number = dgNumber;
            DocumentType documentType = config.documentType;
            int bufferSize = config.bufferSize;
            CardFileInputStream stream = streams.get(number);
            Object value = null;
            byte[] bytes = null;
            try {
                // Each group gets its own statistics scope, popped in the finally block below. The
                // finished notification is sent there even when the read failed, with null value
                // or bytes as applicable.
                statsStack.push(new ReadStatsBuilder());
                ((NfcDocumentReadSession) listener).onDataGroupStart(number);
                if (files.containsKey(number)) {
                    TaggedData<Object> cached = files.get(number);
                    bytes = cached.bytes;
                    value = cached.deserializedData;
                } else {
                    if (stream == null) {
                        // A group whose stream could not be opened ends up here. It is logged as a
                        // warning and reported as finished with no data.
                        throw new IllegalArgumentException("Inputstream was null, datagroup "
                                + number + " could not be read");
                    }
                    // length is the file length reported by the card and is added to offset after
                    // the read. Progress for the next group therefore continues from the total of
                    // the earlier groups. For example, groups of 1000 and 5000 bytes report
                    // offsets up to 1000, then from 1000 to 6000, against totalLength.
                    int length = stream.getLength();
                    // Only groups that DocumentFiles treats as common get progress callbacks.
                    // Other groups are read in the plain 16 KiB loop.
                    boolean trackProgress = DocumentFiles.isCommonDataGroup(documentType, number);
                    bytes = readStream(number, stream, trackProgress, bufferSize, length, offset, totalLength);
                    offset += length;
                    value = DocumentFiles.parseDataGroup(documentType, number, bytes);
                    files.put(number, new TaggedData<>(bytes, value));
                }
            } catch (Exception e) {
                // Causes are checked here, so a security status word anywhere in the chain makes
                // the read fatal instead of merely skipping this group.
                handleException(e, true);
                LOG.log(Level.WARNING, "Unexpected exception", e);
                reporter.onError(Level.WARNING, e);
            } finally {
                ReadStatsBuilder stats = statsStack.pop();
                // The statistics record the state as it stands after this group, so a failure
                // shows up in the group's statistics before the reset below.
                stats.connection = state;
                ChipRecord readStats = stats.build();
                ((NfcDocumentReadSession) listener).onDataGroupFinished(number, value, bytes, readStats);
                // Resetting to READING lets the next group and the later phases go on after a
                // recoverable failure.
                if (state == ReadState.FAILED_CAN_CONTINUE) {
                    ReadState reading = ReadState.READING;
                    reading.reason = fine;
                    state = reading;
                }
                // Streams are closed even for cached groups, because openDataGroups opened them
                // too. A close failure is only logged at FINEST.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        LOG.log(Level.FINEST, "Closing stream failed", e);
                    }
                }
            }
        }
    }

    /**
     * Runs Active Authentication and the non-auxiliary form of EAC chip authentication. It stores
     * challenges, responses and keys in the verification status with unchecked verdicts. It does
     * nothing when the state is interrupted. It also does nothing when AA is off and EAC-CA is
     * either off or done in auxiliary mode by performChipAuthentication.
     */
    public final void performAAAndEACCA(ServiceConfig config, Map<Integer, TaggedData<Object>> files, Collection<SecurityInfo> securityInfos, VerificationStatusWrapper verification, VerifierMarker callback, ErrorHandler errorHandler)
    {
        if (state.interrupted) {
            LOG.info("Not executing AA or EAC-CA, interrupted");
            return;
        }
        boolean aaEnabled = config.aaEnabled;
        if (!aaEnabled) {
            boolean caEnabled = config.eacCaEnabled;
            if (!caEnabled || caEnabled && config.auxiliaryEnabled) {
                return;
            }
        }
        // The labeled block lets the extended-length check skip the rest of AA with a break while
        // still falling through to EAC-CA.
        activeAuthentication: {
            // AA is attempted only if the config enables it and the status already marks it
            // present. Otherwise it is recorded as present but not checked.
            if (aaEnabled && verification.status.isAAPresent()) {
                DocumentType documentType = config.documentType;
                // The AA key and algorithms come from the data groups read so far, converted to a
                // map of raw bytes, together with the security infos.
                AAConfig aaConfig = authenticator.buildAaConfig(documentType, ReaderUtils.toByteMap(files), securityInfos);
                if (aaConfig == null) {
                    LOG.info("Not executing AA, could not determined AA configuration");
                    VerificationStatus.Verdict verdict = VerificationStatus.Verdict.PRESENT_FAILED;
                    VerificationStatus.ReasonCode code = VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE;
                    verification.status.setAA(verdict, code, null);
                } else {
                    // AA may be skipped for needing extended length only when skipping is
                    // configured and chip authentication is both enabled and present. In every
                    // other case AA runs.
                    if (config.skipAAWithExtendedLength && config.eacCaEnabled && verification.isCaPresent()) {
                        AccessControlVerifier checker = authenticator;
                        PublicKey publicKey = aaConfig.getPublicKey();
                        // RSA keys whose signature does not fit a short APDU need extended length
                        boolean extendedLength;
                        try {
                            if ("RSA".equals(publicKey.getAlgorithm())) {
                                Cipher cipher = checker.rsaCipher;
                                extendedLength = true;
                                // Initialising the cipher with the AA key makes its sizes reflect
                                // that key. AA is skipped and recorded as present but not checked
                                // if the block size is 255 or more, or if the output size for 20
                                // bytes is 256 or more. A 2048-bit modulus gives 256 and is
                                // skipped, while a 1024-bit modulus gives 128 and runs. A security
                                // exception while judging treats the key as fitting.
                                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                                if (checker.rsaCipher.getBlockSize() < 255 && checker.rsaCipher.getOutputSize(20) < 256) {
                                    extendedLength = false;
                                }
                            } else {
                                extendedLength = false;
                            }
                        } catch (GeneralSecurityException e) {
                            AccessControlVerifier.log.log(Level.WARNING, "Unexpected security exception", e);
                            extendedLength = false;
                        }
                        if (extendedLength) {
                            LOG.info("Not executing AA, requires extended length");
                            VerificationStatus.Verdict verdict = VerificationStatus.Verdict.PRESENT_NOT_CHECKED;
                            VerificationStatus.ReasonCode code = VerificationStatus.ReasonCode.PRESENCE_DETECTED;
                            verification.status.setAA(verdict, code, null);
                            break activeAuthentication;
                        }
                    }
                    // A challenge supplied in the config is used as is. Otherwise 8 bytes come
                    // from the SecureRandom.
                    byte[] challenge = config.data;
                    if (challenge == null) {
                        challenge = new byte[8];
                        random.nextBytes(challenge);
                    }
                    AbstractMRTDCardService service = passportService;
                    LOG.info("Execute AA, challenge = " + HexUtil.toHex(challenge));
                    // The passportService field is used here, so AA reports failure if read has
                    // not set it.
                    if (service == null) {
                        VerificationStatus.Verdict verdict = VerificationStatus.Verdict.PRESENT_FAILED;
                        VerificationStatus.ReasonCode code = VerificationStatus.ReasonCode.UNKNOWN;
                        verification.status.setAA(verdict, code, null);
                        LOG.warning("Cannot execute AA with empty service");
                    } else {
                        try {
                            // The chip's response is stored with verdict PRESENT_NOT_CHECKED and
                            // is passed on later to verifyDocument in read.
                            byte[] response = service.doAA(aaConfig.getPublicKey(), aaConfig.getDigestAlgorithm(),
                                    aaConfig.getSignatureAlgorithm(), challenge).getResponse();
                            ActiveAuthenticationResult result = new ActiveAuthenticationResult(aaConfig, challenge, response);
                            VerificationStatus.Verdict verdict = VerificationStatus.Verdict.PRESENT_NOT_CHECKED;
                            VerificationStatus.ReasonCode code = VerificationStatus.ReasonCode.UNKNOWN;
                            verification.status.setAA(verdict, code, result);
                        } catch (Exception e) {
                            LOG.log(Level.WARNING, "Unexpected exception", e);
                            errorHandler.onError(Level.WARNING, e);
                            // A failed exchange still stores the AA config and challenge, with a
                            // null response.
                            ActiveAuthenticationResult result = new ActiveAuthenticationResult(aaConfig, challenge, null);
                            VerificationStatus.Verdict verdict = VerificationStatus.Verdict.PRESENT_FAILED;
                            VerificationStatus.ReasonCode code = VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE;
                            verification.status.setAA(verdict, code, result);
                            // handleException runs after the status is set, with checkCauses
                            // false. The EAC-CA part below is attempted whatever state results.
                            handleException(e, false);
                        }
                    }
                }
            } else {
                LOG.info("Not executing AA, not requested");
                VerificationStatus.Verdict verdict = VerificationStatus.Verdict.PRESENT_NOT_CHECKED;
                VerificationStatus.ReasonCode code = VerificationStatus.ReasonCode.PRESENCE_DETECTED;
                verification.status.setAA(verdict, code, null);
            }
        }
        boolean caEnabled = config.eacCaEnabled;
        // This condition reduces to EAC-CA enabled and auxiliary mode off. In auxiliary mode, read
        // has already called performChipAuthentication.
        if (caEnabled && (!caEnabled || !config.auxiliaryEnabled)) {
            // A document without CA returns here without touching the EAC-CA status.
            if (!verification.isCaPresent()) {
                LOG.info("Not performing EAC-CA, not present");
                return;
            }
            // The helper's fields feed sendPublicKey and transmit below. It is built from the
            // passportService field before the parameters are known.
            KeyAgreementHelper helper = new KeyAgreementHelper(passportService, new EACCAAPDUSender(passportService), passportService.getWrapper());
            BlindedCaParameters parameters;
            PrivateKey privateKey;
            // With a callback, the blinded parameters come from the EacCaHandler, which receives
            // the raw DG14 bytes or null when DG14 was not read, and no private key is kept
            // locally. Without a callback, parameters and a private key are generated here from
            // the security infos.
            if (callback != null) {
                try {
                    TaggedData<Object> dg14File = files.get(14);
                    byte[] dg14Bytes = dg14File == null ? null : dg14File.bytes;
                    parameters = ((EacCaHandler) callback).fetchBlindedCaParameters(dg14Bytes);
                    privateKey = null;
                } catch (Throwable e) {
                    handleException(new Exception(e), false);
                    LOG.log(Level.INFO, "EAC-CA has failed, exception in callback.", e);
                    errorHandler.onError(Level.WARNING, e);
                    VerificationStatus.Verdict verdict = VerificationStatus.Verdict.PRESENT_FAILED;
                    VerificationStatus.ReasonCode code = VerificationStatus.ReasonCode.UNKNOWN;
                    verification.status.setEACCA(verdict, code, null);
                    return;
                }
            } else {
                try {
                    ChipAuthenticationInfo caInfo = SecurityInfoSorter.selectPreferredCipherInfo(securityInfos, config.cipherPreference, config.secondaryKeyAgreement);
                    KeyAgreementHelper.KeyAgreementResult generated;
                    if (caInfo != null) {
                        generated = KeyAgreementHelper.performKeyAgreement(caInfo, SecurityInfoSorter.findChipAuthKey(caInfo.getKeyId(), securityInfos));
                    } else {
                        ServiceConfig.KeyAgreementPreference preference = ServiceConfig.KeyAgreementPreference.ECDH_DH;
                        List<ChipAuthenticationPublicKeyInfo> keyInfos = SecurityInfoSorter.filterChipAuthKeys(securityInfos);
                        ChipAuthenticationPublicKeyInfo keyInfo;
                        if (keyInfos.isEmpty()) {
                            keyInfo = null;
                        } else {
                            Collections.sort(keyInfos, new SecurityInfoSorter.ChipAuthKeyComparator(preference));
                            keyInfo = keyInfos.get(0);
                        }
                        generated = KeyAgreementHelper.performKeyAgreement(null, keyInfo);
                    }
                    parameters = generated.blindedParams;
                    privateKey = generated.privateKey;
                } catch (Exception e) {
                    handleException(e, false);
                    LOG.log(Level.INFO, "EAC-CA has failed, could not generate parameters.", e);
                    errorHandler.onError(Level.WARNING, e);
                    VerificationStatus.Verdict verdict = VerificationStatus.Verdict.PRESENT_FAILED;
                    VerificationStatus.ReasonCode code = VerificationStatus.ReasonCode.UNKNOWN;
                    verification.status.setEACCA(verdict, code, null);
                    return;
                }
            }
            // Null parameters mean CA was not carried out, so it is recorded as present but not
            // checked rather than failed.
            if (parameters == null) {
                VerificationStatus.Verdict verdict = VerificationStatus.Verdict.PRESENT_NOT_CHECKED;
                VerificationStatus.ReasonCode code = VerificationStatus.ReasonCode.PRESENCE_DETECTED;
                verification.status.setEACCA(verdict, code, null);
                return;
            }
            try {
                BigInteger keyId = parameters.keyId;
                String oid = parameters.oid;
                PublicKey publicKey = parameters.ephemeralPublicKey;
                CommandAPDU command = parameters.challenge;
                // The public key is sent first, then the prepared challenge command goes out over
                // the helper's connection. The raw response is stored unchecked, together with the
                // private key, which is null in callback mode.
                EACCAProtocol.sendPublicKey(helper.chipInfo, helper.session, oid, keyId, publicKey);
                ResponseAPDU response = helper.cardConnection.transmit(command);
                VerificationStatus.Verdict verdict = VerificationStatus.Verdict.PRESENT_NOT_CHECKED;
                VerificationStatus.ReasonCode code = VerificationStatus.ReasonCode.UNKNOWN;
                CAResult result = new CAResult(parameters.keyId, parameters.ephemeralPublicKey, privateKey, parameters.oid, response);
                verification.status.setEACCA(verdict, code, result);
            } catch (Exception e) {
                handleException(e, false);
                LOG.log(Level.INFO, "EAC-CA has failed during protocol", e);
                errorHandler.onError(Level.WARNING, e);
                VerificationStatus.Verdict verdict = VerificationStatus.Verdict.PRESENT_FAILED;
                VerificationStatus.ReasonCode code = VerificationStatus.ReasonCode.UNKNOWN;
                // Even on failure, the key id, keys and OID are kept with a null response, so the
                // attempt can still be reported.
                CAResult result = new CAResult(parameters.keyId, parameters.ephemeralPublicKey, privateKey, parameters.oid, null);
                verification.status.setEACCA(verdict, code, result);
            }
            return;
        }
        // Reached only when EAC-CA is disabled or runs in auxiliary mode.
        LOG.info("Not performing EAC-CA, not requested");
    }

    /**
     * Runs BAC, or BAP with a BapKey, and records the outcome in the access status. The key type
     * is checked before the interrupted check, so a wrong key type throws IllegalArgumentException
     * even during an interrupted read.
     */
    public final void performBac(AbstractMRTDCardService passportService, AccessKeySpec spec, AccessStatusBuilder accessControl)
    {
        if (!(spec instanceof BACKey) && !(spec instanceof BapKey)) {
            throw new IllegalArgumentException("Unsupported key, was expecting BAC or BAP key spec");
        }
        if (state.interrupted) {
            LOG.info("Not performing BAC or BAP, interrupted");
            return;
        }
        try {
            BACResult result = passportService.doBAC(spec);
            AccessControlStatus.Verdict verdict = AccessControlStatus.Verdict.PRESENT_SUCCEEDED;
            AccessControlStatus.ReasonCode code = AccessControlStatus.ReasonCode.SUCCEEDED;
            accessControl.status.setBAC(verdict, code, spec, result);
        } catch (Exception e) {
            // As in performPace, the state after handleException decides the outcome. An
            // interrupted state means an unexpected fatal failure with reason TAG_LOST. Otherwise
            // the state stays recoverable: a protocol exception at step 1 is recorded as
            // NOT_SUPPORTED, and any other failure as INSUFFICIENT_CREDENTIALS.
            handleException(e, false);
            if (state.interrupted) {
                LOG.log(Level.WARNING, "BAC failed with unexpected exception", e);
                reporter.onError(Level.WARNING, e);
                AccessControlStatus.Verdict verdict = AccessControlStatus.Verdict.PRESENT_FAILED;
                AccessControlStatus.ReasonCode code = AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE;
                accessControl.status.setBAC(verdict, code, spec, null);
                ReadState fatal = ReadState.FAILED_FATAL;
                fatal.reason = ReadState.Reason.TAG_LOST;
                state = fatal;
            } else {
                LOG.log(Level.INFO, "BAC failed with exception", e);
                reporter.onError(Level.FINE, e);
                if (e instanceof CardServiceProtocolException && ((CardServiceProtocolException) e).getStep() == 1) {
                    AccessControlStatus.Verdict verdict = AccessControlStatus.Verdict.PRESENT_FAILED;
                    AccessControlStatus.ReasonCode code = AccessControlStatus.ReasonCode.NOT_SUPPORTED;
                    accessControl.status.setBAC(verdict, code, spec, null);
                } else {
                    AccessControlStatus.Verdict verdict = AccessControlStatus.Verdict.PRESENT_FAILED;
                    AccessControlStatus.ReasonCode code = AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS;
                    accessControl.status.setBAC(verdict, code, spec, null);
                }
            }
        }
    }

    /**
     * Establishes access to the chip in up to three stages. First PACE runs, when EF.CardAccess
     * offers it and the config enables it. Next come applet selection and BAC when PACE did not
     * succeed, then a PACE fallback when PACE was present but not performed. Each stage that talks
     * to the chip has its own statistics scope and its own start and finished notifications.
     * Several of the outcomes without granted access end in FAILED_FATAL with ACCESS_DENIED.
     */
    public final void performAccessControl(AbstractMRTDCardService passportService, AccessKeySpec spec, ServiceConfig config, AccessStatusBuilder accessControl, VerificationStatusWrapper verification) throws CardServiceException
    {
        ReadState.Reason fine = ReadState.Reason.FINE;
        ReadState.Reason accessDenied = ReadState.Reason.ACCESS_DENIED;
        // The service is opened here only if needed, so a caller may pass an already open service.
        if (!passportService.isOpen()) {
            passportService.open();
        }
        PACEInfo paceInfo;
        // The lookup runs under the instance lock, the same lock getApduListener uses.
        synchronized (this) {
            paceInfo = findPaceInfo(passportService, config.authPreference, config.keyAgreement);
        }
        // The PACE verdict is seeded here as NOT_PRESENT or PRESENT_NOT_PERFORMED, and later steps
        // decide on it. PRESENT_NOT_PERFORMED is what enables the fallback at the end.
        if (paceInfo == null) {
            accessControl.withPace(AccessControlStatus.Verdict.NOT_PRESENT, AccessControlStatus.ReasonCode.NOT_SUPPORTED, spec, paceInfo,
                    null);
        } else {
            accessControl.withPace(AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED,
                    AccessControlStatus.ReasonCode.PRESENCE_DETECTED, spec, paceInfo, null);
        }
        boolean paceSupported = accessControl.isPacePresent();
        boolean bacRequired = false;
        // The PACE attempt and its CAM check form one statistics scope. It is reported through
        // onAccessControlFinished even if PACE throws.
        if (paceSupported && config.paceEnabled) {
            statsStack.push(new ReadStatsBuilder());
            ((NfcDocumentReadSession) this.listener).onAccessControlStart(AccessControlType.PACE, spec);
            try {
                PACEResult result = performPace(passportService, paceInfo, spec, accessControl);
                AccessControlStatus.Verdict failed = AccessControlStatus.Verdict.PRESENT_FAILED;
                // performPace returns null without setting a verdict when the state is already
                // interrupted, and this marks that case as failed. A null after performPace itself
                // set PRESENT_FAILED is left alone.
                if (!failed.equals(accessControl.getPaceVerdict()) && result == null) {
                    accessControl.withPace(failed, AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, spec, paceInfo, null);
                } else if (result != null && PACEInfo.MappingType.CAM.equals(result.getMappingType())) {
                    try {
                        TaggedData<?> cardSecurityFile = DocumentFiles.readCardSecurity(passportService, this.state);
                        if (cardSecurityFile != null) {
                            verifier.onChipAuthResult((CardSecurityFile) cardSecurityFile.deserializedData, (PACECAMResult) result, verification);
                        }
                    } catch (Exception e) {
                        LOG.log(Level.WARNING, "Failed to verify PACE-CAM, ignoring for now", e);
                    }
                }
            } catch (Exception e) {
                LOG.log(Level.INFO, "PACE failed", e);
                accessControl.withPace(AccessControlStatus.Verdict.PRESENT_FAILED,
                        AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, spec, paceInfo, null);
                handleException(e, false);
            } finally {
                ReadStatsBuilder stats = statsStack.pop();
                stats.connection = this.state;
                ChipRecord readStats = stats.build();
                AccessControlStatus status = accessControl.copyStatus();
                ((NfcDocumentReadSession) this.listener).onAccessControlFinished(AccessControlType.PACE, spec, status, readStats);
            }
        }
        try {
            // An interrupted state returns here, before BAC and the fallback, leaving their
            // statuses as set so far.
            if (this.state.interrupted) {
                LOG.info("Not selecting ICAO applet, interrupted");
                return;
            }
            // The flag passed on tells whether PACE succeeded. A selection failure becomes fatal
            // with COULD_NOT_SELECT_AID unless handleException has already made it fatal.
            passportService.sendSelectApplet(accessControl.isPaceSucceeded());
        } catch (Exception e) {
            handleException(e, false);
            ReadState current = this.state;
            ReadState fatal = ReadState.FAILED_FATAL;
            if (current != fatal) {
                fatal.reason = ReadState.Reason.COULD_NOT_SELECT_AID;
                this.state = fatal;
                LOG.log(Level.WARNING, "Could not select ICAO applet", e);
                reporter.onError(Level.WARNING, e);
            }
        }
        // BAC is considered only when PACE is absent or did not succeed. It is marked as an
        // alternative control, without contacting the chip, when BAC is disabled. It is attempted
        // only if PACE is disabled or fallback is allowed, and only if the key is not a PACE key
        // or is one whose reference is MRZ_PACE_KEY_REFERENCE.
        if (!accessControl.isPacePresent() || !accessControl.isPaceSucceeded()) {
            if (!config.bacEnabled) {
                AccessControlStatus.Verdict verdict = AccessControlStatus.Verdict.UNKNOWN;
                AccessControlStatus.ReasonCode code = AccessControlStatus.ReasonCode.USING_ALTERNATIVE_CONTROL;
                accessControl.status.setBAC(verdict, code, spec, null);
            } else if (accessControl.isPaceSucceeded()) {
                AccessControlStatus.Verdict verdict = AccessControlStatus.Verdict.UNKNOWN;
                AccessControlStatus.ReasonCode code = AccessControlStatus.ReasonCode.USING_ALTERNATIVE_CONTROL;
                accessControl.status.setBAC(verdict, code, spec, null);
            } else if ((!config.paceEnabled || config.fallbackEnabled) && (!(spec instanceof PACEKeySpec) || ((PACEKeySpec) spec).getKeyReference() == PassportService.MRZ_PACE_KEY_REFERENCE)) {
                // Unless BAC is the configured default, EF.COM is probed first. A failed probe
                // passes through handleException and leaves BAC present but not performed, so BAC
                // is attempted next.
                if (!config.bacByDefaultEnabled) {
                    // If EF.COM (0x011E) can be read without BAC, the document does not use BAC
                    try {
                        passportService.getInputStream(PassportService.EF_COM, PassportService.DEFAULT_MAX_BLOCKSIZE).read();
                        AccessControlStatus.Verdict verdict = AccessControlStatus.Verdict.NOT_PRESENT;
                        AccessControlStatus.ReasonCode code = AccessControlStatus.ReasonCode.NOT_SUPPORTED;
                        accessControl.status.setBAC(verdict, code, spec, null);
                    } catch (Exception e) {
                        LOG.log(Level.FINE, "Attempt to read EF.COM before BAC failed with (expected) exception", e);
                        handleException(e, false);
                        AccessControlStatus.Verdict verdict = AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED;
                        AccessControlStatus.ReasonCode code = AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS;
                        accessControl.status.setBAC(verdict, code, spec, null);
                        bacRequired = true;
                    }
                } else {
                    bacRequired = true;
                }
            }
            if (bacRequired) {
                statsStack.push(new ReadStatsBuilder());
                AccessControlType type = AccessControlType.BAC;
                ((NfcDocumentReadSession) this.listener).onAccessControlStart(type, spec);
                try {
                    performBac(passportService, spec, accessControl);
                } finally {
                    // A recoverable BAC failure is reset to READING so the check below and the
                    // fallback can act on the result.
                    if (this.state == ReadState.FAILED_CAN_CONTINUE) {
                        ReadState reading = ReadState.READING;
                        reading.reason = fine;
                        this.state = reading;
                    }
                    // Access not granted makes the read fatal with ACCESS_DENIED, unless fallback
                    // is on and PACE is present and did not fail. For example, with PACE present
                    // but disabled and fallback on, a failed BAC stays non-fatal, so the fallback
                    // below gets its turn.
                    ReadState fatal = ReadState.FAILED_FATAL;
                    if (!fatal.equals(this.state) && !accessControl.isAccessGranted()
                            && (AccessControlStatus.Verdict.PRESENT_FAILED.equals(accessControl.getPaceVerdict()) || !accessControl.isPacePresent() || !config.fallbackEnabled)) {
                        fatal.reason = accessDenied;
                        this.state = fatal;
                    }
                    ReadStatsBuilder stats = statsStack.pop();
                    stats.connection = this.state;
                    ChipRecord readStats = stats.build();
                    AccessControlStatus status = accessControl.copyStatus();
                    ((NfcDocumentReadSession) this.listener).onAccessControlFinished(type, spec, status, readStats);
                }
            }
        }
        if (this.state.interrupted) {
            return;
        }
        // The fallback runs only without granted access, with fallback enabled and PACE present
        // but never performed. After the first block, that combination means PACE was present
        // while paceEnabled was off.
        if (!accessControl.isAccessGranted() && config.fallbackEnabled && AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED.equals(accessControl.getPaceVerdict())) {
            statsStack.push(new ReadStatsBuilder());
            ((NfcDocumentReadSession) this.listener).onAccessControlStart(AccessControlType.PACE, spec);
            AccessControlStatus.Verdict failed = AccessControlStatus.Verdict.PRESENT_FAILED;
            try {
                // The master file is selected before PACE runs. After a successful PACE the applet
                // is selected again with the PACE flag set.
                passportService.sendSelectMF();
                try {
                    PACEResult result = performPace(passportService, paceInfo, spec, accessControl);
                    // A null result without a failed verdict is marked failed, as in the first
                    // attempt, but here it also makes the read fatal.
                    if (!failed.equals(accessControl.getPaceVerdict()) && result == null) {
                        accessControl.withPace(failed, AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, spec,
                                paceInfo, null);
                        ReadState fatal = ReadState.FAILED_FATAL;
                        if (!fatal.equals(this.state)) {
                            fatal.reason = accessDenied;
                            this.state = fatal;
                        }
                    }
                    // A successful fallback PACE replaces the BAC status with NOT_PRESENT and
                    // NOT_SUPPORTED.
                    if (AccessControlStatus.Verdict.PRESENT_SUCCEEDED.equals(accessControl.getPaceVerdict())) {
                        AccessControlStatus.Verdict verdict = AccessControlStatus.Verdict.NOT_PRESENT;
                        AccessControlStatus.ReasonCode code = AccessControlStatus.ReasonCode.NOT_SUPPORTED;
                        accessControl.status.setBAC(verdict, code, spec, null);
                    }
                    passportService.sendSelectApplet(true);
                } catch (Exception e) {
                    LOG.log(Level.INFO, "PACE failed in fallback to BAC", e);
                    accessControl.withPace(failed, AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, spec, paceInfo,
                            null);
                    ReadState fatal = ReadState.FAILED_FATAL;
                    if (!fatal.equals(this.state)) {
                        fatal.reason = accessDenied;
                        this.state = fatal;
                    }
                }
            } finally {
                ReadState fatal = ReadState.FAILED_FATAL;
                // If both BAC and the fallback PACE are PRESENT_FAILED, the read also becomes
                // fatal, unless something already made it so.
                if (!fatal.equals(this.state) && failed.equals(accessControl.getBacVerdict()) && failed.equals(accessControl.getPaceVerdict())) {
                    fatal.reason = accessDenied;
                    this.state = fatal;
                }
                ReadStatsBuilder stats = statsStack.pop();
                stats.connection = this.state;
                ChipRecord readStats = stats.build();
                AccessControlStatus status = accessControl.copyStatus();
                ((NfcDocumentReadSession) this.listener).onAccessControlFinished(AccessControlType.PACE, spec, status, readStats);
            }
        }
    }

    /**
     * Reads a stream to its end into a byte array. Without progress tracking it reads 16 KiB
     * chunks and ignores bufferSize and offset. With tracking it reads bufferSize chunks into an
     * array presized to length and reports each chunk to the session's progress handler. Either
     * way, an interrupted state returns the bytes collected so far.
     */
    public final byte[] readStream(int dgNumber, InputStream stream, boolean trackProgress, int bufferSize, int length, int offset, int totalLength) throws IOException
    {
        if (!trackProgress) {
            ReadState currentState = this.state;
            Logger logger = DocumentFiles.LOGGER;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[16384];
                while (true) {
                    int read = stream.read(buffer, 0, 16384);
                    if (read == -1) {
                        out.flush();
                        return out.toByteArray();
                    }
                    // The flag is read from the state captured before the loop. The check comes
                    // after a read but before the write, so on interruption the chunk just read is
                    // dropped.
                    if (currentState.interrupted) {
                        return out.toByteArray();
                    }
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        }
        byte[] buffer = new byte[bufferSize];
        try (ByteArrayOutputStream out = new ByteArrayOutputStream(length)) {
            // In the tracking path the state is checked only once, before the loop, and later
            // changes do not stop this read.
            if (this.state.interrupted) {
                return out.toByteArray();
            }
            int readSoFar = 0;
            while (true) {
                int read = stream.read(buffer);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
                // offset is this method's own copy, so the caller must add length itself;
                // readSoFar counts bytes of this group only. For example, with bufferSize 4096 and
                // full reads, a 10000-byte group starting at offset 2000 reports readSoFar 4096,
                // 8192, 10000. Its offsets are 6096, 10192 and 12000.
                offset += read;
                readSoFar += read;
                NfcDocumentReadSession sessionListener = (NfcDocumentReadSession) this.listener;
                // Any Throwable from the progress callback is logged and swallowed, so reporting
                // cannot break the read. An event handler that is not an EventProgressIndicator
                // only produces a SEVERE log per chunk.
                try {
                    ReadEventHandler progressCallback = sessionListener.eventHandler;
                    ReadIDSession session = sessionListener.readIdSession;
                    ((EventProgressIndicator) progressCallback).onDataGroupProgress(session, dgNumber, readSoFar, length, offset, totalLength);
                } catch (Throwable e) {
                    NfcDocumentReadSession.logger.log(Level.SEVERE, "Exception in onDGProgress callback", e);
                }
            }
            return out.toByteArray();
        }
    }

    /**
     * Performs a complete read of one document and reports each phase through the listener.
     * onDocumentStart comes first, then access control, EF.COM and EF.SOd, DG14 and chip
     * authentication checks, and onLdsStart. The data groups follow, then onLdsFinished, then AA
     * and EAC-CA with document verification. onDocumentFinished is always sent last. The read may
     * only start from INIT and returns the state to INIT, so the instance can read again. Apart
     * from the wrong-state and null-config checks, exceptions are caught and turned into a fatal
     * state.
     */
    public void read(CardService cardService, AccessKeySpec spec, ServiceConfig config, ProcessingOptions options, APDUListener externalListener, ProcessMarker listener, VerifierMarker callback)
    {
        ReadState.Reason couldNotReadSod = ReadState.Reason.COULD_NOT_READ_SOD;
        ReadState.Reason unknown = ReadState.Reason.UNKNOWN;
        ReadState.Reason fine = ReadState.Reason.FINE;
        ReadState current = this.state;
        ReadState init = ReadState.INIT;
        if (current != init) {
            throw new IllegalStateException("Cannot start a new read while state is " + this.state);
        }
        if (config == null) {
            throw new IllegalArgumentException("Cannot read when config not set");
        }
        // Sets a JVM-wide system property that lets BouncyCastle's ASN.1 parser accept integer
        // encodings it would otherwise reject. The property stays set after the read.
        System.setProperty("org.bouncycastle.asn1.allow_unsafe_integer", "true");
        ReadState reading = ReadState.READING;
        reading.setReason(fine);
        this.state = reading;
        this.listener = listener;
        (passportService = DocumentFiles.createService(cardService, config)).addAPDUListener(externalListener);
        // The same listener instance serves every read of this reader, and it counts only into the
        // builders currently on statsStack.
        APDUListener counter = apduListener = getApduListener();
        passportService.addAPDUListener(counter);
        AccessStatusBuilder accessControl = new AccessStatusBuilder();
        accessControl.withCredentialType(spec);
        VerificationStatusWrapper verification = new VerificationStatusWrapper();
        TreeMap<Integer, TaggedData<Object>> files = new TreeMap<>();
        DocumentType documentType = config.getDocumentType();
        try {
            // The outer statistics scope opened here is the one popped in the outermost finally,
            // so it covers every exchange of the read.
            statsStack.push(new ReadStatsBuilder());
            ((NfcDocumentReadSession) listener).onDocumentStart(documentType);
            performAccessControl(passportService, spec, config, accessControl, verification);
            // shouldStop is checked after each phase that can fail fatally. Returning from inside
            // the try still runs the finally, which reports onDocumentFinished and resets the
            // state to INIT.
            if (this.state.shouldStop()) {
                return;
            }

            TaggedData<Object> comFile = null;
            // EF.COM failures are only recoverable. A parse that yields null is turned into an
            // exception so it takes the same path.
            try {
                comFile = DocumentFiles.readComFile(documentType, passportService);
                if (comFile.getValue() == null) {
                    throw new NullPointerException("Interpreted object was null");
                }
            } catch (Exception e) {
                handleException(e, false);
                LOG.log(Level.WARNING, "Unexpected exception reading EF.COM", e);
                reporter.onError(Level.WARNING, e);
            }

            TaggedData<SODFile> sodFile = null;
            // Any EF.SOd failure makes the read fatal with COULD_NOT_READ_SOD, because the data
            // group list below comes from this file.
            try {
                sodFile = DocumentFiles.readSod(documentType, passportService);
                if (sodFile.getValue() == null) {
                    throw new NullPointerException("Interpreted security object was null");
                }
            } catch (Exception e) {
                handleException(e, false);
                ReadState currentState = this.state;
                ReadState fatal = ReadState.FAILED_FATAL;
                if (currentState != fatal) {
                    fatal.setReason(couldNotReadSod);
                    this.state = fatal;
                    LOG.log(Level.WARNING, "Unexpected exception reading EF.SOd", e);
                    reporter.onError(Level.WARNING, e);
                }
            }

            // The SOd list drives which groups are read. A missing SOd marks hash, document
            // security and chip authentication results as failed with a configuration read error.
            List<Integer> sodDataGroups = new ArrayList<>();
            if (sodFile != null && sodFile.getValue() != null) {
                sodDataGroups.addAll(DocumentFiles.getSodDataGroupNumbers(sodFile.getValue()));
            } else {
                LOG.warning("Could not interpret EF.SOd");
                VerificationStatus.Verdict verdict = VerificationStatus.Verdict.PRESENT_FAILED;
                VerificationStatus.ReasonCode code = VerificationStatus.ReasonCode.READ_ERROR_CONFIGURATION_FAILURE;
                verification.setHashResults(verdict, code, null);
                verification.setDocSecurity(verdict, code);
                verification.setChipAuth(verdict, code, null);
                ReadState fatal = ReadState.FAILED_FATAL;
                fatal.setReason(couldNotReadSod);
                this.state = fatal;
            }
            if (this.state.shouldStop()) {
                return;
            }

            List<Integer> comDataGroups = new ArrayList<>(16);
            if (comFile != null && comFile.getValue() != null) {
                comDataGroups.addAll(DocumentFiles.getDataGroupNumbers(documentType, comFile.getValue()));
            } else {
                LOG.info("Could not interpret EF.COM");
            }
            // A mismatch between the EF.COM and SOd lists is only logged, because EF.COM does not
            // decide which groups are read.
            if (!sodDataGroups.equals(comDataGroups)) {
                LOG.warning("Datagroup list reported in document index is different from datagroup list reported in security object, document index is reporting "
                        + comDataGroups + ", security object is reporting "
                        + sodDataGroups);
            }
            // The SOd groups are filtered against the configured supported algorithms, and
            // getDataGroupsFor turns that selection into the list actually opened and read.
            List<Integer> selected = DocumentFiles.filterDataGroups(documentType, sodDataGroups, config.getSupportedAlgorithms());
            List<Integer> toRead = DocumentFiles.getDataGroupsFor(documentType, selected);
            DocumentFiles.getSupportedDataGroups(documentType, selected);
            List<SecurityInfo> securityInfos = new ArrayList<>();
            // DG14 is read ahead of the other groups because its security infos are needed for
            // terminal authentication, chip authentication and AA before the data groups are
            // buffered.
            boolean readDg14 = toRead.contains(14);

            if (readDg14) {
                // openFile receives the state and may return null, in which case DG14 is skipped
                // here.
                CardFileInputStream dg14Stream = DocumentFiles.openFile(passportService, DocumentFiles.getFileId(documentType, 14), PassportService.DEFAULT_MAX_BLOCKSIZE, this.state);
                if (dg14Stream != null) {
                    int bufferSize = dg14Stream.getLength();
                    int length = dg14Stream.getLength();
                    int totalLength = dg14Stream.getLength();
                    byte[] dg14Bytes;
                    try {
                        // trackProgress is false, so the length arguments are unused and this
                        // early read reports no progress.
                        dg14Bytes = readStream(14, dg14Stream, false, bufferSize, length, 0, totalLength);
                    } finally {
                        try {
                            dg14Stream.close();
                        } catch (IOException e) {
                            LOG.log(Level.FINEST, "Closing stream failed", e);
                        }
                    }
                    // The raw bytes are stored first so they survive a parse failure, and the
                    // parsed file replaces them on success. readDataGroups later reuses this entry
                    // instead of reading DG14 again.
                    files.put(14, new TaggedData<>(dg14Bytes, null));
                    try {
                        // The callback gets the raw DG14 bytes before local parsing. Its failures
                        // are reported but do not stop the parsing.
                        if (callback != null) {
                            try {
                                ((EacCaHandler) callback).forwardBlindedCaResponse(dg14Bytes);
                            } catch (Throwable e) {
                                LOG.log(Level.WARNING, "Unexpected exception in EAC-CA callback", e);
                                reporter.onError(Level.WARNING, e);
                            }
                        }
                        DG14File dg14 = new DG14File(new ByteArrayInputStream(dg14Bytes));
                        files.put(14, new TaggedData<>(dg14Bytes, dg14));
                        securityInfos.addAll(dg14.getSecurityInfos());
                    } catch (Exception e) {
                        handleException(e, false);
                        LOG.log(Level.WARNING, "Unexpected exception reading EF.DG14", e);
                        reporter.onError(Level.WARNING, e);
                    }
                }
            }

            if (this.state.shouldStop()) {
                return;
            }
            // Terminal authentication is judged from the SOd group list and the security infos
            // before any data group is buffered.
            authenticator.checkEacTa(documentType, sodDataGroups, securityInfos, accessControl);
            // In auxiliary mode, chip authentication runs now, and performAAAndEACCA later skips
            // its own EAC-CA. A null result is recorded as failed here, including when no CA info
            // was selected.
            if (config.eacCaEnabled) {
                if (config.isAuxiliaryEnabled()) {
                    EACCAResult caResult = performChipAuthentication(passportService, config, securityInfos, verification);
                    if (caResult == null) {
                        verification.setCaResult(VerificationStatus.Verdict.PRESENT_FAILED,
                                VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE,
                                null);
                    } else {
                        verification.setCaResult(VerificationStatus.Verdict.PRESENT_NOT_CHECKED,
                                VerificationStatus.ReasonCode.UNKNOWN,
                                new CAResult(caResult, null, null));
                    }
                }
            }
            if (DocumentType.ICAO_MRTD.equals(documentType)) {
                accessControl.applyIcaoDefaults();
            }

            // The index scope covers opening the data group streams and is reported with
            // onLdsStart before any group is buffered.
            statsStack.push(new ReadStatsBuilder());
            Map<Integer, CardFileInputStream> streams = openDataGroups(documentType, passportService, config.getMaxReadLength(), toRead);
            Map<Integer, Integer> lengths = DocumentFiles.getDataGroupLengths(streams);
            int totalLength = DocumentFiles.totalLength(lengths);
            byte[] comBytes = comFile == null ? null : comFile.getBytes();
            Object comValue = comFile == null ? null : comFile.getValue();
            byte[] sodBytes = sodFile == null ? null : sodFile.getBytes();
            SODFile sod = sodFile == null ? null : sodFile.getValue();
            // Chip authentication presence is judged against the groups whose streams could
            // actually be opened, alongside the SOd list.
            authenticator.checkChipAuth(documentType, sodDataGroups, streams.keySet(), securityInfos, verification);
            ReadStatsBuilder indexStats = statsStack.pop();
            indexStats.setConnection(this.state);
            ChipRecord indexReadStats = indexStats.build();
            statsStack.push(new ReadStatsBuilder());
            AccessControlStatus indexAccessStatus = accessControl.copyStatus();
            VerificationStatus indexVerificationStatus = verification.copy();
            NfcDocumentReadSession sessionListener = (NfcDocumentReadSession) listener;
            sessionListener.onLdsStart(sodDataGroups, lengths, totalLength, comBytes, comValue, sodBytes, sod, indexAccessStatus,
                    indexVerificationStatus, indexReadStats);

            try {
                // A failure escaping readDataGroups, rather than one inside a single group, ends
                // the read fatally with UNKNOWN. Its causes are first checked for a security
                // status word.
                readDataGroups(config, toRead, totalLength, streams, files);
            } catch (Exception e) {
                handleException(e, true);
                if (this.state != ReadState.FAILED_FATAL) {
                    ReadState fatal = ReadState.FAILED_FATAL;
                    fatal.setReason(unknown);
                    this.state = fatal;
                    LOG.log(Level.WARNING, "Unexpected exception during buffering", e);
                    reporter.onError(Level.WARNING, e);
                }
            } finally {
                // A recoverable failure is reset to READING before the statistics and
                // onLdsFinished see the state, so it is not reported as a failure there.
                if (this.state == ReadState.FAILED_CAN_CONTINUE) {
                    ReadState resumed = ReadState.READING;
                    resumed.setReason(fine);
                    this.state = resumed;
                }
                ReadStatsBuilder bufferStats = statsStack.pop();
                bufferStats.setConnection(this.state);
                sessionListener.onLdsFinished(files, bufferStats.build());
            }
            if (this.state.shouldStop()) {
                return;
            }

            statsStack.push(new ReadStatsBuilder());
            sessionListener.onVerificationStart();
            try {
                // The AA and EAC-CA results collected in verification go, with the files and the
                // SOd, to verifyDocument. The result of verifyDocument replaces the working
                // verification status.
                performAAAndEACCA(config, files, securityInfos, verification, callback, reporter);
                ActiveAuthenticationResult aaResult = verification.getActiveAuthResult();
                CAResult caResult = verification.getCaResult();
                verification = new VerificationStatusWrapper(verifier.verifyDocument(documentType, options, comValue, ReaderUtils.toByteMap(files), sod,
                        aaResult, caResult));
            } catch (Exception e) {
                // Any exception here, including one from verifyDocument, makes the read fatal
                // unless it already is. onVerificationFinished still reports the current status.
                handleException(e, false);
                ReadState currentState = this.state;
                ReadState fatal = ReadState.FAILED_FATAL;
                if (currentState != fatal) {
                    fatal.setReason(unknown);
                    this.state = fatal;
                    LOG.log(Level.WARNING, "Unexpected exception during verification", e);
                    reporter.onError(Level.WARNING, e);
                }
            } finally {
                if (this.state == ReadState.FAILED_CAN_CONTINUE) {
                    ReadState resumed = ReadState.READING;
                    resumed.setReason(fine);
                    this.state = resumed;
                }
                ReadStatsBuilder verificationStats = statsStack.pop();
                verificationStats.setConnection(this.state);
                ChipRecord verificationReadStats = verificationStats.build();
                sessionListener.onVerificationFinished(verification.copy(), verificationReadStats);
            }
        } catch (Exception e) {
            // The outermost handler catches whatever the phases did not, including a
            // CardServiceException from opening the service in performAccessControl.
            handleException(e, false);
            ReadState currentState = this.state;
            ReadState fatal = ReadState.FAILED_FATAL;
            if (currentState != fatal) {
                fatal.setReason(unknown);
                this.state = fatal;
                LOG.log(Level.WARNING, "Unexpected exception", e);
                reporter.onError(Level.WARNING, e);
            }
        } finally {
            // Runs on every path, including the early returns. The final statuses, the files read
            // so far and the outer statistics go to onDocumentFinished, and then the state returns
            // to INIT. If onDocumentFinished throws, the reset is skipped and later reads are
            // refused.
            AccessControlStatus accessControlStatus = accessControl.copyStatus();
            VerificationStatus verificationStatus = verification.copy();
            ReadStatsBuilder stats = statsStack.pop();
            stats.setConnection(this.state);
            ChipRecord readStats = stats.build();
            ((NfcDocumentReadSession) listener).onDocumentFinished(documentType, files, accessControlStatus, verificationStatus, readStats);
            this.state = ReadState.INIT;
        }
    }
}
