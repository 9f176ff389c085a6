/*
 * Parses a TLV element with tag 0x71 that holds a type-and-content value (tag 0x82) followed by a
 * method byte (tag 0x81), and renders them as text. Type 0 means the content is direct text; type
 * 1 means a reference of at least three characters, of which the characters at indices 0 and 2 are
 * shown. getMethodName splits the method byte into two four-bit codes, and getDescription and
 * toString combine both helpers. The constructor closes the stream it read, including a
 * TLVInputStream the caller passed in.
 */
package lds.files;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.sf.scuba.tlv.TLVInputStream;

public class DG12File extends DataGroup {

	public byte type;
	public String content;
	public byte method;

	public DG12File(InputStream in) throws IOException {
		TLVInputStream tlIn;
		if (in instanceof TLVInputStream) {
			tlIn = (TLVInputStream) in;
		} else {
			tlIn = new TLVInputStream(in);
		}

		int tag = tlIn.readTag();
		if (tag != 0x71) {
			throw new IllegalArgumentException("Wrong tag, expected EF_DG12_TAG, found " + Integer.toHexString(tag));
		}
		tlIn.readLength();

		tag = tlIn.readTag();
		if (tag != 0x82) {
			throw new IllegalArgumentException("Wrong tag, expected TAG_TYPESTRING, found " + Integer.toHexString(tag));
		}
		tlIn.readLength();

		// First byte is the type, the rest is the content string
		byte[] value = tlIn.readValue();
		if (value.length < 1) {
			throw new IllegalArgumentException("Wrong length of TAG_TYPESTRING object, expected at least 1, found " + value.length);
		}
		type = value[0];
		// Only 0 and 1 are accepted, so a freshly parsed object never shows "Unknown"; that branch
		// applies only if the public field is changed later.
		if (type != 0 && type != 1) {
			throw new IllegalArgumentException("Wrong SAI type, expected 1 or 2, found " + Integer.toHexString(type & 0xFF));
		}
		// The remaining bytes are decoded as ISO-8859-1, one char per byte, so content.length()
		// equals value.length - 1.
		content = new String(value, 1, value.length - 1, StandardCharsets.ISO_8859_1);
		// Three characters are required because getContentLabel reads the characters at indices 0
		// and 2.
		if (type == 1 && content.length() < 3) {
			throw new IllegalArgumentException("Wrong length of reference content, expected at least 3, found " + content.length());
		}

		tag = tlIn.readTag();
		if (tag != 0x81) {
			throw new IllegalArgumentException("Wrong tag, expected TAG_METHOD, found " + Integer.toHexString(tag));
		}
		tlIn.readLength();

		value = tlIn.readValue();
		if (value.length < 1) {
			throw new IllegalArgumentException("Wrong length of TAG_METHOD object, expected at least 1, found " + value.length);
		}
		// Only the first byte is kept; any further bytes are ignored.
		method = value[0];

		tlIn.close();
	}

	public final String getMethodName() {
		// Low nibble: how the data was captured, high nibble: where it came from
		int type = method & 0x0F;
		// Shifts and then masks; for example, method 0x41 gives content 4 and type 1, which
		// returns "MRZ OCR". Codes not listed become "?".
		int content = (method >> 4) & 0x0F;

		String typeDescription;
		switch (type) {
		case 0x00:
			typeDescription = "Manual";
			break;
		case 0x01:
			typeDescription = "OCR";
			break;
		case 0x02:
			typeDescription = "Barcode";
			break;
		default:
			typeDescription = "?";
			break;
		}

		String contentDescription;
		switch (content) {
		case 0x00:
			contentDescription = "Existing Field";
			break;
		case 0x01:
			contentDescription = "Dedicated Field";
			break;
		case 0x02:
			contentDescription = "Barcode";
			break;
		case 0x04:
			contentDescription = "MRZ";
			break;
		default:
			contentDescription = "?";
			break;
		}

		return contentDescription + " " + typeDescription;
	}
	
	public final String getContentLabel() {
		String challenge;
		// Any type other than 0 takes the reference branch; for example, content "3,1" yields "DG
		// 3, SEQ 1".
		if (type == 0) {
			// Direct typed content
			challenge = content;
		} else {
			// Reference
			challenge = String.format("DG %s, SEQ %s", content.substring(0, 1), content.substring(2, 3));
		}
		return challenge;
	}
	
	public String getDescription() {
		// Uses the same type-to-word mapping as toString.
		return ((type == 0) ? "Direct" : ((type == 1) ? "Reference" : "Unknown")) + ": " + getContentLabel();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DG12File").append(" [");

		builder.append("Type: ").append((type == 0) ? "Direct" : ((type == 1) ? "Reference" : "Unknown"));
		builder.append(", ");
		builder.append("String: ").append(getContentLabel());
		builder.append(", ");

		builder.append("Method: ").append(getMethodName());
		builder.append("]");
		return builder.toString();
	}
}
