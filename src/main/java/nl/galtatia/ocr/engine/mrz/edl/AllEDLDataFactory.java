/*
 * Chooses between the French and the generic single-line EDL factory. canCreate accepts any zone
 * that either factory accepts. create tries the French factory first, because every zone the
 * French factory accepts also passes the generic one-line, 30-wide test.
 */
package nl.galtatia.ocr.engine.mrz.edl;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * A convenience factory class that combines the {@link EDLDataFactory} and {@link EDLFraDataFactory} factories.
 */
@Keep
public final class AllEDLDataFactory implements MRZDataFactory<EDLData> {
    /**
     * Both delegates hold only static constants, so one instance of each is kept for the life of
     * this factory.
     */
    private final EDLDataFactory edlDataFactory = new EDLDataFactory();
    private final EDLFraDataFactory edlFraDataFactory = new EDLFraDataFactory();

    @Override
    public boolean canCreate(MachineReadableZone machineReadableZone) {
        return edlDataFactory.canCreate(machineReadableZone) || edlFraDataFactory.canCreate(machineReadableZone);
    }

    @Override
    public EDLData create(MachineReadableZone machineReadableZone, boolean doAssumptions) {
        if (!canCreate(machineReadableZone)) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }

        // Order matters here. A 30-wide line starting "D1FRA" satisfies both factories, so asking
        // the generic factory first would return a plain EDLData without the French fields.
        if (edlFraDataFactory.canCreate(machineReadableZone)) {
            return edlFraDataFactory.create(machineReadableZone, doAssumptions);
        } else {
            return edlDataFactory.create(machineReadableZone, doAssumptions);
        }
    }

    @Override
    public EDLData create(MachineReadableZone machineReadableZone) {
        return create(machineReadableZone, true);
    }
}
