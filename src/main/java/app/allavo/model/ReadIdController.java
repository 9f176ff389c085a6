/*
 * Records the results of reading an electronic travel document or driving licence into two
 * parallel models: a data-root LogMessage tree and a ReadIDSession. Most log methods map their
 * input through an injected mapper and store the result in a sub-record that is created on first
 * use. They catch exceptions and report them through logWithException at SEVERE, so a recording
 * failure does not reach the caller as an Exception. The getters build any missing node on first
 * access: data root, document, metadata, NFC, lib and configuration preferences. Callers can
 * therefore write into either model without null checks. logWithException writes to
 * java.util.logging, then to the data-root exception list, and then to the session's exceptions
 * when a session is set.
 */
package app.allavo.model;

import lds.files.COMFile;
import lds.files.DG12File;
import lds.files.DG1File;
import lds.files.DrivingLicenseFileB;
import lds.files.DrivingLicenseFileC;
import lds.files.EDocumentFile;
import app.document.verification.ChipInfo;
import app.document.verification.DocumentMetadata2;
import app.document.verification.LibraryInfo;
import app.document.verification.LogMessage;
import app.document.verification.MrtdConfigurationPreferences;
import app.document.verification.MrzOcrResult;
import app.document.verification.NfcReport;
import app.document.verification.StatusCodeCount;
import app.document.verification.StatusCodeCounts;
import app.passport.lds.Document;
import app.passport.lds.SecurityObjectData;
import passport.edl.data.Dg11Flags;
import passport.edl.data.Dg12Info;
import passport.edl.data.Dg1Info;
import passport.edl.data.Dg5Image;
import passport.edl.data.EfComData;
import icao.datagroup.CommonDataFile;
import icao.datagroup.DataGroup12;
import icao.datagroup.DataGroup14;
import icao.datagroup.DataGroup15;
import icao.datagroup.DataGroupSerializable;
import icao.datagroup.Dg1File;
import icao.datagroup.Dg2File;
import icao.datagroup.DisplayedSignatureFile;
import org.jmrtd.lds.LDSFile;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.DG7File;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.model.AccessControlLimitation;
import nl.galtatia.mrtd.model.DocumentMetadata;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.MRTDConfigurationPreferences;
import nl.galtatia.mrtd.model.NFC;
import nl.galtatia.mrtd.model.NFCChipSupport;
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCount;
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCounts;
import nl.galtatia.mrtd.model.NFCPerformanceMetrics;
import nl.galtatia.mrtd.model.NFCReadLocation;
import nl.galtatia.mrtd.model.ReadIDSession;

public class ReadIdController implements ReadLogger {
    /**
     * Turns throwables and enum values into their data-root form through toExceptionEntry,
     * toExceptionLogItem and nameOf, and is shared with verificationMapper.
     */
    public final Utils logMapper;
    public Logger logger;
    public final LibConfigMapper libMapper;
    public final DocumentMapper ldsMapper;
    public final RecordMapper eDocumentMapper;
    /**
     * Can be null, for instance after the no-arg constructor; getDataRoot creates it on demand, so
     * read it through that getter.
     */
    public LogMessage dataRoot;
    public final AccessStatusMapper requestMapper;
    public final VerificationStatusMapper verificationMapper;
    public final LdsFileReader ldsFileReader;
    /**
     * Can be null; getReadIdSession creates a session with a random UUID id, but logWithException
     * checks this field directly.
     */
    public ReadIDSession readIdSession;

    /**
     * Starts with no data root and no session, both created on demand, and wires in the shared
     * singleton mappers, reader and settings.
     */
    public ReadIdController() {
        this(null, null, Utils.InstanceHolder.INSTANCE, LibConfigMapper.InstanceHolder.INSTANCE,
                DocumentMapper.Holder.instance, RecordMapper.Holder.instance,
                AccessStatusMapper.AccessStatusMapperHolder.instance,
                LdsFileReader.Holder.INSTANCE, ReaderSettings.DefaultHolder.INSTANCE);
    }

