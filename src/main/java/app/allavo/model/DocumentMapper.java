/*
 * Turns jmrtd data-group objects into the app's beans. Each public method takes one or two data
 * groups and returns a bean wrapped in OptionalRef. Many results are presence flags, lengths,
 * years, or Unicode script and block lists rather than the values themselves. DG11 text fields are
 * scored through support.analyzePassword, and MRZ text is compared code point by code point with a
 * string the caller passes in. The three collaborators are fixed at construction and are the only
 * state the methods share, so calls may come in any order; Holder supplies one shared instance.
 */
package app.allavo.model;

import app.document.verification.PasswordProfile;
import icao.datagroup.CommonDataFile;
import icao.datagroup.DataGroup12;
import icao.datagroup.DataGroup14;
import icao.datagroup.DataGroup15;
import icao.datagroup.DataGroupSerializable;
import icao.datagroup.Dg1File;
import icao.datagroup.Dg2File;
import icao.datagroup.DisplayedSignatureFile;

import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.iso19794.FaceInfo;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG12File;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.DG7File;

import net.sf.scuba.data.Gender;

import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.icao.MRZInfo;

public class DocumentMapper {
    /**
     * support is used for parsing dates, joining, presence tests, sorting tags and password
     * scoring; helper maps DG2 face records; queries sanitises MRZ text and turns strings into
     * code points with their Unicode scripts and blocks.
     */
    public final Utils support;
    public final PersonDataMapper helper;
    public final MrzTextCodec queries;

    public DocumentMapper(Utils support,
                          PersonDataMapper helper,
                          MrzTextCodec queries) {
        // helper is not checked. mapDataGroupList is its sole user, so a null helper is only
        // reached when that method meets a face record.
        Objects.requireNonNull(support, "ProjectSupport should not be null");
        Objects.requireNonNull(queries, "CodePointQueries should not be null");
        this.support = support;
        this.helper = helper;
        this.queries = queries;
    }

    /**
     * Copies the LDS and Unicode versions and renders the COM tag list as decimal numbers joined
     * by ", ". An empty tag array stores the tag list through OptionalRef.EMPTY instead of
     * joining.
     */
    public OptionalRef<CommonDataFile> mapAccessFields(COMFile source) {
        final CommonDataFile target = new CommonDataFile();
        target.setLDSVersion(source.getLDSVersion());
        target.setUnicodeVersion(source.getUnicodeVersion());
        final int[] integers = source.getTagList();
        final OptionalRef<?> tagList;
        if (integers.length == 0) {
            tagList = OptionalRef.EMPTY;
        } else {
            final List<String> strings = new ArrayList<>(integers.length);
            // Tags are written in decimal, so tags 0x61 and 0x75 become the strings 97 and 117
            // before the join.
            for (int tag : integers) {
                strings.add(Integer.toString(tag));
            }
            // Each tag adds one entry, so strings is not empty in this branch and the join always
            // runs here.
            tagList = strings.isEmpty() ? OptionalRef.EMPTY : support.joinNonEmpty(", ", strings.toArray());
        }

        target.setTagList((String) tagList.orNull());
        return new OptionalRef<>(target);
    }

