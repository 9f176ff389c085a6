/*
 * Records a document holder's name into an ICAODocumentContent through an
 * ICAODocumentContentBuilder created by the constructor. setHolderName always sets the full name.
 * When the name carries MRZ filler characters and the header and identifier checks pass, it also
 * splits the name into primary and secondary identifiers. Each builder call's return value
 * replaces contentBuilder.
 */
package app.verification;

import java.text.SimpleDateFormat;
import java.util.logging.Logger;

import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG12File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.DG7File;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import nl.galtatia.mrtd.model.ICAODocumentContentBuilder;

public final class DocumentContentBuilder2 {
    public static final Logger logger = Logger.getLogger("nl.galtatia.mrtd");

    public boolean initialized;
    public DG1File dg1File;
    public DG12File dg12File;
    public DG2File dg2File;
    public DG7File dg7File;
    public DG11File dg11File;
    public COMFile comFile;

    public SimpleDateFormat dateFormat;
  public ICAODocumentContentBuilder contentBuilder;

    public DocumentContentBuilder2() {
      ICAODocumentContent content = new ICAODocumentContent();

        this.dateFormat = new SimpleDateFormat("yyyyMMdd");

        contentBuilder = new ICAODocumentContentBuilder(content);
        this.initialized = true;
    }

    public final void setHolderName(String mrzIdentifier, String mrzHeaderData, String fullName) {
        // Without a '<' the name is stored unchanged and no primary or secondary identifier is
        // set.
        if (!fullName.contains("<")) {
            // Name contains no filler characters, so use it as given
            this.contentBuilder = this.contentBuilder
                    .withNameOfHolder(fullName)
            ;
        } else {
            // Name contains filler characters, needs parsing
            String mrzName = mrzIdentifier == null ? "" : mrzIdentifier;

            // Work out the expected MRZ form of the identifier
            String mrzNameRemainder = mrzName.toUpperCase()
                    // Turn the comma separator into a double space
                    .replace(", ", "  ")
                    .trim()
                    // Replace spaces with the MRZ fill character
                    .replace(" ", "<");

            // Set full name
            this.contentBuilder = this.contentBuilder
                    .withNameOfHolder(
                            ReaderUtils.formatName(fullName, false)
                    )
            ;

            // Example: identifier "Smith, John" becomes "SMITH<<JOHN", which "SMITH<<JOHN<<<<"
            // starts with, so with header data not ending in '<' the split below runs.
            if (mrzHeaderData == null || (!mrzHeaderData.endsWith("<") && fullName.startsWith(mrzNameRemainder))) {
                String primaryIdentifier = ReaderUtils.formatName(fullName.split("<<")[0], true);
                // The secondary part starts at the formatted primary's length. For "SMITH<<JOHN"
                // the primary is "SMITH" (length 5), and substring(5) is "<<JOHN", which is
                // formatted to "JOHN".
                String secondaryIdentifier = ReaderUtils.formatName(fullName.substring(primaryIdentifier.length()), true);

                this.contentBuilder = this.contentBuilder
                        // Set first and last name
                        .withPrimaryIdentifier(primaryIdentifier)
                        .withSecondaryIdentifier(secondaryIdentifier)
                ;
            }
        }
    }
}
