/*
 * Parses a TLV element tagged 0x61 in a fixed order. It reads a document code (0x5F01) as
 * ISO-8859-1 text, then hands a block (0x5F02) as bytes to EdlMrzFields. Last comes a container
 * (0x7F63) whose first child (0x02) gives how many DocumentCategory entries follow on the same
 * stream. A category that fails to parse is logged and skipped, so categories may hold fewer
 * entries than the count says. Unlike DG12File, the stream is not closed here.
 */
package lds.files;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.tlv.TLVInputStream;

public class DG1File extends DataGroup {

	public static final Logger logger = Logger.getLogger("nl.galtatia.euedl.lds");
	
	/**
	 * Holds the EdlMrzFields decoded from the 0x5F02 value.
	 */
	public EdlMrzFields validityRange = null;
	public String documentCode;
	public List<DocumentCategory> categories;

	public DG1File(InputStream in) throws IOException {

		TLVInputStream tlIn;
		if (in instanceof TLVInputStream) {
			tlIn = (TLVInputStream) in;
		} else {
			tlIn = new TLVInputStream(in);
		}

		int tag = tlIn.readTag();
		if (tag != 0x61) {
			throw new IllegalArgumentException("Wrong tag, expected " + Integer.toHexString(0x61) + ", found " + Integer.toHexString(tag));
		}
		tlIn.readLength();

		// break out tag, length and value
		tag = tlIn.readTag();
		if (tag != 0x5F01) {
			throw new IllegalArgumentException("Wrong tag, expected " + Integer.toHexString(0x5F01) + ", found " + Integer.toHexString(tag));
		}
		tlIn.readLength();
		
		byte[] value = tlIn.readValue();
		documentCode = new String(value, StandardCharsets.ISO_8859_1);

		tag = tlIn.readTag();
		if (tag != 0x5F02) {
			throw new IllegalArgumentException("Wrong tag, expected " + Integer.toHexString(0x5F02) + ", found " + Integer.toHexString(tag));
		}
		tlIn.readLength();

		// The value is copied into its own stream, so EdlMrzFields cannot read past this element.
		ByteArrayInputStream bIn = new ByteArrayInputStream(tlIn.readValue());
		
		validityRange = new EdlMrzFields(bIn);
		bIn.close();

		tag = tlIn.readTag();
		if (tag != 0x7F63) {
			throw new IllegalArgumentException("Wrong tag, expected " + Integer.toHexString(0x7F63) + ", found "
					+ Integer.toHexString(tag));
		}
		// Only the container's length is consumed; its children are then read one after another
		// from tlIn.
		tlIn.readLength();
		
		// Number of document categories, followed by the categories
		tag = tlIn.readTag();
		if (tag != 0x02) {
			throw new IllegalArgumentException("Wrong tag, expected " + Integer.toHexString(0x02) + ", found " + Integer.toHexString(tag));
		}
		tlIn.readLength();
		value = tlIn.readValue();
		if (value.length < 1) {
			throw new IllegalArgumentException("Wrong length of category count object, expected at least 1, found " + value.length);
		}
		// The first byte of the count value sets the number of attempts, e.g. value {3} tries
		// three categories; any further bytes are ignored.
		this.categories = new ArrayList<DocumentCategory>(value[0]);
		for (int i = 0; i < value[0]; i++) {
			try {
				// Each DocumentCategory reads straight from tlIn, so the next one starts where the
				// previous stopped.
				this.categories.add(new DocumentCategory(tlIn));
			} catch(Exception e) {
				logger.log(Level.WARNING, "Exception parsing category", e);
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DG1File").append(":");
		// Each part goes on its own indented line.
		builder.append("\n    ").append(validityRange.toString());
		builder.append("\n    ").append(categories);
		return builder.toString();
	}
}
