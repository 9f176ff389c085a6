/*
 * Exercises a ReadIDSession as it gathers identity data. MRZ text in an OCRSession and chip data
 * groups in an ICAODocumentContent each feed one ConsolidatedIdentityData through their
 * contributor classes, and per field the value with the higher confidence is kept. saveState and
 * restoreState capture and bring back the session id, OCR session, document content and identity
 * data. restoreState refuses a state saved by another session. Further tests cover Java
 * serialization of a session with a log message in its internal state, the confidence rule of
 * ConsolidatedValue, and the length checks of each MRZType.
 */
package nl.galtatia.mrtd.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import net.sf.scuba.data.Gender;

import app.allavo.model.ReadIdController;
import app.allavo.model.remote.LogMessageWrapper;

import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.MRZInfo;
import org.junit.Test;

public class ReadIDSessionTest {

    /**
     * Two lines of 44 characters joined by a break; every check digit in the second line is right.
     */
    private static final String TD3 = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\n"
            + "L898902C36UTO7408122F1204159ZE184226B<<<<<10";

    /** MRZ text, then chip data groups, build the session's identity data; a saved state restores it. */
    @Test
    public void sessionFromMrzAndChipDataWithSavedState() throws Exception {
        ReadIDSession session = new ReadIDSession();
        session.setSessionId("s-1");
        session.setOCRSession(OCRSession.withMRZ(MRZType.TD3, TD3, null));

        ConsolidatedIdentityData data = new ConsolidatedIdentityData();
        // The session holds this same object until restoreState replaces it, so the contributors
        // fill it in place and the asserts can read it through data.
        session.setConsolidatedIdentityData(data);
        // The MRZ contributor parses the OCR session's text and adds each field with confidence
        // 0.2, the value asserted for the document number below; the name comes out as surname and
        // given names separated by spaces.
        ConsolidatedMRZContributor.contributeTo(data, session.getOCRSession());
        assertEquals("L898902C3", data.getDocumentNumber().getValue());
        assertEquals("ERIKSSON ANNA MARIA", data.getNameOfHolder().getValue());
        assertEquals(ICAODocumentContent.Gender.FEMALE, data.getGender().getValue());
        assertEquals(0.2f, data.getDocumentNumber().getConfidence(), 0f);

        // The chip's data groups, as jmrtd encodes and parses them.
        MRZInfo mrzInfo = new MRZInfo("P<", "UTO", "ERIKSSON", "ANNA<MARIA", "L898902C3", "UTO",
                "740812", Gender.FEMALE, "120415", "ZE184226B<<<<<");
        // Encoding and re-parsing sends the data group through jmrtd's byte format, so the content
        // built below holds parsed values rather than the MRZInfo object itself.
        DG1File dg1 = new DG1File(new ByteArrayInputStream(new DG1File(mrzInfo).getEncoded()));
        // DG11 carries the name in its filler-separated chip form, a personal number and one place
        // of birth; the nulls leave its other fields empty.
        DG11File dg11 = new DG11File(new ByteArrayInputStream(new DG11File("ERIKSSON<<ANNA<MARIA",
                null, "123456789", "19740812", Arrays.asList("ZWOLLE"), null, null, null, null,
                null, null, null, null).getEncoded()));
        // Gender is not set here, so the check below shows an MRZ value surviving the chip
        // contribution.
        ICAODocumentContent content = new ICAODocumentContentBuilder()
                .withDocumentCode(dg1.getMRZInfo().getDocumentCode())
                .withDocumentNumber(dg1.getMRZInfo().getDocumentNumber())
                .withPrimaryIdentifier(dg1.getMRZInfo().getPrimaryIdentifier())
                .withSecondaryIdentifier(dg1.getMRZInfo().getSecondaryIdentifier())
                .withNameOfHolder(dg11.getNameOfHolder())
                .withPersonalNumber(dg11.getPersonalNumber())
                .withPlaceOfBirth(dg11.getPlaceOfBirth())
                .build();
        session.setDocumentContent(content);
        // The chip contribution outranks the MRZ's 0.2: the name becomes the raw DG11 form with
        // its '<' fillers, and its source type becomes CHIP.
        ConsolidatedDocumentContentContributor.contributeTo(data, session);
        assertEquals("ERIKSSON<<ANNA<MARIA", data.getNameOfHolder().getValue());
        assertEquals(ConsolidatedValue.SourceType.CHIP, data.getNameOfHolder().getSource().getType());
        assertEquals("123456789", data.getPersonalNumber().getValue());
        assertEquals("ZWOLLE", data.getPlaceOfBirth().getValue());
        // Values the chip does not give keep the MRZ's.
        assertEquals(ICAODocumentContent.Gender.FEMALE, data.getGender().getValue());

        // The state is taken after both contributions; every change from here to restoreState is
        // undone by it.
        ReadIDSession.ReadIDSessionState state = session.saveState();
        session.setSessionId("s-2");
        session.setOCRSession(null);
        session.setDocumentContent(null);
        // Confidence 1 beats every stored value, so this really changes the live data object, yet
        // the restored data below still shows L898902C3.
        data.contributeToDocumentNumber(new ConsolidatedValue<>("X", 1f, null));
        // Restoring installs an identity data object other than data, so the state holds a copy
        // taken at save time that the change above does not reach.
        session.restoreState(state);

        assertEquals("s-1", session.getSessionId());
        // OCRSession is compared by value: a freshly built session with the same type and text
        // equals the restored one.
        assertEquals(OCRSession.withMRZ(MRZType.TD3, TD3, null), session.getOCRSession());
        assertEquals(content, session.getDocumentContent());
        assertEquals("ZWOLLE", ((ICAODocumentContent) session.getDocumentContent()).getPlaceOfBirth().get(0));
        assertNotSame(data, session.getConsolidatedIdentityData());
        assertEquals("L898902C3", session.getConsolidatedIdentityData().getDocumentNumber().getValue());
        assertEquals("ERIKSSON<<ANNA<MARIA", session.getConsolidatedIdentityData().getNameOfHolder().getValue());
    }

