/*
 * Reads one vehicle-category record from the current position of a TLV stream into six public
 * string fields. The value bytes are split on ';', and each part is decoded by EdlMrzFields, as
 * text or as a BCD date depending on its position.
 */
package lds.files;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.scuba.tlv.TLVInputStream;

/**
 * One vehicle category of eDL DG1 (tag 0x87): category ; date of issue ; date of expiry ; code ;
 * sign ; value, the dates as four BCD bytes (ddMMyyyy) and possibly empty.
 */
public class DocumentCategory {

	public String category;
	public String issueDate;
	public String expiryDate;
	public String code;
	public String sign;
	public String value;

	/**
	 * The stream has to be positioned at the 0x87 tag. Any other tag throws
	 * IllegalArgumentException before anything else is read.
	 */
	public DocumentCategory(TLVInputStream tlIn) throws IOException {
		int tag = tlIn.readTag();
		if (tag != 0x87) {
			throw new IllegalArgumentException("Wrong tag, expected " + Integer.toHexString(0x87) + ", found " + Integer.toHexString(tag));
		}
		// Only the length is read here, which readValue then uses.
		tlIn.readLength();
		List<byte[]> parts = split(tlIn.readValue());
		category = EdlMrzFields.text(part(parts, 0));
		issueDate = EdlMrzFields.bcd(part(parts, 1));
		expiryDate = EdlMrzFields.bcd(part(parts, 2));
		code = EdlMrzFields.text(part(parts, 3));
		sign = EdlMrzFields.text(part(parts, 4));
		value = EdlMrzFields.text(part(parts, 5));
	}

	private static byte[] part(List<byte[]> parts, int i) {
		// A record with fewer than six parts gives empty arrays for the missing ones, not an index
		// error.
		return i < parts.size() ? parts.get(i) : new byte[0];
	}

	/**
	 * "A;;X" splits into three parts with an empty middle one. A trailing ';' adds an empty last
	 * part, and the result always has at least one part.
	 */
	private static List<byte[]> split(byte[] bytes) {
		List<byte[]> parts = new ArrayList<byte[]>();
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		for (byte b : bytes) {
			if (b == ';') {
				parts.add(part.toByteArray());
				part.reset();
			} else {
				part.write(b);
			}
		}
		parts.add(part.toByteArray());
		return parts;
	}

	@Override
	public String toString() {
		return category + " (" + issueDate + " - " + expiryDate + ")";
	}
}
