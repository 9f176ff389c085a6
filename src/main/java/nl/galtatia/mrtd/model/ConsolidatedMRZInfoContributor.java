/*
 * Copies the fields of a parsed MRZInfo into a ConsolidatedIdentityData, wrapping each in a
 * ConsolidatedValue that carries the caller's confidence and source. A null field becomes a null
 * contribution. The personal number is skipped when it is null or empty. A name of holder is
 * derived by joining the primary and secondary identifiers, and gender is translated from the
 * library's enum to ICAODocumentContent.Gender.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.data.Gender;

import org.jmrtd.lds.icao.MRZInfo;

public class ConsolidatedMRZInfoContributor {
    
    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.mrtd.model");
    
    private ConsolidatedMRZInfoContributor() {
    }
    
    public static void contributeTo(ConsolidatedIdentityData data, MRZInfo mrz, final float confidence, final ConsolidatedValue.Source source) {
        if (mrz == null) {
            return;
        }
        // The whole sequence shares one try block. If any step throws, the fields contributed
        // before it stay contributed and the rest are skipped, and the warning is logged without
        // the exception.
        try {
            data.contributeToDocumentCode(contributeValue(mrz.getDocumentCode(), confidence, source));
            data.contributeToDocumentNumber(contributeValue(mrz.getDocumentNumber(), confidence, source));
            data.contributeToDateOfExpiry(contributeValue(mrz.getDateOfExpiry(), confidence, source));
            data.contributeToIssuingCountry(contributeValue(mrz.getIssuingState(), confidence, source));
            data.contributeToNationality(contributeValue(mrz.getNationality(), confidence, source));
            data.contributeToPrimaryIdentifier(contributeValue(mrz.getPrimaryIdentifier(), confidence, source));
            data.contributeToSecondaryIdentifier(contributeValue(mrz.getSecondaryIdentifier(), confidence, source));
            String personalCode = mrz.getPersonalNumber();
            if (personalCode != null && personalCode.isEmpty() == false) {
                data.contributeToPersonalNumber(contributeValue(personalCode, confidence, source));
            }
            data.contributeToDateOfBirth(contributeValue(mrz.getDateOfBirth(), confidence, source));
            data.contributeToGender(contributeValue(genderFromGender(mrz.getGender()), confidence, source));
            // For example, primary "X" and secondary "Y" give "X Y" with a single space; if either
            // identifier is null, no name is contributed.
            if (mrz.getPrimaryIdentifier() != null && mrz.getSecondaryIdentifier() != null) {
                data.contributeToNameOfHolder(contributeValue(mrz.getPrimaryIdentifier() + " " + mrz.getSecondaryIdentifier(), confidence, source));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "MRZ Info could not be parsed, probably not a valid MRZ");
        }
    }
    
    /**
     * Maps the four library constants to the same-named ICAODocumentContent values. A null gender,
     * or any other constant, gives null, which contributeValue then passes on as a null
     * contribution.
     */
    private static ICAODocumentContent.Gender genderFromGender(Gender gender) {
        if (gender != null) {
            switch(gender) {
                case FEMALE:
                    return ICAODocumentContent.Gender.FEMALE;
                case MALE:
                    return ICAODocumentContent.Gender.MALE;
                case UNKNOWN:
                    return ICAODocumentContent.Gender.UNKNOWN;
                case UNSPECIFIED:
                    return ICAODocumentContent.Gender.UNSPECIFIED;
            }
        }
        return null;
    }

    /**
     * Wraps a non-null value; a null input gives a null result, so the contributeTo... method
     * receives null rather than a ConsolidatedValue holding null.
     */
    private static <T extends Serializable> ConsolidatedValue<T> contributeValue(T value, final float confidence, final ConsolidatedValue.Source source) {
        if (value != null) {
            return new ConsolidatedValue<T>(value, confidence, source);
        }
        return null;
    }
}
