/*
 * Feeds AllDataFactory with OCRResult lines shaped like each supported MRZ and checks which data
 * class it picks, the parsed fields and each check-digit flag. Unless told not to, the factory
 * mends letter-digit confusions before the checks run. DefaultCorrectnessCriterion is then driven
 * over several frames. Each frame that parses is merged field by field into one best MRZData,
 * keeping the better read of each field. isReady reports which level of fields can be trusted so
 * far, and that depends on which checks are switched on.
 */
package nl.galtatia.ocr.engine.mrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.cnis.CNISData;
import nl.galtatia.ocr.engine.mrz.edl.EDLData;
import nl.galtatia.ocr.engine.mrz.edl.EDLFraData;
import nl.galtatia.ocr.engine.mrz.icao.MRVAData;
import nl.galtatia.ocr.engine.mrz.icao.MRVBData;
import nl.galtatia.ocr.engine.mrz.icao.TD1Data;
import nl.galtatia.ocr.engine.mrz.icao.TD2Data;
import nl.galtatia.ocr.engine.mrz.icao.TD3Data;
import nl.galtatia.ocr.engine.mrz.vehicle.VehicleFraData;
import nl.galtatia.ocr.mrzocrview.DefaultCorrectnessCriterion;
import nl.galtatia.ocr.mrzocrview.DefaultCorrectnessCriterion.CorrectnessState;

/** MRZ text to data, over specimen-style zones of each supported type. */
public class AllDataFactoryTest {
    /**
     * Line one of a TD3 zone, 44 characters, surname and given names split by a double filler.
     */
    private static final String TD3_1 = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<";
    private static final String TD3_2 = "L898902C36UTO7408122F1204159ZE184226B<<<<<10";

    private final AllDataFactory factory = new AllDataFactory();

    private static OCRResult zone(String... lines) {
        // Null character scores; a plain parse needs only the text.
        return new OCRResult(lines, null, null, null, null);
    }

    private static OCRResult zone(float score, String... lines) {
        // One score per character, all equal, so one number sets a frame's read quality when
        // frames are compared.
        float[][] scores = new float[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            scores[i] = new float[lines[i].length()];
            Arrays.fill(scores[i], score);
        }
        return new OCRResult(lines, scores, null, null, null);
    }

