/*
 * Adds a personal number read from a QR code, but only for documents whose MRZ shows the issuing
 * state "NLD". contributeTo needs both sessions and checks the front and then the back VIZ image
 * for a parseable TD1 or TD3 MRZ from that state. It then accepts the QR text only if it passes a
 * weighted checksum. The value is contributed with confidence 0.25 and its own source name, which
 * is higher than the 0.2 that ConsolidatedMRZContributor uses.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jmrtd.lds.icao.MRZInfo;

public class ConsolidatedVIZQRCodeContributor {
    
    private static final float CONFIDENCE = 0.25f;
    private static final Logger logger = Logger.getLogger("nl.galtatia.mrtd.model");
    private static final ConsolidatedValue.Source SOURCE = new ConsolidatedValue.Source(ConsolidatedValue.SourceType.VISUAL_AUTOMATIC, "ReadID VIZ QR Code");
    
    private ConsolidatedVIZQRCodeContributor() {
    }

    public static void contributeTo(ConsolidatedIdentityData data, final ReadIDSession readidSession, VIZQRCodeSession vizqrcodeSession) {
        if (readidSession == null) {
            return;
        }
        if (vizqrcodeSession == null) {
            return;
        }

        if (!isDutchPassportOrIdCard(readidSession.getVIZImages())) {
            return;
        }
        String qrResult = vizqrcodeSession.getQRResult();
        if (qrResult == null) {
            return;
        }
        if (!isValidBsn(qrResult.toCharArray())) {
            logger.log(Level.WARNING, "BSN in QR Code is NOT valid");
            return;
        }
        data.contributeToPersonalNumber(contributeValue(vizqrcodeSession.getQRResult(), CONFIDENCE, SOURCE));
    }
    
    private static <T extends Serializable> ConsolidatedValue<T> contributeValue(T value, final float confidence, final ConsolidatedValue.Source source) {
        if (value != null) {
            return new ConsolidatedValue<T>(value, confidence, source);
        }
        return null;
    }
    
    /**
     * Either side is enough; the front image is tried first, and a null container counts as not
     * matching.
     */
    private static boolean isDutchPassportOrIdCard(final VIZImages vizImages) {
        if (vizImages == null) {
            return false;
        }
        if (isDutchPassportOrIdCard(vizImages.getFrontVizImage())) {
            return true;
        }
        return isDutchPassportOrIdCard(vizImages.getBackVizImage());
    }
    
    /**
     * Each character at index k gets weight len - k, except the last, which gets -1. The sum must
     * be positive and divisible by 11. Only lengths 8 and 9 start the loop; any other length
     * leaves the sum at 0 and returns false. Each char counts as its code minus 48, so '0' to '9'
     * map to 0 to 9. For example, "123456782" sums to 9+16+21+24+25+24+21+16-2 = 154, which is
     * 14*11, so it is valid.
     */
    private static boolean isValidBsn(char[] bsn) {
        boolean isValid = false;
        int sum = 0;
        int len = bsn.length;
        int i = 0;
        for (boolean repeat = len > 7 & len < 10 & i < len; repeat;) {
            int c = bsn[i++] - 48;
            int w = len - (i - 1);
            int dc = c * (w < 2 ? -1 : w);
            sum += dc;
            repeat = (i < len);
        }
        isValid = sum > 0 & sum % 11 < 1;
        return isValid;
    }
    
    private static boolean isDutchPassportOrIdCard(final VIZImage vizImage) {
        if (vizImage == null) {
            return false;
        }
        VIZOCRSession session = vizImage.getVIZOCRSession();
        if (session == null) {
            return false;
        }
        // Only TD1 and TD3 MRZs go on to parsing; any other type, or a null type, is rejected
        // before an MRZInfo is built.
        if (session.getMrzType() != MRZType.TD1 && session.getMrzType() != MRZType.TD3) {
            return false;
        }
        if (session.getMRZ() == null) {
            return false;
        }
        MRZInfo mrz = null;
        try {
            mrz = new MRZInfo(session.getMRZ());
        } catch (Exception e) {
            logger.log(Level.WARNING, "MRZ in VIZOCRSession could not be parsed, probably not a valid MRZ");
            return false;
        }
        // Calling equals on the literal makes a null issuing state return false.
        return "NLD".equals(mrz.getIssuingState());
        
    }
}
