/*
 * Static helpers for reading an ICAO travel document or an EU driving licence through a card
 * service, with the document type choosing the file ids, parsers and data group sets. A caller
 * builds a service with createService, reads the COM and SOD files, and gets back raw bytes paired
 * with a parsed object. It then maps data group numbers to file ids, filters them and parses each
 * group's bytes. Parse failures in the fixed files are logged and leave only the bytes, and some
 * reads return null when the shared ReadState is marked interrupted. Every switch on the document
 * type throws IllegalArgumentException for other types, except isCommonDataGroup.
 */
package app.verification;

import org.jmrtd.PassportService;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import lds.files.COMFile;
import lds.files.DG12File;
import lds.files.DG1File;
import lds.files.DrivingLicenseFileB;
import lds.files.DrivingLicenseFileC;
import app.passport.PassportSession;
import nl.galtatia.mrtd.model.DocumentType;

public final class DocumentFiles {

	/**
	 * Shared by all methods here; parse failures go out at WARNING level and interruption notices
	 * at INFO.
	 */
	public static final Logger LOGGER = Logger.getLogger("nl.galtatia.mrtd");

	/**
	 * Starting set for getSupportedDataGroups; being unmodifiable, it is copied into an ArrayList
	 * before retainAll narrows it.
	 */
	public static final Collection<Integer> icaoDefaultGroups = Collections.unmodifiableList(Arrays.asList(3, 4));
	/**
	 * Covers exactly the numbers getFileId maps for ICAO_MRTD, so every entry has a file id.
	 */
	public static final Collection<Integer> icaoAllGroups = Collections.unmodifiableList(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16));
	/**
	 * Empty, so getSupportedDataGroups returns an empty list for EU_EDL whatever filter is passed.
	 */
	public static final Collection<Integer> euDefaultGroups = Collections.unmodifiableList(Collections.<Integer>emptyList());
	/**
	 * Matches the 1 to 14 range that getFileId accepts for EU_EDL.
	 */
	public static final Collection<Integer> euAllGroups = Collections.unmodifiableList(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14));

	/**
	 * Consulted only by isCommonDataGroup, as is euCommonGroups below.
	 */
	public static final Collection<Integer> icaoCommonGroups = Collections.unmodifiableList(Arrays.asList(2, 3, 4));

	public static final Collection<Integer> euCommonGroups = Collections.unmodifiableList(Arrays.asList(6));

	/**
	 * Reads a binary file from the document.
	 *
	 * @param service the service to use
	 * @param fid     the file id of the binary file to read
	 * @return the contents of the requested file
	 * @throws net.sf.scuba.smartcards.CardServiceException
	 *             if there had been an error communicating with the
	 *                document
	 * @throws IOException
	 *             if there had been an error transferring the data
	 */
	public static byte[] readFile(org.jmrtd.AbstractMRTDCardService service,
			final short fid) throws net.sf.scuba.smartcards.CardServiceException, IOException {
		// Declared before the try so the finally block can close whichever stream was actually
		// opened; if getInputStream throws, both stay null and nothing is closed.
		net.sf.scuba.smartcards.CardFileInputStream binInputStream = null;
		DataInputStream in = null;
		try {
			binInputStream =
					service.getInputStream(fid, PassportService.DEFAULT_MAX_BLOCKSIZE);
			// The buffer is sized from the length the card file stream reports, and readFully
			// either fills it completely or throws, so a short file never yields a partly filled
			// array.
			byte[] buf = new byte[binInputStream.getLength()];
			in = new DataInputStream(binInputStream);
			in.readFully(buf);
			return buf;
		} finally {
			// The wrapper is closed before the card stream it wraps.
			if (in != null) {
				in.close();
			}
			if (binInputStream != null) {
				binInputStream.close();
			}
		}
	}

	/**
	 * The parsed object's class depends on the document type, and getDataGroupNumbers casts it
	 * back by the same type, so both calls must be given the same DocumentType.
	 */
	public static TaggedData<Object> readComFile(DocumentType documentType, org.jmrtd.AbstractMRTDCardService service) throws net.sf.scuba.smartcards.CardServiceException, IOException {
		byte[] data;
		Object parsed = null;
		switch (documentType) {
			case ICAO_MRTD:
				data = readFile(service, PassportService.EF_COM);
				// Only parsing sits inside the try: a card or transfer error from readFile still
				// propagates, while any parse error leaves parsed null and keeps the raw bytes.
				try {
					parsed = new org.jmrtd.lds.icao.COMFile(new ByteArrayInputStream(data));
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Could not parse COM file", e);
				}
				break;
			case EU_EDL:
				data = readFile(service, (short) 30);
				try {
					parsed = new COMFile(new ByteArrayInputStream(data));
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Could not parse COM file", e);
				}
				break;
			default:
				throw new IllegalArgumentException("Unsupported document type " + documentType);
		}
		return new TaggedData<>(data, parsed);
	}

	/**
	 * Returns null rather than a TaggedData when the reader is terminal, so callers must check for
	 * null.
	 */
	public static TaggedData<org.jmrtd.lds.CardAccessFile> readCardAccess(final org.jmrtd.AbstractMRTDCardService service, ReadState readerStatus) throws net.sf.scuba.smartcards.CardServiceException, IOException {
		// Interruption is checked once, before the card is touched; an interruption during the
		// read itself is not seen here.
		if (readerStatus.interrupted) {
			LOGGER.info("Not reading EF.CardAccess, interrupted.");
			return null;
		}
		byte[] data;
		org.jmrtd.lds.CardAccessFile parsed = null;
		data = readFile(service, PassportService.EF_CARD_ACCESS);
		try {
			parsed = new org.jmrtd.lds.CardAccessFile(new ByteArrayInputStream(data));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Could not parse CardAccess file", e);
		}
		return new TaggedData<>(data, parsed);
	}

	public static TaggedData<org.jmrtd.lds.CardSecurityFile> readCardSecurity(final org.jmrtd.AbstractMRTDCardService service, ReadState readerStatus) throws net.sf.scuba.smartcards.CardServiceException, IOException {
		// Logged before the interruption check, so this message appears even when nothing is read.
		LOGGER.info("Inspecting card security file");
		if (readerStatus.interrupted) {
			LOGGER.info("Not reading EF.CardSecurity, interrupted.");
			return null;
		}
		byte[] data;
		org.jmrtd.lds.CardSecurityFile parsed = null;
		data = readFile(service, PassportService.EF_CARD_SECURITY);
		try {
			parsed = new org.jmrtd.lds.CardSecurityFile(new ByteArrayInputStream(data));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Could not parse CardSecurity file", e);
		}
		return new TaggedData<>(data, parsed);
	}

	/**
	 * For ICAO_MRTD each COM tag is turned into a data group number and the result is sorted
	 * ascending; for EU_EDL the file's own list is returned as is. A null COM file, for example
	 * after a failed parse, gives an empty immutable list rather than an error.
	 */
	public static List<Integer> getDataGroupNumbers(DocumentType documentType, Object comFile) {
		if (comFile == null) {
			return Collections.emptyList();
		}
		switch (documentType) {
			case ICAO_MRTD:
				List<Integer> groupNumbers = new ArrayList<Integer>();
				org.jmrtd.lds.icao.COMFile icaoComFile = (org.jmrtd.lds.icao.COMFile) comFile;
				int[] tagList = icaoComFile.getTagList();
				List<Integer> dgTags = new ArrayList<Integer>(tagList.length);
				for (int tag : tagList) {
					try {
						// A tag whose lookup throws NumberFormatException is logged and skipped,
						// so one unknown tag does not lose the other groups.
						dgTags.add(org.jmrtd.lds.LDSFileUtil.lookupDataGroupNumberByTag(tag));
					} catch (NumberFormatException e) {
						LOGGER.log(Level.WARNING, "Could not find DG number for tag: " + Integer.toHexString(tag), e);
					}
				}
				groupNumbers.addAll(dgTags);
				Collections.sort(groupNumbers);
				return groupNumbers;
			case EU_EDL:
				COMFile euComFile = (COMFile) comFile;
				// Returned without copying or sorting, unlike the ICAO branch.
				return euComFile.getDataGroupNumbers();
			default:
				throw new IllegalArgumentException("Unsupported document type " + documentType);
		}
	}

	/**
	 * A null SOD gives an empty, mutable list. The cast requires getDataGroupHashes to return a
	 * TreeMap; otherwise a ClassCastException is thrown. For hashes keyed 14, 1, 2 the result is
	 * 1, 2, 14.
	 */
	public static List<Integer> getSodDataGroupNumbers(org.jmrtd.lds.SODFile certificates) {
		List<Integer> groupNumbers = new ArrayList<Integer>();
		if (certificates == null) {
			return groupNumbers;
		}
		groupNumbers.addAll(((TreeMap) certificates.getDataGroupHashes()).keySet());
		Collections.sort(groupNumbers);
		return groupNumbers;
	}

	/**
	 * Results go into a TreeMap, so they are ordered by group number, and a null stream is
	 * recorded as length 0 so that unopened groups still appear. For streams of 120 and 800 bytes
	 * under keys 2 and 1, the map is 1 to 800, 2 to 120.
	 */
	public static Map<Integer, Integer> getDataGroupLengths(Map<Integer, net.sf.scuba.smartcards.CardFileInputStream> dgFiles) {
		Map<Integer, Integer> lengthMap = new TreeMap<Integer, Integer>();
		for (Map.Entry<Integer, net.sf.scuba.smartcards.CardFileInputStream> entry : dgFiles.entrySet()) {
			int number = entry.getKey();
			net.sf.scuba.smartcards.CardFileInputStream stream = entry.getValue();
			lengthMap.put(number, stream == null ? 0 : stream.getLength());
		}
		return lengthMap;
	}

	/**
	 * Returns null when interrupted; otherwise the stream is handed to the caller unread and
	 * unclosed, so the caller must close it.
	 */
	public static net.sf.scuba.smartcards.CardFileInputStream openFile(org.jmrtd.AbstractMRTDCardService service, short fileId, int readLength, ReadState readerStatus) throws net.sf.scuba.smartcards.CardServiceException {
		if (readerStatus.interrupted) {
			return null;
		}
		return service.getInputStream(fileId, readLength);
	}

	/**
	 * Null lengths count as zero; for 1 to 100, 2 to null and 3 to 50 the total is 150.
	 */
	public static int totalLength(Map<Integer, Integer> dgLengths) {
		int total = 0;
		for (Map.Entry<Integer, Integer> entry : dgLengths.entrySet()) {
			Integer length = entry.getValue();
			total += length == null ? 0 : length;
		}
		return total;
	}

	/**
	 * A null fids list disables filtering and returns the same list instance. Otherwise the input
	 * order is kept, and every number must be one getFileId accepts, or NumberFormatException ends
	 * the call.
	 */
	public static List<Integer> filterDataGroups(DocumentType documentType, List<Integer> dgNumbers, List<Short> fids) {
		if (fids == null) {
			return dgNumbers;
		}
		List<Integer> filtered = new ArrayList<Integer>(dgNumbers.size());
		for (int number : dgNumbers) {
			// The short from getFileId is boxed to Short, which is what lets contains match the
			// elements of fids; for ICAO_MRTD, numbers 1 and 2 with fids holding only EF_DG1 give
			// 1.
			if (fids.contains(getFileId(documentType, number))) {
				filtered.add(number);
			}
		}
		return filtered;
	}

	/**
	 * Intersects the default set with the filter while keeping the default set's order; a null
	 * filter keeps all defaults. For ICAO_MRTD with filter 1, 3 the result is 3.
	 */
	public static List<Integer> getSupportedDataGroups(DocumentType documentType, List<Integer> filter) {
		List<Integer> groups;
		switch (documentType) {
			case ICAO_MRTD:
				groups = new ArrayList<Integer>(icaoDefaultGroups);
				if (filter != null) {
					groups.retainAll(filter);
				}
				break;
			case EU_EDL:
				groups = new ArrayList<Integer>(euDefaultGroups);
				if (filter != null) {
					groups.retainAll(filter);
				}
				break;
			default:
				throw new IllegalArgumentException("Unsupported document type " + documentType);
		}
		return groups;
	}

	/**
	 * Mirrors readComFile, but both document types parse the bytes with the same SODFile class;
	 * only the file id differs.
	 */
	public static TaggedData<org.jmrtd.lds.SODFile> readSod(DocumentType documentType, org.jmrtd.AbstractMRTDCardService service) throws net.sf.scuba.smartcards.CardServiceException, IOException {
		byte[] data;
		org.jmrtd.lds.SODFile parsed = null;
		switch (documentType) {
			case ICAO_MRTD:
				data = readFile(service, PassportService.EF_SOD);
				try {
					parsed = new org.jmrtd.lds.SODFile(new ByteArrayInputStream(data));
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Could not parse SOd file", e);
				}
				break;
			case EU_EDL:
				data = readFile(service, (short) 29);
				try {
					parsed = new org.jmrtd.lds.SODFile(new ByteArrayInputStream(data));
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Could not parse SOd file", e);
				}
				break;
			default:
				throw new IllegalArgumentException("Unsupported document type " + documentType);
		}
		return new TaggedData<>(data, parsed);
	}

	/**
	 * Both implementations receive the same five settings from the config. A CardServiceException
	 * from either constructor is logged and replaced by an IllegalArgumentException, so callers
	 * see only that type.
	 */
	public static org.jmrtd.AbstractMRTDCardService createService(net.sf.scuba.smartcards.CardService channel, ServiceConfig config) {
		if (channel == null) {
			throw new IllegalArgumentException("Cannot read from null");
		}
		DocumentType documentType = config.documentType;
		org.jmrtd.AbstractMRTDCardService service;
		try {
			switch (documentType) {
				case ICAO_MRTD:
					service = new org.jmrtd.PassportService(channel, config.readLength, config.maxReadLength, config.sfiEnabled, config.checkMac);
					break;
				case EU_EDL:
					service = new PassportSession(channel, config.readLength, config.maxReadLength, config.sfiEnabled, config.checkMac);
					break;
				default:
					throw new IllegalArgumentException("Unsupported document type " + documentType);
			}
		} catch (net.sf.scuba.smartcards.CardServiceException ex) {
			LOGGER.log(Level.WARNING, "Cannot create service", ex);
			throw new IllegalArgumentException("Cannot create service");
		}
		return service;
	}

	/**
	 * Gets the list of available data groups for the given DocumentType, filtered by the given list of data groups
	 *
	 * @param documentType The {@link DocumentType} to get the list for.
	 * @param filter       List of data group numbers to filter by
	 * @return List of data group numbers available for the document type
	 * @throws IllegalArgumentException Thrown if the {@link DocumentType} is not supported
	 */
	public static List<Integer> getDataGroupsFor(DocumentType documentType, List<Integer> filter) {
		// Like getSupportedDataGroups, but it starts from the full set of groups for the type.
		// Duplicates or numbers outside the set in the filter have no effect, and the result
		// follows the full set's order, so filter 16, 2 gives 2, 16.
		List<Integer> groups;
		switch (documentType) {
			case ICAO_MRTD:
				groups = new ArrayList<Integer>(icaoAllGroups);
				if (filter != null) {
					groups.retainAll(filter);
				}
				break;
			case EU_EDL:
				groups = new ArrayList<Integer>(euAllGroups);
				if (filter != null) {
					groups.retainAll(filter);
				}
				break;
			default:
				throw new IllegalArgumentException("Unsupported document type " + documentType);
		}
		return groups;
	}

	/**
	 * Starts from the raw bytes, so a group number with no parser here is returned as the
	 * unchanged byte array, not null. For example, ICAO group 5 yields a byte[] while group 1
	 * yields a DG1File. Null data yields null. Unlike the COM and SOD reads, parse exceptions are
	 * not caught and reach the caller.
	 */
	public static Object parseDataGroup(DocumentType documentType, int number, byte[] data) throws IOException {
		Object parsed = data;
		ByteArrayInputStream in;
		switch (documentType) {
			case ICAO_MRTD:
				if (data == null) {
					parsed = null;
				} else {
					in = new ByteArrayInputStream(data);
					switch (number) {
						case 1:
							parsed = new org.jmrtd.lds.icao.DG1File(in);
							break;
						case 2:
							parsed = new org.jmrtd.lds.icao.DG2File(in);
							break;
						case 3:
							parsed = new org.jmrtd.lds.icao.DG3File(in);
							break;
						case 4:
							parsed = new org.jmrtd.lds.icao.DG4File(in);
							break;
						case 7:
							parsed = new org.jmrtd.lds.icao.DG7File(in);
							break;
						case 11:
							parsed = new org.jmrtd.lds.icao.DG11File(in);
							break;
						case 12:
							parsed = new org.jmrtd.lds.icao.DG12File(in);
							break;
						case 14:
							parsed = new org.jmrtd.lds.icao.DG14File(in);
							break;
						case 15:
							parsed = new org.jmrtd.lds.icao.DG15File(in);
							break;
					}
				}
				break;
			// The EU branch reuses ICAO parser classes for groups 6, 13 and 14, and the driving
			// licence classes for groups 5 and 11.
			case EU_EDL:
				if (data == null) {
					parsed = null;
					break;
				}
				in = new ByteArrayInputStream(data);
				switch (number) {
					case 1:
						parsed = new DG1File(in);
						break;
					case 5:
						parsed = new DrivingLicenseFileB(in);
						break;
					case 6:
						parsed = new org.jmrtd.lds.icao.DG2File(in);
						break;
					case 11:
						parsed = new DrivingLicenseFileC(in);
						break;
					case 12:
						parsed = new DG12File(in);
						break;
					case 13:
						parsed = new org.jmrtd.lds.icao.DG15File(in);
						break;
					case 14:
						parsed = new org.jmrtd.lds.icao.DG14File(in);
						break;
				}
				break;
			default:
				throw new IllegalArgumentException("Unsupported document type " + documentType);
		}
		return parsed;
	}

	/**
	 * Every accepted number assigns a file id, so the initial 0 is never returned. Numbers outside
	 * 1 to 16 for ICAO_MRTD, or 1 to 14 for EU_EDL, throw NumberFormatException, which
	 * filterDataGroups does not catch.
	 */
	public static short getFileId(DocumentType documentType, int number) {
		short fileId = 0;
		switch (documentType) {
			case ICAO_MRTD:
				// touches the lookup class so that it is initialised
				Map<Short, Byte> icaoTagMap = org.jmrtd.lds.LDSFileUtil.FID_TO_SFI;
				switch (number) {
					case 1:
						fileId = PassportService.EF_DG1;
						break;
					case 2:
						fileId = PassportService.EF_DG2;
						break;
					case 3:
						fileId = PassportService.EF_DG3;
						break;
					case 4:
						fileId = PassportService.EF_DG4;
						break;
					case 5:
						fileId = PassportService.EF_DG5;
						break;
					case 6:
						fileId = PassportService.EF_DG6;
						break;
					case 7:
						fileId = PassportService.EF_DG7;
						break;
					case 8:
						fileId = PassportService.EF_DG8;
						break;
					case 9:
						fileId = PassportService.EF_DG9;
						break;
					case 10:
						fileId = PassportService.EF_DG10;
						break;
					case 11:
						fileId = PassportService.EF_DG11;
						break;
					case 12:
						fileId = PassportService.EF_DG12;
						break;
					case 13:
						fileId = PassportService.EF_DG13;
						break;
					case 14:
						fileId = PassportService.EF_DG14;
						break;
					case 15:
						fileId = PassportService.EF_DG15;
						break;
					case 16:
						fileId = PassportService.EF_DG16;
						break;
					default:
						throw new NumberFormatException("Unknown number " + number);
				}
				break;
			case EU_EDL:
				// EU file ids equal the group number and only cover groups 1 to 14; other numbers
				// throw here.
				switch (number) {
					case 1:
						fileId = 1;
						break;
					case 2:
						fileId = 2;
						break;
					case 3:
						fileId = 3;
						break;
					case 4:
						fileId = 4;
						break;
					case 5:
						fileId = 5;
						break;
					case 6:
						fileId = 6;
						break;
					case 7:
						fileId = 7;
						break;
					case 8:
						fileId = 8;
						break;
					case 9:
						fileId = 9;
						break;
					case 10:
						fileId = 10;
						break;
					case 11:
						fileId = 11;
						break;
					case 12:
						fileId = 12;
						break;
					case 13:
						fileId = 13;
						break;
					case 14:
						fileId = 14;
						break;
					default:
						throw new NumberFormatException("Unknown data group " + number);
				}
				break;
			default:
				throw new IllegalArgumentException("Unsupported document type " + documentType);
		}
		return fileId;
	}

	/**
	 * Unlike the other methods, an unsupported document type gives false here instead of an
	 * exception.
	 */
	public static boolean isCommonDataGroup(DocumentType documentType, int number) {
		switch (documentType) {
			case ICAO_MRTD:
				return icaoCommonGroups.contains(number);
			case EU_EDL:
				return euCommonGroups.contains(number);
			default:
				return false;
		}
	}
}
