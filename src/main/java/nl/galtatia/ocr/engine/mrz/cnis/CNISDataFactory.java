package nl.galtatia.ocr.engine.mrz.cnis;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * Implementation of MRZDataFactory that can create CNISData objects.
 */
@Keep
public final class CNISDataFactory implements MRZDataFactory<CNISData> {
    /** Constant value indicating the 2 line machine readable zone. */
    private static final int LINE_COUNT = 2;
    /** Constant value indicating the width of the machine readable zone lines of this format. */
    private static final int LINE_WIDTH = 36;
    /** Constant value for the document code that we expect to see if the machine readable zone is
     * of this format. */
    private static final String DOCUMENT_CODE = "ID";
    /** Constant value for the issuing country. */
    private static final String ISSUING_COUNTRY = "FRA";

    @Override
    public boolean canCreate(final MachineReadableZone machineReadableZone) {
        // Accepts only a two-line, 36-character zone whose first line starts with "IDFRA". The
        // line count is tested first, so the lines array is indexed only once the zone reports two
        // lines.
        return machineReadableZone.getLineCount() == LINE_COUNT &&
                machineReadableZone.getLineWidth() == LINE_WIDTH &&
                machineReadableZone.getLines()[0].startsWith(DOCUMENT_CODE + ISSUING_COUNTRY);
    }

    @Override
    public CNISData create(final MachineReadableZone machineReadableZone,
                           final boolean makeAssumptions) {
        // This is checked again here so that a direct call with an unsupported zone throws the
        // shared message instead of building a CNISData.
        if (!canCreate(machineReadableZone)) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
        return new CNISData(machineReadableZone, makeAssumptions);
    }

    @Override
    public CNISData create(final MachineReadableZone machineReadableZone) {
        return create(machineReadableZone, true);
    }
}
