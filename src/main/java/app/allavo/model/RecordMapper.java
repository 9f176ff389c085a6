/*
 * Maps the lds.files data-group objects into passport.edl.data beans, one method per file, each
 * building a fresh bean and returning it in OptionalRef. Most outputs are presence flags, lengths,
 * years or epoch milliseconds. The numbered-tag file also gets an eleven-proof test, and the DG12
 * description is compared code point by code point with a caller string. support and queries are
 * fixed at construction, the only state shared by the methods, and Holder supplies the shared
 * instance.
 */
package app.allavo.model;

import lds.files.DG12File;
import lds.files.DG1File;
import lds.files.DrivingLicenseFileB;
import lds.files.DrivingLicenseFileC;
import lds.files.COMFile;
import lds.files.EdlMrzFields;
import passport.edl.data.Dg11Flags;
import passport.edl.data.Dg12Info;
import passport.edl.data.Dg1Info;
import passport.edl.data.Dg5Image;
import passport.edl.data.EfComData;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.TreeMap;

public class RecordMapper {
    public final Utils support;
    public final MrzTextCodec queries;

    public RecordMapper(Utils support, MrzTextCodec queries) {
        this.support = support;
        this.queries = queries;
    }

    /**
     * Copies the COM version and joins the tag list with ", "; a null list takes OptionalRef.EMPTY
     * instead of joining.
     */
    public OptionalRef<EfComData> mapNameFields(COMFile source) {
        EfComData target = new EfComData();
        target.setLDSVersion(source.getVersion());
        final Collection<?> tagList = source.tagList;
        target.setTagList((String) (tagList == null
                ? OptionalRef.EMPTY
                : support.joinNonEmpty(", ", tagList.toArray())).orNull());
        return new OptionalRef<>(target);
    }

    public OptionalRef<Dg11Flags> mapDocumentFields(DrivingLicenseFileC source) {
        final Dg11Flags target = new Dg11Flags();
        // The tag map is copied into a TreeMap and read by integer keys. A missing key gives null,
        // which the presence tests treat as absent.
        final TreeMap<Integer, String> collator = new TreeMap<>(source.valuesByTag);
        final String bsn = collator.get(128);
        target.setBsnPresent(!support.isNullOrEmpty(bsn));
        OptionalBool elevenProof;
        if (bsn == null) {
            elevenProof = OptionalBool.EMPTY;
        } else {
            String trimmedBSN = bsn.trim();
            // The trimmed value must be 8 or 9 characters, and an 8-character value gets a leading
            // 0, so 12345678 becomes 012345678. Other lengths, or text Integer.parseInt rejects,
            // give OptionalBool.EMPTY.
            if (trimmedBSN.length() >= 8 && trimmedBSN.length() <= 9) {
                if (trimmedBSN.length() == 8) {
                    trimmedBSN = "0" + trimmedBSN;
                }
                OptionalInt parsed;
                try {
                    parsed = new OptionalInt(Integer.parseInt(trimmedBSN));
                } catch (NumberFormatException e) {
                    parsed = OptionalInt.EMPTY;
                }
                if (!parsed.present) {
                    elevenProof = OptionalBool.EMPTY;
                } else {
                    // Eleven-proof: weights 9 down to 2 apply to the first eight digits, then the
                    // ninth digit is subtracted, and the total must be a multiple of 11. For
                    // 123456782, 9+16+21+24+25+24+21+16 = 156, minus 2 is 154 = 14 × 11, so the
                    // test is true.
                    int digitSum = 0;
                    for (int i = 0; i < 8; i++) {
                        // Use a descending multiplier (9,8,7,6,5,4,3,2)
                        digitSum += (9 - i) * Character.getNumericValue(trimmedBSN.charAt(i));
                    }
                    // The last digit is a checksum digit (0–9).
                    int lastDigit = Character.getNumericValue(trimmedBSN.charAt(8));
                    elevenProof = OptionalBool.of((digitSum - lastDigit) % 11 == 0);
                }
            } else {
                elevenProof = OptionalBool.EMPTY;
            }
        }
        target.setBsnIsElevenProof(elevenProof.orNull());
        // The remaining tags are only tested for presence; none of their values reach the bean.
        String nationality = collator.get(129);
        target.setNationalityPresent(!support.isNullOrEmpty(nationality));
        String placeOfBirth = collator.get(135);
        target.setPlaceOfBirthPresent(!support.isNullOrEmpty(placeOfBirth));
        String gender = collator.get(130);
        target.setGenderPresent(!support.isNullOrEmpty(gender));
        String cntIndicator = collator.get(133);
        target.setNameGBAPresent(!support.isNullOrEmpty(cntIndicator));
        String selectTag = collator.get(134);
        target.setFirstNameGBAExists(!support.isNullOrEmpty(selectTag));
        String listByTag = collator.get(132);
        target.setFirstNameICAOPresent(!support.isNullOrEmpty(listByTag));
        return new OptionalRef<>(target);
    }

