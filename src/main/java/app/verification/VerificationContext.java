package app.verification;

import java.util.logging.Logger;

import lds.files.COMFile;
import lds.files.DG12File;
import lds.files.DG1File;
import lds.files.DrivingLicenseFileB;
import lds.files.DrivingLicenseFileC;
import l.a.t.v.g_2;
import nl.galtatia.mrtd.model.EDLDocumentContent;
import nl.galtatia.mrtd.model.EDLDocumentContentBuilder;

/**
 * Starts with a builder over a new EDLDocumentContent and enabled set to true; every other field
 * starts null.
 */
public final class VerificationContext {

    public static final Logger log = Logger.getLogger("nl.galtatia.mrtd");

    public EDLDocumentContentBuilder contentBuilder;
    public DrivingLicenseFileB nullVerifier;
    public COMFile activeAuthVerifier;
    public DrivingLicenseFileC chipSecVerifier;
    public DG12File hashVerifier;
    public DG1File eacCaVerifier;
    public g_2 sodVerifier;
    public boolean enabled;
    public VerificationContext() {
        EDLDocumentContent c = new EDLDocumentContent();
        contentBuilder = new EDLDocumentContentBuilder(c);
        enabled = true;
    }
}
