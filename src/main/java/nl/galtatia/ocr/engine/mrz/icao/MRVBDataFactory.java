/*
 * Recognises MRV-B zones by their shape and leading letter and builds MRVBData for them.
 */
package nl.galtatia.ocr.engine.mrz.icao;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * Factory class for {@link MRVBData}.
 */
@Keep
public final class MRVBDataFactory implements MRZDataFactory<MRVBData> {
    private static final int LINE_COUNT = 2;
    private static final int LINE_WIDTH = 36;
    private static final String DOCUMENT_CODE = "V";

    @Override
    public boolean canCreate(MachineReadableZone machineReadableZone) {
        // The line count is tested first, so the short-circuit && never reads getLines()[0] on a
        // zone of the wrong size; a 2×36 zone starting with "V" passes, a 2×44 one fails on width.
        return ((machineReadableZone.getLineCount() == LINE_COUNT)
                && (machineReadableZone.getLineWidth() == LINE_WIDTH)
                && machineReadableZone.getLines()[0].startsWith(DOCUMENT_CODE)
        );
    }

    @Override
    public MRVBData create(MachineReadableZone machineReadableZone, boolean doCheckCheckDigits) {
        // Repeating canCreate means an unsuitable zone is rejected even if the caller skipped the
        // test.
        if (canCreate(machineReadableZone)) {
            return new MRVBData(machineReadableZone, doCheckCheckDigits);
        } else {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
    }

    @Override
    public MRVBData create(MachineReadableZone machineReadableZone) {
        // Defaults to checking check digits.
        return create(machineReadableZone, true);
    }
}
