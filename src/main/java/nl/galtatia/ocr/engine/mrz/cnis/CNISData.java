package nl.galtatia.ocr.engine.mrz.cnis;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MRZField;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * MRZData implementation for the French (CNIS) two-line machine readable zone.
 */
@Keep
public final class CNISData extends MRZData {
    /** MRZField for the Document Code, used to identify the type of document. */
    public static final MRZField DOCUMENT_CODE = new MRZField(0, 0, 2);
    /** MRZField for the Issuing Country, which is always "FRA" in case of the CNIS MRZ. */
    public static final MRZField ISSUING_COUNTRY = new MRZField(0, 2, 3);
    /** MRZField for the Last Name. */
    public static final MRZField LAST_NAME = new MRZField(0, 5, 25);
    /** MRZField for the three first digits of the issue number, referring to the issue department. */
    public static final MRZField ISSUING_DEPARTMENT = new MRZField(0, 30, 3);
    /** MRZField for the three last digits of the issue number, referring to the issue office. */
    public static final MRZField ISSUING_OFFICE = new MRZField(0, 33, 3);
    /** MRZField for the date of issue. */
    public static final MRZField DATE_OF_ISSUE = new MRZField(1, 0, 4);
    /** MRZField for the second part of the issuing department. */
    public static final MRZField ISSUING_DEPARTMENT_2 = new MRZField(1, 4, 3);
    /** MRZField for the document number. */
    public static final MRZField DOCUMENT_NUMBER = new MRZField(1, 0, 12);
    /** MRZField for the document number check digit. */
    public static final MRZField DOCUMENT_NUMBER_CHECK_DIGIT = new MRZField(1, 12, 1);
    /** MRZField for the First Name. */
    public static final MRZField FIRST_NAME = new MRZField(1, 13, 14);
    /** MRZField for the date of birth. */
    public static final MRZField DATE_OF_BIRTH = new MRZField(1, 27, 6);
    /** MRZField for the date of birth check digit. */
    public static final MRZField DATE_OF_BIRTH_CHECK_DIGIT = new MRZField(1, 33, 1);
    /** MRZField for the gender. */
    public static final MRZField GENDER = new MRZField(1, 34, 1);
    /** MRZField for the composite check digit. */
    public static final MRZField COMPOSITE_CHECK_DIGIT = new MRZField(1, 35, 1);

    /**
     * Creates a new CNISData object with the given MachineReadableZone.
     *
     * @param machineReadableZone an instance of a object implementing the MachineReadableZone interface
     * @param makeAssumptions boolean whether assumptions should be made on the content of the fields
     */
    public CNISData(final MachineReadableZone machineReadableZone, final boolean makeAssumptions) {
        super(machineReadableZone, makeAssumptions);
    }

    /**
     * Returns the composite input for the composite checkcalculation.
     *
     * @return the composite input used in the composite check digit calculation
     */
    private String getCompositeInput() {
        // Builds the 71-character composite input from all 36 characters of line 0 plus the first
        // 35 of line 1. Only the composite check digit itself, at column 35, is left out. The
        // first name, the gender and the other two check digits are therefore part of the input.
        final StringBuilder builder = new StringBuilder("");
        builder.append(getField(new MRZField(0, 0, 36)));
        builder.append(getField(new MRZField(1, 0, 35)));
        return builder.toString();
    }

    @Override
    public boolean assumptionsCorrect() {
        // Only the document code, country, names, dates, gender and the three check digits are
        // tested. The issuing department, department 2, issuing office and document number are
        // not. Fields pass true and check digits pass false as the second argument, matching
        // doAssumptions.
        return isAlpha(getDocumentCode(), true) &&
                isAlpha(getIssuingCountry(), true) &&
                isAlpha(getLastName(), true) &&
                isNumeric(getDateOfIssue(), true) &&
                isAlpha(getFirstName(), true) &&
                isNumeric(getDateOfBirth(), true) &&
                isGender(getGender(), true) &&
                isNumeric(getDocumentNumberCheckDigit(), false) &&
                isNumeric(getDateOfBirthCheckDigit(), false) &&
                isNumeric(getCompositeCheckDigit(), false);
    }

