/*
 * Feeds each field of a session's chip-read document content into ConsolidatedIdentityData as a
 * value with a fixed confidence and a chip source. The data object decides between sources. The
 * fields common to all content go first, then those of the ICAO or EDL subtype.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * Contributes the document content read from the chip. The chip carries the most weight of all
 * sources (the MRZ gives 0.2, the VIZ QR code 0.25).
 */
public class ConsolidatedDocumentContentContributor {

    private static final float CONFIDENCE = 0.9f;
    private static final ConsolidatedValue.Source SOURCE = new ConsolidatedValue.Source(ConsolidatedValue.SourceType.CHIP, "ReadID NFC");

    /**
     * The class is used only through its static method, so it has no instances.
     */
    private ConsolidatedDocumentContentContributor() {
    }

    /**
     * Contributes nothing when the session has no document content.
     */
    public static void contributeTo(ConsolidatedIdentityData data, ReadIDSession session) {
        // A null session is treated like a session without content.
        DocumentContent content = session == null ? null : session.getDocumentContent();
        if (content == null) {
            return;
        }
        // A null field becomes a null contribution, not a value with a confidence.
        data.contributeToDocumentNumber(contributeValue(content.getDocumentNumber()));
        data.contributeToDateOfExpiry(contributeValue(content.getDateOfExpiry()));
        data.contributeToIssuingCountry(contributeValue(content.getIssuingCountry()));
        data.contributeToPrimaryIdentifier(contributeValue(content.getPrimaryIdentifier()));
        data.contributeToSecondaryIdentifier(contributeValue(content.getSecondaryIdentifier()));
        data.contributeToNameOfHolder(contributeValue(content.getNameOfHolder()));
        data.contributeToPersonalNumber(contributeValue(content.getPersonalNumber()));
        data.contributeToDateOfBirth(contributeValue(content.getDateOfBirth()));
        // Content of any other type contributes only the common fields above.
        if (content instanceof ICAODocumentContent) {
            ICAODocumentContent icao = (ICAODocumentContent) content;
            data.contributeToDocumentCode(contributeValue(icao.getDocumentCode()));
            data.contributeToNationality(contributeValue(icao.getNationality()));
            data.contributeToGender(contributeValue(icao.getGender()));
            if (icao.getPlaceOfBirth() != null && !icao.getPlaceOfBirth().isEmpty()) {
                // The parts are joined with a comma and a space. A null or empty place of birth
                // contributes nothing.
                data.contributeToPlaceOfBirth(contributeValue(String.join(", ", icao.getPlaceOfBirth())));
            }
        } else if (content instanceof EDLDocumentContent) {
            // The EDL place of birth is passed as it is, and a null one becomes a null
            // contribution.
            data.contributeToPlaceOfBirth(contributeValue(((EDLDocumentContent) content).getPlaceOfBirth()));
        }
    }

    /**
     * Wraps a non-null value with the shared CONFIDENCE and SOURCE, and returns null otherwise.
     */
    private static <T extends Serializable> ConsolidatedValue<T> contributeValue(T value) {
        if (value != null) {
            return new ConsolidatedValue<T>(value, CONFIDENCE, SOURCE);
        }
        return null;
    }
}
