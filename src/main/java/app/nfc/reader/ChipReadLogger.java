/*
 * Records what happens during an NFC document read into two parallel targets: the shared
 * ReadIDSession model and the remote logger's data root and report objects. logNfcTag stores the
 * tag's technologies and chip types, logDeviceInfo stores the IsoDep capabilities, logReaderPhase
 * stores one performance metric per phase plus run-length status-code counts, and logChipRead2
 * stores the chip-read flag and the find and read times. Most writes to the remote logger sit
 * between beforeChange and afterChange, with afterChange in a finally block and failures logged at
 * SEVERE instead of thrown. The map methods translate metadata enums into model enums, returning
 * null for null or unhandled input.
 */
package app.nfc.reader;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import docmetadata.AccessControlLimitation2;
import docmetadata.ChipSupport;
import docmetadata.DocumentInfoDatabase;
import docmetadata.DocumentVersion;
import docmetadata.ReadLocation;
import app.allavo.model.ReadIdController;
import app.allavo.model.ReadPhase;
import app.document.verification.ChipInfo;
import app.document.verification.DeviceInfo2;
import app.document.verification.NfcReport;
import app.document.verification.PerformanceMetric;
import app.document.verification.PerformanceMetrics;
import app.document.verification.StatusCodeCount;
import app.verification.ChipRecord;
import app.verification.ReadState;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.logging.android.RemoteLogger;
import nl.galtatia.mrtd.model.AccessControlLimitation;
import nl.galtatia.mrtd.model.Chip;
import nl.galtatia.mrtd.model.ChipType;
import nl.galtatia.mrtd.model.DeviceInfo;
import nl.galtatia.mrtd.model.DocumentContent;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.EDLDocumentContent;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import nl.galtatia.mrtd.model.NFC;
import nl.galtatia.mrtd.model.NFCChipSupport;
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCount;
import nl.galtatia.mrtd.model.NFCPerformanceMetric;
import nl.galtatia.mrtd.model.NFCPerformanceMetrics;
import nl.galtatia.mrtd.model.NFCReadLocation;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VIZImage;
import nl.galtatia.mrtd.model.VIZOCRSession;

public class ChipReadLogger {

  /**
   * Receives the warnings from the map methods when they meet a constant that no case handles.
   */
  public static final Logger LOG = Logger.getLogger("nl.galtatia");

  /**
   * Built from the same session as readIdSession, so both write into one session; each log method
   * uses it as a ReadIdController.
   */
  public final RemoteLogger remoteLogger;

  /**
   * Holds the reader that opens the encrypted document metadata database.
   */
  public final MetadataReader2 metadataReader;

  /**
   * The ReadIdSession we fill with our data.
   */
  public final ReadIDSession readIdSession;

  public final LogBuffer logBuffer;

  /**
   * The remote logger and this class get the same readIdSession, so updates made through either
   * one land in the same session object.
   */
  public ChipReadLogger(Context context, ReadIDSession readIdSession) {
    this.remoteLogger = RemoteLogger.create(context, readIdSession);
    this.metadataReader = new MetadataReader2(context);
    this.readIdSession = readIdSession;
    this.logBuffer = new LogBuffer();
  }

  /**
   * Returns null when there is no image or the image has no OCR session; otherwise returns the MRZ
   * text the OCR session holds.
   */
  public final String extractMrz(VIZImage image) {
    if (image == null) {
      return null;
    }
    final VIZOCRSession ocrSession = image.getVIZOCRSession();
    return
      ocrSession == null
        ? null
        : ocrSession.getMRZ()
    ;
  }

