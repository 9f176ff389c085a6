/*
 * Picks vehicle data for a machine readable zone by delegating to the French vehicle factory, so
 * canCreate and create accept exactly what that factory accepts. The one-argument create passes
 * fixIdenticals as true.
 */
package nl.galtatia.ocr.engine.mrz.vehicle;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * A {@link MRZDataFactory} that can create {@link VehicleData} instances.
 */
@Keep
public class AllVehicleDataFactory implements MRZDataFactory<VehicleData> {
    /**
     * Held per instance and reused for every call, since it is the only layout this factory
     * recognises.
     */
    private final VehicleFraDataFactory vehicleFraDataFactory = new VehicleFraDataFactory();

    @Override
    public boolean canCreate(final MachineReadableZone machineReadableZone) {
        return vehicleFraDataFactory.canCreate(machineReadableZone);
    }

    @Override
    public VehicleData create(final MachineReadableZone machineReadableZone, final boolean fixIdenticals) {
        if (!canCreate(machineReadableZone)) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
        return vehicleFraDataFactory.create(machineReadableZone, fixIdenticals);
    }

    @Override
    public VehicleData create(final MachineReadableZone machineReadableZone) {
        return create(machineReadableZone, true);
    }
}
