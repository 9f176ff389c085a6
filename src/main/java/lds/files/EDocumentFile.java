package lds.files;

/**
 * Base of the driving-licence (ISO/IEC 18013) files read from the chip.
 */
public abstract class EDocumentFile {

	/**
	 * Maps an eDL file tag to its data group number, e.g. 0x61 gives 1 and 0x6D gives 11; an
	 * unknown tag gives -1.
	 */
	public static int tagToDataGroupNumber(int tag) {
		switch (tag) {
		case 0x61: return 1;
		case 0x6B: return 2;
		case 0x6C: return 3;
		case 0x65: return 4;
		case 0x67: return 5;
		case 0x75: return 6;
		case 0x63: return 7;
		case 0x76: return 8;
		case 0x70: return 9;
		case 0x6D: return 11;
		case 0x71: return 12;
		case 0x6F: return 13;
		case 0x6E: return 14;
		default: return -1;
		}
	}
}