  /**
   * Chooses the database lookup by document type: ICAO documents by document code, issuer, birth
   * date and expiry date; EU driving licences by the fixed code "D1", the issuer and a release
   * number taken from the SAI. Any other type logs a warning and returns null. content must be the
   * subclass that matches documentType, or the cast throws ClassCastException.
   */
  public final DocumentVersion mapDocument(
    DocumentInfoDatabase database,
    DocumentType documentType,
    DocumentContent content
  ) {
    final String birthDateText = content.getDateOfBirth();
    final String expiryDateText = content.getDateOfExpiry();
    final String documentIssuer = content.getIssuingCountry();
    switch (documentType) {
      case ICAO_MRTD: {
        /* Locate by code. */
        final ICAODocumentContent docContent = (ICAODocumentContent)content;
        final String docCode = docContent.getDocumentCode();
        return
          database.findVersionByDate(
            docCode, documentIssuer, birthDateText, expiryDateText
          );
      }
      case EU_EDL: {
        /* Locate by SAI. */
        final int edlVersion;
        final EDLDocumentContent edlContent = (EDLDocumentContent)content;
        final String edlSAIText = edlContent.getSAIString();
        if (edlSAIText == null) {
          /* Without an SAI, assume rel. 1. */
          edlVersion = 1;
        } else {
          // Upper-casing makes the prefix test case-insensitive: "1nld2…" becomes "1NLD2…",
          // matches the second group and gives release 2. Any other prefix falls back to release
          // 1.
          final String upperSAIText = edlSAIText.toUpperCase();
          if (
            upperSAIText.startsWith("NLD1") ||
              upperSAIText.startsWith("1NLD1") ||
              upperSAIText.startsWith("D1NLD1")
          ) {
            edlVersion = 1;
          } else if (
            upperSAIText.startsWith("NLD2") ||
              upperSAIText.startsWith("1NLD2") ||
              upperSAIText.startsWith("D1NLD2")
          ) {
            edlVersion = 2;
          } else {
            /* Unrecognized SAI, assume rel. 1. */
            edlVersion = 1;
          }
        }
        // Every EDL lookup uses the code "D1", whatever the content holds.
        return
          database.findVersionByEdlNumber(
            "D1", documentIssuer, edlVersion
          );
      }
      default: {
        LOG.warning("Unsupported document-type " + documentType);
        break;
      }
    }

    // Only the default branch reaches here; every handled type returns from inside its case.
    return null;
  }

  /**
   * Maps each constant to the model constant of the same name. Null input returns null, and an
   * unhandled constant logs a warning and returns null.
   */
  public final AccessControlLimitation mapAccessControl(
    AccessControlLimitation2 accessControlLimitationInf
  ) {
    if (accessControlLimitationInf == null) {
      return null;
    }

    switch (accessControlLimitationInf) {
      case NO_PACE:                       return
        AccessControlLimitation.NO_PACE;
      case NO_BAC:                        return
        AccessControlLimitation.NO_BAC;
      case NONE:                          return
        AccessControlLimitation.NONE;
      case UNKNOWN:                       return
        AccessControlLimitation.UNKNOWN;
      default:
        LOG.warning(
          "Unsupported access control limitation type "
            +accessControlLimitationInf
        );
        break;
    }

    return null;
  }

  /**
   * Maps by constant name in the same way: null gives null, and an unhandled value logs a warning
   * and returns null.
   */
  public final NFCChipSupport mapChipSupport(ChipSupport nfcChipSupport) {
    if (nfcChipSupport == null) {
      return null;
    }

    switch (nfcChipSupport) {
      case NO_NFC_CHIP:return NFCChipSupport.NO_NFC_CHIP;
      case SUPPORTED: return NFCChipSupport.SUPPORTED;
      case UNKNOWN:   return NFCChipSupport.UNKNOWN;
      case UNSUPPORTED: return NFCChipSupport.UNSUPPORTED;
      default:
        LOG.warning("Unsupported support type " + nfcChipSupport);
        break;
    }

    return null;
  }

  /**
   * Maps by constant name; null or an unhandled location returns null, the latter after a warning.
   */
  public final NFCReadLocation mapReadLocation(ReadLocation heatMapLocation) {
    if (heatMapLocation == null) {
      return null;
    }
    switch (heatMapLocation) {
      case DL_MIDDLE: return NFCReadLocation.DL_MIDDLE;
      case ID_MIDDLE: return NFCReadLocation.ID_MIDDLE;
      case PASSPORT_FRONT_LOW: return NFCReadLocation.PASSPORT_FRONT_LOW;
      case PASSPORT_FRONT_MIDDLE: return NFCReadLocation.PASSPORT_FRONT_MIDDLE;
      case PASSPORT_INNER_BACK_MIDDLE: return NFCReadLocation.PASSPORT_INNER_BACK_MIDDLE;
      default:
        LOG.warning("Unsupported read location info " + heatMapLocation);
        break;
    }
    return null;
  }