    /**
     * Scores each DG11 text field with support.analyzePassword into a numbered slot: title as
     * primary, holder name as secondary, place of birth as optional, personal number as tertiary,
     * telephone as fourth, permanent address as fifth, profession as sixth, personal summary as
     * seventh, custody information as eighth and other names as ninth. It then sets presence flags
     * and the birth year. When target carries MRZ data, it compares the MRZ names and personal
     * number with the DG11 ones; target may be null.
     */
    public OptionalRef<DataGroupSerializable> mapDocumentDetails(DG11File source,
                                                                 DG1File target) {
        final DataGroupSerializable dataGroup1SerializableData = new DataGroupSerializable();

        // A single-text slot copies the same eleven profile values. Only the secondary and ninth
        // slots add Unicode blocks and scripts, and only the list-based slots add a count.
        final PasswordProfile primaryProfile = support.analyzePassword(source.getTitle());

        dataGroup1SerializableData.setPrimaryUpperCase(primaryProfile.hasUpperCase());
        dataGroup1SerializableData.setPrimaryLowerCase(primaryProfile.hasLowerCase());
        dataGroup1SerializableData.setPrimaryDigits(primaryProfile.hasDigits());
        dataGroup1SerializableData.setPrimarySymbols(primaryProfile.hasSymbols());
        dataGroup1SerializableData.setPrimaryLength(primaryProfile.length());
        dataGroup1SerializableData.setPrimarySymbolCount(primaryProfile.symbolCount());
        dataGroup1SerializableData.setPrimaryUniqueChars(primaryProfile.uniqueCharCount());
        dataGroup1SerializableData.setPrimaryEntropy(primaryProfile.entropy());
        dataGroup1SerializableData.setPrimaryScore(primaryProfile.score());
        dataGroup1SerializableData.setPrimaryStrength(primaryProfile.strength());
        dataGroup1SerializableData.setPrimaryCategories(primaryProfile.categories());

        final PasswordProfile secondaryProfile = support.analyzePassword(source.getNameOfHolder());
        dataGroup1SerializableData.setSecondaryUpperCase(secondaryProfile.hasUpperCase());
        dataGroup1SerializableData.setSecondaryLowerCase(secondaryProfile.hasLowerCase());
        dataGroup1SerializableData.setSecondaryDigits(secondaryProfile.hasDigits());
        dataGroup1SerializableData.setSecondarySymbols(secondaryProfile.hasSymbols());
        dataGroup1SerializableData.setSecondaryLength(secondaryProfile.length());
        dataGroup1SerializableData.setSecondarySymbolCount(secondaryProfile.symbolCount());
        dataGroup1SerializableData.setSecondaryUniqueChars(secondaryProfile.uniqueCharCount());
        dataGroup1SerializableData.setSecondaryEntropy(secondaryProfile.entropy());
        dataGroup1SerializableData.setSecondaryScore(secondaryProfile.score());
        dataGroup1SerializableData.setSecondaryStrength(secondaryProfile.strength());
        dataGroup1SerializableData.setSecondaryCategories(secondaryProfile.categories());
        dataGroup1SerializableData.setSecondaryUnicodeBlocks(secondaryProfile.unicodeBlocks());
        dataGroup1SerializableData.setSecondaryUnicodeScripts(secondaryProfile.unicodeScripts());

        // List fields are joined with an empty separator and scored as one string. A null list
        // only sets the upper-case flag to false; the other optional fields keep the bean's
        // defaults.
        final List<String> optionalPasswords = source.getPlaceOfBirth();
        if (optionalPasswords == null) {
            dataGroup1SerializableData.setOptionalUpperCase(false);
        } else {
            final OptionalRef<String> joined = support.joinNonEmpty("", optionalPasswords.toArray(new Object[optionalPasswords.size()]));
            if (!joined.isPresent()) {
                dataGroup1SerializableData.setOptionalUpperCase(false);
            } else {
                final PasswordProfile analysisTargetProfile = support.analyzePassword(joined.get());
                dataGroup1SerializableData.setOptionalUpperCase(analysisTargetProfile.hasUpperCase());
                dataGroup1SerializableData.setOptionalLowerCase(analysisTargetProfile.hasLowerCase());
                dataGroup1SerializableData.setOptionalDigits(analysisTargetProfile.hasDigits());
                dataGroup1SerializableData.setOptionalSymbols(analysisTargetProfile.hasSymbols());
                dataGroup1SerializableData.setOptionalLength(analysisTargetProfile.length());
                dataGroup1SerializableData.setOptionalSymbolCount(analysisTargetProfile.symbolCount());
                dataGroup1SerializableData.setOptionalUniqueChars(analysisTargetProfile.uniqueCharCount());
                dataGroup1SerializableData.setOptionalEntropy(analysisTargetProfile.entropy());
                dataGroup1SerializableData.setOptionalScore(analysisTargetProfile.score());
                // The count is the number of list entries, not the joined length: two entries give
                // 2 however long they are.
                dataGroup1SerializableData.setOptionalCount(optionalPasswords.size());
                dataGroup1SerializableData.setOptionalStrength(analysisTargetProfile.strength());
                dataGroup1SerializableData.setOptionalCategories(analysisTargetProfile.categories());
            }
        }
        // The personal number is scored here and is also compared with the MRZ personal number
        // near the end.
        final PasswordProfile supplementalProfile = support.analyzePassword(source.getPersonalNumber());

        dataGroup1SerializableData.setTertiaryUpperCase(supplementalProfile.hasUpperCase());
        dataGroup1SerializableData.setTertiaryLowerCase(supplementalProfile.hasLowerCase());
        dataGroup1SerializableData.setTertiaryDigits(supplementalProfile.hasDigits());
        dataGroup1SerializableData.setTertiarySymbols(supplementalProfile.hasSymbols());
        dataGroup1SerializableData.setTertiaryLength(supplementalProfile.length());
        dataGroup1SerializableData.setTertiarySymbolCount(supplementalProfile.symbolCount());
        dataGroup1SerializableData.setTertiaryUniqueChars(supplementalProfile.uniqueCharCount());
        dataGroup1SerializableData.setTertiaryEntropy(supplementalProfile.entropy());
        dataGroup1SerializableData.setTertiaryScore(supplementalProfile.score());
        dataGroup1SerializableData.setTertiaryStrength(supplementalProfile.strength());
        dataGroup1SerializableData.setTertiaryCategories(supplementalProfile.categories());

        final PasswordProfile quaternaryProfile = support.analyzePassword(source.getTelephone());

        dataGroup1SerializableData.setFourthUpperCase(quaternaryProfile.hasUpperCase());
        dataGroup1SerializableData.setFourthLowerCase(quaternaryProfile.hasLowerCase());
        dataGroup1SerializableData.setFourthDigits(quaternaryProfile.hasDigits());
        dataGroup1SerializableData.setFourthSymbols(quaternaryProfile.hasSymbols());
        dataGroup1SerializableData.setFourthLength(quaternaryProfile.length());
        dataGroup1SerializableData.setFourthSymbolCount(quaternaryProfile.symbolCount());
        dataGroup1SerializableData.setFourthUniqueChars(quaternaryProfile.uniqueCharCount());
        dataGroup1SerializableData.setFourthEntropy(quaternaryProfile.entropy());
        dataGroup1SerializableData.setFourthScore(quaternaryProfile.score());
        dataGroup1SerializableData.setFourthStrength(quaternaryProfile.strength());
        dataGroup1SerializableData.setFourthCategories(quaternaryProfile.categories());

        final List<String> fifthPasswords = source.getPermanentAddress();
        if (fifthPasswords == null) {
            dataGroup1SerializableData.setFifthUpperCase(false);
        } else {
            final OptionalRef<String> fifthJoinedProfile = support.joinNonEmpty("", fifthPasswords.toArray(new Object[fifthPasswords.size()]));
            // Unlike the optional slot, a join with nothing present sets no fifth field at all,
            // not even the upper-case flag.
            if (fifthJoinedProfile.isPresent()) {
                final PasswordProfile fifthProfile = support.analyzePassword(fifthJoinedProfile.get());
                dataGroup1SerializableData.setFifthUpperCase(fifthProfile.hasUpperCase());
                dataGroup1SerializableData.setFifthLowerCase(fifthProfile.hasLowerCase());
                dataGroup1SerializableData.setFifthDigits(fifthProfile.hasDigits());
                dataGroup1SerializableData.setFifthSymbols(fifthProfile.hasSymbols());
                dataGroup1SerializableData.setFifthLength(fifthProfile.length());
                dataGroup1SerializableData.setFifthSymbolCount(fifthProfile.symbolCount());
                dataGroup1SerializableData.setFifthUniqueChars(fifthProfile.uniqueCharCount());
                dataGroup1SerializableData.setFifthEntropy(fifthProfile.entropy());
                dataGroup1SerializableData.setFifthScore(fifthProfile.score());
                dataGroup1SerializableData.setFifthCount(fifthPasswords.size());
                dataGroup1SerializableData.setFifthStrength(fifthProfile.strength());
                dataGroup1SerializableData.setFifthCategories(fifthProfile.categories());
            }
        }
        final PasswordProfile sixthProfile = support.analyzePassword(source.getProfession());

        dataGroup1SerializableData.setSixthUpperCase(sixthProfile.hasUpperCase());
        dataGroup1SerializableData.setSixthLowerCase(sixthProfile.hasLowerCase());
        dataGroup1SerializableData.setSixthDigits(sixthProfile.hasDigits());
        dataGroup1SerializableData.setSixthSymbols(sixthProfile.hasSymbols());
        dataGroup1SerializableData.setSixthLength(sixthProfile.length());
        dataGroup1SerializableData.setSixthSymbolCount(sixthProfile.symbolCount());
        dataGroup1SerializableData.setSixthUniqueChars(sixthProfile.uniqueCharCount());
        dataGroup1SerializableData.setSixthEntropy(sixthProfile.entropy());
        dataGroup1SerializableData.setSixthScore(sixthProfile.score());
        dataGroup1SerializableData.setSixthStrength(sixthProfile.strength());
        dataGroup1SerializableData.setSixthCategories(sixthProfile.categories());

        // Proof of citizenship is reduced to a presence flag; its bytes are not kept in the bean.
        final byte[] securityObjects = source.getProofOfCitizenship();
        dataGroup1SerializableData.setSecurityObjectsPresent(!support.isNullOrEmptyBytes(securityObjects));

        final PasswordProfile seventhProfile = support.analyzePassword(source.getPersonalSummary());
        dataGroup1SerializableData.setSeventhUpperCase(seventhProfile.hasUpperCase());
        dataGroup1SerializableData.setSeventhLowerCase(seventhProfile.hasLowerCase());
        dataGroup1SerializableData.setSeventhDigits(seventhProfile.hasDigits());
        dataGroup1SerializableData.setSeventhSymbols(seventhProfile.hasSymbols());
        dataGroup1SerializableData.setSeventhLength(seventhProfile.length());
        dataGroup1SerializableData.setSeventhSymbolCount(seventhProfile.symbolCount());
        dataGroup1SerializableData.setSeventhUniqueChars(seventhProfile.uniqueCharCount());
        dataGroup1SerializableData.setSeventhEntropy(seventhProfile.entropy());
        dataGroup1SerializableData.setSeventhScore(seventhProfile.score());
        dataGroup1SerializableData.setSeventhStrength(seventhProfile.strength());
        dataGroup1SerializableData.setSeventhCategories(seventhProfile.categories());

        final PasswordProfile eighthProfile = support.analyzePassword(source.getCustodyInformation());
        dataGroup1SerializableData.setEighthUpperCase(eighthProfile.hasUpperCase());
        dataGroup1SerializableData.setEighthLowerCase(eighthProfile.hasLowerCase());
        dataGroup1SerializableData.setEighthDigits(eighthProfile.hasDigits());
        dataGroup1SerializableData.setEighthSymbols(eighthProfile.hasSymbols());
        dataGroup1SerializableData.setEighthLength(eighthProfile.length());
        dataGroup1SerializableData.setEighthSymbolCount(eighthProfile.symbolCount());
        dataGroup1SerializableData.setEighthUniqueChars(eighthProfile.uniqueCharCount());
        dataGroup1SerializableData.setEighthEntropy(eighthProfile.entropy());
        dataGroup1SerializableData.setEighthScore(eighthProfile.score());
        dataGroup1SerializableData.setEighthStrength(eighthProfile.strength());
        dataGroup1SerializableData.setEighthCategories(eighthProfile.categories());

        // Unlike place of birth and address, this list has no null test, so the method needs
        // getOtherNames to return a list. An empty list only clears the upper-case flag.
        final List<String> ninthPasswords = source.getOtherNames();
        if (ninthPasswords.isEmpty()) {
            dataGroup1SerializableData.setNinthUpperCase(false);
        } else {
            final OptionalRef<String> ninthJoined = support.joinNonEmpty("", ninthPasswords.toArray(new Object[ninthPasswords.size()]));
            if (!ninthJoined.isPresent()) {
                dataGroup1SerializableData.setNinthUpperCase(false);
            } else {
                final PasswordProfile ninthProfile = support.analyzePassword(ninthJoined.get());
                dataGroup1SerializableData.setNinthUpperCase(ninthProfile.hasUpperCase());
                dataGroup1SerializableData.setNinthLowerCase(ninthProfile.hasLowerCase());
                dataGroup1SerializableData.setNinthDigits(ninthProfile.hasDigits());
                dataGroup1SerializableData.setNinthSymbols(ninthProfile.hasSymbols());
                dataGroup1SerializableData.setNinthLength(ninthProfile.length());
                dataGroup1SerializableData.setNinthSymbolCount(ninthProfile.symbolCount());
                dataGroup1SerializableData.setNinthUniqueChars(ninthProfile.uniqueCharCount());
                dataGroup1SerializableData.setNinthEntropy(ninthProfile.entropy());
                dataGroup1SerializableData.setNinthScore(ninthProfile.score());
                dataGroup1SerializableData.setNinthCount(ninthPasswords.size());
                dataGroup1SerializableData.setNinthStrength(ninthProfile.strength());
                dataGroup1SerializableData.setNinthCategories(ninthProfile.categories());
                dataGroup1SerializableData.setNinthUnicodeBlocks(ninthProfile.unicodeBlocks());
                dataGroup1SerializableData.setNinthUnicodeScripts(ninthProfile.unicodeScripts());
            }
        }
        // When the full birth date does not parse as yyyyMMdd, the presence flag is false and the
        // birth year stays unset.
        final OptionalRef<Calendar> boundaryDates = support.parseCalendar(source.getFullDateOfBirth(), "yyyyMMdd");

        dataGroup1SerializableData.setBirthDatePresent(boundaryDates.isPresent());
        if (boundaryDates.isPresent()) {
            final int thresholdDateString = boundaryDates.get().get(Calendar.YEAR);
            dataGroup1SerializableData.setBirthYear(thresholdDateString);
        }
        final List<String> alternateNames = source.getOtherValidTDNumbers();
        // The two flags differ on an empty list: AlternateNamesPresent needs at least one entry,
        // while AlternateNamesListPresent needs only a non-null list. An empty list therefore
        // gives false and true.
        dataGroup1SerializableData.setAlternateNamesPresent(!(alternateNames == null || alternateNames.isEmpty()));
        dataGroup1SerializableData.setAlternateNamesListPresent(source.getOtherValidTDNumbers() != null);
        dataGroup1SerializableData.setAdditionalTags(support.sortedIntegers(source.getTagPresenceList(), new ArrayList<>()).orNull());

        // Without a DG1, or below without MRZ data, the bean returns here and every comparison
        // field keeps its default.
        if (target == null) {
            return new OptionalRef<>(dataGroup1SerializableData);
        }
        final MRZInfo mrtdData = target.getMRZInfo();

        if (mrtdData != null) {
            // Names are sanitised with false and both personal numbers with true, so the two sides
            // of every comparison go through the same sanitize call.
            final OptionalRef<String> lastName = queries.sanitize(false, mrtdData.getPrimaryIdentifier());
            final OptionalRef<String> firstName = queries.sanitize(false, mrtdData.getSecondaryIdentifier());
            final OptionalRef<String> secondName = queries.sanitize(true, mrtdData.getPersonalNumber());
            final OptionalRef<String> supplemental = queries.sanitize(true, source.getPersonalNumber());
            final OptionalRef<String> preliminary = queries.sanitize(false, source.getNameOfHolder());
            final List<String> ninthPasswordsVal = source.getOtherNames();
            final OptionalRef<String> joined = support.joinNonEmpty("", ninthPasswordsVal.toArray(new Object[ninthPasswordsVal.size()]));

            // StartsWith tests whether the DG11 holder name begins with the MRZ name, and
            // Contained tests whether it appears anywhere. For a holder name XYZ ABC and an MRZ
            // surname ABC, StartsWith is false and Contained is true. Each pair is set only when
            // both strings are present.
            if (preliminary.isPresent()) {
                if (lastName.isPresent()) {
                    dataGroup1SerializableData.setLastNameStartsWith(preliminary.get().startsWith(lastName.get()));
                    dataGroup1SerializableData.setLastNameContained(preliminary.get().contains(lastName.get()));
                }
                if (firstName.isPresent()) {
                    dataGroup1SerializableData.setGivenNameStartsWith(preliminary.get().startsWith(firstName.get()));
                    dataGroup1SerializableData.setGivenNameContained(preliminary.get().contains(firstName.get()));
                }
            }
            // The joined other names are tested only for containment of the MRZ surname and given
            // names, not for a prefix.
            if (joined.isPresent()) {
                if (lastName.isPresent()) {
                    dataGroup1SerializableData.setNinthContainsLastName(joined.get().contains(lastName.get()));
                }
                if (firstName.isPresent()) {
                    dataGroup1SerializableData.setNinthContainsGivenName(joined.get().contains(firstName.get()));
                }
            }
            // Personal numbers must match exactly after sanitising. If either one is absent, the
            // match flag is left unset.
            if (supplemental.isPresent() && secondName.isPresent()) {
                dataGroup1SerializableData.setMrzMatchesTertiary(secondName.get().equals(supplemental.get()));
            }
        }
        return new OptionalRef<>(dataGroup1SerializableData);
    }

