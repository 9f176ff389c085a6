/*
 * Recognises machine readable zones with the TD3 shape, meaning exactly two lines of 44 characters
 * whose first line starts with "P", and builds TD3Data from them. create refuses any other zone
 * with an IllegalArgumentException, and the one-argument form enables assumptions.
 */
package nl.galtatia.ocr.engine.mrz.icao;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * Factory for TD3 masked documents.
 */
@Keep
public final class TD3DataFactory implements MRZDataFactory<TD3Data> {
    private static final String DOCUMENT_CODE = "P";

    /**
     * The expected number of lines.
     */
    private static final int LINE_COUNT = 2;

    /**
     * The expected width of the lines.
     */
    private static final int LINE_WIDTH = 44;

    @Override
    public boolean canCreate(MachineReadableZone mrz) {
        // The count check runs first, so with short-circuit && the first line is only read once
        // exactly two lines are known to exist.
        return (mrz.getLineCount() == LINE_COUNT) //
                && (mrz.getLineWidth() == LINE_WIDTH) //
                && (mrz.getLines()[0].startsWith(DOCUMENT_CODE));
    }

    @Override
    public TD3Data create(MachineReadableZone mrz, boolean enableAssumptions) {
        if (!canCreate(mrz)) {
            throw new IllegalArgumentException(
                    ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
        return new TD3Data(mrz, enableAssumptions);
    }

    @Override
    public TD3Data create(MachineReadableZone mrz) {
        return create(mrz, true);
    }

}