    /** A session is handed between screens serialized, with its log message in its extras. */
    @Test
    public void sessionWithItsLogMessageSurvivesSerialization() throws Exception {
        ReadIDSession session = new ReadIDSession();
        // The controller records the exception and the chip support on the session given to it,
        // which is why the deserialized session's getExceptions and getDocumentMetadata show them.
        ReadIdController controller = new ReadIdController();
        controller.setReadIdSession(session);
        controller.logException(java.util.logging.Level.SEVERE, new IllegalStateException("tag lost"));
        controller.logNfcChipSupport(NFCChipSupport.SUPPORTED);
        // The controller's data root, wrapped, is stored under the key LogMessage; after the round
        // trip the same key must give an equal log message.
        ReadIDSessionInternalStateProxy.setInternalState(session, "LogMessage", new LogMessageWrapper(controller.getDataRoot()));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Every object reachable from the session, the wrapped log message included, must be
        // Serializable for writeObject to succeed.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(session);
        }
        ReadIDSession read = (ReadIDSession) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(controller.getDataRoot(), ((LogMessageWrapper) ReadIDSessionInternalStateProxy.getInternalState(read, "LogMessage")).logMessage);
        assertEquals("tag lost", read.getExceptions().get(0).getMessage());
        assertEquals(NFCChipSupport.SUPPORTED, read.getDocumentMetadata().getNfcChipSupport());
    }

    /**
     * Even after this session has saved a state of its own, restoring a state saved by the other
     * session throws IllegalArgumentException.
     */
    @Test
    public void restoreRefusesAStateOfAnotherSession() {
        ReadIDSession other = new ReadIDSession();
        ReadIDSession.ReadIDSessionState foreign = other.saveState();
        ReadIDSession session = new ReadIDSession();
        session.saveState();
        try {
            session.restoreState(foreign);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /** The higher confidence wins; on a tie the first value stays; a null contribution changes nothing. */
    @Test
    public void consolidatedValueKeepsTheMostConfidentSource() {
        // Two sources of different type; getSource must return the very object of the winning
        // contribution.
        ConsolidatedValue.Source mrz = new ConsolidatedValue.Source(ConsolidatedValue.SourceType.VISUAL_AUTOMATIC, "mrz");
        ConsolidatedValue.Source chip = new ConsolidatedValue.Source(ConsolidatedValue.SourceType.CHIP, "chip");
        ConsolidatedIdentityData data = new ConsolidatedIdentityData();

        // The first contribution to an empty field wins; B ties at 0.2 and is refused, and null is
        // refused, so A stays.
        assertTrue(data.contributeToDocumentNumber(new ConsolidatedValue<>("A", 0.2f, mrz)));
        assertFalse(data.contributeToDocumentNumber(new ConsolidatedValue<>("B", 0.2f, chip)));
        assertFalse(data.contributeToDocumentNumber(null));
        assertEquals("A", data.getDocumentNumber().getValue());
        // 0.9 beats 0.2 and replaces A; D at 0.25 is higher than A's old 0.2 but lower than C's
        // 0.9, so each contribution is compared with the current value.
        assertTrue(data.contributeToDocumentNumber(new ConsolidatedValue<>("C", 0.9f, chip)));
        assertFalse(data.contributeToDocumentNumber(new ConsolidatedValue<>("D", 0.25f, mrz)));
        assertEquals("C", data.getDocumentNumber().getValue());
        assertSame(chip, data.getDocumentNumber().getSource());

        // A winning contribution to the copy leaves the original's document number at C, so the
        // copy does not share its values.
        ConsolidatedIdentityData copy = data.copy();
        copy.contributeToDocumentNumber(new ConsolidatedValue<>("E", 1f, chip));
        assertEquals("C", data.getDocumentNumber().getValue());
    }

    /** The MRZ length is checked without line breaks; a wrong length or a null is refused. */
    @Test
    public void mrzTypeChecksTheLength() {
        // The text is 44 + 1 + 44 characters; both factories take it as TD3 with and without the
        // break, since only the 88 zone characters are counted.
        assertEquals(MRZType.TD3, OCRSession.withMRZ(MRZType.TD3, TD3, null).getMRZType());
        assertEquals(MRZType.TD3, VIZOCRSession.withMRZ(MRZType.TD3, TD3.replace("\n", "")).getMrzType());
        // CUSTOM accepts any length, here three characters.
        assertTrue(MRZType.CUSTOM.hasProperLength("ABC"));
        for (MRZType type : new MRZType[] {MRZType.TD1, MRZType.TD2}) {
            try {
                // TD1 and TD2 expect other lengths than 88, so the same text throws
                // IllegalArgumentException for each.
                OCRSession.withMRZ(type, TD3, null);
                fail(type.name());
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            VIZOCRSession.withMRZ(null, TD3);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // A driving licence MRZ gives only its document code; a wrong length gives nothing.
        ConsolidatedIdentityData data = new ConsolidatedIdentityData();
        // This EDL text has 30 characters and starts with D1; the contributor takes those two as
        // document code and sets no document number.
        ConsolidatedMRZContributor.contributeTo(data, MRZType.EDL, "D1NLD12345678901234567890<<<<3", 0.2f, null);
        assertEquals("D1", data.getDocumentCode().getValue());
        assertNull(data.getDocumentNumber().getValue());
        ConsolidatedIdentityData none = new ConsolidatedIdentityData();
        // Five characters are too short for EDL, so no field is set, not even the code its first
        // two characters would give.
        ConsolidatedMRZContributor.contributeTo(none, MRZType.EDL, "D1NLD", 0.2f, null);
        assertNull(none.getDocumentCode().getValue());
    }
}
