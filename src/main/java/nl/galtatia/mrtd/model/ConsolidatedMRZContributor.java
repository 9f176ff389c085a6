/*
 * Feeds MRZ text recognised in an OCR session into a ConsolidatedIdentityData, choosing a path by
 * MRZ type. The ICAO layouts MRV_A, MRV_B, TD1, TD2 and TD3 are parsed into an MRZInfo and handed
 * to ConsolidatedMRZInfoContributor, which copies each field. EDL text contributes only a document
 * code. The session overload supplies a fixed confidence of 0.2 and a visual-automatic source,
 * while the five-argument overload lets callers choose both.
 */
package nl.galtatia.mrtd.model;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jmrtd.lds.icao.MRZInfo;

public class ConsolidatedMRZContributor {
    
    private static final float CONFIDENCE = 0.2f;
    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.mrtd.model");
    private static final ConsolidatedValue.Source SOURCE = new ConsolidatedValue.Source(ConsolidatedValue.SourceType.VISUAL_AUTOMATIC, "ReadID MRZ");
    
    private ConsolidatedMRZContributor() {
    }
    
    public static  void contributeTo(ConsolidatedIdentityData data, OCRSession ocrSession) {
        if (ocrSession == null) {
            return;
        }
        MRZType mrzType = ocrSession.getMRZType();
        if (mrzType == null) {
            return;
        }
        contributeTo(data, mrzType, ocrSession.getMRZ(), CONFIDENCE, SOURCE);
    }
    
    /**
     * mrzType must be non-null, because switching on a null enum throws NullPointerException; the
     * session overload avoids this by returning early.
     */
    public static void contributeTo(ConsolidatedIdentityData data, MRZType mrzType, String mrz, final float confidence, final ConsolidatedValue.Source source) {
        switch (mrzType) {
            case MRV_A:
            case MRV_B:
            case TD1:
            case TD2:
            case TD3:
                // A failed parse yields null, which ConsolidatedMRZInfoContributor treats as
                // nothing to contribute.
                ConsolidatedMRZInfoContributor.contributeTo(data, parse(mrz), confidence, source);
                break;
            case EDL:
                try {
                    EDLMRZInfo edlMRZInfo = EDLMRZInfo.fromString(mrz);
                    // The document code is the identifier followed directly by the configuration,
                    // with no separator between them.
                    String icaoDocumentCode = edlMRZInfo.getIdentifier() + edlMRZInfo.getConfiguration();
                    data.contributeToDocumentCode(new ConsolidatedValue<String>(icaoDocumentCode, confidence, source));
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "MRZ could not be parsed, probably not a valid MRZ", e);
                }
                break;
            default:
                LOGGER.warning("Not contributing MRZ, unsupported type");
                break;
        }
    }

    /**
     * Returns null instead of throwing, so a bad MRZ only logs a warning and contributes nothing.
     */
    private static MRZInfo parse(String mrz) {
        try {
            return new MRZInfo(mrz);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "MRZ could not be parsed, probably not a valid MRZ", e);
        }
        return null;
    }
}
