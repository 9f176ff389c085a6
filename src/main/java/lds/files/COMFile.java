/*
 * Parses a TLV stream into a version, a list of data group tags and optional security objects,
 * reading elements in a fixed order: outer tag 0x60, version 0x5F01, tag list 0x5C, then optional
 * 0x86. The constructor checks each element's tag and discards the value returned by readLength.
 * Security objects are decoded from an ASN.1 set, and entries of type 13 are built as SodObject.
 * getDataGroupNumbers and toString map the stored tags through tagToDataGroupNumber.
 */
package lds.files;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.tlv.TLVInputStream;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;

public class COMFile extends EDocumentFile {

	public static final Logger logger = Logger.getLogger("nl.galtatia.euedl.lds");
	
	/**
	 * LDS version, major part
	 */
	public int versionMajor;

	/**
	 * LDS version, minor part
	 */
	public int versionMinor;

	/**
	 * Tags of the present data groups
	 */
	public List<Integer> tagList;

	/**
	 * Empty when the file holds no security objects
	 */
	public SecurityObject[] securityObjects;

	/**
	 * @param in
	 *            data
	 */
	public COMFile(InputStream in) throws IOException {
		// A TLVInputStream passed in is used as is rather than wrapped in another.
		TLVInputStream tlIn;
		if (in instanceof TLVInputStream) {
			tlIn = (TLVInputStream) in;
		} else {
			tlIn = new TLVInputStream(in);
		}
		int tag = tlIn.readTag();
		// Any unexpected tag aborts parsing with IllegalArgumentException, so the elements must
		// arrive in exactly this order.
		if (tag != 0x60) {
			throw new IllegalArgumentException("Wrong tag, expected " + Integer.toHexString(0x60) + ", found " + Integer.toHexString(tag));
		}
		tlIn.readLength();

		tag = tlIn.readTag();
		if (tag != 0x5F01) {
			throw new IllegalArgumentException("Wrong LDS version tag, expected " + Integer.toHexString(0x5F01)
					+ ", found " + Integer.toHexString(tag));
		}
		tlIn.readLength();
		byte[] versionNumber = tlIn.readValue();
		if (versionNumber.length != 2) {
			throw new IllegalArgumentException("Wrong length of LDS version object, expected 2, found "
					+ versionNumber.length);
		}
		// The first byte is the major part and the second the minor part; for example, bytes 0x01
		// 0x07 make getVersion() return "1.7".
		this.versionMajor = versionNumber[0];
		this.versionMinor = versionNumber[1];

		tag = tlIn.readTag();
		if (tag != 0x5C) {
			throw new IllegalArgumentException("Wrong tag list tag, expected " + Integer.toHexString(0x5C)
					+ ", found " + Integer.toHexString(tag));
		}
		tlIn.readLength();
		byte[] tagListBytes = tlIn.readValue();
		this.tagList = new ArrayList<Integer>();
		for (byte b : tagListBytes) {
			// Masking with 0xFF keeps bytes at or above 0x80 positive, e.g. 0x81 is stored as 129
			// rather than -127.
			this.tagList.add(b & 0xFF);
		}

		// The security objects are optional; end of input means none present
		try {
			// If the input ends right after the tag list, this read throws EOFException, and the
			// catch below turns that into an empty array.
			tag = tlIn.readTag();
			if (tag != 0x86) {
				throw new IllegalArgumentException("Wrong security object indicator tag, expected "
						+ Integer.toHexString(0x86) + ", found " + Integer.toHexString(tag));
			}
			tlIn.readLength();

			byte[] value = tlIn.readValue();
			ASN1InputStream secObjCollIn = new ASN1InputStream(value);
			try {
				// The value must decode as an ASN.1 set of sequences; any other type raises
				// ClassCastException, which is not caught here.
				ASN1Set set = (ASN1Set) secObjCollIn.readObject();
				secObjCollIn.close();
				securityObjects = new SecurityObject[set.size()];
				for (int i = 0; i < set.size(); i++) {
					// Array positions follow set order. Each sequence is first parsed as a plain
					// SecurityObject to read its type, and type 13 is parsed again from the same
					// sequence as SodObject.
					ASN1Sequence s = (ASN1Sequence) set.getObjectAt(i);
					SecurityObject so = new SecurityObject(s);
					if (so.getType() == 13) {
						securityObjects[i] = new SodObject(s);
					} else {
						securityObjects[i] = so;
					}
				}
			} finally {
				secObjCollIn.close();
			}
		} catch(EOFException e) {
			// An empty array rather than null, so toString can loop over it without a check.
			securityObjects = new SecurityObject[0];
			logger.log(Level.FINE, "End of file", e);
		}
	}

	/**
	 * Returns a new list in tag-list order, keeping duplicates.
	 */
	public List<Integer> getDataGroupNumbers() {
		List<Integer> dgs = new ArrayList<Integer>();
		for (Integer integer : tagList) {
			dgs.add(tagToDataGroupNumber(integer));
		}
		return dgs;
	}

	public String getVersion() {
		return versionMajor + "." + versionMinor;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("COMFile").append(": ");
		builder.append("Version ").append(versionMajor).append(".").append(versionMinor);

		builder.append(", ");
		builder.append("[");
		int listLength = tagList.size();
		int i = 0;
		for (Integer tagNumber : tagList) {
			builder.append("DG").append(tagToDataGroupNumber(tagNumber));
			// The counter leaves out the separator after the last entry, so tags mapping to 1 and
			// 2 give "[DG1, DG2]".
			if (i < listLength - 1) {
				builder.append(", ");
			}
			i++;
		}
		builder.append("]");

		for (SecurityObject so : securityObjects) {
			builder.append(" ").append(so.toString());
		}

		return builder.toString();
	}
}
