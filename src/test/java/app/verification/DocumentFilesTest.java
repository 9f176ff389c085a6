/*
 * Builds an eDL card service over a StandInChip through DocumentFiles.createService, opens it and
 * selects the applet, then checks that BAP with a key built from a different MRZ fails. The helper
 * fixes the call order: open, then sendSelectApplet, and only then doBAC.
 */
package app.verification;

import static org.junit.Assert.fail;

import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.AbstractMRTDCardService;
import org.junit.Test;

import app.nfc.reader.chip.StandInChip;
import app.nfc.reader.chip.StandInDocument;
import app.passport.BapKey;
import nl.galtatia.mrtd.model.DocumentType;

/**
 * A driving licence's service from DocumentFiles (PassportSession, the eDL applet) refuses a
 * wrong BAP key.
 */
public class DocumentFilesTest {

	private static final String EDL_MRZ = "D1NLD1234567890AB12CD34EF56G8";

	private static AbstractMRTDCardService service(StandInChip chip, DocumentType type) throws Exception {
		ServiceConfig config = new ServiceConfig();
		config.documentType = type;
		AbstractMRTDCardService service = DocumentFiles.createService(chip, config);
		service.open();
		service.sendSelectApplet(false);
		return service;
	}

	@Test
	public void wrongBapKeyIsRefused() throws Exception {
		StandInDocument licence = StandInDocument.drivingLicence("5123456789");
		AbstractMRTDCardService service = service(licence.edlChip(EDL_MRZ), DocumentType.EU_EDL);
		try {
			// replace('1', '2') rewrites every '1' in the MRZ, so the key no longer matches the
			// one the chip was built with; doBAC must throw CardServiceException, and reaching
			// fail means the key was taken.
			service.doBAC(new BapKey(EDL_MRZ.replace('1', '2')));
			fail("a wrong BAP key was taken");
		} catch (CardServiceException expected) {
		}
	}
}
