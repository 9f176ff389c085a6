/*
 * Builds EDLFraData for one-line, 30-character zones that begin with document code "D1" followed
 * by country "FRA". create throws IllegalArgumentException for any other zone, and the
 * one-argument form asks for assumptions.
 */
package nl.galtatia.ocr.engine.mrz.edl;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * Factory class for creating {@link EDLFraData} objects.
 */
@Keep
public final class EDLFraDataFactory implements MRZDataFactory<EDLFraData> {
    private static final int LINE_WIDTH = 30;
    private static final int LINE_COUNT = 1;
    private static final String DOCUMENT_CODE = "D1";
    private static final String ISSUING_COUNTRY = "FRA";

    @Override
    public boolean canCreate(MachineReadableZone machineReadableZone) {
        // Line count is checked first, so getLines()[0] is read only for a one-line zone. For
        // example, a 30-wide "D1FRA..." passes, while "D1BEL..." fails on the prefix.
        return machineReadableZone.getLineCount() == LINE_COUNT &&
                machineReadableZone.getLineWidth() == LINE_WIDTH &&
                machineReadableZone.getLines()[0].startsWith(DOCUMENT_CODE + ISSUING_COUNTRY);
    }

    @Override
    public EDLFraData create(MachineReadableZone machineReadableZone, boolean doAssumptions) {
        if (!canCreate(machineReadableZone)) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }

        return new EDLFraData(machineReadableZone, doAssumptions);
    }

    @Override
    public EDLFraData create(MachineReadableZone machineReadableZone) {
        return create(machineReadableZone, true);
    }
}