    public ReadIdController(LogMessage dataRoot, ReadIDSession readIdSession, Utils logMapper,
                            LibConfigMapper libMapper, DocumentMapper ldsMapper,
                            RecordMapper eDocumentMapper, AccessStatusMapper requestMapper,
                            LdsFileReader ldsFileReader, ReaderSettings settings) {
        this.dataRoot = dataRoot;
        this.logger = Logger.getLogger(ReadIdController.class.getName());
        this.logMapper = logMapper;
        this.libMapper = libMapper;
        this.ldsMapper = ldsMapper;
        this.eDocumentMapper = eDocumentMapper;
        this.requestMapper = requestMapper;
        // Not injected; built from the given logMapper so both use the same instance.
        this.verificationMapper = new VerificationStatusMapper(logMapper);
        this.ldsFileReader = ldsFileReader;

        // Stores the session as given, null included, so creation is deferred to getReadIdSession.
        this.setReadIdSession(readIdSession);
    }

    public LogMessage getDataRoot() {
        if (this.dataRoot == null) {
            this.dataRoot = new LogMessage();
        }

        return this.dataRoot;
    }

    /**
     * Logs the throwable with an empty message; the null or unloggable level check is repeated
     * inside logWithException.
     */
    public ReadLogger logException(Level level, Throwable throwable) {
        if (level == null || !this.logger.isLoggable(level)) {
            return this;
        }

        return this.logWithException(level, "", throwable);
    }

    /**
     * The level filter applies to all three sinks: if the Java logger rejects the level, nothing
     * is added to the data root or the session either.
     */
    public ReadLogger logWithException(Level level, String msg, Throwable throwable) {
        if (level == null || !this.logger.isLoggable(level)) {
            return this;
        }

        try {
            // Log to Logger
            {
                this.logger.log(level, msg, throwable);
                this.beforeChange();
            }

            // Log to DataRoot
            {
                // The mapper returns an optional; an empty result means no entry is appended.
                OptionalRef logItem = this.logMapper.toExceptionEntry(throwable, msg, level);
                if (logItem.isPresent()) {
                    // getDataRoot is called before dataRoot is read directly two lines down, so
                    // the field is non-null when the new list is assigned.
                    List eli = this.getDataRoot().exceptionLogItems;

                    if (null == eli) {
                        eli = new ArrayList<>();
                        this.dataRoot.exceptionLogItems = eli;
                    }

                    eli.add(logItem.get());
                }
            }

            // Log to Session
            {
                // Checks the field rather than calling getReadIdSession, so logging an exception
                // never creates a session as a side effect.
                if (this.readIdSession != null) {
                    OptionalRef exceptionLogItem = this.logMapper.toExceptionLogItem(throwable, msg, level);
                    if (exceptionLogItem.isPresent()) {
                        ((List) this.getReadIdSession().getExceptions()).add(exceptionLogItem.get());
                    }
                }
            }

            return this;
        } catch (Exception ex) {
            // Reports only to the Java logger, not back through this method, so a failing mapper
            // cannot cause recursion.
            this.logger.log(Level.SEVERE, "Exception in log(Level, String, Throwable)", ex);
            return this;
        } finally {
            this.afterChange();
        }
    }

    /**
     * Stores the enum value in the session metadata and its mapped name in the data-root session
     * log; a null argument records nothing.
     */
    public ReadLogger logAccessControlLimitation(AccessControlLimitation accessControlLimitation) {
        if (accessControlLimitation == null) {
            this.afterChange();

            return this;
        }

        try {
            // Log to SDK
            {
                this.beforeChange();
                this.getDocumentMetadata().setAccessControlLimitation(accessControlLimitation);
            }

            // Log to DataRoot
            {
                this.getSessionLog().setAccessControlLimitation(this.logMapper.nameOf(accessControlLimitation));
            }

            return this;
        } catch (Exception ex) {
            // Failures go through logWithException, so they also reach the data root and, when
            // present, the session.
            this.logWithException(Level.SEVERE, "Exception in log(nl.galtatia.mrtd.model.AccessControlLimitation)", ex);
            return this;
        } finally {
            this.afterChange();
        }
    }

    /**
     * Same two-sink pattern for chip support: enum value to the session metadata, mapped name to
     * the data root.
     */
    public ReadLogger logNfcChipSupport(NFCChipSupport nfcChipSupport) {
        if (nfcChipSupport == null) {
            this.afterChange();
            return this;
        }

        try {
            // Log to SDK
            {
                this.beforeChange();
                this.getDocumentMetadata().setNfcChipSupport(nfcChipSupport);
            }

            // Log to DataRoot
            this.getSessionLog().setNfcChipSupport(this.logMapper.nameOf(nfcChipSupport));
        } catch (Exception ex) {
            this.logWithException(Level.SEVERE, "Exception in log(nl.galtatia.mrtd.model.NFCChipSupport)", ex);
            return this;
        } finally {
            this.afterChange();
        }

        return this;
    }

