/*
 * Builds EDLData for any zone of exactly one 30-character line, without looking at its content.
 * create throws IllegalArgumentException for anything canCreate rejects, and the one-argument form
 * asks for assumptions.
 */
package nl.galtatia.ocr.engine.mrz.edl;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * Factory class for creating {@link EDLData} objects.
 */
@Keep
public final class EDLDataFactory implements MRZDataFactory<EDLData> {
    private static final int LINE_WIDTH = 30;
    private static final int LINE_COUNT = 1;

    @Override
    public boolean canCreate(MachineReadableZone machineReadableZone) {
        // Content is not inspected, so "D1FRA" lines also pass; AllEDLDataFactory depends on this
        // and asks the French factory first.
        return machineReadableZone.getLineCount() == LINE_COUNT && machineReadableZone.getLineWidth() == LINE_WIDTH;
    }

    @Override
    public EDLData create(MachineReadableZone machineReadableZone, boolean doAssumptions) {
        if (!canCreate(machineReadableZone)) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }

        return new EDLData(machineReadableZone, doAssumptions);
    }

    @Override
    public EDLData create(MachineReadableZone machineReadableZone) {
        return create(machineReadableZone, true);
    }
}
