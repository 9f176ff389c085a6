package nl.galtatia.ocr.engine.mrz;

import androidx.annotation.Keep;

/**
 * Interface for MRZDataFactory implementations. These factories are used to create MRZData objects.
 *
 * @param <T> the specific MRZData class that is created by the factory.
 */
@Keep
public interface MRZDataFactory<T extends MRZData> {
    /** Constant used by MRZDataFactory derivations to create consistent exception messages. */
    String ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE = "Cannot create instance of " +
            MRZData.class.getCanonicalName() + "!";

    /**
     * Returns a boolean whether the factory can create a MRZData object for the given machine
     * readable zone. This method can be used to determine whether create() without exceptions. It
     * does not perform any assumption on the OCR results.
     *
     * @param machineReadableZone input machine readable zone
     * @return a boolean indicating whether an MRZData object can be created from the MRZ
     */
    boolean canCreate(MachineReadableZone machineReadableZone);

    /**
     * Creates and returns an MRZData object.
     *
     * @param machineReadableZone input machine readable zone
     * @return new MRZData object
     * @throws IllegalArgumentException if the machine readable zone is not valid/supported by this data factory
     */
    T create(MachineReadableZone machineReadableZone);

    /**
     * Creates and returns an MRZData object.
     *
     * @param machineReadableZone input machine readable zone
     * @param makeAssumptions boolean whether assumptions about the MRZ fields should be applied
     * @return new MRZData object
     * @throws IllegalArgumentException if the machine readable zone is not valid/supported by this data factory
     */
    T create(MachineReadableZone machineReadableZone, boolean makeAssumptions);
}
