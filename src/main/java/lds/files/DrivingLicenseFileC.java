package lds.files;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import net.sf.scuba.tlv.TLVInputStream;

/**
 * eDL DG11: national text fields (tag 0x6D), kept by their tag, e.g. 0x80 personal number.
 */
public class DrivingLicenseFileC extends DataGroup {

	public Map<Integer, String> valuesByTag = new TreeMap<Integer, String>();

	public DrivingLicenseFileC(InputStream in) throws IOException {
		TLVInputStream tlIn = in instanceof TLVInputStream ? (TLVInputStream) in : new TLVInputStream(in);
		int tag = tlIn.readTag();
		if (tag != 0x6D) {
			throw new IllegalArgumentException("Wrong tag, expected " + Integer.toHexString(0x6D) + ", found " + Integer.toHexString(tag));
		}
		tlIn.readLength();
		TLVInputStream content = new TLVInputStream(new ByteArrayInputStream(tlIn.readValue()));
		while (content.available() > 0) {
			tag = content.readTag();
			content.readLength();
			valuesByTag.put(tag, new String(content.readValue(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * The text under the tag, or null when absent.
	 */
	public String getTextField(int tag) {
		return valuesByTag.get(tag);
	}

	@Override
	public String toString() {
		return "DG11File " + valuesByTag;
	}
}
