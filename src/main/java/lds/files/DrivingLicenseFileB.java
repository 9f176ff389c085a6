/*
 * Reads the outer 0x67 TLV, then walks its value as a sequence of inner TLVs, keeping the
 * image-type and image fields. A missing image is rejected.
 */
package lds.files;

import java.io.IOException;
import java.io.InputStream;

import net.sf.scuba.tlv.TLVInputStream;

/**
 * eDL DG5: the holder's signature image (tag 0x67 holding 0x89 image type and 0x5F43 image).
 */
public class DrivingLicenseFileB extends DataGroup {

	public String mimeType;
	public byte[] imageBytes;

	public DrivingLicenseFileB(InputStream in) throws IOException {
		// A stream that is already a TLVInputStream is used as is, so its read position carries
		// over.
		TLVInputStream tlIn = in instanceof TLVInputStream ? (TLVInputStream) in : new TLVInputStream(in);
		int tag = tlIn.readTag();
		if (tag != 0x67) {
			throw new IllegalArgumentException("Wrong tag, expected " + Integer.toHexString(0x67) + ", found " + Integer.toHexString(tag));
		}
		int length = tlIn.readLength();
		// Parsing the value as a separate stream keeps the inner loop within the outer length.
		TLVInputStream content = new TLVInputStream(new java.io.ByteArrayInputStream(tlIn.readValue()));
		// Inner tags can come in any order. If a tag repeats, its last value wins, and mimeType
		// stays null when 0x89 is absent.
		while (content.available() > 0) {
			tag = content.readTag();
			content.readLength();
			byte[] value = content.readValue();
			if (tag == 0x89) {
				// ISO/IEC 18013-2 image types: 3 JPEG, 4 JPEG 2000.
				mimeType = value.length > 0 && value[0] == 0x04 ? "image/jp2" : "image/jpeg";
			} else if (tag == 0x5F43) {
				imageBytes = value;
			}
		}
		if (imageBytes == null) {
			// The outer length appears only in this message.
			throw new IllegalArgumentException("No image in DG5 of length " + length);
		}
	}

	@Override
	public String toString() {
		return "DG5File [" + mimeType + ", " + imageBytes.length + " bytes]";
	}
}