    @Override
    public void doAssumptions() {
        // Each field is rewritten with its interpreted form, using the same true/false flag as in
        // assumptionsCorrect. The issuing office is interpreted as numeric here. The issuing
        // department, department 2 and document number are left as read.
        setDocumentCode(interpretAsAlpha(getDocumentCode(), true));
        setIssuingCountry(interpretAsAlpha(getIssuingCountry(), true));
        setLastName(interpretAsAlpha(getLastName(), true));
        setIssuingOffice(interpretAsNumeric(getIssuingOffice(), true));
        setDateOfIssue(interpretAsNumeric(getDateOfIssue(), true));
        setFirstName(interpretAsAlpha(getFirstName(), true));
        setDateOfBirth(interpretAsNumeric(getDateOfBirth(), true));
        setGender(interpretAsGender(getGender(), true));
        setDocumentNumberCheckDigit(interpretAsNumeric(getDocumentNumberCheckDigit(), false));
        setDateOfBirthCheckDigit(interpretAsNumeric(getDateOfBirthCheckDigit(), false));
        setCompositeCheckDigit(interpretAsNumeric(getCompositeCheckDigit(), false));
    }

    /**
     * Returns the composite check digit.
     *
     * @return composite check digit
     */
    public String getCompositeCheckDigit() {
        return getField(CNISData.COMPOSITE_CHECK_DIGIT);
    }

    /**
     * Returns an image of the composite check digit.
     *
     * @return image of the composite check digit
     */
    public Bitmap getCompositeCheckDigitBitmap() {
        return getBitmapFromField(CNISData.COMPOSITE_CHECK_DIGIT);
    }

    /**
     * Returns the date of birth.
     *
     * @return date of birth
     */
    public String getDateOfBirth() {
        return getField(CNISData.DATE_OF_BIRTH);
    }

    /**
     * Returns an image of the date of birth.
     *
     * @return image of the date of birth
     */
    public Bitmap getDateOfBirthBitmap() {
        return getBitmapFromField(CNISData.DATE_OF_BIRTH);
    }

    /**
     * Returns the date of birth check digit.
     *
     * @return date of birth check digit
     */
    public String getDateOfBirthCheckDigit() {
        return getField(CNISData.DATE_OF_BIRTH_CHECK_DIGIT);
    }

    /**
     * Returns an image of the date of birth check digit.
     *
     * @return image of the date of birth check digit
     */
    public Bitmap getDateOfBirthCheckDigitBitmap() {
        return getBitmapFromField(CNISData.DATE_OF_BIRTH_CHECK_DIGIT);
    }

    /**
     * Returns the document date of issue.
     *
     * @return document date of issue
     */
    public String getDateOfIssue() {
        return getField(CNISData.DATE_OF_ISSUE);
    }

    /**
     * Returns an image of the document date of issue.
     *
     * @return image of the document date of issue
     */
    public Bitmap getDateOfIssueBitmap() {
        return getBitmapFromField(CNISData.DATE_OF_ISSUE);
    }

    /**
     * Returns the document code.
     *
     * @return document code
     */
    public String getDocumentCode() {
        return getField(CNISData.DOCUMENT_CODE);
    }

    /**
     * Returns an image of the document code.
     *
     * @return image of the document code
     */
    public Bitmap getDocumentCodeBitmap() {
        return getBitmapFromField(CNISData.DOCUMENT_CODE);
    }

    /**
     * Returns the document number.
     *
     * @return document number
     */
    public String getDocumentNumber() {
        return getField(CNISData.DOCUMENT_NUMBER);
    }

    /**
     * Returns an image of the document number.
     *
     * @return image of the document number
     */
    public Bitmap getDocumentNumberBitmap() {
        return getBitmapFromField(CNISData.DOCUMENT_NUMBER);
    }

