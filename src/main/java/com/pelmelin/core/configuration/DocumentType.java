package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * Document types,
 * which can be used during MRZ and NFC scanning operations and as restrictions for those operations.
 */
@Keep
public enum DocumentType {
    /**
     * Public scan types. InternalDocumentType holds further types for display and NFC.
     */
    PASSPORT, ID_CARD, VISA, DRIVERS_LICENSE, VEHICLE_REGISTRATION
}