    /**
     * Same pattern for the read location; here the catch block falls through to the single return
     * at the end.
     */
    public ReadLogger logNfcReadLocation(NFCReadLocation nfcReadLocation) {
        if (nfcReadLocation == null) {
            this.afterChange();
            return this;
        }

        try {
            this.beforeChange();

            // Log To SDK
            {
                this.getDocumentMetadata().setNfcReadLocation(nfcReadLocation);
            }

            // Log To DataRoot
            {
                this.getSessionLog().setNfcReadLocation(this.logMapper.nameOf(nfcReadLocation));
            }
        } catch (Exception ex) {
            this.logWithException(Level.SEVERE, "Exception in log(nl.galtatia.mrtd.model.NFCReadLocation)", ex);
        } finally {
            this.afterChange();
        }

        return this;
    }

    /**
     * Maps a chip file to its data-root entry by runtime type, and the first matching branch wins.
     * details reaches only the DG14, DG15 and SOD mappers.
     */
    public ReadLogger logLdsFile(LDSFile file, byte... details) {
        if (file == null) {
            return this;
        }

        try {
            this.beforeChange();

            // Each branch stores one mapped value and returns, so at most one setter runs per
            // call.
            if (file instanceof DG2File) {
                Dg2File cf = this.ldsMapper.mapDataGroupList((DG2File) file).value;

                this.getDocumentLog().setDg2(cf);

                return this;
            }

            if (file instanceof DG11File) {
                // The DG11 mapper receives null as its second argument.
                DataGroupSerializable dg11 = this.ldsMapper.mapDocumentDetails((DG11File) file, null).value;

                this.getDocumentLog().setDg11(dg11);

                return this;
            }

            if (file instanceof DG7File) {
                DG7File dg7 = (DG7File) file;
                DisplayedSignatureFile displayedSignatureFile = this.ldsMapper.mapChipFlag(dg7).value;

                this.getDocumentLog().setDg7(displayedSignatureFile);

                return this;
            }

            // Fully qualified because the imported DG12File is the driving-licence type from
            // lds.files.
            if (file instanceof org.jmrtd.lds.icao.DG12File) {
                org.jmrtd.lds.icao.DG12File dg11 = (org.jmrtd.lds.icao.DG12File) file;
                DataGroup12 dg12 = this.ldsMapper.mapDateFields(dg11).value;

                this.getDocumentLog().setDg12(dg12);

                return this;
            }

            if (file instanceof DG14File) {
                DG14File dg13 = (DG14File) file;
                // Only the DG14, DG15 and SOD mappers take the details bytes along with the file.
                DataGroup14 dg14 = this.ldsMapper.mapSecurityInfos(details, dg13).value;

                this.getDocumentLog().setDg14(dg14);

                return this;
            }

            if (file instanceof DG15File) {
                DG15File dg14 = (DG15File) file;
                DataGroup15 dg15 = this.ldsMapper.mapPublicKeyInfo(details, dg14).value;

                this.getDocumentLog().setDg15(dg15);

                return this;
            }

            // Fully qualified for the same reason: the imported COMFile is the driving-licence
            // type.
            if (file instanceof org.jmrtd.lds.icao.COMFile) {
                org.jmrtd.lds.icao.COMFile ef = (org.jmrtd.lds.icao.COMFile) file;
                CommonDataFile efcom = this.ldsMapper.mapAccessFields(ef).value;

                this.getDocumentLog().setEFCOM(efcom);

                return this;
            }

            if (file instanceof SODFile) {
                SODFile efsod = (SODFile) file;
                // The security object goes through ldsFileReader rather than ldsMapper, with null
                // as the third argument.
                SecurityObjectData sod = this.ldsFileReader.mapSecurityObject(details, efsod, null).value;

                this.getDocumentLog().setEFSOD(sod);
                return this;
            }

            // Any other LDS type, including the ICAO DG1 file handled by logDg1File, returns
            // without recording anything.
            return this;
        } catch (Exception ex) {
            this.logWithException(Level.SEVERE, "Exception in log(LDSFile, Set<String>, byte...)", ex);
            return this;
        } finally {
            this.afterChange();
        }
    }

