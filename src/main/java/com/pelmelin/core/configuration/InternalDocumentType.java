package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * Possible document types to be displayed or to get information about a document for NFC reading.
 */
@Keep
public enum InternalDocumentType {
    PASSPORT, ID_CARD, VISA, DRIVERS_LICENSE, DRIVERS_LICENSE_FRA, CNIS, VEHICLE_REGISTRATION;

    /**
     * Check (based on type) if it has an NFC chip.
     *
     * @return true if the document has a chip (passport, id card or drivers license). Otherwise false
     */
    public boolean hasNFCChip() {
        // Only these three return true. VISA, DRIVERS_LICENSE_FRA, CNIS, VEHICLE_REGISTRATION and
        // any new constant return false.
        return this == PASSPORT || this == ID_CARD || this == DRIVERS_LICENSE;
    }
}
