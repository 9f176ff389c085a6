package lds.files;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.sf.scuba.tlv.TLVInputStream;
import net.sf.scuba.util.Hex;

/**
 * The holder and document fields of eDL DG1 (tag 0x5F02 content). Dates are kept as ddMMyyyy,
 * read from four BCD bytes; the date of birth is also parsed (UTC).
 */
public class EdlMrzFields {

	public String issuingCountry;
	public String surname;
	public String givenNames;
	public Date dateOfBirth;
	public String placeOfBirth;
	public String dateOfIssue;
	public String dateOfExpiry;
	public String issuingAuthority;
	public String documentNumber;

	public EdlMrzFields(InputStream in) throws IOException {
		TLVInputStream tlIn = new TLVInputStream(in);
		// Fields come in tag order; unknown tags are skipped. Reads until the bounded stream ends.
		while (tlIn.available() > 0) {
			int tag = tlIn.readTag();
			tlIn.readLength();
			byte[] value = tlIn.readValue();
			switch (tag) {
			case 0x5F03: issuingCountry = text(value); break;
			case 0x5F04: surname = text(value); break;
			case 0x5F05: givenNames = text(value); break;
			case 0x5F06: dateOfBirth = parseDate(bcd(value)); break;
			case 0x5F07: placeOfBirth = text(value); break;
			case 0x5F0A: dateOfIssue = bcd(value); break;
			case 0x5F0B: dateOfExpiry = bcd(value); break;
			case 0x5F0C: issuingAuthority = text(value); break;
			case 0x5F0E: documentNumber = text(value); break;
			default: break;
			}
		}
	}

	static String text(byte[] value) {
		return new String(value, StandardCharsets.ISO_8859_1);
	}

	/**
	 * BCD digits as text, so 01 02 19 80 gives "01021980".
	 */
	static String bcd(byte[] value) {
		return Hex.bytesToHexString(value);
	}

	static Date parseDate(String ddMMyyyy) {
		SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(ddMMyyyy);
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "EdlMrzFields [" + issuingCountry + ", " + surname + ", " + givenNames + ", " + dateOfBirth + ", "
				+ placeOfBirth + ", " + dateOfIssue + ", " + dateOfExpiry + ", " + issuingAuthority + ", "
				+ documentNumber + "]";
	}
}