    /**
     * Driving-licence counterpart of logLdsFile: dispatches on the lds.files types and stores the
     * results in the edl fields of the same Document that holds the passport data groups.
     */
    public ReadLogger logEDocumentFile(EDocumentFile file, byte... file1) {
        if (file == null) {
            return this;
        }

        try {
            this.beforeChange();
            // Fetched before the type checks, so even an unrecognised file leaves an empty
            // Document attached to the data root.
            Document log = this.getDocumentLog();

            if (file instanceof DG1File) {
                DG1File dg1 = (DG1File) file;
                Dg1Info dg1Info = this.eDocumentMapper.mapPersonFields(dg1).value;
                log.setEdldg1(dg1Info);

                return this;
            }

            if (file instanceof DrivingLicenseFileB) {
                DrivingLicenseFileB dg5 = (DrivingLicenseFileB) file;
                Dg5Image dg5Image = this.eDocumentMapper.mapImageFields(dg5).value;
                log.setEdldg5(dg5Image);

                return this;
            }

            if (file instanceof DrivingLicenseFileC) {
                DrivingLicenseFileC dg11 = (DrivingLicenseFileC) file;
                Dg11Flags dg11Flags = this.eDocumentMapper.mapDocumentFields(dg11).value;
                log.setEdldg11(dg11Flags);

                return this;
            }

            // Delegates with no mobile function version; that call brackets itself with its own
            // hooks and logs its own failures, so they are not reported again here.
            if (file instanceof DG12File) {
                DG12File dg12 = (DG12File) file;
                this.logDg12File(dg12, null);

                return this;
            }

            if (file instanceof COMFile) {
                COMFile efCom = (COMFile) file;
                EfComData comData = this.eDocumentMapper.mapNameFields(efCom).value;
                log.setEdlEFCOM(comData);

                return this;
            }

            return this;
        } catch (Exception ex) {
            this.logWithException(Level.SEVERE, "Exception in log(DrivingLicenseFile, byte...)", ex);
            return this;
        } finally {
            this.afterChange();
        }
    }

    /**
     * Creates and attaches the Document on first use; every data-group setter in this class writes
     * into that single instance.
     */
    public Document getDocumentLog() {
        Document log = this.getDataRoot().getDocument();

        if (log == null) {
            log = new Document();
            this.getDataRoot().setDocument(log);
        }

        return log;
    }

    /**
     * Unlike the other mappers, mapMrzFields fills an existing Dg1File in place, so successive
     * calls, for example with different sides, write into the same object instead of replacing it.
     */
    public ReadLogger logDg1File(org.jmrtd.lds.icao.DG1File dg1File, Side side, String passportNumber) {
        if (dg1File == null) {
            this.afterChange();
            return this;
        }

        try {
            this.beforeChange();
            Document document = this.getDocumentLog();
            Dg1File dg1 = document.getDg1();
            if (dg1 == null) {
                dg1 = new Dg1File();
                document.setDg1(dg1);
            }

            this.ldsMapper.mapMrzFields(dg1File, dg1, side, passportNumber);
            return this;
        } catch (Exception ex) {
            this.logWithException(Level.SEVERE, "Exception in log(org.jmrtd.lds.icao.DG1File, String)", ex);
            return this;
        } finally {
            this.afterChange();
        }
    }

    /**
     * A null file returns without calling afterChange, unlike logDg1File, which calls it on the
     * same early return.
     */
    public ReadLogger logDg12File(DG12File dg12File, String mobileFunctionVersion) {
        if (dg12File == null) {
            return this;
        }

        try {
            this.beforeChange();
            Document document = this.getDocumentLog();
            Dg12Info dg12Info = this.eDocumentMapper.mapMatchFields(dg12File, mobileFunctionVersion).value;
            document.setEdldg12(dg12Info);

            return this;
        } catch (Exception ex) {
            this.logWithException(Level.SEVERE, "Exception in log(nl.galtatia.euedl.lds.DG12File,String)", ex);
            return this;
        } finally {
            this.afterChange();
        }
    }

    /**
     * Chip sub-record of the data root, attached on first access.
     */
    public ChipInfo getDataGroupLog() {
        ChipInfo log = this.getDataRoot().getChip();
        if (log == null) {
            log = new ChipInfo();
            this.getDataRoot().setChip(log);
        }

        return log;
    }

