/*
 * Builds ISO/IEC 18013 files from nested TLV objects using TLVUtil.wrapDO and the concat helper,
 * then parses them with COMFile, DG12File and DrivingLicenseFileB. The tests check the parsed
 * values, and check that an unexpected tag, an unknown SAI type or a missing image is refused with
 * IllegalArgumentException.
 */
package lds.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import net.sf.scuba.tlv.TLVUtil;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.junit.Test;

/**
 * The ISO/IEC 18013 (driving licence) file parsers: their fixed element order and the values
 * they give.
 */
public class EdlFilesTest {

	/**
	 * Joins the byte arrays in the order given, so nested objects can be built as one value.
	 */
	private static byte[] concat(byte[]... parts) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	@Test
	public void comFileReadsVersionTagsAndSecurityObjects() throws Exception {
		// head holds the version (bytes 1 and 7, read back as "1.7") and the tag list. Per the
		// assertions, the first three tags map to data groups 1, 5 and 11, and 0xEA maps to -1.
		byte[] head = concat(TLVUtil.wrapDO(0x5F01, new byte[] {1, 7}), TLVUtil.wrapDO(0x5C, new byte[] {0x61, 0x67, 0x6D, (byte) 0xEA}));
		COMFile plain = new COMFile(new ByteArrayInputStream(TLVUtil.wrapDO(0x60, head)));
		assertEquals("1.7", plain.getVersion());
		assertEquals(Arrays.asList(1, 5, 11, -1), plain.getDataGroupNumbers());
		// Without a 0x86 object after the tag list, the array is empty rather than null.
		assertEquals(0, plain.securityObjects.length);

		// This is a DER set of two one-integer sequences, placed under tag 0x86. The second one,
		// holding 2, is expected to come out as a SodObject.
		byte[] objects = new DERSet(new DERSequence[] {new DERSequence(new ASN1Integer(13)), new DERSequence(new ASN1Integer(2))}).getEncoded();
		COMFile withObjects = new COMFile(new ByteArrayInputStream(TLVUtil.wrapDO(0x60, concat(head, TLVUtil.wrapDO(0x86, objects)))));
		assertEquals(2, withObjects.securityObjects.length);
		assertEquals(SodObject.class, withObjects.securityObjects[1].getClass());

		try {
			new COMFile(new ByteArrayInputStream(TLVUtil.wrapDO(0x60, concat(head, TLVUtil.wrapDO(0x87, objects)))));
			fail("a tag other than 0x86 after the tag list was taken");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void dg12DescribesItsSaiAndRefusesOtherTypes() throws Exception {
		// The 0x82 value is a type byte 1 followed by "3/1", which is read as a reference to DG 3,
		// sequence 1. The 0x81 byte 0x41 names the method "MRZ OCR".
		DG12File reference = new DG12File(new ByteArrayInputStream(TLVUtil.wrapDO(0x71,
				concat(TLVUtil.wrapDO(0x82, concat(new byte[] {1}, "3/1".getBytes("ISO-8859-1"))), TLVUtil.wrapDO(0x81, new byte[] {0x41})))));
		assertEquals("Reference: DG 3, SEQ 1", reference.getDescription());
		assertEquals("MRZ OCR", reference.getMethodName());
		try {
			new DG12File(new ByteArrayInputStream(TLVUtil.wrapDO(0x71,
					concat(TLVUtil.wrapDO(0x82, new byte[] {2, 'x'}), TLVUtil.wrapDO(0x81, new byte[] {0})))));
			fail("an SAI type other than direct or reference was taken");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void dg5WithoutImageIsRefused() throws Exception {
		try {
			// Tag 0x67 wraps only a 0x89 object, so no image follows.
			new DrivingLicenseFileB(new ByteArrayInputStream(TLVUtil.wrapDO(0x67, TLVUtil.wrapDO(0x89, new byte[] {3}))));
			fail("a DG5 without an image was taken");
		} catch (IllegalArgumentException expected) {
		}
	}
}
