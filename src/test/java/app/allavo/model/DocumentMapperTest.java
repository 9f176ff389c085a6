/*
 * Passes a DG11 and a DG12 file through ReadIdController.logLdsFile, serializes the controller's
 * data root with LogSerializer and inspects the document.dg11 and document.dg12 objects. The
 * expected values fix how the log record treats text fields. It describes them by case, symbols,
 * digits, length and category count. It keeps only the year of a date and presence flags for other
 * fields, and the full timestamp and serial number of the personalisation. The name text itself is
 * left out.
 */
package app.allavo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

import common.json.writer.LogSerializer;

import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG12File;
import org.junit.Test;

/**
 * The log records of DG11 and DG12: what the texts are made of and which fields are present,
 * never the texts themselves.
 */
public class DocumentMapperTest {

    @Test
    public void dg11AndDg12BecomeProfilesAndPresenceFlags() throws Exception {
        ReadIdController controller = new ReadIdController();
        // The nulls and the one-entry list passed to the constructor decide the presence flags and
        // counts asserted below.
        controller.logLdsFile(new DG11File("ERIKSSON<<ANNA<MARIA", null, "123456789", "19740812",
                Arrays.asList("ZWOLLE"), null, "+31 20 1234", null, null, null, null, null, null));
        controller.logLdsFile(new DG12File("UTOPIA", "20120415", null, null, null, null, null,
                "20120410103000", "SN-1"));

        JsonObject document = JsonParser.parseString(new LogSerializer().serialize(controller.getDataRoot()))
                .getAsJsonObject().getAsJsonObject("document");
        JsonObject dg11 = document.getAsJsonObject("dg11");
        // The secondary profile matches the first argument: 20 characters, with upper case and
        // filler symbols but no lower case, which makes two character categories.
        assertTrue(dg11.get("secondaryUpperCase").getAsBoolean());
        assertFalse(dg11.get("secondaryLowerCase").getAsBoolean());
        assertTrue(dg11.get("secondarySymbols").getAsBoolean());
        assertEquals(20, dg11.get("secondaryLength").getAsInt());
        assertEquals(2, dg11.get("secondaryCategories").getAsInt());
        // The tertiary profile matches the third argument, nine characters, all digits.
        assertEquals(9, dg11.get("tertiaryLength").getAsInt());
        assertTrue(dg11.get("tertiaryDigits").getAsBoolean());
        assertEquals(1, dg11.get("optionalCount").getAsInt());
        assertEquals(1974, dg11.get("birthYear").getAsInt());
        assertFalse(dg11.get("securityObjectsPresent").getAsBoolean());
        assertTrue(dg11.get("fourthSymbols").getAsBoolean());
        // A profile that is not present gets no key at all rather than a zero length, and the raw
        // name text appears nowhere in the record.
        assertFalse(dg11.has("primaryLength"));
        assertFalse(dg11.toString().contains("ERIKSSON"));

        JsonObject dg12 = document.getAsJsonObject("dg12");
        assertTrue(dg12.get("dateOfIssuePresent").getAsBoolean());
        assertEquals(2012, dg12.get("yearOfIssue").getAsInt());
        assertTrue(dg12.get("issuingAuthorityPresent").getAsBoolean());
        assertFalse(dg12.get("imageOfFrontPresent").getAsBoolean());
        // The personalisation time argument is kept whole, written out to milliseconds and marked
        // UTC.
        assertEquals("2012-04-10T10:30:00.000 UTC", dg12.get("personalisationTime").getAsString());
        assertEquals("SN-1", dg12.get("personalizationDeviceSerialNumber").getAsString());
        assertFalse(dg12.get("taxExitRequirementsPresent").getAsBoolean());
    }
}
