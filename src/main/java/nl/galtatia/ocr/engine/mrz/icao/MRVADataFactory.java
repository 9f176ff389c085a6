/*
 * Recognises a zone of two 44-character lines whose first line begins with V and wraps it in
 * MRVAData. Any other zone is refused.
 */
package nl.galtatia.ocr.engine.mrz.icao;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

@Keep
public final class MRVADataFactory implements MRZDataFactory<MRVAData> {

    private static final int LINE_COUNT = 2;
    private static final int LINE_WIDTH = 44;

    private static final String DOCUMENT_CODE = "V";

    @Override
    public boolean canCreate(MachineReadableZone mrz) {

        // The line count is checked first, so getLines()[0] is read only after the zone is known
        // to have two lines. A zone of two 36-character lines starting with V still fails on
        // width.
        return (mrz.getLineCount() == LINE_COUNT
                && mrz.getLineWidth() == LINE_WIDTH
                && mrz.getLines()[0].startsWith(DOCUMENT_CODE));
    }

    @Override
    public MRVAData create(MachineReadableZone mrz, boolean strict) {

        if (this.canCreate(mrz)) {
            return new MRVAData(mrz, strict);
        }

        throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
    }

    @Override
    public MRVAData create(MachineReadableZone mrz) {
        return this.create(mrz, true);
    }

}