  /**
   * Does nothing at all when the tag reports a null or empty technology list. Otherwise it writes
   * the technologies and chip types to the session's NFC and Chip and to the remote logger's NFC
   * report and chip info.
   */
  public void logNfcTag(Tag tag) {

    String[] techList = tag.getTechList();
    if (techList != null && techList.length > 0) {

      // Sorts the array from getTechList in place, so the technology list stored below is in
      // alphabetical order.
      Arrays.sort(techList);
      // The TreeSet removes duplicates and iterates in enum declaration order, which fixes the
      // order of the chip-type array built later.
      TreeSet<ChipType> chipTypes = new TreeSet<>();
      for (String tech : techList) {
        if (tech != null && !tech.isEmpty()) {
          try {
            // Takes the text after the last dot, for example "android.nfc.tech.NfcA" gives "NfcA".
            // With no dot, lastIndexOf returns -1 and the whole string is used. A name with no
            // matching constant becomes Unknown, so several unknown technologies collapse into one
            // Unknown entry.
            ChipType chipType =
                ChipType.valueOf(tech.substring(tech.lastIndexOf(".") + 1));
            chipTypes.add(chipType);
          } catch (IllegalArgumentException e) {
            chipTypes.add(ChipType.Unknown);
          }
        }
      }

      List<String> techList1 = new ArrayList<>();
      Collections.addAll(techList1, techList);

      // Creates the NFC object on first use and attaches it to the session, so later calls find
      // and update the same object.
      NFC nfc = readIdSession.getNFC();
      if (nfc == null) {
        nfc = new NFC();
        readIdSession.setNFC(nfc);
      }

      // The session object and the report both take their read-attempt count from
      // AppUtils.getNfcCount on the same session.
      nfc.setReadAttempts(AppUtils.getNfcCount(readIdSession));
      nfc.setTagTechnology(techList1);
      nfc.setNFCTypeA(chipTypes.contains(ChipType.NfcA));
      nfc.setNFCTypeB(chipTypes.contains(ChipType.NfcB));

      Chip chip = readIdSession.getChip();
      if (chip == null) {
        chip = new Chip();
        readIdSession.setChip(chip);
      }
      chip.setChipTypes(chipTypes);

      // A missing report is created here but only attached to the data root inside the bracket
      // below.
      NfcReport nfc2 = remoteLogger.getDataRoot().getNFC();
      if (nfc2 == null) {
        nfc2 = new NfcReport();
      }

      nfc2.setReadAttempts(AppUtils.getNfcCount(readIdSession));
      nfc2.setTagTechnology(techList1.toArray(new String[] {}));
      nfc2.setNFCTypeA(chipTypes.contains(ChipType.NfcA));
      nfc2.setNFCTypeB(chipTypes.contains(ChipType.NfcB));

      // Calls afterChange in finally so it runs even when setNFC throws; the exception is logged
      // and logNfcTag carries on to the chip record.
      final ReadIdController nfcLogger = remoteLogger;
      try {
        nfcLogger.beforeChange();
        nfcLogger.getDataRoot().setNFC(nfc2);
      } catch (Exception e) {
        nfcLogger.logWithException(
          Level.SEVERE, "Exception in log(nl.galtatia.logging.data.NFC)", e
        );
      } finally {
        nfcLogger.afterChange();
      }

      // The chip types are set on this object outside the bracket; only attaching it to the data
      // root happens between beforeChange and afterChange.
      ChipInfo chip2 = remoteLogger.getDataGroupLog();
      // The array is sized to the set, and ctr fills it in the set's iteration order.
      nl.galtatia.logging.data.ChipType[] chiptypes =
          new nl.galtatia.logging.data.ChipType[chipTypes.size()];

      int ctr = 0;
      for (ChipType type : chipTypes) {
        nl.galtatia.logging.data.ChipType ct =
            nl.galtatia.logging.data.ChipType.UNKNOWN;

        // Translates each model chip type to the logging enum; anything not listed becomes
        // UNKNOWN.
        switch (type) {

          case Ndef:
            ct = nl.galtatia.logging.data.ChipType.NDEF;
            break;
          case NdefFormatable:
            ct = nl.galtatia.logging.data.ChipType.NDEF_FORMATABLE;
            break;
          case Unknown:
            ct = nl.galtatia.logging.data.ChipType.UNKNOWN;
            break;
          case NfcA:
            ct = nl.galtatia.logging.data.ChipType.NFC_A;
            break;
          case NfcB:
            ct = nl.galtatia.logging.data.ChipType.NFC_B;
            break;
          case NfcF:
            ct = nl.galtatia.logging.data.ChipType.NFC_F;
            break;
          case NfcV:
            ct = nl.galtatia.logging.data.ChipType.NFC_V;
            break;
          case IsoDep:
            ct = nl.galtatia.logging.data.ChipType.ISO_DEP;
            break;
          case MifareClassic:
            ct = nl.galtatia.logging.data.ChipType.MIFARE_CLASSIC;
            break;
          case MifareUltralight:
            ct = nl.galtatia.logging.data.ChipType.MIFARE_ULTRA_LIGHT;
            break;
          case NfcBarcode:
            ct = nl.galtatia.logging.data.ChipType.NFC_BARCODE;
            break;
          default:
            ct = nl.galtatia.logging.data.ChipType.UNKNOWN;
        }

        chiptypes[ctr++] = ct;
      }

      chip2.setChipTypes(chiptypes);

      final ReadIdController chipLogger = remoteLogger;
      try {
        chipLogger.beforeChange();
        chipLogger.getDataRoot().setChip(chip2);
      } catch (Exception e) {
        chipLogger.logWithException(
          Level.SEVERE, "Exception in log(nl.galtatia.logging.data.Chip)", e
        );
      } finally {
        chipLogger.afterChange();
      }
    }
  }

