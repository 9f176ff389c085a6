/*
 * Accepts a two-line zone, 44 characters wide, whose first line starts with the document code
 * followed by the issuing country, and wraps it in VehicleFraData. create checks canCreate first
 * and throws IllegalArgumentException otherwise.
 */
package nl.galtatia.ocr.engine.mrz.vehicle;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * A {@link MRZDataFactory} that creates {@link VehicleFraData} instances.
 * <p>
 * This factory creates {@link VehicleData} instances using machine readable zone objects with
 * data regarding a French vehicle document.
 */
@Keep
public final class VehicleFraDataFactory implements MRZDataFactory<VehicleFraData> {
    private static final int LINE_COUNT = 2;
    private static final int LINE_WIDTH = 44;
    private static final String DOCUMENT_CODE = "CR";
    private static final String ISSUING_COUNTRY = "FRA";

    @Override
    public boolean canCreate(final MachineReadableZone machineReadableZone) {
        // The first line must start with the five characters "CRFRA": the two-character code and
        // three-character country, which VehicleFraData reads at offsets 0 and 2.
        return machineReadableZone.getLineCount() == LINE_COUNT
            && machineReadableZone.getLineWidth() == LINE_WIDTH
            && machineReadableZone.getLines()[0].startsWith(DOCUMENT_CODE + ISSUING_COUNTRY);
    }

    @Override
    public VehicleFraData create(final MachineReadableZone machineReadableZone, final boolean fixIdenticals) {
        if (!canCreate(machineReadableZone)) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
        return new VehicleFraData(machineReadableZone, fixIdenticals);
    }

    @Override
    public VehicleFraData create(final MachineReadableZone machineReadableZone) {
        return create(machineReadableZone, true);
    }
}