    @Test
    public void eachTypeParsesWithItsCheckDigits() {
        // The document number check digit: L898902C3 with weights 7, 3, 1 and letters counted from
        // 10 gives 21*7+8*3+9+8*7+9*3+0+2*7+12*3+3 = 316, and 316 mod 10 is the 6 that follows it.
        TD3Data td3 = (TD3Data) factory.create(zone(TD3_1, TD3_2));
        assertEquals("L898902C3", td3.getDocumentNumber());
        assertEquals("ERIKSSON", td3.getLastName());
        assertEquals("ANNA MARIA", td3.getFirstName());
        assertTrue(td3.isDocumentNumberCheckDigitCorrect() && td3.isDateOfBirthCheckDigitCorrect()
                && td3.isDateOfExpiryCheckDigitCorrect() && td3.isCompositeCheckDigitCorrect());
        // toString joins the lines with a line break and gives back the input unchanged.
        assertEquals(TD3_1 + "\n" + TD3_2, td3.toString());

        // Three lines of 30 give TD1, with the document number in line one and the dates in line
        // two.
        TD1Data td1 = (TD1Data) factory.create(zone("I<UTOD231458907<<<<<<<<<<<<<<<",
                "7408122F1204159UTO<<<<<<<<<<<6", "ERIKSSON<<ANNA<MARIA<<<<<<<<<<"));
        assertEquals("D23145890", td1.getDocumentNumber());
        assertEquals("740812", td1.getDateOfBirth());
        assertTrue(td1.isDocumentNumberCheckDigitCorrect() && td1.isCompositeCheckDigitCorrect());

        TD2Data td2 = (TD2Data) factory.create(zone("I<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<",
                "D231458907UTO7408122F1204159<<<<<<<6"));
        assertEquals("120415", td2.getDateOfExpiry());
        assertTrue(td2.isDateOfExpiryCheckDigitCorrect() && td2.isCompositeCheckDigitCorrect());

        // Two lines of 44 starting with V give MRVA instead of TD3.
        MRVAData mrva = (MRVAData) factory.create(zone("V<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<",
                "L8988901C4XXX4009078F96121096ZE184226B<<<<<<"));
        assertEquals("L8988901C", mrva.getDocumentNumber());
        assertTrue(mrva.isDocumentNumberCheckDigitCorrect() && mrva.isDateOfBirthCheckDigitCorrect());

        MRVBData mrvb = (MRVBData) factory.create(zone("V<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<",
                "L8988901C4XXX4009078F96121096ZE18422"));
        assertEquals("961210", mrvb.getDateOfExpiry());
        assertTrue(mrvb.isDateOfExpiryCheckDigitCorrect());

        // Two lines of 36 starting with IDFRA give CNISData instead of TD2, with a
        // twelve-character document number.
        CNISData cnis = (CNISData) factory.create(zone("IDFRABERTHIER<<<<<<<<<<<<<<<<<75025<",
                "8806923102858CORINNE<<<<<<<6503097F1"));
        assertEquals("880692310285", cnis.getDocumentNumber());
        assertTrue(cnis.isDocumentNumberCheckDigitCorrect() && cnis.isDateOfBirthCheckDigitCorrect()
                && cnis.isCompositeCheckDigitCorrect());

        // One line of 30 starting with D1 is a driving licence; FRA gives the French class with
        // two composite digits, NLD below the general class.
        EDLFraData edlFra = (EDLFraData) factory.create(zone("D1FRA1234567899300101MARTIN<<8"));
        assertEquals("123456789", edlFra.getDocumentNumber());
        assertTrue(edlFra.isCompositeCheckDigit1Correct() && edlFra.isCompositeCheckDigitCorrect());

        EDLData edl = (EDLData) factory.create(zone("D1NLD11234567890ABCDEFGHIJKLM5"));
        assertFalse(edl instanceof EDLFraData);
        assertTrue(edl.isCompositeCheckDigitCorrect());

        // Two lines of 44 starting with CR give a vehicle document instead of TD3, with check
        // digits of its own.
        VehicleFraData vehicle = (VehicleFraData) factory.create(zone(
                "CRFRAAB123CD0VF1AB00001234567841503014VP<<<<",
                "M1<<RENAULT<<<<<<<CLIO<<<<<<<<<2015AB0000146"));
        assertEquals("2015AB00001", vehicle.getDocumentNumber());
        assertTrue(vehicle.isDocumentNumberCheckDigitCorrect() && vehicle.isCompositeCheckDigitCorrect()
                && vehicle.isIdentificationNumberCheckDigitCorrect());

        // Lines far too short for any type are refused by canCreate.
        assertFalse(factory.canCreate(zone("P<UTO", "L8989")));
    }

    @Test
    public void wrongCheckDigitsAreReported() {
        // date of birth check digit 2 read as 3
        TD3Data td3 = (TD3Data) factory.create(zone(TD3_1, "L898902C36UTO7408123F1204159ZE184226B<<<<<10"));
        // The composite digit covers the date and its check digit, so it fails too, while the
        // other field digits stay right.
        assertFalse(td3.isDateOfBirthCheckDigitCorrect());
        assertFalse(td3.isCompositeCheckDigitCorrect());
        assertTrue(td3.isDocumentNumberCheckDigitCorrect() && td3.isDateOfExpiryCheckDigitCorrect());

        // Fourteen fillers count as zero, so 0 is right, and the filler itself is accepted as
        // check digit of an empty field.
        assertTrue(MRZData.isCorrectCheckDigit("<<<<<<<<<<<<<<", "0"));
        assertTrue(MRZData.isCorrectCheckDigit("<<<<<<<<<<<<<<", "<"));
        // A lowercase l in the field, or a letter as check digit, fails.
        assertFalse(MRZData.isCorrectCheckDigit("7408l2", "2"));
        assertFalse(MRZData.isCorrectCheckDigit("740812", "Z"));
    }