    /**
     * Reduces DG12 mostly to presence flags. It also keeps the year of issue, the personalisation
     * time as formatted text and the personalisation device serial number.
     */
    public OptionalRef<DataGroup12> mapDateFields(DG12File source) {
        final DataGroup12 target = new DataGroup12();
        final OptionalRef<Calendar> dateOfIssue = support.parseCalendar(source.getDateOfIssue(), "yyyyMMdd");
        target.setDateOfIssuePresent(dateOfIssue.isPresent());
        target.setEndorsementsObservationsPresent(!support.isNullOrEmpty(source.getEndorsementsAndObservations()));
        target.setImageOfBackPresent(!support.isNullOrEmptyBytes(source.getImageOfRear()));
        target.setImageOfFrontPresent(!support.isNullOrEmptyBytes(source.getImageOfFront()));
        target.setIssuingAuthorityPresent(!support.isNullOrEmpty(source.getIssuingAuthority()));
        // Names of other persons count as present only when the list has at least one entry; null
        // and empty both give false.
        final List<String> dg11Details = source.getNamesOfOtherPersons();
        target.setOtherPersonDetailsPresent(!(dg11Details == null || dg11Details.isEmpty()));
        target.setTagPresenceList(support.sortedIntegers(source.getTagPresenceList(), new ArrayList<>()).orNull());

        if (dateOfIssue.isPresent()) {
            final int thresholdDateString = dateOfIssue.get().get(Calendar.YEAR);
            target.setYearOfIssue(thresholdDateString);
        }
        // The personalisation time is kept only when it parses as yyyyMMddHHmmss with a year after
        // 1880. A year of 1880 or earlier leaves the field unset.
        final OptionalRef<Calendar> calendar = support.parseCalendar(source.getDateAndTimeOfPersonalization(), "yyyyMMddHHmmss");
        final boolean isValid = calendar.isPresent() && calendar.get().get(Calendar.YEAR) > 1880;
        if (isValid) {
            final String recordDate = source.getDateAndTimeOfPersonalization();
            // The same string is parsed a second time and formatted with millisecond precision and
            // a zone name, with the formatter set to the Utils.UTC zone.
            final OptionalRef<Calendar> calendarRef = support.parseCalendar(recordDate, "yyyyMMddHHmmss");
            final String formatted;
            if (!calendarRef.isPresent()) {
                formatted = "";
            } else {
                // A new formatter per call means no formatter state is shared between calls on the
                // shared instance; SimpleDateFormat objects are not thread-safe.
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS zzz");
                sdf.setTimeZone(Utils.UTC);
                formatted = sdf.format(calendarRef.get().getTime());
            }
            target.setPersonalisationTime(formatted);
        }
        // The serial number is copied only when it is non-empty; otherwise the field is left as it
        // was.
        if (!support.isNullOrEmpty(source.getPersonalizationSystemSerialNumber())) {
            target.setPersonalizationDeviceSerialNumber(source.getPersonalizationSystemSerialNumber());
        }
        target.setTaxExitRequirementsPresent(!support.isNullOrEmpty(source.getTaxOrExitRequirements()));
        return new OptionalRef<>(target);
    }