  /**
   * Gets or creates the session DeviceInfo. With a null isoDep nothing is read from the chip, but
   * the existing or empty info is still pushed to the controller's session and, in mapped form, to
   * the data root.
   */
  public void logDeviceInfo(IsoDep isoDep) {

    DeviceInfo deviceInfo = readIdSession.getDeviceInfo();
    if (deviceInfo == null) {
      deviceInfo = new DeviceInfo();
      readIdSession.setDeviceInfo(deviceInfo);
    }

    if (isoDep != null) {
      // Copies the extended-length APDU support flag and the maximum transceive length that IsoDep
      // reports.
      deviceInfo.setExtendedLengthApduSupported(
        isoDep.isExtendedLengthApduSupported()
      );
      deviceInfo.setMaxTransceiveLength(isoDep.getMaxTransceiveLength());
    }

    final ReadIdController deviceLogger = remoteLogger;
    try {
      deviceLogger.beforeChange();
      deviceLogger.getReadIdSession().setDeviceInfo(deviceInfo);
      // Stores the .value of the libMapper result in the data root, while the controller's session
      // gets the model object itself.
      deviceLogger.getDataRoot().setDeviceInfo(
        deviceLogger.libMapper.mapDeviceInfo(deviceInfo).value
      );
    } catch (Exception e) {
      deviceLogger.logWithException(
        Level.SEVERE, "Exception in log(nl.galtatia.mrtd.model.DeviceInfo)", e
      );
    } finally {
      deviceLogger.afterChange();
    }
  }

