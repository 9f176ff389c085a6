/*
 * Checks that a machine-readable zone has three lines of thirty characters each, and builds
 * TD1Data from zones that pass. canCreate tests that shape, and create tests it again before
 * constructing. The one-argument create turns correction on.
 */
package nl.galtatia.ocr.engine.mrz.icao;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * Factory class for {@code TD1Data} instances.
 *
 */
@Keep
public final class TD1DataFactory implements MRZDataFactory<TD1Data> {

    private static final int LINE_COUNT = 3;
    private static final int LINE_WIDTH = 30;

    /*
     * (non-Javadoc)
     *
     * @see nl.galtatia.ocr.engine.mrz.MRZDataFactory#canCreate
     * (nl.galtatia.ocr.engine.mrz.MachineReadableZone)
     */
    @Override
    public boolean canCreate(MachineReadableZone mrz) {
        // Both values must match exactly; for example, a zone of three 30-character lines passes,
        // and one of two 36-character lines fails.
        return mrz.getLineCount() == LINE_COUNT && mrz.getLineWidth() == LINE_WIDTH;
    }

    /* (non-Javadoc)
     * @see nl.galtatia.ocr.engine.mrz.MRZDataFactory#create(nl.galtatia.ocr.engine.mrz.MachineReadableZone, boolean)
     */
    @Override
    public TD1Data create(MachineReadableZone mrz, boolean allowCorrection) {
        // Rejecting other shapes here keeps TD1Data's fixed offsets, which reach row 2 and column
        // 29, inside the zone.
        if (!canCreate(mrz))
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        return new TD1Data(mrz, allowCorrection);
    }

    /* (non-Javadoc)
     * @see nl.galtatia.ocr.engine.mrz.MRZDataFactory#create(nl.galtatia.ocr.engine.mrz.MachineReadableZone)
     */
    @Override
    public TD1Data create(MachineReadableZone mrz) {
        // Correction is allowed by default.
        return create(mrz, true);
    }

}
