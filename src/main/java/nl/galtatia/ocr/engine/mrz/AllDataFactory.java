/*
 * Picks the right format-specific factory for a machine readable zone, choosing among the CNIS,
 * EDL, TD and vehicle factories. canCreate is true when any of the four accepts the zone. create
 * rejects unsupported zones with IllegalArgumentException, then tries CNIS, vehicle and EDL in
 * that order before falling back to TD, so the earliest accepting factory wins.
 */
package nl.galtatia.ocr.engine.mrz;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.cnis.CNISDataFactory;
import nl.galtatia.ocr.engine.mrz.edl.AllEDLDataFactory;
import nl.galtatia.ocr.engine.mrz.icao.AllTDDataFactory;
import nl.galtatia.ocr.engine.mrz.vehicle.AllVehicleDataFactory;

/**
 * Implementation of MRZDataFactory that can create all (Travel Document/Machine-Readable Zone) MRZ data
 * types.
 */
@Keep
public final class AllDataFactory implements MRZDataFactory<MRZData> {
    private final CNISDataFactory cnisDataFactory = new CNISDataFactory();
    private final AllEDLDataFactory allEDLDataFactory = new AllEDLDataFactory();
    private final AllTDDataFactory allTDDataFactory = new AllTDDataFactory();
    private final AllVehicleDataFactory allVehicleDataFactory = new AllVehicleDataFactory();
    @Override
    public boolean canCreate(MachineReadableZone machineReadableZone) {
        // Short-circuits on the first accepting factory; the order here only affects speed, not
        // which factory create picks.
        return cnisDataFactory.canCreate(machineReadableZone) ||
                allEDLDataFactory.canCreate(machineReadableZone) ||
                allTDDataFactory.canCreate(machineReadableZone) ||
                allVehicleDataFactory.canCreate(machineReadableZone);
    }

    @Override
    public MRZData create(MachineReadableZone machineReadableZone, boolean makeAssumptions) {
        if (!canCreate(machineReadableZone)) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        } else if (cnisDataFactory.canCreate(machineReadableZone)) {
            return cnisDataFactory.create(machineReadableZone, makeAssumptions);
        } else if (allVehicleDataFactory.canCreate(machineReadableZone)) {
            return allVehicleDataFactory.create(machineReadableZone, makeAssumptions);
        } else if (allEDLDataFactory.canCreate(machineReadableZone)) {
            return allEDLDataFactory.create(machineReadableZone, makeAssumptions);
        } else {
            // Reached only when the first three rejected the zone, so the earlier canCreate check
            // means the TD factory must accept it.
            return allTDDataFactory.create(machineReadableZone, makeAssumptions);
        }
    }

    @Override
    public MRZData create(MachineReadableZone machineReadableZone) {
        // Assumptions are applied by default.
        return create(machineReadableZone, true);
    }
}