  /**
   * Uses chipRecord fields as metrics: version as APDUs exchanged, length as bytes received,
   * endOffset as bytes sent, startOffset as duration, tagCount and keyLength as the maximum
   * command and response APDU sizes. The long fields are cast to int. These reads and
   * owner.toString() run before the try, so a null chipRecord or owner throws to the caller.
   */
  public final void logReaderPhase(
    ReadPhase readPhase,
    ChipRecord chipRecord
  ) {

    final ReadIdController phaseLogger = remoteLogger;
    final int apdusExchanged = chipRecord.version;
    final int received = (int) chipRecord.length;
    final int sent = (int) chipRecord.endOffset;
    final int duration = (int) chipRecord.startOffset;
    final int maxCommandApduSize = chipRecord.tagCount;
    final int maxResponseApduSize = chipRecord.keyLength;
    final String owner = chipRecord.owner.toString();
    try {
      phaseLogger.beforeChange();
      final String phaseName = readPhase.name();
      phaseLogger.logger.fine(String.format("Phase " + phaseName + ". APDUsExchanged: %s ", apdusExchanged));
      phaseLogger.logger.fine(String.format("Phase " + phaseName + ". Received: %s ", received));
      phaseLogger.logger.fine(String.format("Phase  " + phaseName + ". Sent: %s ", sent));
      phaseLogger.logger.fine(String.format("Phase " + phaseName + ". Duration: %s ", duration));
      phaseLogger.logger.fine(String.format("Phase " + phaseName + ". maxCommandAPDUSize: %s ", maxCommandApduSize));
      phaseLogger.logger.fine(String.format("Phase " + phaseName + ". maxResponseAPDUSize: %s ", maxResponseApduSize));
      PerformanceMetric metric2 = new PerformanceMetric(
        apdusExchanged, received, sent, duration,
        maxCommandApduSize, maxResponseApduSize, owner
      );
      NFCPerformanceMetric metric = NFCPerformanceMetric.of(
        apdusExchanged, received, sent, duration,
        maxCommandApduSize, maxResponseApduSize, owner
      );
      // Creates the report's metrics container if it is missing. The metric for this phase
      // replaces any earlier one in both containers.
      NfcReport report = phaseLogger.getDocumentData();
      NFC nfc = phaseLogger.getNfc();
      PerformanceMetrics metrics2 = report.getNfcPerformanceMetrics();
      if (metrics2 == null) {
        metrics2 = new PerformanceMetrics();
        report.setNfcPerformanceMetrics(metrics2);
      }
      NFCPerformanceMetrics nfcPerformanceMetrics = nfc.getNfcPerformanceMetrics();
      switch (readPhase) {
        case ACCESS_CONTROL:
          nfcPerformanceMetrics.setAccessControl(metric);
          metrics2.setAccessControl(metric2);
          break;
        case DOCUMENT:
          nfcPerformanceMetrics.setDocument(metric);
          metrics2.setDocument(metric2);
          break;
        case LDS_BUFFERING:
          nfcPerformanceMetrics.setLdsBuffering(metric);
          metrics2.setLdsBuffering(metric2);
          break;
        case VERIFICATION:
          nfcPerformanceMetrics.setVerification(metric);
          metrics2.setVerification(metric2);
          break;
        default:
          // Thrown for phases with no case, then caught just below and logged at SEVERE, so
          // callers never see it.
          throw new IllegalStateException("Unknown Reader phase in logging.");
      }
    } catch (Exception e) {
      phaseLogger.logWithException(
        Level.SEVERE,
        "Exception in log(NFCReaderPhase, int, int, int, int, nt, int, String)",
        e
      );
    } finally {
      phaseLogger.afterChange();
    }

    // Records each item's status code and count for this phase, each one in its own try block, so
    // one bad item does not stop the rest.
    for (ChipRecord.Item chipItem : chipRecord.items) {
      final ReadIdController statusLogger = remoteLogger;
      // The mask keeps the low 16 bits: for example -28672 & 0xffff = 36864, which is 0x9000.
      final int statusCode = chipItem.kind() & 0xffff;
      final int count = chipItem.getCount();
      try {
        if (statusCode < 0) {
          statusLogger.logException(
            Level.SEVERE,
            new IllegalArgumentException(
              String.format("statuscode is negative: %d", statusCode)
            )
          );
          continue;
        }
        // Items with a count below 1 are logged and skipped without touching the lists.
        if (count < 1) {
          statusLogger.logException(
            Level.SEVERE,
            new IllegalArgumentException(
              String.format("count is negative: %d", count)
            )
          );
          continue;
        }
        if (statusCode > 65535) {
          statusLogger.logException(
            Level.SEVERE,
            new IllegalArgumentException(
              String.format("statusCode is >65535:  %d", count)
            )
          );
          continue;
        }
        // Upper-case hex padded on the left with '0' to four characters: 0x6A82 gives "6A82" and
        // 0x90 gives "0090".
        final String hexCode = statusLogger.logMapper.padLeft(
          Integer.toHexString(statusCode).toUpperCase(), 4, '0'
        );
        statusLogger.beforeChange();
        // The report list and the model list for a phase run in parallel, so the last index of the
        // report list addresses the last entry of both.
        List statusCodes = statusLogger.getReaderPhaseList(readPhase);
        List<NFCCommunicationStatusCodeCount> statusCodeCounts =
          statusLogger.getStatusCodeCounts(readPhase);
        // The first code recorded for a phase starts both lists.
        if (statusCodes.isEmpty()) {
          statusCodes.add(StatusCodeCount.createIfValid(hexCode, count));
          statusCodeCounts.add(NFCCommunicationStatusCodeCount.of(hexCode, count));
          continue;
        }
        StatusCodeCount lastStatusCode =
          (StatusCodeCount) statusCodes.get(statusCodes.size() - 1);
        NFCCommunicationStatusCodeCount lastStatusCodeCount =
          statusCodeCounts.get(statusCodes.size() - 1);
        // Merges only consecutive repeats: items 9000×3, 9000×2, 6A82×1, 9000×1 give [9000:5,
        // 6A82:1, 9000:1].
        if (!lastStatusCode.getStatusCode().equals(hexCode)) {
          statusCodes.add(StatusCodeCount.createIfValid(hexCode, count));
          statusCodeCounts.add(NFCCommunicationStatusCodeCount.of(hexCode, count));
          continue;
        }
        /* Same status code as the previous entry: accumulate. */
        lastStatusCode.setCount(lastStatusCode.getCount() + count);
        lastStatusCodeCount.setCount(lastStatusCodeCount.getCount() + count);
      } catch (Exception e) {
        statusLogger.logWithException(
          Level.SEVERE,
          "Exception in logNFCCommunicationStatusCode(NFCReaderPhase,int, int)",
          e
        );
      } finally {
        statusLogger.afterChange();
      }
    }
  }