    /**
     * Data-root counterpart of getDocumentMetadata; it holds mapped names where the session holds
     * enum values.
     */
    public DocumentMetadata2 getSessionLog() {
        DocumentMetadata2 log = this.getDataRoot().getDocumentMetadata();
        if (log == null) {
            log = new DocumentMetadata2();
            this.getDataRoot().setDocumentMetadata(log);
        }

        return log;
    }

    /**
     * Goes through getReadIdSession, so calling this creates a session if none exists yet.
     */
    public DocumentMetadata getDocumentMetadata() {
        DocumentMetadata documentMetadata = this.getReadIdSession().getDocumentMetadata();
        if (documentMetadata == null) {
            documentMetadata = new DocumentMetadata();
            this.getReadIdSession().setDocumentMetadata(documentMetadata);
        }

        return documentMetadata;
    }

    /**
     * lib is stored in the session before mapping, so if mapLib throws, the session keeps the new
     * lib while the data root keeps its old one.
     */
    public ReadLogger logLib(Lib lib) {
        try {
            this.beforeChange();

            // Log to SDK
            {
                this.getReadIdSession().setLib(lib);
            }

            // Log to DataRoot
            {
                LibraryInfo libraryInfo = this.libMapper.mapLib(lib).value;

                this.getDataRoot().setLib(libraryInfo);
            }

            return this;
        } catch (Exception ex) {
            this.logWithException(Level.SEVERE, "Exception in log(final nl.galtatia.mrtd.model.Lib)", ex);
            return this;
        } finally {
            this.afterChange();
        }
    }

    /**
     * Stores the OCR result as given, null included, with no mapping step.
     */
    public ReadLogger logMrzOcr(MrzOcrResult mrzocr) {
        try {
            this.beforeChange();

            // Log To DataRoot
            {
                this.getDataRoot().setMRZOCR(mrzocr);
            }
        } catch (Exception ex) {
            this.logWithException(Level.SEVERE, "Exception in log(MRZOCR)", ex);
        } finally {
            this.afterChange();
        }

        return this;
    }

    /**
     * A null value records nothing and leaves any earlier value in both models unchanged.
     */
    public ReadLogger logExtendedLengthApduFallbackSupport(Boolean extendedLengthApduFallbackSupport) {
        if (extendedLengthApduFallbackSupport == null) {
            this.afterChange();

            return this;
        }

        try {
            this.beforeChange();

            //Log to SDK
            {
                this.getDocumentMetadata().setExtendedLengthAPDUFallbackSupport(extendedLengthApduFallbackSupport);
            }

            // Log to DataRoot
            {
                this.getSessionLog().setExtendedLengthAPDUFallbackSupport(extendedLengthApduFallbackSupport);
            }

        } catch (Exception ex) {
            this.logWithException(Level.SEVERE, "Exception in logextendedLengthAPDUFallbackSupport(boolean)", ex);
        } finally {
            this.afterChange();
        }

        return this;
    }

    /**
     * Data-root counterpart of getMrtdConfiguration: creates the LibraryInfo and its preferences
     * when either is missing.
     */
    public MrtdConfigurationPreferences getSubRecord() {
        LibraryInfo subLog = this.getDataRoot().getLib();
        if (subLog == null) {
            subLog = new LibraryInfo();
            this.getDataRoot().setLib(subLog);
        }

        MrtdConfigurationPreferences MRTDConfigurationPreferences = subLog.getMRTDConfigurationPreferences();
        if (MRTDConfigurationPreferences == null) {
            MRTDConfigurationPreferences = new MrtdConfigurationPreferences();
            subLog.setMRTDConfigurationPreferences(MRTDConfigurationPreferences);
        }

        return MRTDConfigurationPreferences;
    }

    /**
     * getReadIdSession runs first, so the readIdSession field is non-null where it is used
     * directly below.
     */
    public MRTDConfigurationPreferences getMrtdConfiguration() {
        Lib lib = this.getReadIdSession().getLib();
        if (lib == null) {
            lib = new Lib();
            this.readIdSession.setLib(lib);
        }

        MRTDConfigurationPreferences MRTDConfigurationPreferences = lib.getMRTDConfigurationPreferences();
        if (MRTDConfigurationPreferences == null) {
            MRTDConfigurationPreferences = new MRTDConfigurationPreferences();
            lib.setMRTDConfigurationPreferences(MRTDConfigurationPreferences);
        }

        return MRTDConfigurationPreferences;
    }