    /**
     * Records the method name and the cleaned description length. When mrtd has the same length,
     * it also records a bit string with 1 where both texts hold the same code point at that
     * position.
     */
    public OptionalRef<Dg12Info> mapMatchFields(DG12File source, String mrtd) {
        final Dg12Info dataGroup12File = new Dg12Info();
        dataGroup12File.setMethod(source.getMethodName());
        final String description = source.getDescription();

        if (description != null) {
            final String sanitized = description.replace("\n", "").trim();
            dataGroup12File.setSaiLength(sanitized.length());
            if (mrtd != null) {
                mrtd = mrtd.replace("\n", "").trim();

                // A length mismatch returns at once with no bit string; the description length was
                // already recorded above.
                if (mrtd.length() != sanitized.length()) {
                    return new OptionalRef<>(dataGroup12File);
                } else {
                    final int[] first = queries.toCodePointArray(mrtd).get();
                    final int[] second = queries.toCodePointArray(sanitized).get();
                    // one bit per code point: 1 where both texts agree
                    final StringBuilder sb = new StringBuilder(first.length);
                    for (int i = 0; i < second.length && i < first.length; i++) {
                        if (first[i] == second[i]) {
                            sb.append(1);
                        } else {
                            sb.append(0);
                        }
                    }
                    // Equal UTF-16 lengths can still hold different code-point counts, so the bits
                    // are stored only when both arrays have the same length.
                    if (first.length == second.length) {
                        dataGroup12File.setSaiBitString(sb.toString());
                    }
                }
            }
        }
        return new OptionalRef<>(dataGroup12File);
    }

    /**
     * Copies the document code. When validityRange is set, it also copies issuing country and
     * issuer, presence flags for four text fields, the birth year, and expiry and issue dates as
     * epoch milliseconds parsed from ddMMyyyy. A null validityRange leaves all of these unset.
     */
    public OptionalRef<Dg1Info> mapPersonFields(DG1File source) {
        final Dg1Info dataGroup1File = new Dg1Info();
        dataGroup1File.setChipIdentifier(source.documentCode);
        if (source.validityRange != null) {
            final EdlMrzFields mrtdData = source.validityRange;
            dataGroup1File.setCountryCode(mrtdData.issuingCountry);
            dataGroup1File.setBirthPlaceExists(!support.isNullOrEmpty(mrtdData.placeOfBirth));
            dataGroup1File.setDocumentNumberExists(!support.isNullOrEmpty(mrtdData.documentNumber));
            dataGroup1File.setGivenNamesExists(!support.isNullOrEmpty(mrtdData.givenNames));
            dataGroup1File.setLastNameExists(!support.isNullOrEmpty(mrtdData.surname));
            final Date dateOfBirth = mrtdData.dateOfBirth;
            final OptionalInt birthYear;
            if (dateOfBirth == null) {
                birthYear = OptionalInt.EMPTY;
            } else {
                // The year is read in the Utils.UTC zone rather than the default one, so the same
                // Date gives the same year on every machine.
                final Calendar calendar = Calendar.getInstance(Utils.UTC);
                calendar.setTimeInMillis(dateOfBirth.getTime());
                birthYear = new OptionalInt(calendar.get(Calendar.YEAR));
            }
            dataGroup1File.setYearOfBirth(birthYear.present ? Integer.valueOf(birthYear.value) : null);
            dataGroup1File.setIssuer(mrtdData.issuingAuthority);
            // A date that fails the ddMMyyyy parse leaves its field unset, while the other fields
            // are still filled.
            final OptionalRef<Calendar> dateOfExpiry = support.parseCalendar(mrtdData.dateOfExpiry, "ddMMyyyy");
            if (dateOfExpiry.isPresent()) {
                dataGroup1File.setDateOfExpiry(dateOfExpiry.get().getTimeInMillis());
            }
            final OptionalRef<Calendar> dateOfIssue = support.parseCalendar(mrtdData.dateOfIssue, "ddMMyyyy");
            if (dateOfIssue.isPresent()) {
                dataGroup1File.setDateOfIssue(dateOfIssue.get().getTimeInMillis());
            }
            return new OptionalRef<>(dataGroup1File);
        }
        return new OptionalRef<>(dataGroup1File);
    }

    /**
     * Records only the image byte count, left unset when there are no bytes, and copies the MIME
     * type as given.
     */
    public OptionalRef<Dg5Image> mapImageFields(DrivingLicenseFileB source) {
        final Dg5Image target = new Dg5Image();
        final byte[] imageData = source.imageBytes;
        if (imageData != null) {
            target.setImageLength(imageData.length);
        }
        target.setMimeType(source.mimeType);
        return new OptionalRef<>(target);
    }

    /**
     * Holds single instance of this class.
     */
    public static class Holder {

        /**
         * Built when Holder is first used, so all callers share one mapper and its two
         * collaborators.
         */
        public static final RecordMapper instance =
                new RecordMapper(Utils.InstanceHolder.INSTANCE, MrzTextCodec.MrzTextCodecHolder.instance);
    }
}