    @Test
    public void assumptionsMendOcrConfusions() {
        // O for 0 in the birth date, Z for 2 in its check digit, 1 for I in the name
        String line2 = "L898902C36UTO74O812ZF1204159ZE184226B<<<<<10";
        String line1 = "P<UTOER1KSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<";
        // Passing false turns mending off, so the raw O and Z keep the birth date's check failing.
        TD3Data raw = (TD3Data) factory.create(zone(line1, line2), false);
        assertFalse(raw.assumptionsCorrect());
        assertFalse(raw.isDateOfBirthCheckDigitCorrect());

        TD3Data mended = (TD3Data) factory.create(zone(line1, line2));
        // With mending, O becomes 0, Z becomes 2 and the 1 in the name becomes I, and every check
        // passes on the mended values.
        assertTrue(mended.assumptionsCorrect());
        assertEquals("740812", mended.getDateOfBirth());
        assertEquals("ERIKSSON", mended.getLastName());
        assertTrue(mended.isDateOfBirthCheckDigitCorrect() && mended.isCompositeCheckDigitCorrect());

        assertEquals("M<", MRZData.interpretAsGender("HK", true));
        // With true, a character that cannot be read as numeric becomes a filler; with false, the
        // K is left as it is.
        assertEquals("1<", MRZData.interpretAsNumeric("IK", true));
        assertEquals("1K", MRZData.interpretAsNumeric("IK", false));

        // A for 4 in a vehicle document's first-registration check digit
        VehicleFraData vehicle = (VehicleFraData) factory.create(zone(
                "CRFRAAB123CD0VF1AB0000123456784150301AVP<<<<",
                "M1<<RENAULT<<<<<<<CLIO<<<<<<<<<2015AB0000146"));
        // The check digit A is read as 4, which makes both the first-registration and composite
        // checks right.
        assertTrue(vehicle.assumptionsCorrect());
        assertTrue(vehicle.isDateOfFirstRegistrationCheckDigitCorrect() && vehicle.isCompositeCheckDigitCorrect());
    }

    @Test
    public void mergeKeepsTheBetterFieldOverFrames() {
        // The criterion keeps merged data across calls to isCorrect until reset.
        DefaultCorrectnessCriterion criterion = new DefaultCorrectnessCriterion();
        // frame 1: document number misread (check digit wrong), the name misread with lower scores
        assertTrue(criterion.isCorrect(zone(0.8f, "P<UTOERIKSSAN<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<",
                "L898902C86UTO7408122F1204159ZE184226B<<<<<10")));
        // After frame 1 the document number fails its check digit, so access control is not ready.
        assertFalse(criterion.isReady(CorrectnessState.ACCESS_CONTROL));
        // frame 2: the date of birth misread, everything else right with high scores
        assertTrue(criterion.isCorrect(zone(0.9f, TD3_1, "L898902C36UTO7408182F1204159ZE184226B<<<<<10")));
        // a zone that is no MRZ changes nothing
        assertFalse(criterion.isCorrect(zone("NOT AN MRZ")));

        TD3Data best = (TD3Data) criterion.getBestMRZData();
        // The merge took the document number and name from frame 2, which has correct checks and
        // higher scores, and the date of birth from frame 1, where its check digit is right.
        assertEquals(TD3_1 + "\n" + TD3_2, best.toString());
        assertTrue(criterion.isReady(CorrectnessState.FULL));

        // a merge with a worse frame keeps what it has
        assertFalse(best.merge(factory.create(zone(0.5f, TD3_1, "L898902C86UTO7408182F1204159ZE184226B<<<<<10"))));
        assertEquals(TD3_2, best.getLines()[1]);

        criterion.reset();
        // reset drops the merged data, so even the lowest level is not ready.
        assertFalse(criterion.isReady(CorrectnessState.SOMETHING));
    }

    @Test
    public void readinessFollowsTheChecksThatAreOn() {
        // the name line read with low scores, the second line sure and right
        float[][] scores = {new float[44], new float[44]};
        Arrays.fill(scores[0], 0.5f);
        Arrays.fill(scores[1], 0.9f);
        OCRResult result = new OCRResult(new String[]{TD3_1, TD3_2}, scores, null, null, null);

        DefaultCorrectnessCriterion criterion = new DefaultCorrectnessCriterion();
        assertTrue(criterion.isCorrect(result));
        // Access control needs only the second line, so it is ready, while the name's low scores
        // hold back the passenger name record and full levels.
        assertTrue(criterion.isReady(CorrectnessState.ACCESS_CONTROL));
        assertFalse(criterion.isReady(CorrectnessState.PASSENGER_NAME_RECORD));
        assertFalse(criterion.isReady(CorrectnessState.FULL));

        // With the first argument false, the low name scores no longer count, so the same result
        // reaches FULL.
        DefaultCorrectnessCriterion withoutScores = new DefaultCorrectnessCriterion(false, true, true, null);
        withoutScores.isCorrect(result);
        assertTrue(withoutScores.isReady(CorrectnessState.FULL));
    }
}