    /**
     * Fills the caller's Dg1File from the DG1 MRZ. It writes a match string against mrtd, document
     * code, issuing state, gender flags, the document-number check digit and its validity,
     * presence flags, name lengths with Unicode scripts and blocks, and a two-character birth
     * prefix. The same target object is returned, so calls for several sides can fill one bean.
     * Without MRZ data, target comes back untouched.
     */
    public OptionalRef<Dg1File> mapMrzFields(
            DG1File source,
            Dg1File target,
            Side side,
            String mrtd) {
        final MRZInfo mrzInfo = source.getMRZInfo();

        if (mrzInfo == null) {
            return new OptionalRef<>(target);
        }
        String mrzText = mrzInfo.toString();
        // Match bits are computed only when both texts exist. Line breaks are removed and ends
        // trimmed from both texts, and the length recorded is that of the cleaned MRZ text.
        if (mrzText != null && mrtd != null) {
            mrzText = mrzText.replace("\n", "").trim();
            mrtd = mrtd.replace("\n", "").trim();
            CharSequence charSequence;
            target.setMrzLength(mrzText.length());
            // Texts of different length, or an empty mrtd, give null bits. Otherwise each position
            // gives 1 on agreement and 0 otherwise: AB<1 against AB<2 gives 1110.
            if (mrtd.length() != mrzText.length()) {
                charSequence = null;
            } else {
                if (mrtd.isEmpty()) {
                    charSequence = null;
                } else {
                    // The length test above counts UTF-16 units while the loop compares code
                    // points. Equal-length texts with different code-point counts therefore still
                    // end with null bits through the check below.
                    final int[] first = queries.toCodePointArray(mrtd).get();
                    final int[] second = queries.toCodePointArray(mrzText).get();
                    // one bit per code point: 1 where both texts agree
                    final StringBuilder sb = new StringBuilder(first.length);
                    for (int i = 0; i < second.length && i < first.length; i++) {
                        if (first[i] == second[i]) {
                            sb.append(1);
                        } else {
                            sb.append(0);
                        }
                    }
                    charSequence = first.length == second.length ? sb : null;
                }
            }
            // side picks the field. Null writes the general match bits and each Side constant
            // writes its own field; the other fields keep whatever an earlier call left there.
            if (side == null) {
                target.setMatchBits(charSequence != null ? charSequence.toString() : null);
            } else {
                switch (side) {
                    case FRONT:
                        target.setFrontMatchBits(charSequence != null ? charSequence.toString() : null);
                        break;
                    case BACK:
                        target.setBackMatchBits(charSequence != null ? charSequence.toString() : null);
                        break;
                    case CUSTOM:
                        target.setCustomMatchBits(charSequence != null ? charSequence.toString() : null);
                        break;
                }
            }
        }
        // From here on, fields are filled whether or not match bits were computed.
        target.setDocumentCode(mrzInfo.getDocumentCode());
        target.setIssuingState(mrzInfo.getIssuingState());
        final Gender gender = mrzInfo.getGender();
        // Female is true when the gender is one of Utils.GENDERS; unknown and unspecified each get
        // their own flag.
        target.setFemale(Utils.GENDERS.contains(gender));
        target.setUnknownGender(Gender.UNKNOWN.equals(gender));
        target.setUnspecifiedGender(Gender.UNSPECIFIED.equals(gender));
        // The check digit computed from the document number is turned into a string and compared
        // with the digit read from the MRZ text. A null number passes null to
        // support.equalsOptional, and the stored digit is kept as well.
        final String documentNumberCheckDigit = storedCheckDigit(mrzInfo);
        final OptionalBool equals = support.equalsOptional(mrzInfo.getDocumentNumber() == null ? null
                : String.valueOf(MRZInfo.checkDigit(mrzInfo.getDocumentNumber())), documentNumberCheckDigit);
        target.setCheckDigitValid(equals.orNull());
        target.setCheckDigit(documentNumberCheckDigit);
        // Document number and both optional data fields are only tested for presence; their values
        // are not copied.
        target.setDocumentNumberPresent(!support.isNullOrEmpty(mrzInfo.getDocumentNumber()));
        target.setPersonalNumberPresent(!support.isNullOrEmpty(mrzInfo.getOptionalData1()));
        target.setOptionalDataPresent(!support.isNullOrEmpty(mrzInfo.getOptionalData2()));

        // When trimFiller yields nothing, surname found is false and length, scripts and blocks
        // are set to null. Otherwise length counts UTF-16 units, and scripts and blocks are
        // comma-joined from the code points.
        final OptionalRef<String> primarySurname = queries.trimFiller(mrzInfo.getPrimaryIdentifier());

        if (!primarySurname.isPresent()) {
            target.setSurnameFound(false);
            target.setSurnameLength(null);
            target.setSurnameScripts(null);
            target.setSurnameBlocks(null);
        } else {
            target.setSurnameFound(true);
            target.setSurnameLength(primarySurname.get().length());
            final int[] codePointSurname = queries.toCodePointArray(primarySurname.get()).get();
            final OptionalRef<String[]> nullableSurnameScripts =
                    queries.getUnicodeScripts(codePointSurname);
            final OptionalRef<String> surnameScriptsMetadata = support.joinNonEmpty(",", nullableSurnameScripts.orNull());
            target.setSurnameScripts(surnameScriptsMetadata.orNull());
            final OptionalRef<String[]> nullableSurnameBlocks =
                    queries.getUnicodeBlocks(codePointSurname);
            final OptionalRef<String> surnameBlocksMetadata = support.joinNonEmpty(",", nullableSurnameBlocks.orNull());
            target.setSurnameBlocks(surnameBlocksMetadata.orNull());
        }
        // Given names go through the same steps as the surname, with their own fields.
        final OptionalRef<String> secondaryGivenNames = queries.trimFiller(mrzInfo.getSecondaryIdentifier());

        if (!secondaryGivenNames.isPresent()) {
            target.setGivenNamesFound(false);
            target.setGivenNamesLength(null);
            target.setGivenNamesScripts(null);
            target.setGivenNamesBlocks(null);
        } else {
            target.setGivenNamesFound(true);
            target.setGivenNamesLength(secondaryGivenNames.get().length());
            final int[] codePoints = queries.toCodePointArray(secondaryGivenNames.get()).get();
            final OptionalRef<String[]> nullableGivenNamesScripts =
                    queries.getUnicodeScripts(codePoints);
            final OptionalRef<String> givenNamesScriptsMetadata = support.joinNonEmpty(",", nullableGivenNamesScripts.orNull());
            target.setGivenNamesScripts(givenNamesScriptsMetadata.orNull());
            final OptionalRef<String[]> nullableGivenNamesBlocks =
                    queries.getUnicodeBlocks(codePoints);
            final OptionalRef<String> givenNamesBlocksMetadata = support.joinNonEmpty(",", nullableGivenNamesBlocks.orNull());
            target.setGivenNamesBlocks(givenNamesBlocksMetadata.orNull());
        }
        // Only the first two characters of the sanitised birth date are kept, so a six-digit value
        // keeps its first two digits. A one-character value sets the presence flag but no year.
        final String dateOfBirth = queries.sanitize(false, mrzInfo.getDateOfBirth()).orNull();
        target.setYearOfBirthPresent(!support.isNullOrEmpty(dateOfBirth));
        if (!support.isNullOrEmpty(dateOfBirth) && dateOfBirth.length() >= 2) {
            String yearOfBirth = dateOfBirth.substring(0, 2);
            target.yearOfBirth = yearOfBirth;
        }
        return new OptionalRef<>(target);
    }

