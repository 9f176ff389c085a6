package com.pelmelin.core.utils;

import android.content.Context;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.results.NFCChipSupport;

import nl.galtatia.nfclocation.NFCLocationManager;

/**
 * Utility for checking NFC chip support for certain document.
 */
@Keep
public class ChipUtils {
    private static final String TAG = "ChipUtils";

    /**
     * Checks if specified document has NFC chip.
     *
     * @param context context
     * @param documentInfo document info
     * @return NFC chip support for this document
     */
    public static NFCChipSupport getNFCChipSupport(Context context, DocumentInfo documentInfo) {
        // This check must run before NFCLocationManager is touched, or a missing dependency fails
        // at class loading. Passing false means the lookup failure is not logged.
        if (ReflectionUtils.getClassByName(ReflectionUtils.CLASS_NFC_LOCATION_MANAGER, false) == null) { // Checks by reflection whether the optional NFC location dependency is present.
            LogUtils.w(TAG, "Returning UNKNOWN, because ReadID-UI NFC dependency is missing!");
            return NFCChipSupport.UNKNOWN;
        }

        if (context == null) {
            LogUtils.w(TAG, "Returning UNKNOWN, because context is null!");
            return NFCChipSupport.UNKNOWN;
        }

        if (documentInfo == null) {
            LogUtils.w(TAG, "Returning UNKNOWN, because documentInfo is null!");
            return NFCChipSupport.UNKNOWN;
        }

        // A new manager is created on every call, and nothing is cached between lookups.
        NFCLocationManager nfcLocationManager = new NFCLocationManager(context);
        nl.galtatia.mrtd.model.NFCChipSupport nfcChipSupport;

        // An eDL version selects the driving-licence lookup. Without one, the lookup uses the
        // dates of birth and expiry instead.
        if (documentInfo.getEDLVersion() != null) {
            nfcChipSupport = nfcLocationManager.getDocNFCChipSupport(
                    documentInfo.getDocumentCode(),
                    documentInfo.getIssuingCountry(),
                    documentInfo.getEDLVersion());
        } else {
            nfcChipSupport = nfcLocationManager.getDocNFCChipSupport(
                    documentInfo.getDocumentCode(),
                    documentInfo.getIssuingCountry(),
                    documentInfo.getDateOfBirth(),
                    documentInfo.getDateOfExpiry());
        }

        // A null result, or a value not mapped below, falls through to the fixed rules that
        // follow.
        if (nfcChipSupport != null) {
            switch (nfcChipSupport) {
                case SUPPORTED:
                    return NFCChipSupport.SUPPORTED;
                case UNSUPPORTED:
                    return NFCChipSupport.UNSUPPORTED;
                case NO_NFC_CHIP:
                    return NFCChipSupport.NO_NFC_CHIP;
            }
        }

        // French ID, D1 and CR documents are treated as having no NFC chip.
        if ("ID".equals(documentInfo.getDocumentCode()) && "FRA".equals(documentInfo.getIssuingCountry())
                || "D1".equals(documentInfo.getDocumentCode()) && "FRA".equals(documentInfo.getIssuingCountry())
                || "CR".equals(documentInfo.getDocumentCode()) && "FRA".equals(documentInfo.getIssuingCountry())
                // Assume that all V type documents are without a NFC chip.
                || documentInfo.getDocumentCode() != null && documentInfo.getDocumentCode().startsWith("V")) {

            // These fixed rules apply only when the manager gave no usable answer.
            return NFCChipSupport.NO_NFC_CHIP;
        }

        // A document that neither the manager nor the rules above can classify stays UNKNOWN.
        return NFCChipSupport.UNKNOWN;
    }
}
