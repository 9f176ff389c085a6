package nl.galtatia.ocr.engine.mrz.vehicle;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * Base of the MRZ data of vehicle registration documents.
 */
@Keep
public abstract class VehicleData extends MRZData {
    public VehicleData(MachineReadableZone machineReadableZone, boolean makeAssumptions) {
        super(machineReadableZone, makeAssumptions);
    }
}
