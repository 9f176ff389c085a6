package app.verification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.AbstractMRTDCardService;
import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG1File;
import org.junit.Test;

import app.nfc.reader.chip.StandInChip;
import app.nfc.reader.chip.StandInDocument;
import app.passport.BapKey;
import app.passport.PassportSession;
import lds.files.COMFile;
import lds.files.DrivingLicenseFileB;
import lds.files.DrivingLicenseFileC;
import nl.galtatia.mrtd.model.DocumentType;

/**
 * Chip files read through the services DocumentFiles makes: N2 (a driving licence with BAP and
 * its ISO/IEC 18013 data groups) and BAC access control of an ICAO document.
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
	public void drivingLicenceIsReadWithBap() throws Exception {
		StandInDocument licence = StandInDocument.drivingLicence("5123456789");
		AbstractMRTDCardService service = service(licence.edlChip(EDL_MRZ), DocumentType.EU_EDL);
		assertTrue(service instanceof PassportSession);

		service.doBAC(new BapKey(EDL_MRZ));

		COMFile com = (COMFile) DocumentFiles.readComFile(DocumentType.EU_EDL, service).getValue();
		assertEquals(Arrays.asList(1, 5, 11), com.getDataGroupNumbers());
		SODFile sod = DocumentFiles.readSod(DocumentType.EU_EDL, service).getValue();
		assertEquals(Arrays.asList(1, 5, 11), DocumentFiles.getSodDataGroupNumbers(sod));

		lds.files.DG1File dg1 = (lds.files.DG1File) read(service, 1);
		assertEquals("D1NLD", dg1.documentCode);
		assertEquals("DE BRUIJN", dg1.validityRange.surname);
		assertEquals("WILLEKE LISELOTTE", dg1.validityRange.givenNames);
		assertEquals("01022024", dg1.validityRange.dateOfExpiry);
		assertEquals("5123456789", dg1.validityRange.documentNumber);
		assertEquals("B", dg1.categories.get(0).category);
		assertEquals("01022014", dg1.categories.get(0).issueDate);
		DrivingLicenseFileB dg5 = (DrivingLicenseFileB) read(service, 5);
		assertEquals("image/jpeg", dg5.mimeType);
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(dg5.imageBytes, 2));
		DrivingLicenseFileC dg11 = (DrivingLicenseFileC) read(service, 11);
		assertEquals("999999990", dg11.getTextField(0x80));
		assertEquals("UTRECHT", dg11.getTextField(0x87));
	}

	private static Object read(AbstractMRTDCardService service, int number) throws Exception {
		byte[] bytes = DocumentFiles.readFile(service, DocumentFiles.getFileId(DocumentType.EU_EDL, number));
		return DocumentFiles.parseDataGroup(DocumentType.EU_EDL, number, bytes);
	}

	@Test
	public void wrongBapKeyIsRefused() throws Exception {
		StandInDocument licence = StandInDocument.drivingLicence("5123456789");
		AbstractMRTDCardService service = service(licence.edlChip(EDL_MRZ), DocumentType.EU_EDL);
		try {
			service.doBAC(new BapKey(EDL_MRZ.replace('1', '2')));
			fail("a wrong BAP key was taken");
		} catch (CardServiceException expected) {
		}
	}

	@Test
	public void icaoFilesNeedBac() throws Exception {
		StandInDocument passport = StandInDocument.passport("NL1234567", "740812", "300101");
		AbstractMRTDCardService service = service(passport.icaoChip("NL1234567", "740812", "300101"), DocumentType.ICAO_MRTD);
		assertTrue(service instanceof PassportService);
		try {
			DocumentFiles.readComFile(DocumentType.ICAO_MRTD, service);
			fail("EF.COM was read before BAC");
		} catch (CardServiceException expected) {
			assertEquals(0x6982, expected.getSW());
		}
		try {
			service.doBAC(new BACKey("NL1234568", "740812", "300101"));
			fail("a wrong BAC key was taken");
		} catch (CardServiceException expected) {
		}

		service = service(passport.icaoChip("NL1234567", "740812", "300101"), DocumentType.ICAO_MRTD);
		service.doBAC(new BACKey("NL1234567", "740812", "300101"));
		DG1File dg1 = (DG1File) DocumentFiles.parseDataGroup(DocumentType.ICAO_MRTD, 1,
				DocumentFiles.readFile(service, DocumentFiles.getFileId(DocumentType.ICAO_MRTD, 1)));
		assertEquals("NL1234567", dg1.getMRZInfo().getDocumentNumber());
		assertEquals(Arrays.asList(1, 2, 11, 12, 14, 15),
				DocumentFiles.getDataGroupNumbers(DocumentType.ICAO_MRTD, DocumentFiles.readComFile(DocumentType.ICAO_MRTD, service).getValue()));
	}
}
