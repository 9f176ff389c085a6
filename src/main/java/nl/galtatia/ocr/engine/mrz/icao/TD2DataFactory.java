/*
 * Recognises a TD2 zone by its shape and the first character of its first line, and builds TD2Data
 * objects only for zones that pass this test.
 */
package nl.galtatia.ocr.engine.mrz.icao;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * Creates MRZ data objects that represent ICAO 9303 TD2 documents.
 *
 */
@Keep
public final class TD2DataFactory implements MRZDataFactory<TD2Data> {

    /**
     * Two lines of 36 characters, matching the TD2Data field positions, whose last field on each
     * line ends at 36.
     */
    private static final int LINE_COUNT = 2;
    private static final int LINE_WIDTH = 36;
    /**
     * The allowed first characters of the first line, checked by hasDocumentCode.
     */
    private static final char[] DOCUMENT_CODE = {'A', 'C', 'I'};

    private boolean hasDocumentCode(final char documentCode) {
        for (char c : DOCUMENT_CODE) {
            if (documentCode == c) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean canCreate(final MachineReadableZone machineReadableZone) {
        // The && chain short-circuits, so the first character is read only after the line count
        // and width match.
        return machineReadableZone.getLineCount() == LINE_COUNT &&
                machineReadableZone.getLineWidth() == LINE_WIDTH &&
                hasDocumentCode(machineReadableZone.getLines()[0].charAt(0));
    }

    @Override
    public TD2Data create(MachineReadableZone machineReadableZone, boolean verifyLengths) {
        // A zone that canCreate refuses causes an IllegalArgumentException carrying the shared
        // message constant, and no object is built.
        if (!canCreate(machineReadableZone)) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
        return new TD2Data(machineReadableZone, verifyLengths);
    }

    @Override
    public TD2Data create(MachineReadableZone machineReadableZone) {
        // Sets verifyLengths to true by default.
        return create(machineReadableZone, true);
    }
}