    /**
     * Returns the document number check digit.
     *
     * @return document number check digit
     */
    @Deprecated
    public String getDocumentNumberCheckDigit() {
        return getField(CNISData.DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    /**
     * Returns an image of the document number check digit.
     *
     * @return image of the document number check digit
     */
    public Bitmap getDocumentNumberCheckDigitBitmap() {
        return getBitmapFromField(CNISData.DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    /**
     * Returns the first name.
     *
     * @return first name
     */
    public String getFirstName() {
        return getField(CNISData.FIRST_NAME);
    }

    /**
     * Returns an image of the first name.
     *
     * @return image of the first name
     */
    public Bitmap getFirstNameBitmap() {
        return getBitmapFromField(CNISData.FIRST_NAME);
    }

    /**
     * Returns the single-character gender indication.
     *
     * @return gender indication
     */
    public String getGender() {
        return getField(CNISData.GENDER);
    }

    /**
     * Returns an image of the single-character gender indication.
     *
     * @return image of the gender indication
     */
    public Bitmap getGenderBitmap() {
        return getBitmapFromField(CNISData.GENDER);
    }

    /**
     * Returns the issuing country.
     *
     * @return issuing country
     */
    public String getIssuingCountry() {
        return getField(CNISData.ISSUING_COUNTRY);
    }

    /**
     * Returns an image of the issuing country.
     *
     * @return image of the issuing country
     */
    public Bitmap getIssuingCountryBitmap() {
        return getBitmapFromField(CNISData.ISSUING_COUNTRY);
    }

    /**
     * Returns the three digit issuing department.
     *
     * @return three digit issuing department
     */
    public String getIssuingDepartment() {
        return getField(CNISData.ISSUING_DEPARTMENT);
    }

    /**
     * Returns the three second digits of the issue department.
     *
     * @return three second digits of the issue department
     */
    public String getIssuingDepartment2() {
        return getField(CNISData.ISSUING_DEPARTMENT_2);
    }

    /**
     * Returns an image of the second part of the three digit issuing department number.
     *
     * @return image of the second part of the three digit issuing department number
     */
    public Bitmap getIssuingDepartment2Bitmap() {
        return getBitmapFromField(CNISData.ISSUING_DEPARTMENT_2);
    }

    /**
     * Returns an image of the three digit issuing department.
     *
     * @return image of the three digit issuing department
     */
    public Bitmap getIssuingDepartmentBitmap() {
        return getBitmapFromField(CNISData.ISSUING_DEPARTMENT);
    }

    /**
     * Returns the three digit issuing office.
     *
     * @return three digit issuing office
     */
    public String getIssuingOffice() {
        return getField(CNISData.ISSUING_OFFICE);
    }

    /**
     * Returns an image of the three digit issuing office.
     *
     * @return image of the three digit issuing office
     */
    public Bitmap getIssuingOfficeBitmap() {
        return getBitmapFromField(CNISData.ISSUING_OFFICE);
    }

    /**
     * Returns the last name.
     *
     * @return last name
     */
    public String getLastName() {
        return getField(CNISData.LAST_NAME);
    }

    /**
     * Returns an image of the last name.
     *
     * @return image of the last name
     */
    public Bitmap getLastNameBitmap() {
        return getBitmapFromField(CNISData.LAST_NAME);
    }

    /**
     * Returns whether the composite check digit is correct based on its input.
     *
     * @return whether the composite check digit is correct
     */
    public boolean isCompositeCheckDigitCorrect() {
        // This is recomputed on every call from the current field values. Any setter that touches
        // line 0 or the first 35 columns of line 1 can therefore change the result.
        return isCorrectCheckDigit(getCompositeInput(), getCompositeCheckDigit());
    }

    /**
     * Returns whether the composite check digit score is sufficiently high.
     *
     * @return whether the composite check digit score is sufficiently high
     */
    @Deprecated
    public boolean isCompositeCheckDigitScoreHigh() {
        return isScoreHigh(CNISData.COMPOSITE_CHECK_DIGIT);
    }

    /**
     * Returns whether the date of birth check digit is correct based on the date of birth.
     *
     * @return whether the date of birth check digit is correct
     */
    public boolean isDateOfBirthCheckDigitCorrect() {
        return isCorrectCheckDigit(getDateOfBirth(), getDateOfBirthCheckDigit());
    }

    /**
     * Returns whether the date of birth check digit score is sufficiently high.
     *
     * @return whether the date of birth check digit score is sufficiently high
     */
    @Deprecated
    public boolean isDateOfBirthCheckDigitScoreHigh() {
        return isScoreHigh(CNISData.DATE_OF_BIRTH_CHECK_DIGIT);
    }

    /**
     * Returns whether the date of birth score is sufficiently high.
     *
     * @return whether the date of birth score is sufficiently high
     */
    @Deprecated
    public boolean isDateOfBirthScoreHigh() {
        return isScoreHigh(CNISData.DATE_OF_BIRTH);
    }

    /**
     * Returns whether the date of issue score is sufficiently high.
     *
     * @return whether the date of issue score is sufficiently high
     */
    @Deprecated
    public boolean isDateOfIssueScoreHigh() {
        return isScoreHigh(CNISData.DATE_OF_ISSUE);
    }

    /**
     * Returns whether the document code score is sufficiently high.
     *
     * @return whether the document code score is sufficiently high
     */
    @Deprecated
    public boolean isDocumentCodeScoreHigh() {
        return isScoreHigh(CNISData.DOCUMENT_CODE);
    }

    /**
     * Returns whether the document number check digit is correct based on the document number.
     *
     * @return whether the document number check digit is correct
     */
    public boolean isDocumentNumberCheckDigitCorrect() {
        // The 12-character document number span contains the date of issue (columns 0 to 3) and
        // issuing department 2 (columns 4 to 6). Those characters also count toward this check.
        return isCorrectCheckDigit(getDocumentNumber(), getDocumentNumberCheckDigit());
    }

    /**
     * Returns whether the document number check digit score is sufficiently high.
     *
     * @return whether the document number check digit score is sufficiently high
     */
    @Deprecated
    public boolean isDocumentNumberCheckDigitScoreHigh() {
        return isScoreHigh(CNISData.DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    /**
     * Returns whether the document number score is sufficiently high.
     *
     * @return whether the document number score is sufficiently high
     */
    @Deprecated
    public boolean isDocumentNumberScoreHigh() {
        return isScoreHigh(CNISData.DOCUMENT_NUMBER);
    }

    /**
     * Returns whether the first name score is sufficiently high.
     *
     * @return whether the first name score is sufficiently high
     */
    @Deprecated
    public boolean isFirstNameScoreHigh() {
        return isScoreHigh(CNISData.FIRST_NAME);
    }

    /**
     * Returns whether the gender score is sufficiently high.
     *
     * @return whether the gender score is sufficiently high
     */
    @Deprecated
    public boolean isGenderScoreHigh() {
        return isScoreHigh(CNISData.GENDER);
    }

    /**
     * Returns whether the issuing country score is sufficiently high.
     *
     * @return whether the issuing country score is sufficiently high
     */
    @Deprecated
    public boolean isIssuingCountryScoreHigh() {
        return isScoreHigh(CNISData.ISSUING_COUNTRY);
    }

    /**
     * Returns whether the issuing department part 2 score is sufficiently high.
     *
     * @return whether the issuing department part 2 score is sufficiently high
     */
    @Deprecated
    public boolean isIssuingDepartment2ScoreHigh() {
        return isScoreHigh(CNISData.ISSUING_DEPARTMENT_2);
    }

    /**
     * Returns whether the issuing department score is sufficiently high.
     *
     * @return whether the issuing department score is sufficiently high
     */
    @Deprecated
    public boolean isIssuingDepartmentScoreHigh() {
        return isScoreHigh(CNISData.ISSUING_DEPARTMENT);
    }

    /**
     * Returns whether the issuing office score is sufficiently high.
     *
     * @return whether the issuing office score is sufficiently high
     */
    @Deprecated
    public boolean isIssuingOfficeScoreHigh() {
        return isScoreHigh(CNISData.ISSUING_OFFICE);
    }

    /**
     * Returns whether the last name score is sufficiently high.
     *
     * @return whether the last name score is sufficiently high
     */
    @Deprecated
    public boolean isLastNameScoreHigh() {
        return isScoreHigh(CNISData.LAST_NAME);
    }

    @Override
    public boolean merge(final MRZData mrzData) {
        // Only another CNISData can be merged. Any other type leaves this object untouched and
        // returns false.
        if (mrzData instanceof CNISData) {
            boolean dataImproved = false;
            boolean machineReadableZoneImproved = false;
            final CNISData cnisData = (CNISData) mrzData;
            // Composite check digit
            if (isNewFieldResultBetter(cnisData, CNISData.COMPOSITE_CHECK_DIGIT,
                    isCompositeCheckDigitCorrect(), cnisData.isCompositeCheckDigitCorrect())) {
                setCompositeCheckDigit(cnisData.getCompositeCheckDigit());
                // The per-character scores are copied together with the value so they keep
                // describing the characters now held.
                setScores(cnisData.getScores(CNISData.COMPOSITE_CHECK_DIGIT),
                        CNISData.COMPOSITE_CHECK_DIGIT);
                // Only this block and the two number/check-digit pairs set this flag. The image is
                // therefore taken over only when a field guarded by a check digit improved.
                machineReadableZoneImproved = true;
                dataImproved = true;
            }
            // Document code
            if (isNewFieldResultBetter(cnisData, CNISData.DOCUMENT_CODE,
                    isCompositeCheckDigitCorrect(), cnisData.isCompositeCheckDigitCorrect())) {
                setDocumentCode(cnisData.getDocumentCode());
                setScores(cnisData.getScores(CNISData.DOCUMENT_CODE),
                        CNISData.DOCUMENT_CODE);
                dataImproved = true;
            }
            // Issuing country
            if (isNewFieldResultBetter(cnisData, CNISData.ISSUING_COUNTRY,
                    isCompositeCheckDigitCorrect(), cnisData.isCompositeCheckDigitCorrect())) {
                setIssuingCountry(cnisData.getIssuingCountry());
                setScores(cnisData.getScores(CNISData.ISSUING_COUNTRY),
                        CNISData.ISSUING_COUNTRY);
                dataImproved = true;
            }
            // Issuing department
            if (isNewFieldResultBetter(cnisData, CNISData.ISSUING_DEPARTMENT,
                    isCompositeCheckDigitCorrect(), cnisData.isCompositeCheckDigitCorrect())) {
                setIssuingDepartment(cnisData.getIssuingDepartment());
                setScores(cnisData.getScores(CNISData.ISSUING_DEPARTMENT),
                        CNISData.ISSUING_DEPARTMENT);
                dataImproved = true;
            }
            // Issuing department 2
            if (isNewFieldResultBetter(cnisData, CNISData.ISSUING_DEPARTMENT_2,
                    isCompositeCheckDigitCorrect(), cnisData.isCompositeCheckDigitCorrect())) {
                setIssuingDepartment2(cnisData.getIssuingDepartment2());
                setScores(cnisData.getScores(CNISData.ISSUING_DEPARTMENT_2),
                        CNISData.ISSUING_DEPARTMENT_2);
                dataImproved = true;
            }
            // Issuing office
            if (isNewFieldResultBetter(cnisData, CNISData.ISSUING_OFFICE,
                    isCompositeCheckDigitCorrect(), cnisData.isCompositeCheckDigitCorrect())) {
                setIssuingOffice(cnisData.getIssuingOffice());
                setScores(cnisData.getScores(CNISData.ISSUING_OFFICE),
                        CNISData.ISSUING_OFFICE);
                dataImproved = true;
            }
            // Date of issue
            if (isNewFieldResultBetter(cnisData, CNISData.DATE_OF_ISSUE,
                    isCompositeCheckDigitCorrect(), cnisData.isCompositeCheckDigitCorrect())) {
                setDateOfIssue(cnisData.getDateOfIssue());
                setScores(cnisData.getScores(CNISData.DATE_OF_ISSUE),
                        CNISData.DATE_OF_ISSUE);
                dataImproved = true;
            }
            // Document number / document number check digit
            if (isNewFieldResultBetter(cnisData, CNISData.DOCUMENT_NUMBER,
                    CNISData.DOCUMENT_NUMBER_CHECK_DIGIT, isCompositeCheckDigitCorrect(),
                    cnisData.isCompositeCheckDigitCorrect())) {
                // This span, line 1 columns 0 to 11, also covers the date of issue and issuing
                // department 2 merged above. The value copied here spans those columns too.
                setDocumentNumber(cnisData.getDocumentNumber());
                setScores(cnisData.getScores(CNISData.DOCUMENT_NUMBER),
                        CNISData.DOCUMENT_NUMBER);
                setDocumentNumberCheckDigit(cnisData.getDocumentNumberCheckDigit());
                setScores(cnisData.getScores(CNISData.DOCUMENT_NUMBER_CHECK_DIGIT),
                        CNISData.DOCUMENT_NUMBER_CHECK_DIGIT);
                machineReadableZoneImproved = true;
                dataImproved = true;
            }
            // Date of birth / date of birth check digit
            if (isNewFieldResultBetter(cnisData, CNISData.DATE_OF_BIRTH,
                    CNISData.DATE_OF_BIRTH_CHECK_DIGIT, isCompositeCheckDigitCorrect(),
                    cnisData.isCompositeCheckDigitCorrect())) {
                setDateOfBirth(cnisData.getDateOfBirth());
                setScores(cnisData.getScores(CNISData.DATE_OF_BIRTH),
                        CNISData.DATE_OF_BIRTH);
                setDateOfBirthCheckDigit(cnisData.getDateOfBirthCheckDigit());
                setScores(cnisData.getScores(CNISData.DATE_OF_BIRTH_CHECK_DIGIT),
                        CNISData.DATE_OF_BIRTH_CHECK_DIGIT);
                machineReadableZoneImproved = true;
                dataImproved = true;
            }
            // Gender
            if (isNewFieldResultBetter(cnisData, CNISData.GENDER,
                    isCompositeCheckDigitCorrect(), cnisData.isCompositeCheckDigitCorrect())) {
                setGender(cnisData.getGender());
                setScores(cnisData.getScores(CNISData.GENDER),
                        CNISData.GENDER);
                dataImproved = true;
            }
            // First name
            if (isNewFieldResultBetter(cnisData, CNISData.FIRST_NAME,
                    isCompositeCheckDigitCorrect(), cnisData.isCompositeCheckDigitCorrect())) {
                setFirstName(cnisData.getFirstName());
                setScores(cnisData.getScores(CNISData.FIRST_NAME),
                        CNISData.FIRST_NAME);
                dataImproved = true;
            }
            // Last name
            if (isNewFieldResultBetter(cnisData, CNISData.LAST_NAME,
                    isCompositeCheckDigitCorrect(), cnisData.isCompositeCheckDigitCorrect())) {
                setLastName(cnisData.getLastName());
                setScores(cnisData.getScores(CNISData.LAST_NAME),
                        CNISData.LAST_NAME);
                dataImproved = true;
            }
            // Image
            if (machineReadableZoneImproved &&
                    mrzData.getMachineReadableZone() instanceof OCRResult) {
                super.replaceMachineReadableZone(mrzData);
            }
            // Returns true when any field was copied, whether or not the zone was replaced.
            return dataImproved;
        } else {
            return false;
        }
    }

    /**
     * Sets/replaces the composite check digit.
     *
     * @param compositeCheckDigit the new composite check digit.
     */
    public void setCompositeCheckDigit(final String compositeCheckDigit) {
        setField(compositeCheckDigit, CNISData.COMPOSITE_CHECK_DIGIT);
    }

    /**
     * Sets/replaces the date of birth.
     *
     * @param dateOfBirth the new date of birth
     */
    public void setDateOfBirth(final String dateOfBirth) {
        setField(dateOfBirth, CNISData.DATE_OF_BIRTH);
    }

    /**
     * Sets/replaces the date of birth check digit.
     *
     * @param dateOfBirthCheckDigit the new date of birth check digit
     */
    public void setDateOfBirthCheckDigit(final String dateOfBirthCheckDigit) {
        setField(dateOfBirthCheckDigit, CNISData.DATE_OF_BIRTH_CHECK_DIGIT);
    }

    /**
     * Sets/replaces the document date of issue.
     *
     * @param dateOfIssue the new document date of issue
     */
    public void setDateOfIssue(final String dateOfIssue) {
        setField(dateOfIssue, CNISData.DATE_OF_ISSUE);
    }

    /**
     * Sets/replaces the document code.
     *
     * @param documentCode the new document code
     */
    public void setDocumentCode(final String documentCode) {
        setField(documentCode, CNISData.DOCUMENT_CODE);
    }

    /**
     * Sets/replaces the document number.
     *
     * @param documentNumber the new document number
     */
    public void setDocumentNumber(final String documentNumber) {
        setField(documentNumber, CNISData.DOCUMENT_NUMBER);
    }

    /**
     * Sets/replaces the document number check digit.
     *
     * @param documentNumberCheckDigit the new document number check digit
     */
    public void setDocumentNumberCheckDigit(final String documentNumberCheckDigit) {
        setField(documentNumberCheckDigit, CNISData.DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    /**
     * Sets/replaces the first name. The field is sometimes shorter than the field length. In such
     * cases, the field value is padded to the right with spaces.
     *
     * @param firstName the new first name
     */
    public void setFirstName(final String firstName) {
        setField(firstName, CNISData.FIRST_NAME, true);
    }

    /**
     * Sets/replaces the single-character gender indication.
     *
     * @param gender the single-character gender indication.
     */
    public void setGender(final String gender) {
        setField(gender, CNISData.GENDER);
    }

    /**
     * Sets/replaces the issuing country.
     *
     * @param issuingCountry the new issuing country
     */
    public void setIssuingCountry(final String issuingCountry) {
        setField(issuingCountry, CNISData.ISSUING_COUNTRY);
    }

    /**
     * Sets/replaces the document issuing department.
     *
     * @param issuingDepartment the new issuing department
     */
    public void setIssuingDepartment(final String issuingDepartment) {
        setField(issuingDepartment, CNISData.ISSUING_DEPARTMENT);
    }

    /**
     * Sets/replaces the second part of the issuing department.
     *
     * @param issuingDepartment2 the three second digits of the issuing department
     */
    public void setIssuingDepartment2(final String issuingDepartment2) {
        setField(issuingDepartment2, CNISData.ISSUING_DEPARTMENT_2);
    }

    /**
     * Sets/replaces the document issuing office.
     *
     * @param issuingOffice the new issuing office
     */
    public void setIssuingOffice(final String issuingOffice) {
        setField(issuingOffice, CNISData.ISSUING_OFFICE);
    }

    /**
     * Sets/replaces the last name. The field is sometimes shorter than the field length. In such
     * cases, the field value is padded to the right with spaces.
     *
     * @param lastName the new last name
     */
    public void setLastName(final String lastName) {
        setField(lastName, CNISData.LAST_NAME, true);
    }
}
