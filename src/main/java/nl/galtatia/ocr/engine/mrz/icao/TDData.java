/*
 * Defines the shared behaviour of the travel-document MRZ data types on top of MRZData: subclasses
 * supply per-field text, bitmap, setter and check-digit accessors, and this class builds
 * validation, correction and layout logic from them. assumptionsCorrect and doAssumptions run the
 * same nine field checks, the first testing character classes and the second rewriting each value
 * through the matching interpret method. A document number longer than its base field is stored
 * with a '<' in its check-digit slot, and its overflow, followed by the real check digit, goes in
 * a second field. setDocumentNumberAndCheckDigit writes that layout, while the parse, bitmap and
 * score helpers read it back. Names are split at '<<' into surname and given-name parts, both as
 * text and as cropped bitmaps.
 */
package nl.galtatia.ocr.engine.mrz.icao;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.annotation.Keep;

import textutil.LogText;

import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MRZField;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

@Keep
public abstract class TDData extends MRZData {

    public TDData(MachineReadableZone mrz, boolean fullscan) {
        super(mrz, fullscan);
    }

    /**
     * The text accessors are what assumptionsCorrect, doAssumptions and the name and
     * document-number helpers below read, so each subclass decides where every value lives in its
     * zone.
     */
    public abstract String getDateOfBirth();
    public abstract String getDateOfBirthCheckDigit();
    public abstract String getDateOfExpiry();
    public abstract String getDateOfExpiryCheckDigit();
    public abstract String getDocumentCode();
    public abstract String getDocumentNumber();
    public abstract String getDocumentNumberCheckDigit();
    public abstract String getFirstName();
    public abstract String getGender();
    public abstract String getIssuingCountry();
    public abstract String getLastName();
    public abstract String getName();
    public abstract String getNationality();
    public abstract String getOptionalData();

    public abstract Bitmap getDateOfBirthBitmap();
    public abstract Bitmap getDateOfBirthCheckDigitBitmap();
    public abstract Bitmap getDateOfExpiryBitmap();
    public abstract Bitmap getDateOfExpiryCheckDigitBitmap();
    public abstract Bitmap getDocumentCodeBitmap();
    public abstract Bitmap getDocumentNumberBitmap();
    public abstract Bitmap getDocumentNumberCheckDigitBitmap();
    public abstract Bitmap getFirstNameBitmap();
    public abstract Bitmap getGenderBitmap();
    public abstract Bitmap getIssuingCountryBitmap();
    public abstract Bitmap getLastNameBitmap();
    public abstract Bitmap getNameBitmap();
    public abstract Bitmap getNationalityBitmap();
    public abstract Bitmap getOptionalDataBitmap();

    public abstract void setDateOfBirth(String dateOfBirth);

    public abstract void setDateOfBirthCheckDigit(String dateOfBirthCheckDigit);

    public abstract void setDateOfExpiry(String dateOfExpiry);

    public abstract void setDateOfExpiryCheckDigit(String dateOfExpiryCheckDigit);

    public abstract void setDocumentCode(String documentCode);

    public abstract void setDocumentNumber(String documentNumber);

    public abstract void setDocumentNumberCheckDigit(String documentNumberCheckDigit);

    public abstract void setFirstName(String firstName);

    public abstract void setGender(String gender);

    public abstract void setIssuingCountry(String issuingCountry);

    public abstract void setLastName(String lastName);

    public abstract void setName(String name);

    public abstract void setNationality(String nationality);

    public abstract void setOptionalData(String optionalData);

    @Override
    public boolean assumptionsCorrect() {
        return(
                isNumeric(getDateOfBirth(), true) &&
                isNumeric(getDateOfExpiry(), true) &&
                isGender(getGender(), true) &&
                isAlpha(getIssuingCountry(), true) &&
                isAlpha(getNationality(), true) &&
                isAlpha(getName(), true) &&
                isNumeric(getDocumentNumberCheckDigit(), true) &&
                isNumeric(getDateOfBirthCheckDigit(), false) &&
                isNumeric(getDateOfExpiryCheckDigit(), false)
        );
    }