    /**
     * The document number's check digit as the MRZ holds it (jmrtd keeps the parsed digit to
     * itself, its text gives it back): after the number on the first line of a TD1, on the second
     * line otherwise. Null when the MRZ text is shorter.
     */
    private static String storedCheckDigit(MRZInfo mrzInfo) {
        // The text is split on newlines. A TD1 holds the number on its first line; the other
        // layouts hold it on the second line, and a one-line text reads as empty there.
        final String[] lines = mrzInfo.toString().split("\n");
        final boolean td1 = mrzInfo.getDocumentType() == MRZInfo.DOC_TYPE_ID1;
        final String line = td1 ? lines[0] : (lines.length > 1 ? lines[1] : "");
        // On a TD1 line, 2 code characters, 3 state characters and 9 number characters put the
        // digit at 14. On the second line of the other layouts the 9-character number starts at 0,
        // so its digit sits at 9.
        final int index = td1 ? 14 : 9;
        // The line must be longer than the index: a TD1 line of 14 characters or fewer, or a
        // second line of 9 or fewer, gives null.
        return line.length() > index ? line.substring(index, index + 1) : null;
    }

    /**
     * Runs each DG2 face record through helper.mapPersonData and keeps the results that are
     * present. When no face maps, the template list is stored as null rather than as an empty
     * list.
     */
    public OptionalRef<Dg2File> mapDataGroupList(DG2File source) {
        final Dg2File dataGroup2 = new Dg2File();
        final List<FaceInfo> templates = source.getFaceInfos();
        // 't' stands for 'template'
        final LinkedList<Object> tLinkedList = new LinkedList<>();
        for (FaceInfo template : templates) {
            // mapPersonData runs twice for each face kept, once to test and once to fetch. It must
            // give the same answer both times for the same record.
            if (helper.mapPersonData(template).isPresent()) {
                tLinkedList.add(helper.mapPersonData(template).get());
            }
        }

        final OptionalRef<?> nullableTL =
                tLinkedList.isEmpty() ?
                        OptionalRef.EMPTY :
                        new OptionalRef<>(tLinkedList);
        // The raw List cast lets the list of Objects reach setBiometricTemplates whatever element
        // type that setter declares.
        dataGroup2.setBiometricTemplates((List) nullableTL.orNull());
        return new OptionalRef<>(dataGroup2);
    }

