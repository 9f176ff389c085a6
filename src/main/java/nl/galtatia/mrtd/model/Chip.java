package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * The chip found: its tag technologies, whether it was read and whether it takes extended
 * length APDUs.
 */
@Data
public class Chip implements Serializable {

    private static final long serialVersionUID = 1L;

    private Set<ChipType> chipTypes;

    private Boolean chipRead;

    private Boolean extendedLengthAPDUSupported;
}