    @Override
    public void doAssumptions() {
        setDateOfBirth(interpretAsNumeric(getDateOfBirth(), true));
        setDateOfExpiry(interpretAsNumeric(getDateOfExpiry(), true));
        setGender(interpretAsGender(getGender(), true));
        setIssuingCountry(interpretAsAlpha(getIssuingCountry(), true));
        setNationality(interpretAsAlpha(getNationality(), true));
        setName(interpretAsAlpha(getName(), true));
        setDocumentNumberCheckDigit(interpretAsNumeric(getDocumentNumberCheckDigit(), true));
        setDateOfBirthCheckDigit(interpretAsNumeric(getDateOfBirthCheckDigit(), false));
        setDateOfExpiryCheckDigit(interpretAsNumeric(getDateOfExpiryCheckDigit(), false));
    }

    @Deprecated
    public abstract boolean isCompositeCheckDigitCorrect();

    public abstract boolean isDateOfBirthCheckDigitCorrect();

    public abstract boolean isDateOfExpiryCheckDigitCorrect();

    public abstract boolean isDocumentNumberCheckDigitCorrect();

    /**
     * Picks which character decides the document-number check-digit score, using the same backward
     * scan as parseDocumentNumberCheckDigit.
     */
    @Deprecated
    public boolean documentNumberCheckDigitScoreHigh(MRZField checkDigit, MRZField number) {
        String cdString = getField(checkDigit);
        String dnString = getField(number);
        // Starts one position before the last '<' and walks left past further fillers, so
        // lastIndex ends on the last real character, which is the moved check digit. For
        // "ABC12<<<<" it stops at index 4, the '2'.
        int lastIndex = dnString.lastIndexOf("<") -1;
        while (lastIndex > -1 && dnString.charAt(lastIndex) == '<') {
            --lastIndex;
        }
        // A '<' in the check-digit slot means the digit moved into the number field, so that
        // single character is scored instead of the slot.
        if (cdString.equals("<") && lastIndex > -1) {
            return isScoreHigh(new MRZField(number.getLine(), number.getOffset() + lastIndex, 1));
        } else {
            return isScoreHigh(checkDigit);
        }
    }