    /**
     * Paired with afterChange: each update calls this first, while afterChange also runs on some
     * null-input early returns where this was never called.
     */
    public void beforeChange() {
        try {
            this.dataRoot = dataRoot;
        } catch (Exception ex) {
            this.logger.log(Level.SEVERE, "Exception in calling beforeChange implementation", ex);
        }
    }

    public void afterChange() {
        try {
            this.dataRoot = dataRoot;
        } catch (Exception ex) {
            this.logger.log(Level.SEVERE, "Exception in calling afterChange implementation", ex);
        }
    }

    /**
     * getDataRoot has already ensured dataRoot is non-null when the field is used directly below.
     */
    public NfcReport getDocumentData() {
        NfcReport subRecord = this.getDataRoot().getNFC();
        if (subRecord == null) {
            subRecord = new NfcReport();
            this.dataRoot.setNFC(subRecord);
        }

        return subRecord;
    }

    /**
     * Also ensures the performance metrics object exists, so callers can record metrics without
     * null checks.
     */
    public NFC getNfc() {
        NFC nfc = this.getReadIdSession().getNFC();
        if (nfc == null) {
            nfc = new NFC();
            this.readIdSession.setNFC(nfc);
        }

        NFCPerformanceMetrics nfcPerformanceMetrics = nfc.getNfcPerformanceMetrics();
        if (nfcPerformanceMetrics == null) {
            nfcPerformanceMetrics = new NFCPerformanceMetrics();
            nfc.setNfcPerformanceMetrics(nfcPerformanceMetrics);
        }

        return nfc;
    }

    /**
     * Returns the list the data-root StatusCodeCounts holds for the phase, creating the counts
     * record if it is missing.
     */
    public List<StatusCodeCount> getReaderPhaseList(ReadPhase phase) {
        NfcReport subRecord = this.getDocumentData();
        return this.getResultList(subRecord, phase);
    }

    /**
     * Session-side counterpart of getReaderPhaseList, creating the counts record under NFC when it
     * is absent.
     */
    public List<NFCCommunicationStatusCodeCount> getStatusCodeCounts(ReadPhase phase) {
        NFC nfc = this.getNfc();
        NFCCommunicationStatusCodeCounts log = nfc.getNfcCommunicationStatusCodeCounts();
        if (log == null) {
            log = new NFCCommunicationStatusCodeCounts();
            nfc.setNfcCommunicationStatusCodeCounts(log);
        }

        return this.getCodeCountList(log, phase);
    }

    public void setReadIdSession(ReadIDSession session) {
        this.readIdSession = session;
    }

    /**
     * On the first call creates a session with a random UUID string as its id, then returns that
     * same instance on every later call.
     */
    public final ReadIDSession getReadIdSession() {
        if (readIdSession == null) {
            readIdSession = new ReadIDSession();
            readIdSession.setSessionId(UUID.randomUUID().toString());
        }

        return readIdSession;
    }

    /**
     * A null phase throws NullPointerException from the enum switch before any branch is chosen.
     */
    private List<StatusCodeCount> getResultList(NfcReport subRecord, ReadPhase phase) {
        StatusCodeCounts codeCounts = subRecord.getNfcCommunicationStatusCodeCounts();
        if (codeCounts == null) {
            codeCounts = new StatusCodeCounts();
            subRecord.setNfcCommunicationStatusCodeCounts(codeCounts);
        }

        // The default branch fires only for a ReadPhase constant with no case here; a new phase
        // needs a case both here and in getCodeCountList.
        switch (phase) {
            case VERIFICATION:
                return codeCounts.getVerification();
            case DOCUMENT:
                return codeCounts.getDocument();
            case ACCESS_CONTROL:
                return codeCounts.getAccessControl();
            case LDS_BUFFERING:
                return codeCounts.getLdsBuffering();
            default:
                throw new IllegalStateException("Unknown Reader phase in logging.");
        }
    }

    /**
     * No null check on subRecord; its only caller, getStatusCodeCounts, creates the record first.
     */
    private List<NFCCommunicationStatusCodeCount> getCodeCountList(NFCCommunicationStatusCodeCounts subRecord, ReadPhase phase) {
        switch (phase) {
            case VERIFICATION:
                return subRecord.getVerification();
            case DOCUMENT:
                return subRecord.getDocument();
            case ACCESS_CONTROL:
                return subRecord.getAccessControl();
            case LDS_BUFFERING:
                return subRecord.getLdsBuffering();
            default:
                throw new IllegalStateException("Unknown Reader phase in logging.");
        }
    }
}