  /**
   * Treats the chip as read only when readState is READING, and marks extended-length APDUs as
   * supported only if the chip was read and the request settings enable them. Both times are
   * millisecond differences, so inputBeginTime and findTimeEndTime must come from the
   * System.currentTimeMillis clock.
   */
  public final void logChipRead2(
    ReadIdRequest request, ReadState readState, long inputBeginTime,
    long findTimeEndTime
  ) {
    final boolean isChipRead = readState == ReadState.READING,
      redundantAPDUSupportUsed =
        (isChipRead &&
        request.settings.isExtendedLengthAPDUEnabled());

    // This flag is set on the data group log outside any beforeChange/afterChange bracket.
    if (redundantAPDUSupportUsed) {
      remoteLogger.getDataGroupLog().setExtendedLengthAPDUSupported(true);
    }

    final ReadIdController chipReadLogger = remoteLogger;
    try {
      chipReadLogger.beforeChange();
      chipReadLogger.getDataGroupLog().setChipRead(isChipRead);
    } catch (Exception e) {
      chipReadLogger.logWithException(Level.SEVERE, "Exception logChipRead(boolean)", e);
    } finally {
      chipReadLogger.afterChange();
    }

    final ReadIdController findTimeLogger = remoteLogger;
    // Time from input start until the chip was found, for example 1000 and 1750 give 750.
    long foundTime = findTimeEndTime - inputBeginTime;
    try {
      findTimeLogger.beforeChange();
      findTimeLogger.getDocumentData().setFindTime(foundTime);
      findTimeLogger.getNfc().setFindTime(foundTime);
    } catch (Exception e) {
      findTimeLogger.logWithException(Level.SEVERE, "Exception in logNFCFindTime(long)", e);
    } finally {
      findTimeLogger.afterChange();
    }

    if (isChipRead) {
      final ReadIdController readTimeLogger = remoteLogger;
      long now = System.currentTimeMillis(); //log readtime
      // Read time runs from finding the chip until this call; it is only logged when the chip was
      // read.
      long readTime = now - findTimeEndTime;
      try {
        readTimeLogger.beforeChange();
        readTimeLogger.getDocumentData().setReadTime(readTime);
        readTimeLogger.getNfc().setReadTime(readTime);
      } catch (Exception e) {
        readTimeLogger.logWithException(Level.SEVERE, "Exception in logNFCReadTime(long)", e);
      } finally {
        readTimeLogger.afterChange();
      }
    }

    // Mirrors the read flag into the session Chip, creating the Chip if needed.
    Chip chip = readIdSession.getChip();
    if (chip == null) {
      chip = new Chip();
      readIdSession.setChip(chip);
    }
    chip.setChipRead(isChipRead);

    // This call only ever sets the flag to true; it never clears a value set earlier.
    if (redundantAPDUSupportUsed) {
      chip.setExtendedLengthAPDUSupported(true);
    }
  }

}
