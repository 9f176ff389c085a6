package nl.galtatia.mrtd.model;

import java.io.Serializable;

import lombok.Data;

/**
 * The chip reading preferences the app asked for.
 */
@Data
public class MRTDConfigurationPreferences implements Serializable {

    private static final long serialVersionUID = 1L;

    private AccessControlPreference accessControlPreference;

    private ExtendedLengthAPDUPreference extendedLengthAPDUPreference;
}