    /**
     * Get the Document Number bitmap and the Extended Document Number bitmap
     * and combine them into one bitmap.
     * @param documentNumber    MRZField for the non-extended bitmap
     * @param extensionField    MRZField for the extension
     * @return Combined copy of the Document Number bitmap and the Extended Document Number bitmap
     */
    public Bitmap getExtendedDocumentNumberBitmap(MRZField documentNumber, MRZField extensionField) {
        // The extension spans only as many characters as the stored document number exceeds the
        // base field: 13 characters over a 9-character field gives a 4-character field at the
        // extension's start.
        MRZField extension = new MRZField(extensionField.getLine(), extensionField.getOffset(), getDocumentNumber().length() - documentNumber.getLength());

        Bitmap dn = getBitmapFromField(documentNumber);
        Bitmap ext = getBitmapFromField(extension);

        // If either crop is unavailable, no combined image can be built.
        if (dn == null || ext == null) {
            return null;
        }

        // The gap is 3 dp converted with the system display density, so at density 2.0 it is 6 px.
        int padding = Math.round(3f * Resources.getSystem().getDisplayMetrics().density);

        int newWidth = dn.getWidth() + ext.getWidth() + padding;
        int newHeight = Math.max(dn.getHeight(), ext.getHeight());

        Bitmap result = Bitmap.createBitmap(newWidth, newHeight, dn.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        int dnLeft = 0;
        // Both parts are centred vertically. Heights 40 and 30 give a 40 px canvas, with the
        // number drawn at top 0 and the extension at round(20 - 15) = 5.
        int dnTop = Math.round(result.getHeight() / 2f - dn.getHeight() / 2f);
        canvas.drawBitmap(dn, dnLeft, dnTop, null);
        int extLeft = dn.getWidth() + padding;
        int extTop = Math.round(result.getHeight() / 2f - ext.getHeight() / 2f);
        canvas.drawBitmap(ext, extLeft, extTop, null);
        return result;
    }

    /**
     * Get the bitmap of the check digit that follows the extended part of the Document Number.
     * @param documentNumber    MRZField for the non-extended Document Number
     * @param checkDigit        MRZField for the check digit
     * @param original          MRZField the extension is placed in
     * @return Bitmap of the check digit
     */
    public Bitmap getExtendedDocumentNumberCheckDigitBitmap(MRZField documentNumber, MRZField checkDigit, MRZField original) {
        int line = original.getLine();
        // The check digit follows the overflow characters, so it is shifted by their count: 13
        // characters over a 9-character base puts it 4 positions into the original field.
        int offset = original.getOffset() + getDocumentNumber().length() - documentNumber.getLength();
        int length = checkDigit.getLength();
        return getBitmapFromField(new MRZField(line, offset, length));
    }

    /**
     * Returns one '<'-separated part of an MRZ name with its fillers turned into spaces and
     * trimmed. Index 0 is the part before the separator and index 1 the part after it.
     */
    public String getName(String name, int nameIndex) {
        // \b on both sides means only a "<<" between two word characters splits.
        // "SMITH<<JOHN<PAUL<<<<" gives ["SMITH", "JOHN<PAUL<<<<"], because the trailing fillers
        // are not followed by a word character.
        String[] names = name.split("\\b[<]{2}\\b");
        if (names.length == 0) {
            return "";
        }
        // A name starting with "<<" is never split there, so "<<JOHN" stays one part. Index 0
        // (surname) is empty and index 1 reads names[0], giving "JOHN".
        if (names[0].startsWith("<<")) {
            if (nameIndex == 0) {
                return "";
            }
            return names[nameIndex - 1].replace("<", " ").trim();
        }
        // A name with no separator has no second part, so every index above 0 yields an empty
        // string.
        if (names.length == 1 && nameIndex > 0) {
            return "";
        }
        if (nameIndex >= 0 && names.length > nameIndex) {
            return names[nameIndex].replace("<", " ").trim();
        }
        // An index outside the split parts, such as a negative one, returns the raw input
        // unchanged.
        return name;
    }

    /**
     * Crops the bitmap of one name part, following the same split and cases as getName(String,
     * int) so that text and image agree.
     */
    public Bitmap getNameBitmap(int nameIndex, MRZField nameField) {
        String[] names = getName().split("\\b[<]{2}\\b");
        if (names.length == 0) {
            // An empty part still returns an image: 1 px wide and as tall as the full name bitmap,
            // so callers can lay it out without null checks.
            return Bitmap.createBitmap(1, getNameBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (names[0].startsWith("<<")) {
            if (nameIndex == 0) {
                return Bitmap.createBitmap(1, getNameBitmap().getHeight(), Bitmap.Config.ARGB_8888);
            }
            int length = names[nameIndex - 1].replace("<", " ").trim().length();
            if (length == 0) {
                return Bitmap.createBitmap(1, getNameBitmap().getHeight(), Bitmap.Config.ARGB_8888);
            }
            int line = nameField.getLine();
            // Skips the two leading fillers. The length is the trimmed part, so "<<JOHN<<<" crops
            // 4 characters from offset + 2.
            int offset = nameField.getOffset() + 2;
            return getBitmapFromField(new MRZField(line, offset, length));
        }
        if (names.length == 1 && nameIndex > 0) {
            return Bitmap.createBitmap(1, getNameBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (nameIndex >= 0 && names.length > nameIndex) {
            int length = names[nameIndex].replace("<", " ").trim().length();
            if (nameIndex == 0) {
                int line = nameField.getLine();
                int offset = nameField.getOffset();
                return getBitmapFromField(new MRZField(line, offset, length));
            }
            if (nameIndex > 0) {
                int line = nameField.getLine();
                // Later parts start after the first part and its two-character separator. For
                // "SMITH<<JOHN" at offset 5, the crop for index 1 starts at 5 + 5 + 2 = 12 with
                // length 4.
                int offset = nameField.getOffset() + names[0].length() + 2;
                return getBitmapFromField(new MRZField(line, offset, length));
            }
        }
        // Reached for indexes outside the split parts; the whole name bitmap is returned.
        return getNameBitmap();
    }

    /**
     * Check whether the part of the name should be read at all or whether it is just empty space.
     * @param nameField MRZField for the name
     * @param index     index of the name part
     * @return True if the score is high enough for this part of name to be read.
     */
    @Deprecated
    public boolean isNameScoreHigh(MRZField nameField, int index) {
        String name = getField(nameField);
        int length = getName(name, index).length();
        int offset = 0;

        if (index != 0) {
            // For "SMITH<<JOHN" and index 1, indexOf gives 5, so the part starts 7 characters into
            // the field.
            offset += name.indexOf("<<") + 2;
        }

        // A part that would run past the zone's line width is rejected before any score lookup.
        if (nameField.getOffset() + offset + length > machineReadableZone.getLineWidth()) {
            return false;
        }

        return isScoreHigh(new MRZField(nameField.getLine(), nameField.getOffset() + offset, length));
    }

    @Deprecated
    public abstract boolean isNameScoreHigh();
    @Deprecated
    public abstract boolean isLastNameScoreHigh();
    @Deprecated
    public abstract boolean isFirstNameScoreHigh();
    public abstract boolean isDateOfBirthScoreHigh();
    @Deprecated
    public abstract boolean isDateOfExpiryScoreHigh();
    @Deprecated
    public abstract boolean isDocumentCodeScoreHigh();
    @Deprecated
    public abstract boolean isDocumentNumberScoreHigh();
    @Deprecated
    public abstract boolean isDocumentNumberCheckDigitScoreHigh();
    @Deprecated
    public abstract boolean isGenderScoreHigh();
    @Deprecated
    public abstract boolean isIssuingCountryScoreHigh();
    @Deprecated
    public abstract boolean isNationalityScoreHigh();
    @Deprecated
    public abstract boolean isOptionalDataScoreHigh();
    @Deprecated
    public abstract boolean isCompositeCheckDigitScoreHigh();

    public abstract boolean isDateOfBirthCheckDigitScoreHigh();
    @Deprecated
    public abstract boolean isDateOfExpiryCheckDigitScoreHigh();

    /**
     * Check whether the Document Number, including a possible extension, has a score high enough to be read.
     *
     * @param documentNumber    MRZField for the Document Number
     * @param checkDigit        MRZField for the Document Number Check Digit
     * @param originalField     Field to base the Extended Document Number on
     * @return True if the score of the Document Number (and its extension) is high enough to be read.
     */
    @Deprecated
    public boolean documentNumberScoreHigh(MRZField documentNumber, MRZField checkDigit, MRZField originalField) {
        String cdString = getField(checkDigit);
        String dnString = getField(originalField);
        // Uses the same scan as the check-digit helpers; lastIndex ends on the moved check digit,
        // so a field of that length covers only the overflow. For "ABC12<<<<" that is length 4,
        // "ABC1".
        int lastIndex = dnString.lastIndexOf("<") -1;
        while (lastIndex > -1 && dnString.charAt(lastIndex) == '<') {
            --lastIndex;
        }
        if (cdString.equals("<") && lastIndex > -1) {
            return isScoreHigh(documentNumber)
                    && isScoreHigh(new MRZField(originalField.getLine(), originalField.getOffset(), lastIndex));
        } else {
            return isScoreHigh(documentNumber);
        }
    }

    /**
     * Set the correct value for Document Number and Document Number Check Digit
     *
     * @param documentNumber        MRZField for the Document Number
     * @param checkDigit            MRZField for the Document Number Check Digit
     * @param extendedField         MRZField for the Extended Document Number
     * @param documentNumberString  Value of the Document Number
     * @param checkDigitString      Value of the Document Number Check Digit
     */
    public void setDocumentNumberAndCheckDigit(MRZField documentNumber, MRZField checkDigit, MRZField extendedField, String documentNumberString, String checkDigitString) {
        if (documentNumberString.length() > documentNumber.getLength()) {
            // The overflow plus check digit fills the extension. For a 9-character base,
            // "ABCDEFGHIJKL" with digit "3" stores "JKL3" there, "ABCDEFGHI" in the base and "<"
            // in the check-digit slot.
            setField(documentNumberString.substring(documentNumber.getLength()) + checkDigitString, extendedField, true);
            setField(documentNumberString.substring(0, documentNumber.getLength()), documentNumber);
            setField("<", checkDigit); // check digit moves into the extended field
        } else if (getDocumentNumber().length() > documentNumber.getLength()) {
            setField("<", extendedField, true);
            setField(documentNumberString, documentNumber, true);
            setField(checkDigitString, checkDigit);
        } else {
            setField(documentNumberString, documentNumber, true);
            setField(checkDigitString, checkDigit);
        }
    }

    /**
     * Rebuilds the full document number: the base field alone, or, when the check-digit slot holds
     * '<', the base joined with the extension text that comes before the moved check digit.
     */
    public String parseDocumentNumber(MRZField documentNumber, MRZField checkDigit, MRZField originalDocumentNumber) {
        String dnString = getField(documentNumber);
        String cdString = getField(checkDigit);
        String originalDN = getField(originalDocumentNumber);

        // The pre-decrement starts the scan one before the last '<', matching the other helpers.
        // For "ABC12<<<<" lastIndex stops at 4, so substring(0, 4) is "ABC1" without the check
        // digit. With no '<', lastIndex becomes -2 and the base is returned.
        int lastIndex = originalDN.lastIndexOf("<");
        while (--lastIndex > -1 && originalDN.charAt(lastIndex) == '<') {}

        if (cdString.equals("<") && lastIndex > -1) {
            return LogText.join(dnString, originalDN.substring(0, lastIndex));
        } else {
            return dnString;
        }
    }

    /**
     * Returns the check digit from its own slot, or, when that slot holds '<', the single
     * character just before the extension's trailing fillers.
     */
    public String parseDocumentNumberCheckDigit(MRZField checkDigit, MRZField originalDocumentNumber) {
        String cdString = getField(checkDigit);
        String originalDN = getField(originalDocumentNumber);

        // For "ABC12<<<<" the scan stops at index 4 and returns "2". A field with no '<' starts at
        // -2 and falls through to the slot's value.
        int lastIndex = originalDN.lastIndexOf("<") -1;

        while (lastIndex > -1 && originalDN.charAt(lastIndex) == '<') {
            --lastIndex;
        }

        if (cdString.equals("<") && lastIndex > -1) {
            return originalDN.substring(lastIndex, lastIndex +1);
        } else {
            return cdString;
        }
    }

    /**
     * Encodes names in MRZ form: spaces become '<' and "<<" separates surname from given names, so
     * "JOHN PAUL" and "VAN DYKE" give "VAN<DYKE<<JOHN<PAUL".
     */
    public String toName(String firstName, String lastName) {
        return lastName.replaceAll(" ", "<") + "<<" + firstName.replaceAll(" ", "<");
    }

    @Deprecated
    public abstract Bitmap getCompositeCheckDigitBitmap();
    @Deprecated
    public abstract String getCompositeCheckDigit();
    @Deprecated
    public abstract String getCompositeInput();
}
