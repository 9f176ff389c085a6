/*
 * Routes a machine readable zone to the first of five ICAO layout factories that accepts it.
 * canCreate asks the factories in turn. create repeats those checks in the same order: TD1, TD2,
 * TD3, MRVA, then MRVB. If two factories accept the same zone, the earlier one in that order
 * builds the result.
 */
package nl.galtatia.ocr.engine.mrz.icao;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * A factory for creating TDData objects.
 */
@Keep
public final class AllTDDataFactory implements MRZDataFactory<TDData> {

    private final TD1DataFactory td1DataFactory = new TD1DataFactory();
    private final TD2DataFactory td2DataFactory = new TD2DataFactory();
    private final TD3DataFactory td3DataFactory = new TD3DataFactory();
    private final MRVADataFactory mrvaDataFactory = new MRVADataFactory();
    private final MRVBDataFactory mrvbDataFactory = new MRVBDataFactory();

    @Override
    public boolean canCreate(MachineReadableZone mrz) {
        return td1DataFactory.canCreate(mrz)
                || td2DataFactory.canCreate(mrz)
                || td3DataFactory.canCreate(mrz)
                || mrvaDataFactory.canCreate(mrz)
                || mrvbDataFactory.canCreate(mrz);
    }

    @Override
    public TDData create(final MachineReadableZone mrz, final boolean strict) {
        // Rejecting the zone up front lets the final else go straight to the MRVB factory, because
        // by then MRVB is the only factory left that accepted the zone.
        if (!canCreate(mrz)) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }

        if (this.td1DataFactory.canCreate(mrz)) {
            return this.td1DataFactory.create(mrz, strict);
        } else if (this.td2DataFactory.canCreate(mrz)) {
            return this.td2DataFactory.create(mrz, strict);
        } else if (this.td3DataFactory.canCreate(mrz)) {
            return this.td3DataFactory.create(mrz, strict);
        } else if (this.mrvaDataFactory.canCreate(mrz)) {
            return this.mrvaDataFactory.create(mrz, strict);
        } else {
            return this.mrvbDataFactory.create(mrz, strict);
        }
    }

    @Override
    public TDData create(MachineReadableZone mrz) {
        // The one-argument form always builds in strict mode.
        return this.create(mrz, true);
    }

}
