/*
 * Mutable holder for one reading session. It has a content builder wrapped around a new
 * EDLDocumentContent and public slots for parsed files, which stay null until assigned. enabled
 * starts true.
 */
package app.verification;

import java.util.logging.Logger;

import lds.files.COMFile;
import lds.files.DG12File;
import lds.files.DG1File;
import lds.files.DrivingLicenseFileB;
import lds.files.DrivingLicenseFileC;
import org.jmrtd.lds.icao.DG2File;
import nl.galtatia.mrtd.model.EDLDocumentContent;
import nl.galtatia.mrtd.model.EDLDocumentContentBuilder;

public final class VerificationContext {

    public static final Logger log = Logger.getLogger("nl.galtatia.mrtd");

    /**
     * The builder is created in the constructor and is the only field besides enabled that starts
     * out set.
     */
    public EDLDocumentContentBuilder contentBuilder;
    public DrivingLicenseFileB dg5File;
    public COMFile comFile;
    public DrivingLicenseFileC dg11File;
    public DG12File dg12File;
    public DG1File dg1File;
    public DG2File dg6File;
    public boolean enabled;
    public VerificationContext() {
        EDLDocumentContent c = new EDLDocumentContent();
        contentBuilder = new EDLDocumentContentBuilder(c);
        enabled = true;
    }
}