    /**
     * Reduces DG7 to one flag that is true when the file holds at least one image. The images are
     * copied into a list only to test emptiness.
     */
    public OptionalRef<DisplayedSignatureFile> mapChipFlag(DG7File source) {
        final DisplayedSignatureFile target = new DisplayedSignatureFile();

        final Collection<?> tempList = source.getImages();

        final ArrayList<?> retainedSet = new ArrayList<>(tempList);
        target.setHandwrittenSignaturePresent(!retainedSet.isEmpty());
        return new OptionalRef<>(target);
    }

    /**
     * Stores the raw bytes and the protocol OID string of every PACEInfo in the DG14 security
     * infos, in iteration order. Other info types are skipped. A null or empty collection, or one
     * without a PACEInfo, gives an empty array, never null.
     */
    public OptionalRef<DataGroup14> mapSecurityInfos(byte[] mrtd, DG14File dg13) {
        DataGroup14 dg14 = new DataGroup14();
        dg14.setRawData(mrtd);
        Collection<SecurityInfo> securityInfos = dg13.getSecurityInfos();
        String[] paceProtocolOIDs;
        if (securityInfos == null) {
            paceProtocolOIDs = new String[0];
        } else if (securityInfos.isEmpty()) {
            paceProtocolOIDs = new String[0];
        } else {
            List<String> infoList = new ArrayList<>();
            for (SecurityInfo securityInfo : securityInfos) {
                if (securityInfo instanceof PACEInfo) {
                    infoList.add(securityInfo.getProtocolOIDString());
                }
            }
            paceProtocolOIDs = infoList.isEmpty()
                    ? new String[0]
                    : infoList.toArray(new String[infoList.size()]);
        }
        dg14.setSupportedPACEAlgorithmOIDs(paceProtocolOIDs);
        return new OptionalRef<>(dg14);
    }

    /**
     * Stores the raw bytes and the DG15 public key's algorithm name; an empty string is stored
     * when the file returns no key.
     */
    public OptionalRef<DataGroup15> mapPublicKeyInfo(byte[] mrtd, DG15File dg14) {
        DataGroup15 dg15 = new DataGroup15();
        dg15.setRawData(mrtd);
        PublicKey publicKey = dg14.getPublicKey();
        String algorithm = (publicKey != null) ? publicKey.getAlgorithm() : "";
        dg15.setTypeOfPublicKey(algorithm);
        return new OptionalRef<>(dg15);
    }

    /**
     * Holds single instance of this class.
     */
    public static class Holder {

        /**
         * Built when Holder is first used, from the other classes' holder instances, so every
         * caller of Holder.instance shares one mapper and its collaborators.
         */
        public static final DocumentMapper instance =
                new DocumentMapper(Utils.InstanceHolder.INSTANCE,
                        PersonDataMapper.PersonDataMapperHolder.instance,
                        MrzTextCodec.MrzTextCodecHolder.instance);
    }
}
