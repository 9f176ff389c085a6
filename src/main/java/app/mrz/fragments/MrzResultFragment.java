/*
 * Builds the result screen shown after an MRZ scan. It reads the stored MRZResult from ReadIDData
 * and fills the base class's table sections with one row per recognized field, each tinted by a
 * three-level ResultStatus. Each field's status comes from the OCR engine's check-digit and score
 * flags and is merged into a running overall status, where the worst status wins by enum ordinal;
 * that overall status then colors the raw MRZ text lines. Which fields appear depends on the
 * configured MRZResultMode and on the concrete MRZData subtype, and when no MRZData exists the NFC
 * access key is shown instead. onCreateView and initViews build the same content, and
 * getNextFragmentClass decides whether the flow moves on to the NFC reader or finishes.
 */
package app.mrz.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.widget.AutoSizeableTextView;
import androidx.fragment.app.Fragment;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.MRZResultMode;
import com.pelmelin.core.events.MRZProcessFinished;
import com.pelmelin.core.events.MRZResultFinished;
import com.pelmelin.core.events.MRZResultStarted;
import com.pelmelin.core.fragments.BaseResultFragment;
import com.pelmelin.core.fragments.Finish;
import com.pelmelin.core.results.CANNFCAccessKey;
import com.pelmelin.core.results.EDLNFCAccessKey;
import com.pelmelin.core.results.ICAONFCAccessKey;
import com.pelmelin.core.results.NFCAccessKey;
import com.pelmelin.core.utils.FormatUtils;
import com.pelmelin.core.utils.LogUtils;
import com.pelmelin.core.utils.ReflectionUtils;
import com.pelmelin.mrz.results.MRZResult;

import eu.quamera.passportreader.R;

import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.cnis.CNISData;
import nl.galtatia.ocr.engine.mrz.edl.EDLData;
import nl.galtatia.ocr.engine.mrz.edl.EDLFraData;
import nl.galtatia.ocr.engine.mrz.icao.MRVAData;
import nl.galtatia.ocr.engine.mrz.icao.MRVBData;
import nl.galtatia.ocr.engine.mrz.icao.TD1Data;
import nl.galtatia.ocr.engine.mrz.icao.TD2Data;
import nl.galtatia.ocr.engine.mrz.icao.TD3Data;
import nl.galtatia.ocr.engine.mrz.icao.TDData;
import nl.galtatia.ocr.engine.mrz.vehicle.VehicleData;
import nl.galtatia.ocr.engine.mrz.vehicle.VehicleFraData;

/**
 * Relies on inherited state: tlContent as the row container, plus configuration, mrzConfiguration,
 * nfcConfiguration, resourcesConfiguration and internalDocumentType. The building methods test the
 * configurations for null before using them, and all status handling goes through the nested
 * ResultStatus enum.
 */
public class MrzResultFragment extends BaseResultFragment {
    /**
     * Adds a row with isDocumentField set to true and hands back the same status, so a caller can
     * compute, draw and merge in one step. The returned value does not tell whether a row was
     * actually drawn.
     */
    public final ResultStatus addStatusRow(@StringRes int textResourceId, String text, boolean checkDigitText, Bitmap croppedBitmap, ResultStatus status) {
        addStatusRowWithOption(textResourceId, text, checkDigitText, croppedBitmap, status, true);
        return status;
    }

    /**
     * Adds a labelled value row to tlContent, passing the crop bitmap and the MRZ-crop label to
     * the base addText. It then makes the value single-line, ellipsized and auto-sized. If there
     * is no Context, nothing is added. If addText returns null or resourcesConfiguration is null,
     * the row is added but left unstyled. The status is returned unchanged in every case.
     */
    public final ResultStatus addStatusRowWithOption(@StringRes int textResourceId, String text, boolean checkDigitText, Bitmap croppedBitmap, ResultStatus status, boolean isDocumentField) {
        // getContext is null while the fragment is detached, and getString also needs an attached
        // fragment, so the whole row is skipped in that state.
        Context context = getContext();
        if (context != null) {
            ViewGroup textLayout = addText(tlContent, getString(textResourceId), getString(R.string.readid_mrz_crop), text, null, checkDigitText, true, croppedBitmap, isDocumentField);
            if (textLayout != null && resourcesConfiguration != null) {
                // tvValue is used without a null check, so every layout that addText returns must
                // contain this id.
                TextView tvValue = textLayout.findViewById(R.id.tvValue);
                // A single line with a trailing ellipsis keeps long values such as names from
                // wrapping the table row, while auto-size below first shrinks the text toward its
                // 8 sp minimum.
                tvValue.setMaxLines(1);
                tvValue.setEllipsize(TextUtils.TruncateAt.END);
                // From API 27 (O_MR1) the framework auto-size method is called directly. Below
                // that, the value is only auto-sized if the view implements the AndroidX
                // AutoSizeableTextView interface. The literal unit 2 in that branch equals
                // TypedValue.COMPLEX_UNIT_SP, so both paths use 8 to 48 sp in 1 sp steps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    tvValue.setAutoSizeTextTypeUniformWithConfiguration(8, 48, 1, TypedValue.COMPLEX_UNIT_SP);
                } else if (tvValue instanceof AutoSizeableTextView) {
                    ((AutoSizeableTextView) tvValue).setAutoSizeTextTypeUniformWithConfiguration(8, 48, 1, 2);
                }
                // CORRECT keeps the layout's default text color; only WARNING and ERROR recolor
                // the value, using the colors resolved from resourcesConfiguration for this
                // Context.
                if (status == ResultStatus.WARNING) {
                    tvValue.setTextColor(resourcesConfiguration.getWarningColor(context));
                } else if (status == ResultStatus.ERROR) {
                    tvValue.setTextColor(resourcesConfiguration.getErrorColor(context));
                }
            }
        }
        // The status is returned even when no view was drawn, so a caller's merge into the overall
        // status never depends on UI state.
        return status;
    }

    /**
     * Adds an MRZ text section in which every line gets the same status color, normally the
     * overall status of the screen. Returns silently when either configuration or the array is
     * null. addEvenWhenNotEnabled forces the section to appear whatever the show-MRZ-text option
     * says.
     */
    public final void addMrzLines(String[] lines, ResultStatus status, boolean addEvenWhenNotEnabled) {
        if (mrzConfiguration == null || resourcesConfiguration == null || lines == null) {
            return;
        }

        // && binds tighter than ||, so this reads: forced, or (driver's license in ACCESS_CONTROL
        // mode), or the show-MRZ-text option is on. Example: with internalDocumentType
        // DRIVERS_LICENSE and mode ACCESS_CONTROL, the lines appear even with the option off and
        // the flag false.
        if (addEvenWhenNotEnabled
                || internalDocumentType == InternalDocumentType.DRIVERS_LICENSE && mrzConfiguration.getMRZResultMode() == MRZResultMode.ACCESS_CONTROL
                || mrzConfiguration.isShowMRZTextEnabled()) {
            // The section is fetched once and filled line by line, then handed to
            // addSectionIfHasContent after the loop, so an empty array still reaches that call
            // with no rows in it.
            TableLayout tlMRZ = getH2Section(R.string.readid_mrz_text);
            for (int index = 0; index < lines.length; index++) {
                Context context = getContext();
                // The third argument is true only for index 0, so the first line is added with a
                // different flag than the rest. Each element is passed to addText as it is.
                TextView mrzTextView = addText(tlMRZ, lines[index], index == 0);
                // Context is read again for each line. If it is null or addText returned no view,
                // that line keeps its default color while the loop carries on.
                if (context != null && mrzTextView != null) {
                    if (status == ResultStatus.WARNING) {
                        mrzTextView.setTextColor(resourcesConfiguration.getWarningColor(context));
                    } else if (status == ResultStatus.ERROR) {
                        mrzTextView.setTextColor(resourcesConfiguration.getErrorColor(context));
                    }
                }
            }

            addSectionIfHasContent(tlMRZ);
        }
    }

    /**
     * Renders every field the MRZ data carries for its type: TDData subtypes (TD1Data, TD2Data,
     * TD3Data, MRVAData, MRVBData), EDLData (with more fields for EDLFraData), CNISData and
     * VehicleFraData. For each field a status is computed, the row is added and the status is
     * merged into overallStatus. Each branch ends by adding the MRZ lines in the resulting color.
     * The method is shared by the ALL mode and by the fallbacks of the restricted modes.
     */
    public final void addMrzDataSections(MRZData mrzData) {
        // Starts at CORRECT, the lowest ordinal, so a merged WARNING or ERROR raises it and
        // nothing merged later lowers it.
        ResultStatus overallStatus = ResultStatus.CORRECT;
        ResultStatus innerStatus;

        // The fields shared by all TDData come first. The concrete subtype only decides the
        // optional-data rows and which composite check is consulted.
        if (mrzData instanceof TDData) {
            TDData tdData = (TDData) mrzData;

            addH2Section(R.string.readid_document_information);
            String documentNumber = tdData.getDocumentNumber();
            Bitmap documentNumberBitmap = tdData.getDocumentNumberBitmap();
            // Fields with a check digit use three levels. A failed check digit is ERROR. A passing
            // one is CORRECT when either the check-digit character or the field itself scored
            // high, and WARNING otherwise. Example: check digit passes, its score is low and the
            // field score is high, which gives CORRECT.
            if (tdData.isDocumentNumberCheckDigitCorrect()) {
                if (tdData.isDocumentNumberCheckDigitScoreHigh() || tdData.isDocumentNumberScoreHigh()) {
                    overallStatus = ResultStatus.CORRECT;
                } else {
                    overallStatus = ResultStatus.WARNING;
                }
            } else {
                overallStatus = ResultStatus.ERROR;
            }
            // The first status computed is assigned to overallStatus directly, which is the same
            // as merging it into the starting CORRECT. The row is passed checkDigitText true and
            // isDocumentField false.
            addStatusRowWithOption(R.string.readid_document_number, documentNumber, true, documentNumberBitmap, overallStatus, false);
            if (overallStatus == ResultStatus.CORRECT) {
                overallStatus = ResultStatus.CORRECT;
            }

            String issuingCountry = tdData.getIssuingCountry();
            Bitmap issuingCountryBitmap = tdData.getIssuingCountryBitmap();
            // Fields without a check digit can only be CORRECT or WARNING, decided by the single
            // score flag, so a misread country code never turns the lines to the error color on
            // its own.
            if (tdData.isIssuingCountryScoreHigh()) {
                innerStatus = ResultStatus.CORRECT;
            } else {
                innerStatus = ResultStatus.WARNING;
            }
            addStatusRow(R.string.readid_issuing_country, issuingCountry, false, issuingCountryBitmap, innerStatus);
            // Worst-wins merge: the enum order CORRECT, WARNING, ERROR makes the higher ordinal
            // the more severe. Example: overall WARNING with inner ERROR gives ERROR, and overall
            // ERROR with inner WARNING stays ERROR.
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }

            String documentCode = tdData.getDocumentCode();
            Bitmap documentCodeBitmap = tdData.getDocumentCodeBitmap();
            if (tdData.isDocumentCodeScoreHigh()) {
                innerStatus = ResultStatus.CORRECT;
            } else {
                innerStatus = ResultStatus.WARNING;
            }
            // Document code follows the score-only rule like the issuing country, and is merged
            // the same way.
            addStatusRow(R.string.readid_document_code, documentCode, false, documentCodeBitmap, innerStatus);
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }

            String dateOfExpiry = tdData.getDateOfExpiry();
            Bitmap dateOfExpiryBitmap = tdData.getDateOfExpiryBitmap();
            // The expiry date carries its own check digit, so it follows the same three-level rule
            // as the document number and can push the overall status to ERROR.
            if (tdData.isDateOfExpiryCheckDigitCorrect()) {
                if (tdData.isDateOfExpiryCheckDigitScoreHigh() || tdData.isDateOfExpiryScoreHigh()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
            } else {
                innerStatus = ResultStatus.ERROR;
            }
            addStatusRow(R.string.readid_date_of_expiry, dateOfExpiry, false, dateOfExpiryBitmap, innerStatus);
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }
            // The row order in this method is the display order, so the rows below follow the
            // personal-information heading.
            addH2Section(R.string.readid_personal_information);

            String lastName = tdData.getLastName();
            Bitmap lastNameBitmap = tdData.getLastNameBitmap();
            if (tdData.isLastNameScoreHigh()) {
                innerStatus = ResultStatus.CORRECT;
            } else {
                innerStatus = ResultStatus.WARNING;
            }
            // In this branch, last name is the only personal row passed isDocumentField false
            // through addStatusRowWithOption; first name, nationality, birth date and gender go
            // through addStatusRow, which passes true.
            addStatusRowWithOption(R.string.readid_last_name, lastName, false, lastNameBitmap, innerStatus, false);
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }

            String firstName = tdData.getFirstName();
            Bitmap firstNameBitmap = tdData.getFirstNameBitmap();
            if (tdData.isFirstNameScoreHigh()) {
                innerStatus = ResultStatus.CORRECT;
            } else {
                innerStatus = ResultStatus.WARNING;
            }
            addStatusRow(R.string.readid_first_name, firstName, false, firstNameBitmap, innerStatus);
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }

            // Nationality is score-only, so a low score gives WARNING and never ERROR.
            String nationality = tdData.getNationality();
            Bitmap nationalityBitmap = tdData.getNationalityBitmap();
            if (tdData.isNationalityScoreHigh()) {
                innerStatus = ResultStatus.CORRECT;
            } else {
                innerStatus = ResultStatus.WARNING;
            }
            addStatusRow(R.string.readid_nationality, nationality, false, nationalityBitmap, innerStatus);
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }

            String dateOfBirth = tdData.getDateOfBirth();
            Bitmap dateOfBirthBitmap = tdData.getDateOfBirthBitmap();
            // Date of birth is the third field with a check-digit test in this branch, so a failed
            // digit here alone is enough to make the MRZ lines take the error color.
            if (tdData.isDateOfBirthCheckDigitCorrect()) {
                if (tdData.isDateOfBirthCheckDigitScoreHigh() || tdData.isDateOfBirthScoreHigh()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
            } else {
                innerStatus = ResultStatus.ERROR;
            }
            addStatusRow(R.string.readid_date_of_birth, dateOfBirth, false, dateOfBirthBitmap, innerStatus);
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }

            // Gender is the last shared personal field and is score-only.
            String gender = tdData.getGender();
            Bitmap genderBitmap = tdData.getGenderBitmap();
            if (tdData.isGenderScoreHigh()) {
                innerStatus = ResultStatus.CORRECT;
            } else {
                innerStatus = ResultStatus.WARNING;
            }
            addStatusRow(R.string.readid_gender, gender, false, genderBitmap, innerStatus);
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }
            // The heading is added before the subtype dispatch, so the optional rows of every
            // subtype handled below sit under it.
            addH2Section(R.string.readid_optional_information);

            // The subtypes are tested in a fixed order and at most one branch runs; TD1Data,
            // TD2Data and TD3Data also merge a composite check, while MRVAData and MRVBData do
            // not.
            if (tdData instanceof TD1Data) {
                TD1Data documentData = (TD1Data) tdData;
                String optionalData = documentData.getOptionalData();
                Bitmap optionalDataBitmap = documentData.getOptionalDataBitmap();
                // TD1 optional data is not checked against a digit of its own here. Instead it is
                // tied to the composite check: CORRECT needs both a high score and a passing
                // composite digit, and anything else is WARNING. It never becomes ERROR, because
                // the composite failure is counted separately below.
                if (documentData.isOptionalDataScoreHigh() && documentData.isCompositeCheckDigitCorrect()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
                addStatusRowWithOption(R.string.readid_optional_data, optionalData, true, optionalDataBitmap, innerStatus, false);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }

                // The second optional field uses the same rule tied to the composite check. It is
                // added through addStatusRow, so unlike the first optional row it is flagged as a
                // document field.
                String optionalData2 = documentData.getOptionalData2();
                Bitmap optionalData2Bitmap = documentData.getOptionalData2Bitmap();
                if (documentData.isOptionalData2ScoreHigh() && documentData.isCompositeCheckDigitCorrect()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
                addStatusRow(R.string.readid_optional_data_2, optionalData2, true, optionalData2Bitmap, innerStatus);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }

                // The composite check digit gets no row of its own and only feeds overallStatus. A
                // failed composite therefore shows only in the error color of the MRZ lines.
                if (documentData.isCompositeCheckDigitCorrect()) {
                    if (documentData.isCompositeCheckDigitScoreHigh()) {
                        innerStatus = ResultStatus.CORRECT;
                    } else {
                        innerStatus = ResultStatus.WARNING;
                    }
                } else {
                    innerStatus = ResultStatus.ERROR;
                }
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }
            } else if (tdData instanceof TD2Data) {
                // TD2 has a single optional field, scored like TD1's first one and passed
                // isDocumentField false, followed by the composite check.
                TD2Data documentData = (TD2Data) tdData;
                String optionalData = documentData.getOptionalData();
                Bitmap optionalDataBitmap = documentData.getOptionalDataBitmap();
                if (documentData.isOptionalDataScoreHigh() && documentData.isCompositeCheckDigitCorrect()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
                addStatusRowWithOption(R.string.readid_optional_data, optionalData, true, optionalDataBitmap, innerStatus, false);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }

                if (documentData.isCompositeCheckDigitCorrect()) {
                    if (documentData.isCompositeCheckDigitScoreHigh()) {
                        innerStatus = ResultStatus.CORRECT;
                    } else {
                        innerStatus = ResultStatus.WARNING;
                    }
                } else {
                    innerStatus = ResultStatus.ERROR;
                }
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }
            } else if (tdData instanceof TD3Data) {
                TD3Data documentData = (TD3Data) tdData;
                String optionalData = documentData.getOptionalData();
                Bitmap optionalDataBitmap = documentData.getOptionalDataBitmap();
                // TD3 optional data has its own check digit, so unlike TD1 and TD2 it uses the
                // three-level rule and can be ERROR by itself.
                if (documentData.isOptionalDataCheckDigitCorrect()) {
                    if (documentData.isOptionalDataCheckDigitScoreHigh() || documentData.isOptionalDataScoreHigh()) {
                        innerStatus = ResultStatus.CORRECT;
                    } else {
                        innerStatus = ResultStatus.WARNING;
                    }
                } else {
                    innerStatus = ResultStatus.ERROR;
                }
                addStatusRowWithOption(R.string.readid_optional_data, optionalData, true, optionalDataBitmap, innerStatus, false);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }

                // The TD3 composite is merged after the optional row, with the same three levels
                // as the other composite checks.
                if (documentData.isCompositeCheckDigitCorrect()) {
                    if (documentData.isCompositeCheckDigitScoreHigh()) {
                        innerStatus = ResultStatus.CORRECT;
                    } else {
                        innerStatus = ResultStatus.WARNING;
                    }
                } else {
                    innerStatus = ResultStatus.ERROR;
                }
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }
            } else if (tdData instanceof MRVAData) {
                // MRVAData and MRVBData consult no composite check here. Their optional data is
                // judged by score alone and cannot produce ERROR.
                MRVAData documentData = (MRVAData) tdData;
                String optionalData = documentData.getOptionalData();
                Bitmap optionalDataBitmap = documentData.getOptionalDataBitmap();
                if (documentData.isOptionalDataScoreHigh()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
                addStatusRowWithOption(R.string.readid_optional_data, optionalData, true, optionalDataBitmap, innerStatus, false);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }
            } else if (tdData instanceof MRVBData) {
                MRVBData documentData = (MRVBData) tdData;
                String optionalData = documentData.getOptionalData();
                Bitmap optionalDataBitmap = documentData.getOptionalDataBitmap();
                if (documentData.isOptionalDataScoreHigh()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
                addStatusRowWithOption(R.string.readid_optional_data, optionalData, true, optionalDataBitmap, innerStatus, false);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }
            }

            // Runs after all rows so the lines carry the worst status of the whole document.
            // Passing false means they appear only when the show-MRZ-text option allows it, or in
            // the driver's-license access-control case handled inside addMrzLines.
            addMrzLines(mrzData.getLines(), overallStatus, false);
        } else if (mrzData instanceof EDLData) {
            // EDLFraData gets a document and personal layout, while any other EDLData shows only
            // its document code. Both variants then merge the composite check before adding the
            // lines.
            EDLData edlData = (EDLData) mrzData;

            if (edlData instanceof EDLFraData) {
                EDLFraData documentData = (EDLFraData) edlData;

                addH2Section(R.string.readid_document_information);
                String documentNumber = documentData.getDocumentNumber();
                Bitmap documentNumberBitmap = documentData.getDocumentNumberBitmap();
                // EDLFraData's document number is not checked against a digit here, so it starts
                // overallStatus at CORRECT or WARNING, never ERROR.
                if (documentData.isDocumentNumberScoreHigh()) {
                    overallStatus = ResultStatus.CORRECT;
                } else {
                    overallStatus = ResultStatus.WARNING;
                }
                addStatusRowWithOption(R.string.readid_document_number, documentNumber, true, documentNumberBitmap, overallStatus, false);
                if (overallStatus == ResultStatus.CORRECT) {
                    overallStatus = ResultStatus.CORRECT;
                }

                String issuingCountry = documentData.getIssuingCountry();
                Bitmap issuingCountryBitmap = documentData.getIssuingCountryBitmap();
                if (documentData.isIssuingCountryScoreHigh()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
                addStatusRow(R.string.readid_issuing_country, issuingCountry, false, issuingCountryBitmap, innerStatus);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }

                String documentCode = documentData.getDocumentCode();
                Bitmap documentCodeBitmap = documentData.getDocumentCodeBitmap();
                if (documentData.isDocumentCodeScoreHigh()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
                addStatusRow(R.string.readid_document_code, documentCode, false, documentCodeBitmap, innerStatus);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }

                // The expiry date is also score-only for this subtype, unlike the TDData rule
                // where its check digit can give ERROR.
                String dateOfExpiry = documentData.getDateOfExpiry();
                Bitmap dateOfExpiryBitmap = documentData.getDateOfExpiryBitmap();
                if (documentData.isDateOfExpiryScoreHigh()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
                addStatusRow(R.string.readid_date_of_expiry, dateOfExpiry, false, dateOfExpiryBitmap, innerStatus);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }

                // Only the last name appears under personal information for EDLFraData.
                addH2Section(R.string.readid_personal_information);

                String lastName = documentData.getLastName();
                Bitmap lastNameBitmap = documentData.getLastNameBitmap();
                if (documentData.isLastNameScoreHigh()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
                addStatusRowWithOption(R.string.readid_last_name, lastName, false, lastNameBitmap, innerStatus, false);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }
            } else {
                // For EDLData other than EDLFraData, the document code is the only field row.
                addH2Section(R.string.readid_document_information);
                String documentCode = edlData.getDocumentCode();
                Bitmap documentCodeBitmap = edlData.getDocumentCodeBitmap();
                if (edlData.isDocumentCodeScoreHigh()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
                addStatusRowWithOption(R.string.readid_document_code, documentCode, false, documentCodeBitmap, innerStatus, false);
                // Comparing with 0, the ordinal of CORRECT, is equivalent to the usual merge here,
                // because overallStatus is still CORRECT at this point in this branch.
                if (innerStatus.ordinal() > 0) {
                    overallStatus = innerStatus;
                }
            }

            // The composite check is merged for both EDL variants. For the plain variant it is the
            // only way this branch can reach ERROR.
            if (edlData.isCompositeCheckDigitCorrect()) {
                if (edlData.isCompositeCheckDigitScoreHigh()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
            } else {
                innerStatus = ResultStatus.ERROR;
            }
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }

            addMrzLines(mrzData.getLines(), overallStatus, false);
        } else if (mrzData instanceof CNISData) {
            // CNISData has the document number, issuing country and document code rows of the TD
            // layout and adds issuing department, issuing office and date of issue. It has no
            // nationality or expiry row. Only the document number and date of birth are checked
            // against digits here.
            CNISData cnisData = (CNISData) mrzData;

            addH2Section(R.string.readid_document_information);
            String documentNumber = cnisData.getDocumentNumber();
            Bitmap documentNumberBitmap = cnisData.getDocumentNumberBitmap();
            // Same three-level check-digit rule as the TD document number; the result again
            // becomes the starting overall status directly.
            if (cnisData.isDocumentNumberCheckDigitCorrect()) {
                if (cnisData.isDocumentNumberCheckDigitScoreHigh() || cnisData.isDocumentNumberScoreHigh()) {
                    overallStatus = ResultStatus.CORRECT;
                } else {
                    overallStatus = ResultStatus.WARNING;
                }
            } else {
                overallStatus = ResultStatus.ERROR;
            }
            addStatusRowWithOption(R.string.readid_document_number, documentNumber, true, documentNumberBitmap, overallStatus, false);
            if (overallStatus == ResultStatus.CORRECT) {
                overallStatus = ResultStatus.CORRECT;
            }

            String issuingCountry = cnisData.getIssuingCountry();
            Bitmap issuingCountryBitmap = cnisData.getIssuingCountryBitmap();
            if (cnisData.isIssuingCountryScoreHigh()) {
                innerStatus = ResultStatus.CORRECT;
            } else {
                innerStatus = ResultStatus.WARNING;
            }
            addStatusRow(R.string.readid_issuing_country, issuingCountry, false, issuingCountryBitmap, innerStatus);
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }

            String documentCode = cnisData.getDocumentCode();
            Bitmap documentCodeBitmap = cnisData.getDocumentCodeBitmap();
            if (cnisData.isDocumentCodeScoreHigh()) {
                innerStatus = ResultStatus.CORRECT;
            } else {
                innerStatus = ResultStatus.WARNING;
            }
            addStatusRow(R.string.readid_document_code, documentCode, false, documentCodeBitmap, innerStatus);
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }

            // Issuing department and the office row below are score-only.
            String department = cnisData.getIssuingDepartment();
            Bitmap departmentBitmap = cnisData.getIssuingDepartmentBitmap();
            if (cnisData.isIssuingDepartmentScoreHigh()) {
                innerStatus = ResultStatus.CORRECT;
            } else {
                innerStatus = ResultStatus.WARNING;
            }
            addStatusRow(R.string.readid_issuing_department, department, false, departmentBitmap, innerStatus);
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }

            String authority = cnisData.getIssuingOffice();
            Bitmap authorityBitmap = cnisData.getIssuingOfficeBitmap();
            if (cnisData.isIssuingOfficeScoreHigh()) {
                innerStatus = ResultStatus.CORRECT;
            } else {
                innerStatus = ResultStatus.WARNING;
            }
            addStatusRow(R.string.readid_issuing_office, authority, false, authorityBitmap, innerStatus);
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }

            // Date of issue is scored without a check digit, so it can only be CORRECT or WARNING.
            String dateOfIssue = cnisData.getDateOfIssue();
            Bitmap dateOfIssueBitmap = cnisData.getDateOfIssueBitmap();
            if (cnisData.isDateOfIssueScoreHigh()) {
                innerStatus = ResultStatus.CORRECT;
            } else {
                innerStatus = ResultStatus.WARNING;
            }
            addStatusRow(R.string.readid_date_of_issue, dateOfIssue, false, dateOfIssueBitmap, innerStatus);
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }
            addH2Section(R.string.readid_personal_information);

            String lastName = cnisData.getLastName();
            Bitmap lastNameBitmap = cnisData.getLastNameBitmap();
            if (cnisData.isLastNameScoreHigh()) {
                innerStatus = ResultStatus.CORRECT;
            } else {
                innerStatus = ResultStatus.WARNING;
            }
            addStatusRowWithOption(R.string.readid_last_name, lastName, false, lastNameBitmap, innerStatus, false);
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }

            String firstName = cnisData.getFirstName();
            Bitmap firstNameBitmap = cnisData.getFirstNameBitmap();
            if (cnisData.isFirstNameScoreHigh()) {
                innerStatus = ResultStatus.CORRECT;
            } else {
                innerStatus = ResultStatus.WARNING;
            }
            addStatusRow(R.string.readid_first_name, firstName, false, firstNameBitmap, innerStatus);
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }

            String dateOfBirth = cnisData.getDateOfBirth();
            Bitmap dateOfBirthBitmap = cnisData.getDateOfBirthBitmap();
            // Date of birth is the second and last CNIS row that can be ERROR.
            if (cnisData.isDateOfBirthCheckDigitCorrect()) {
                if (cnisData.isDateOfBirthCheckDigitScoreHigh() || cnisData.isDateOfBirthScoreHigh()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
            } else {
                innerStatus = ResultStatus.ERROR;
            }
            addStatusRow(R.string.readid_date_of_birth, dateOfBirth, false, dateOfBirthBitmap, innerStatus);
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }

            String gender = cnisData.getGender();
            Bitmap genderBitmap = cnisData.getGenderBitmap();
            if (cnisData.isGenderScoreHigh()) {
                innerStatus = ResultStatus.CORRECT;
            } else {
                innerStatus = ResultStatus.WARNING;
            }
            addStatusRow(R.string.readid_gender, gender, false, genderBitmap, innerStatus);
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }

            // The CNIS composite only feeds the line color, as with the other document types.
            if (cnisData.isCompositeCheckDigitCorrect()) {
                if (cnisData.isCompositeCheckDigitScoreHigh()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
            } else {
                innerStatus = ResultStatus.ERROR;
            }
            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                overallStatus = innerStatus;
            }

            addMrzLines(mrzData.getLines(), overallStatus, false);
        } else if (mrzData instanceof VehicleData) {
            // Only VehicleFraData produces rows and MRZ lines in this branch.
            VehicleData vehicleData = (VehicleData) mrzData;

            if (vehicleData instanceof VehicleFraData) {
                VehicleFraData documentData = (VehicleFraData) vehicleData;

                addH2Section(R.string.readid_document_information);
                String documentNumber = documentData.getDocumentNumber();
                Bitmap documentNumberBitmap = documentData.getDocumentNumberBitmap();
                // The vehicle document number uses the three-level check-digit rule and sets the
                // starting overall status.
                if (documentData.isDocumentNumberCheckDigitCorrect()) {
                    if (documentData.isDocumentNumberCheckDigitScoreHigh() || documentData.isDocumentNumberScoreHigh()) {
                        overallStatus = ResultStatus.CORRECT;
                    } else {
                        overallStatus = ResultStatus.WARNING;
                    }
                } else {
                    overallStatus = ResultStatus.ERROR;
                }
                addStatusRowWithOption(R.string.readid_document_number, documentNumber, true, documentNumberBitmap, overallStatus, false);
                if (overallStatus == ResultStatus.CORRECT) {
                    overallStatus = ResultStatus.CORRECT;
                }

                String issuingCountry = documentData.getIssuingCountry();
                Bitmap issuingCountryBitmap = documentData.getIssuingCountryBitmap();
                if (documentData.isIssuingCountryScoreHigh()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
                addStatusRow(R.string.readid_issuing_country, issuingCountry, false, issuingCountryBitmap, innerStatus);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }

                String documentCode = documentData.getDocumentCode();
                Bitmap documentCodeBitmap = documentData.getDocumentCodeBitmap();
                if (documentData.isDocumentCodeScoreHigh()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
                addStatusRow(R.string.readid_document_code, documentCode, false, documentCodeBitmap, innerStatus);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }

                // Identification number, registration number and date of first registration are
                // checked against digits and use three levels. Brand, model, category and
                // classification are score-only.
                addH2Section(R.string.readid_vehicle_information);

                String identificationNumber = documentData.getIdentificationNumber();
                Bitmap identificationNumberBitmap = documentData.getIdentificationNumberBitmap();
                if (documentData.isIdentificationNumberCheckDigitCorrect()) {
                    if (documentData.isIdentificationNumberCheckDigitScoreHigh() || documentData.isIdentificationNumberScoreHigh()) {
                        innerStatus = ResultStatus.CORRECT;
                    } else {
                        innerStatus = ResultStatus.WARNING;
                    }
                } else {
                    innerStatus = ResultStatus.ERROR;
                }
                // Identification number is the vehicle row passed isDocumentField false; the other
                // vehicle rows go through addStatusRow.
                addStatusRowWithOption(R.string.readid_identification_number, identificationNumber, false, identificationNumberBitmap, innerStatus, false);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }

                String brand = documentData.getBrand();
                Bitmap brandBitmap = documentData.getBrandBitmap();
                if (documentData.isBrandScoreHigh()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
                addStatusRow(R.string.readid_brand, brand, false, brandBitmap, innerStatus);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }

                String commercialDescription = documentData.getModel();
                Bitmap commercialDescriptionBitmap = documentData.getModelBitmap();
                if (documentData.isModelScoreHigh()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
                addStatusRow(R.string.readid_model, commercialDescription, false, commercialDescriptionBitmap, innerStatus);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }

                String category = documentData.getCategory();
                Bitmap categoryBitmap = documentData.getCategoryBitmap();
                if (documentData.isCategoryScoreHigh()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
                addStatusRow(R.string.readid_category, category, false, categoryBitmap, innerStatus);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }

                String classification = documentData.getClassification();
                Bitmap classificationBitmap = documentData.getClassificationBitmap();
                if (documentData.isClassificationScoreHigh()) {
                    innerStatus = ResultStatus.CORRECT;
                } else {
                    innerStatus = ResultStatus.WARNING;
                }
                addStatusRow(R.string.readid_classification, classification, false, classificationBitmap, innerStatus);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }

                String registrationNumber = documentData.getRegistrationNumber();
                Bitmap registrationNumberBitmap = documentData.getRegistrationNumberBitmap();
                // Registration number uses the three-level rule, so its failed check digit gives
                // ERROR.
                if (documentData.isRegistrationNumberCheckDigitCorrect()) {
                    if (documentData.isRegistrationNumberCheckDigitScoreHigh() || documentData.isRegistrationNumberScoreHigh()) {
                        innerStatus = ResultStatus.CORRECT;
                    } else {
                        innerStatus = ResultStatus.WARNING;
                    }
                } else {
                    innerStatus = ResultStatus.ERROR;
                }
                addStatusRow(R.string.readid_registration_number, registrationNumber, false, registrationNumberBitmap, innerStatus);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }

                // Date of first registration is the last vehicle row with a check-digit test.
                String dateOfFirstRegistration = documentData.getDateOfFirstRegistration();
                Bitmap dateOfFirstRegistrationBitmap = documentData.getDateOfFirstRegistrationBitmap();
                if (documentData.isDateOfFirstRegistrationCheckDigitCorrect()) {
                    if (documentData.isDateOfFirstRegistrationCheckDigitScoreHigh() || documentData.isDateOfFirstRegistrationScoreHigh()) {
                        innerStatus = ResultStatus.CORRECT;
                    } else {
                        innerStatus = ResultStatus.WARNING;
                    }
                } else {
                    innerStatus = ResultStatus.ERROR;
                }
                addStatusRow(R.string.readid_date_of_first_registration, dateOfFirstRegistration, false, dateOfFirstRegistrationBitmap, innerStatus);
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }

                // The composite is merged last, so a failed composite makes the vehicle MRZ lines
                // take the error color even when every row is CORRECT.
                if (documentData.isCompositeCheckDigitCorrect()) {
                    if (documentData.isCompositeCheckDigitScoreHigh()) {
                        innerStatus = ResultStatus.CORRECT;
                    } else {
                        innerStatus = ResultStatus.WARNING;
                    }
                } else {
                    innerStatus = ResultStatus.ERROR;
                }
                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                    overallStatus = innerStatus;
                }

                addMrzLines(mrzData.getLines(), overallStatus, false);
            }
        }
    }

    /**
     * Back navigation always returns to the MRZ scan screen.
     */
    @Override
    public Class<? extends Fragment> getBackFragmentClass() {
        return MRZScanFragment.class;
    }

    /**
     * Forwards this fragment's own arguments unchanged to the next screen, so every extra it
     * received, including the scan-time entries read below, travels on.
     */
    @Override
    public Bundle getNextFragmentArguments() {
        return getFragmentArguments();
    }

    /**
     * Picks the next screen and records MRZProcessFinished on every call, so asking twice records
     * the event twice. With NFC configured, an access key stored in ReadIDData leads to the NFC
     * fragment that ReflectionUtils resolves. A missing key reports a no-chip error and returns
     * null. Without an NFC configuration the flow goes to Finish.
     */
    @Nullable
    @Override
    public Class<? extends Fragment> getNextFragmentClass() {
        trackEvent(new MRZProcessFinished());

        if (nfcConfiguration != null) {
            if (ReadIDData.getNFCAccessKey() != null) {
                return ReflectionUtils.getFragmentClass(ReflectionUtils.NFCFragment.NFC);
            } else {
                // Null is returned after the error is reported, so callers must accept a missing
                // next class.
                returnNoChipError();
                return null;
            }
        } else {
            return Finish.class;
        }
    }

    @CallSuper
    @Override
    public void initViews(View view, @StringRes int textResourceIdNextButton) {
        if (configuration == null || mrzConfiguration == null) return;

        super.initViews(view, textResourceIdNextButton);

        // The stored MRZResult is the only source for this screen. If it is absent, the method
        // logs and adds nothing beyond the base setup.
        MRZResult result = ReadIDData.getResult(MRZResult.class);

        if (result != null) {
            // overallStatus changes only in the TD branches built inline below. On the NFC-key
            // path it stays CORRECT, so that path's MRZ line keeps the default color.
            ResultStatus overallStatus = ResultStatus.CORRECT;

            MRZData mrzData = result.getMRZData();
            Bundle arguments = getFragmentArguments();

            if (mrzData != null) {
                ResultStatus innerStatus;

                // ALL renders everything through addMrzDataSections. ACCESS_CONTROL shows document
                // number, birth date and expiry date for TDData. ADVANCE_PASSENGER_INFORMATION
                // shows the TD document and personal rows without optional data. Other data types
                // fall back to the full layout in both restricted modes, except EDLData other than
                // EDLFraData in ACCESS_CONTROL, which shows only its MRZ lines.
                switch (mrzConfiguration.getMRZResultMode()) {
                    case ALL: {
                        addMrzDataSections(mrzData);
                        break;
                    }

                    case ACCESS_CONTROL: {
                        // ACCESS_CONTROL keeps the three TD values that have check digits, under a
                        // collected-information heading.
                        if (mrzData instanceof TDData) {
                            TDData tdData = (TDData) mrzData;

                            addH2Section(R.string.readid_collected_information);
                            String documentNumber = tdData.getDocumentNumber();
                            Bitmap documentNumberBitmap = tdData.getDocumentNumberBitmap();
                            if (tdData.isDocumentNumberCheckDigitCorrect()) {
                                if (tdData.isDocumentNumberCheckDigitScoreHigh() || tdData.isDocumentNumberScoreHigh()) {
                                    overallStatus = ResultStatus.CORRECT;
                                } else {
                                    overallStatus = ResultStatus.WARNING;
                                }
                            } else {
                                overallStatus = ResultStatus.ERROR;
                            }
                            // In this mode the document number is the only row built through
                            // addStatusRowWithOption; birth and expiry use addStatusRow and are
                            // flagged as document fields.
                            addStatusRowWithOption(R.string.readid_document_number, documentNumber, true, documentNumberBitmap, overallStatus, false);
                            if (overallStatus == ResultStatus.CORRECT) {
                                overallStatus = ResultStatus.CORRECT;
                            }

                            String dateOfBirth = tdData.getDateOfBirth();
                            Bitmap dateOfBirthBitmap = tdData.getDateOfBirthBitmap();
                            if (tdData.isDateOfBirthCheckDigitCorrect()) {
                                if (tdData.isDateOfBirthCheckDigitScoreHigh() || tdData.isDateOfBirthScoreHigh()) {
                                    innerStatus = ResultStatus.CORRECT;
                                } else {
                                    innerStatus = ResultStatus.WARNING;
                                }
                            } else {
                                innerStatus = ResultStatus.ERROR;
                            }
                            addStatusRow(R.string.readid_date_of_birth, dateOfBirth, false, dateOfBirthBitmap, innerStatus);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }

                            String dateOfExpiry = tdData.getDateOfExpiry();
                            Bitmap dateOfExpiryBitmap = tdData.getDateOfExpiryBitmap();
                            if (tdData.isDateOfExpiryCheckDigitCorrect()) {
                                if (tdData.isDateOfExpiryCheckDigitScoreHigh() || tdData.isDateOfExpiryScoreHigh()) {
                                    innerStatus = ResultStatus.CORRECT;
                                } else {
                                    innerStatus = ResultStatus.WARNING;
                                }
                            } else {
                                innerStatus = ResultStatus.ERROR;
                            }
                            addStatusRow(R.string.readid_date_of_expiry, dateOfExpiry, false, dateOfExpiryBitmap, innerStatus);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }

                            // Each TD subtype contributes only its composite check here, because
                            // optional data is not shown in this mode. MRVAData and MRVBData match
                            // none of these branches and add nothing at this point.
                            if (tdData instanceof TD1Data) {
                                TD1Data documentData = (TD1Data) tdData;
                                if (documentData.isCompositeCheckDigitCorrect()) {
                                    if (documentData.isCompositeCheckDigitScoreHigh()) {
                                        innerStatus = ResultStatus.CORRECT;
                                    } else {
                                        innerStatus = ResultStatus.WARNING;
                                    }
                                } else {
                                    innerStatus = ResultStatus.ERROR;
                                }
                                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                    overallStatus = innerStatus;
                                }
                            } else if (tdData instanceof TD2Data) {
                                TD2Data documentData = (TD2Data) tdData;
                                if (documentData.isCompositeCheckDigitCorrect()) {
                                    if (documentData.isCompositeCheckDigitScoreHigh()) {
                                        innerStatus = ResultStatus.CORRECT;
                                    } else {
                                        innerStatus = ResultStatus.WARNING;
                                    }
                                } else {
                                    innerStatus = ResultStatus.ERROR;
                                }
                                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                    overallStatus = innerStatus;
                                }
                            } else if (tdData instanceof TD3Data) {
                                TD3Data documentData = (TD3Data) tdData;
                                if (documentData.isCompositeCheckDigitCorrect()) {
                                    if (documentData.isCompositeCheckDigitScoreHigh()) {
                                        innerStatus = ResultStatus.CORRECT;
                                    } else {
                                        innerStatus = ResultStatus.WARNING;
                                    }
                                } else {
                                    innerStatus = ResultStatus.ERROR;
                                }
                                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                    overallStatus = innerStatus;
                                }
                            }

                            addMrzLines(mrzData.getLines(), overallStatus, false);
                        } else if (mrzData instanceof EDLData && !(mrzData instanceof EDLFraData)) {
                            EDLData edlData = (EDLData) mrzData;
                            String[] mrzLines = edlData.getLines();

                            if (edlData.isCompositeCheckDigitCorrect()) {
                                if (edlData.isCompositeCheckDigitScoreHigh()) {
                                    innerStatus = ResultStatus.CORRECT;
                                } else {
                                    innerStatus = ResultStatus.WARNING;
                                }
                            } else {
                                innerStatus = ResultStatus.ERROR;
                            }
                            // innerStatus is passed straight through because no other status was
                            // computed for this data.
                            addMrzLines(mrzLines, innerStatus, false);
                        } else {
                            // EDLFraData, CNISData, vehicle data and any other MRZData keep the
                            // full layout in access-control mode.
                            addMrzDataSections(mrzData);
                        }

                        break;
                    }

                    // Lists the TD document and personal rows of the ALL layout but no
                    // optional-information section, while the composite check still feeds the line
                    // color.
                    case ADVANCE_PASSENGER_INFORMATION: {
                        if (mrzData instanceof TDData) {
                            TDData tdData = (TDData) mrzData;

                            addH2Section(R.string.readid_document_information);
                            String documentNumber = tdData.getDocumentNumber();
                            Bitmap documentNumberBitmap = tdData.getDocumentNumberBitmap();
                            if (tdData.isDocumentNumberCheckDigitCorrect()) {
                                if (tdData.isDocumentNumberCheckDigitScoreHigh() || tdData.isDocumentNumberScoreHigh()) {
                                    overallStatus = ResultStatus.CORRECT;
                                } else {
                                    overallStatus = ResultStatus.WARNING;
                                }
                            } else {
                                overallStatus = ResultStatus.ERROR;
                            }
                            // As in the other layouts, the document number status seeds
                            // overallStatus rather than being merged.
                            addStatusRowWithOption(R.string.readid_document_number, documentNumber, true, documentNumberBitmap, overallStatus, false);
                            if (overallStatus == ResultStatus.CORRECT) {
                                overallStatus = ResultStatus.CORRECT;
                            }

                            String issuingCountry = tdData.getIssuingCountry();
                            Bitmap issuingCountryBitmap = tdData.getIssuingCountryBitmap();
                            if (tdData.isIssuingCountryScoreHigh()) {
                                innerStatus = ResultStatus.CORRECT;
                            } else {
                                innerStatus = ResultStatus.WARNING;
                            }
                            addStatusRow(R.string.readid_issuing_country, issuingCountry, false, issuingCountryBitmap, innerStatus);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }

                            String documentCode = tdData.getDocumentCode();
                            Bitmap documentCodeBitmap = tdData.getDocumentCodeBitmap();
                            if (tdData.isDocumentCodeScoreHigh()) {
                                innerStatus = ResultStatus.CORRECT;
                            } else {
                                innerStatus = ResultStatus.WARNING;
                            }
                            addStatusRow(R.string.readid_document_code, documentCode, false, documentCodeBitmap, innerStatus);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }

                            String dateOfExpiry = tdData.getDateOfExpiry();
                            Bitmap dateOfExpiryBitmap = tdData.getDateOfExpiryBitmap();
                            if (tdData.isDateOfExpiryCheckDigitCorrect()) {
                                if (tdData.isDateOfExpiryCheckDigitScoreHigh() || tdData.isDateOfExpiryScoreHigh()) {
                                    innerStatus = ResultStatus.CORRECT;
                                } else {
                                    innerStatus = ResultStatus.WARNING;
                                }
                            } else {
                                innerStatus = ResultStatus.ERROR;
                            }
                            addStatusRow(R.string.readid_date_of_expiry, dateOfExpiry, false, dateOfExpiryBitmap, innerStatus);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }
                            addH2Section(R.string.readid_personal_information);

                            String lastName = tdData.getLastName();
                            Bitmap lastNameBitmap = tdData.getLastNameBitmap();
                            if (tdData.isLastNameScoreHigh()) {
                                innerStatus = ResultStatus.CORRECT;
                            } else {
                                innerStatus = ResultStatus.WARNING;
                            }
                            addStatusRowWithOption(R.string.readid_last_name, lastName, false, lastNameBitmap, innerStatus, false);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }

                            String firstName = tdData.getFirstName();
                            Bitmap firstNameBitmap = tdData.getFirstNameBitmap();
                            if (tdData.isFirstNameScoreHigh()) {
                                innerStatus = ResultStatus.CORRECT;
                            } else {
                                innerStatus = ResultStatus.WARNING;
                            }
                            addStatusRow(R.string.readid_first_name, firstName, false, firstNameBitmap, innerStatus);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }

                            String nationality = tdData.getNationality();
                            Bitmap nationalityBitmap = tdData.getNationalityBitmap();
                            if (tdData.isNationalityScoreHigh()) {
                                innerStatus = ResultStatus.CORRECT;
                            } else {
                                innerStatus = ResultStatus.WARNING;
                            }
                            addStatusRow(R.string.readid_nationality, nationality, false, nationalityBitmap, innerStatus);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }

                            String dateOfBirth = tdData.getDateOfBirth();
                            Bitmap dateOfBirthBitmap = tdData.getDateOfBirthBitmap();
                            if (tdData.isDateOfBirthCheckDigitCorrect()) {
                                if (tdData.isDateOfBirthCheckDigitScoreHigh() || tdData.isDateOfBirthScoreHigh()) {
                                    innerStatus = ResultStatus.CORRECT;
                                } else {
                                    innerStatus = ResultStatus.WARNING;
                                }
                            } else {
                                innerStatus = ResultStatus.ERROR;
                            }
                            addStatusRow(R.string.readid_date_of_birth, dateOfBirth, false, dateOfBirthBitmap, innerStatus);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }

                            String gender = tdData.getGender();
                            Bitmap genderBitmap = tdData.getGenderBitmap();
                            if (tdData.isGenderScoreHigh()) {
                                innerStatus = ResultStatus.CORRECT;
                            } else {
                                innerStatus = ResultStatus.WARNING;
                            }
                            addStatusRow(R.string.readid_gender, gender, false, genderBitmap, innerStatus);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }

                            // TD subtypes differ here only in which class supplies the composite
                            // check, and the check is merged without a row.
                            if (tdData instanceof TD1Data) {
                                TD1Data documentData = (TD1Data) tdData;
                                if (documentData.isCompositeCheckDigitCorrect()) {
                                    if (documentData.isCompositeCheckDigitScoreHigh()) {
                                        innerStatus = ResultStatus.CORRECT;
                                    } else {
                                        innerStatus = ResultStatus.WARNING;
                                    }
                                } else {
                                    innerStatus = ResultStatus.ERROR;
                                }
                                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                    overallStatus = innerStatus;
                                }
                            } else if (tdData instanceof TD2Data) {
                                TD2Data documentData = (TD2Data) tdData;
                                if (documentData.isCompositeCheckDigitCorrect()) {
                                    if (documentData.isCompositeCheckDigitScoreHigh()) {
                                        innerStatus = ResultStatus.CORRECT;
                                    } else {
                                        innerStatus = ResultStatus.WARNING;
                                    }
                                } else {
                                    innerStatus = ResultStatus.ERROR;
                                }
                                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                    overallStatus = innerStatus;
                                }
                            } else if (tdData instanceof TD3Data) {
                                TD3Data documentData = (TD3Data) tdData;
                                if (documentData.isCompositeCheckDigitCorrect()) {
                                    if (documentData.isCompositeCheckDigitScoreHigh()) {
                                        innerStatus = ResultStatus.CORRECT;
                                    } else {
                                        innerStatus = ResultStatus.WARNING;
                                    }
                                } else {
                                    innerStatus = ResultStatus.ERROR;
                                }
                                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                    overallStatus = innerStatus;
                                }
                            }

                            // Lines are added after the composite merge so their color reflects
                            // every check in this mode.
                            addMrzLines(mrzData.getLines(), overallStatus, false);
                        } else {
                            // Data that is not TDData falls back to its full layout in this mode
                            // as well.
                            addMrzDataSections(mrzData);
                        }

                        break;
                    }
                }

                // The MRZ crop image is shown only when its option is on and personal-data masking
                // is off, and only on the path where MRZData exists.
                if (configuration != null && mrzConfiguration != null && mrzConfiguration.isShowMRZImageEnabled()
                        && !configuration.isMaskPersonalDataEnabled()) {
                    // The result is fetched again from ReadIDData instead of reusing result. If
                    // that fetch gives null, it is only logged, with the screen name as tag.
                    MRZResult imageResult = ReadIDData.getResult(MRZResult.class);
                    if (imageResult != null) {
                        Bitmap mrzImage = imageResult.getMRZImage();
                        if (mrzImage != null) {
                            TableLayout mrzImageLayout = getH2Section(R.string.readid_mrz_image);
                            // Passes a fixed transition name and image key, together with this
                            // class, to the base addImage, so changing these strings changes how
                            // the base identifies this image.
                            addImage(mrzImageLayout, mrzImage, "transition_name_mrz_image", "mrz_image", MrzResultFragment.class);
                            addSectionIfHasContent(mrzImageLayout);
                        }
                    } else {
                        LogUtils.e(getScreenName(), "showMRZImageIfRequired: mrzResult == null");
                    }
                }

                // The VIZ image uses the same gate as the MRZ image, but with its own show option.
                if (configuration != null && mrzConfiguration != null && mrzConfiguration.isShowVIZImageEnabled()
                        && !configuration.isMaskPersonalDataEnabled()) {
                    MRZResult imageResult = ReadIDData.getResult(MRZResult.class);
                    if (imageResult != null) {
                        Bitmap vizImage = imageResult.getVIZImage();
                        if (vizImage != null) {
                            TableLayout vizImageLayout = getH2Section(R.string.readid_viz_image);
                            // The VIZ image is shown rotated a quarter turn counter-clockwise
                            Matrix matrix = new Matrix();
                            // Width and height swap in the rotated copy, so an 800x500 capture is
                            // displayed as 500x800.
                            matrix.postRotate(-90.0F);
                            // createBitmap with this matrix builds a new rotated bitmap each time
                            // the view is built, and the stored VIZ image stays as it was. The
                            // final true requests filtered sampling.
                            addImage(vizImageLayout, Bitmap.createBitmap(vizImage, 0, 0, vizImage.getWidth(), vizImage.getHeight(), matrix, true), "transition_name_viz_image", "mrz_viz_image", MrzResultFragment.class);
                            addSectionIfHasContent(vizImageLayout);
                        }
                    } else {
                        LogUtils.e(getScreenName(), "showVIZImageIfRequired: mrzResult == null");
                    }
                }
            } else {
                // Without MRZData the screen shows the NFC access key instead. Key types other
                // than the three handled here add nothing, and a null key fails every instanceof
                // test.
                NFCAccessKey nfcAccessKey = result.getNfcAccessKey();
                if (nfcAccessKey instanceof CANNFCAccessKey) {
                    CANNFCAccessKey canNFCAccessKey = (CANNFCAccessKey) nfcAccessKey;
                    DocumentType documentType = canNFCAccessKey.getDocumentType();
                    TableLayout tlVW = getH2Section(R.string.readid_collected_information);
                    // For a driver's-license key the CAN value is shown under the document-number
                    // label; for other document types it keeps the CAN label.
                    if (documentType == DocumentType.DRIVERS_LICENSE) {
                        addText(tlVW, R.string.readid_document_number, canNFCAccessKey.getCAN());
                    } else {
                        addText(tlVW, R.string.readid_can, canNFCAccessKey.getCAN());
                    }
                    addSectionIfHasContent(tlVW);
                } else if (nfcAccessKey instanceof EDLNFCAccessKey) {
                    EDLNFCAccessKey documentData = (EDLNFCAccessKey) nfcAccessKey;
                    String mrz = documentData.getMRZ();
                    // The single MRZ string is wrapped as a one-line array and forced visible with
                    // true. overallStatus is still CORRECT here, so the line keeps its default
                    // color.
                    addMrzLines(new String[] {mrz}, overallStatus, true);
                } else if (nfcAccessKey instanceof ICAONFCAccessKey) {
                    ICAONFCAccessKey icaONFCAccessKey = (ICAONFCAccessKey) nfcAccessKey;
                    TableLayout tlPRC = getH2Section(R.string.readid_collected_information);
                    // The document-number row passes extra flags through a longer addText
                    // overload. The two dates are first run through FormatUtils.formatDate with
                    // the configuration.
                    addText(tlPRC, R.string.readid_document_number, icaONFCAccessKey.getDocumentNumber(), true, false);
                    addText(tlPRC, R.string.readid_date_of_birth, FormatUtils.formatDate(configuration, icaONFCAccessKey.getDateOfBirth()));
                    addText(tlPRC, R.string.readid_date_of_expiry, FormatUtils.formatDate(configuration, icaONFCAccessKey.getDateOfExpiry()));
                    addSectionIfHasContent(tlPRC);
                }
            }

            // Scan times appear only when the option is on. The outer test accepts either key but
            // the inner one requires both, so a bundle with only one of them shows no section.
            if (mrzConfiguration.isShowOCRScanTimeEnabled() && (arguments.containsKey("argument_total_scan_time") || arguments.containsKey("argument_net_scan_time"))) {
                if (arguments.containsKey("argument_total_scan_time") && arguments.containsKey("argument_net_scan_time")) {
                    TableLayout ocrLayout = getH2Section(R.string.readid_ocr_information);
                    // Each stored long is divided by 1000 as a float for the readid_ocr_time
                    // format; for example, 2350 becomes 2.35. The total row passes two false
                    // flags, while the net row uses the shorter overload.
                    addText(ocrLayout, R.string.readid_total_ocr_time, getString(R.string.readid_ocr_time, ((float) arguments.getLong("argument_total_scan_time")) / 1000.0F), false, false);
                    addText(ocrLayout, R.string.readid_net_ocr_time, getString(R.string.readid_ocr_time, ((float) arguments.getLong("argument_net_scan_time")) / 1000.0F));
                    addSectionIfHasContent(ocrLayout);
                }
            }
        } else {
            // The tag comes from getScreenName, so this entry appears under the screen's name.
            LogUtils.e(getScreenName(), "initViews: mrzResult == null");
        }
    }

    /**
     * Inflates the result layout and fills it with the same steps as initViews, written inline. It
     * calls the base initViews directly, so this class's initViews override is not run from here.
     * When either configuration is null, the inflated view is returned without base setup or
     * content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.readid_fragment_result, container, false);

        if (configuration == null || mrzConfiguration == null) return view;

        // The base setup runs before any row is added, in the same order as in initViews.
        super.initViews(view, R.string.readid_next);

        // Any change to how results are shown must be made both here and in initViews, because the
        // two method bodies repeat the same logic.
        MRZResult result = ReadIDData.getResult(MRZResult.class);
        if (result != null) {
            // Starts at CORRECT and only rises, as in the other builders.
            ResultStatus overallStatus = ResultStatus.CORRECT;

            MRZData mrzData = result.getMRZData();
            Bundle arguments = getFragmentArguments();

            if (mrzData != null) {
                ResultStatus innerStatus;

                // The mode dispatch must stay identical to initViews so both entry points render a
                // given result the same way.
                switch (mrzConfiguration.getMRZResultMode()) {
                    case ALL: {
                        addMrzDataSections(mrzData);
                        break;
                    }

                    case ACCESS_CONTROL: {
                        if (mrzData instanceof TDData) {
                            TDData tdData = (TDData) mrzData;

                            // Uses the same collected-information heading as the CAN and ICAO key
                            // paths below, so access-control results and key-only results share a
                            // heading.
                            addH2Section(R.string.readid_collected_information);
                            String documentNumber = tdData.getDocumentNumber();
                            Bitmap documentNumberBitmap = tdData.getDocumentNumberBitmap();
                            if (tdData.isDocumentNumberCheckDigitCorrect()) {
                                if (tdData.isDocumentNumberCheckDigitScoreHigh() || tdData.isDocumentNumberScoreHigh()) {
                                    overallStatus = ResultStatus.CORRECT;
                                } else {
                                    overallStatus = ResultStatus.WARNING;
                                }
                            } else {
                                overallStatus = ResultStatus.ERROR;
                            }
                            addStatusRowWithOption(R.string.readid_document_number, documentNumber, true, documentNumberBitmap, overallStatus, false);
                            if (overallStatus == ResultStatus.CORRECT) {
                                overallStatus = ResultStatus.CORRECT;
                            }

                            String dateOfBirth = tdData.getDateOfBirth();
                            Bitmap dateOfBirthBitmap = tdData.getDateOfBirthBitmap();
                            // Example: if the birth check digit fails, the status is ERROR and
                            // overall becomes ERROR; a later WARNING cannot lower it, so the lines
                            // end in the error color.
                            if (tdData.isDateOfBirthCheckDigitCorrect()) {
                                if (tdData.isDateOfBirthCheckDigitScoreHigh() || tdData.isDateOfBirthScoreHigh()) {
                                    innerStatus = ResultStatus.CORRECT;
                                } else {
                                    innerStatus = ResultStatus.WARNING;
                                }
                            } else {
                                innerStatus = ResultStatus.ERROR;
                            }
                            addStatusRow(R.string.readid_date_of_birth, dateOfBirth, false, dateOfBirthBitmap, innerStatus);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }

                            String dateOfExpiry = tdData.getDateOfExpiry();
                            Bitmap dateOfExpiryBitmap = tdData.getDateOfExpiryBitmap();
                            if (tdData.isDateOfExpiryCheckDigitCorrect()) {
                                if (tdData.isDateOfExpiryCheckDigitScoreHigh() || tdData.isDateOfExpiryScoreHigh()) {
                                    innerStatus = ResultStatus.CORRECT;
                                } else {
                                    innerStatus = ResultStatus.WARNING;
                                }
                            } else {
                                innerStatus = ResultStatus.ERROR;
                            }
                            addStatusRow(R.string.readid_date_of_expiry, dateOfExpiry, false, dateOfExpiryBitmap, innerStatus);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }

                            // The composite status is merged after the three rows, so it affects
                            // only the MRZ line color.
                            if (tdData instanceof TD1Data) {
                                TD1Data documentData = (TD1Data) tdData;
                                if (documentData.isCompositeCheckDigitCorrect()) {
                                    if (documentData.isCompositeCheckDigitScoreHigh()) {
                                        innerStatus = ResultStatus.CORRECT;
                                    } else {
                                        innerStatus = ResultStatus.WARNING;
                                    }
                                } else {
                                    innerStatus = ResultStatus.ERROR;
                                }
                                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                    overallStatus = innerStatus;
                                }
                            } else if (tdData instanceof TD2Data) {
                                TD2Data documentData = (TD2Data) tdData;
                                if (documentData.isCompositeCheckDigitCorrect()) {
                                    if (documentData.isCompositeCheckDigitScoreHigh()) {
                                        innerStatus = ResultStatus.CORRECT;
                                    } else {
                                        innerStatus = ResultStatus.WARNING;
                                    }
                                } else {
                                    innerStatus = ResultStatus.ERROR;
                                }
                                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                    overallStatus = innerStatus;
                                }
                            } else if (tdData instanceof TD3Data) {
                                TD3Data documentData = (TD3Data) tdData;
                                if (documentData.isCompositeCheckDigitCorrect()) {
                                    if (documentData.isCompositeCheckDigitScoreHigh()) {
                                        innerStatus = ResultStatus.CORRECT;
                                    } else {
                                        innerStatus = ResultStatus.WARNING;
                                    }
                                } else {
                                    innerStatus = ResultStatus.ERROR;
                                }
                                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                    overallStatus = innerStatus;
                                }
                            }

                            addMrzLines(mrzData.getLines(), overallStatus, false);
                        } else if (mrzData instanceof EDLData && !(mrzData instanceof EDLFraData)) {
                            EDLData edlData = (EDLData) mrzData;
                            String[] mrzLines = edlData.getLines();

                            if (edlData.isCompositeCheckDigitCorrect()) {
                                if (edlData.isCompositeCheckDigitScoreHigh()) {
                                    innerStatus = ResultStatus.CORRECT;
                                } else {
                                    innerStatus = ResultStatus.WARNING;
                                }
                            } else {
                                innerStatus = ResultStatus.ERROR;
                            }
                            // The composite result alone colors these lines.
                            addMrzLines(mrzLines, innerStatus, false);
                        } else {
                            // Every other data type, EDLFraData included, renders its full field
                            // layout here.
                            addMrzDataSections(mrzData);
                        }
                        break;
                    }

                    case ADVANCE_PASSENGER_INFORMATION: {
                        if (mrzData instanceof TDData) {
                            TDData tdData = (TDData) mrzData;

                            // This mode uses a document-information heading, unlike the
                            // collected-information heading of access control.
                            addH2Section(R.string.readid_document_information);
                            String documentNumber = tdData.getDocumentNumber();
                            Bitmap documentNumberBitmap = tdData.getDocumentNumberBitmap();
                            if (tdData.isDocumentNumberCheckDigitCorrect()) {
                                if (tdData.isDocumentNumberCheckDigitScoreHigh() || tdData.isDocumentNumberScoreHigh()) {
                                    overallStatus = ResultStatus.CORRECT;
                                } else {
                                    overallStatus = ResultStatus.WARNING;
                                }
                            } else {
                                overallStatus = ResultStatus.ERROR;
                            }
                            addStatusRowWithOption(R.string.readid_document_number, documentNumber, true, documentNumberBitmap, overallStatus, false);
                            if (overallStatus == ResultStatus.CORRECT) {
                                overallStatus = ResultStatus.CORRECT;
                            }

                            String issuingCountry = tdData.getIssuingCountry();
                            Bitmap issuingCountryBitmap = tdData.getIssuingCountryBitmap();
                            if (tdData.isIssuingCountryScoreHigh()) {
                                innerStatus = ResultStatus.CORRECT;
                            } else {
                                innerStatus = ResultStatus.WARNING;
                            }
                            addStatusRow(R.string.readid_issuing_country, issuingCountry, false, issuingCountryBitmap, innerStatus);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }

                            String documentCode = tdData.getDocumentCode();
                            Bitmap documentCodeBitmap = tdData.getDocumentCodeBitmap();
                            if (tdData.isDocumentCodeScoreHigh()) {
                                innerStatus = ResultStatus.CORRECT;
                            } else {
                                innerStatus = ResultStatus.WARNING;
                            }
                            addStatusRow(R.string.readid_document_code, documentCode, false, documentCodeBitmap, innerStatus);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }

                            String dateOfExpiry = tdData.getDateOfExpiry();
                            Bitmap dateOfExpiryBitmap = tdData.getDateOfExpiryBitmap();
                            if (tdData.isDateOfExpiryCheckDigitCorrect()) {
                                if (tdData.isDateOfExpiryCheckDigitScoreHigh() || tdData.isDateOfExpiryScoreHigh()) {
                                    innerStatus = ResultStatus.CORRECT;
                                } else {
                                    innerStatus = ResultStatus.WARNING;
                                }
                            } else {
                                innerStatus = ResultStatus.ERROR;
                            }
                            addStatusRow(R.string.readid_date_of_expiry, dateOfExpiry, false, dateOfExpiryBitmap, innerStatus);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }
                            // The personal rows match the ALL layout for TDData, with last name
                            // again passed isDocumentField false.
                            addH2Section(R.string.readid_personal_information);

                            String lastName = tdData.getLastName();
                            Bitmap lastNameBitmap = tdData.getLastNameBitmap();
                            if (tdData.isLastNameScoreHigh()) {
                                innerStatus = ResultStatus.CORRECT;
                            } else {
                                innerStatus = ResultStatus.WARNING;
                            }
                            addStatusRowWithOption(R.string.readid_last_name, lastName, false, lastNameBitmap, innerStatus, false);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }

                            String firstName = tdData.getFirstName();
                            Bitmap firstNameBitmap = tdData.getFirstNameBitmap();
                            if (tdData.isFirstNameScoreHigh()) {
                                innerStatus = ResultStatus.CORRECT;
                            } else {
                                innerStatus = ResultStatus.WARNING;
                            }
                            addStatusRow(R.string.readid_first_name, firstName, false, firstNameBitmap, innerStatus);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }

                            String nationality = tdData.getNationality();
                            Bitmap nationalityBitmap = tdData.getNationalityBitmap();
                            if (tdData.isNationalityScoreHigh()) {
                                innerStatus = ResultStatus.CORRECT;
                            } else {
                                innerStatus = ResultStatus.WARNING;
                            }
                            addStatusRow(R.string.readid_nationality, nationality, false, nationalityBitmap, innerStatus);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }

                            String dateOfBirth = tdData.getDateOfBirth();
                            Bitmap dateOfBirthBitmap = tdData.getDateOfBirthBitmap();
                            if (tdData.isDateOfBirthCheckDigitCorrect()) {
                                if (tdData.isDateOfBirthCheckDigitScoreHigh() || tdData.isDateOfBirthScoreHigh()) {
                                    innerStatus = ResultStatus.CORRECT;
                                } else {
                                    innerStatus = ResultStatus.WARNING;
                                }
                            } else {
                                innerStatus = ResultStatus.ERROR;
                            }
                            addStatusRow(R.string.readid_date_of_birth, dateOfBirth, false, dateOfBirthBitmap, innerStatus);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }

                            String gender = tdData.getGender();
                            Bitmap genderBitmap = tdData.getGenderBitmap();
                            if (tdData.isGenderScoreHigh()) {
                                innerStatus = ResultStatus.CORRECT;
                            } else {
                                innerStatus = ResultStatus.WARNING;
                            }
                            addStatusRow(R.string.readid_gender, gender, false, genderBitmap, innerStatus);
                            if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                overallStatus = innerStatus;
                            }

                            // Composite checks are merged without rows, exactly as in the
                            // access-control mode.
                            if (tdData instanceof TD1Data) {
                                TD1Data documentData = (TD1Data) tdData;
                                if (documentData.isCompositeCheckDigitCorrect()) {
                                    if (documentData.isCompositeCheckDigitScoreHigh()) {
                                        innerStatus = ResultStatus.CORRECT;
                                    } else {
                                        innerStatus = ResultStatus.WARNING;
                                    }
                                } else {
                                    innerStatus = ResultStatus.ERROR;
                                }
                                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                    overallStatus = innerStatus;
                                }
                            } else if (tdData instanceof TD2Data) {
                                TD2Data documentData = (TD2Data) tdData;
                                if (documentData.isCompositeCheckDigitCorrect()) {
                                    if (documentData.isCompositeCheckDigitScoreHigh()) {
                                        innerStatus = ResultStatus.CORRECT;
                                    } else {
                                        innerStatus = ResultStatus.WARNING;
                                    }
                                } else {
                                    innerStatus = ResultStatus.ERROR;
                                }
                                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                    overallStatus = innerStatus;
                                }
                            } else if (tdData instanceof TD3Data) {
                                TD3Data documentData = (TD3Data) tdData;
                                if (documentData.isCompositeCheckDigitCorrect()) {
                                    if (documentData.isCompositeCheckDigitScoreHigh()) {
                                        innerStatus = ResultStatus.CORRECT;
                                    } else {
                                        innerStatus = ResultStatus.WARNING;
                                    }
                                } else {
                                    innerStatus = ResultStatus.ERROR;
                                }
                                if (innerStatus.ordinal() > overallStatus.ordinal()) {
                                    overallStatus = innerStatus;
                                }
                            }

                            // Lines are added last so they carry the worst status of all rows and
                            // composites.
                            addMrzLines(mrzData.getLines(), overallStatus, false);
                        } else {
                            // Data that is not TDData gets the full layout in this mode.
                            addMrzDataSections(mrzData);
                        }

                        break;
                    }
                }

                // Image sections are added after all data sections, under the same option and
                // masking gate as in initViews.
                if (configuration != null && mrzConfiguration != null && mrzConfiguration.isShowMRZImageEnabled()
                        && !configuration.isMaskPersonalDataEnabled()) {
                    MRZResult imageResult = ReadIDData.getResult(MRZResult.class);
                    if (imageResult != null) {
                        Bitmap mrzImage = imageResult.getMRZImage();
                        if (mrzImage != null) {
                            TableLayout mrzImageLayout = getH2Section(R.string.readid_mrz_image);
                            addImage(mrzImageLayout, mrzImage, "transition_name_mrz_image", "mrz_image", MrzResultFragment.class);
                            addSectionIfHasContent(mrzImageLayout);
                        }
                    } else {
                        LogUtils.e(getScreenName(), "showMRZImageIfRequired: mrzResult == null");
                    }
                }

                if (configuration != null && mrzConfiguration != null && mrzConfiguration.isShowVIZImageEnabled()
                        && !configuration.isMaskPersonalDataEnabled()) {
                    // This fetch repeats the one above, and a null result is only logged.
                    MRZResult imageResult = ReadIDData.getResult(MRZResult.class);
                    if (imageResult != null) {
                        Bitmap vizImage = imageResult.getVIZImage();
                        if (vizImage != null) {
                            TableLayout vizImageLayout = getH2Section(R.string.readid_viz_image);
                            // The VIZ image is shown rotated a quarter turn counter-clockwise
                            Matrix matrix = new Matrix();
                            // The rotation matches initViews, so the image looks the same from
                            // either entry point.
                            matrix.postRotate(-90.0F);
                            addImage(vizImageLayout, Bitmap.createBitmap(vizImage, 0, 0, vizImage.getWidth(), vizImage.getHeight(), matrix, true), "transition_name_viz_image", "mrz_viz_image", MrzResultFragment.class);
                            addSectionIfHasContent(vizImageLayout);
                        }
                    } else {
                        LogUtils.e(getScreenName(), "showVIZImageIfRequired: mrzResult == null");
                    }
                }
            } else {
                // Without MRZData the key fallback matches initViews; unrecognized key types add
                // nothing.
                NFCAccessKey nfcAccessKey = result.getNfcAccessKey();
                if (nfcAccessKey instanceof CANNFCAccessKey) {
                    CANNFCAccessKey canNFCAccessKey = (CANNFCAccessKey) nfcAccessKey;
                    DocumentType documentType = canNFCAccessKey.getDocumentType();
                    TableLayout tlVW = getH2Section(R.string.readid_collected_information);
                    if (documentType == DocumentType.DRIVERS_LICENSE) {
                        addText(tlVW, R.string.readid_document_number, canNFCAccessKey.getCAN());
                    } else {
                        addText(tlVW, R.string.readid_can, canNFCAccessKey.getCAN());
                    }
                    addSectionIfHasContent(tlVW);
                } else if (nfcAccessKey instanceof EDLNFCAccessKey) {
                    EDLNFCAccessKey documentData = (EDLNFCAccessKey) nfcAccessKey;
                    String mrz = documentData.getMRZ();
                    // Forced visible and left in the default color, since overallStatus is still
                    // CORRECT.
                    addMrzLines(new String[] {mrz}, overallStatus, true);
                } else if (nfcAccessKey instanceof ICAONFCAccessKey) {
                    ICAONFCAccessKey icaONFCAccessKey = (ICAONFCAccessKey) nfcAccessKey;
                    TableLayout tlPRC = getH2Section(R.string.readid_collected_information);
                    addText(tlPRC, R.string.readid_document_number, icaONFCAccessKey.getDocumentNumber(), true, false);
                    addText(tlPRC, R.string.readid_date_of_birth, FormatUtils.formatDate(configuration, icaONFCAccessKey.getDateOfBirth()));
                    addText(tlPRC, R.string.readid_date_of_expiry, FormatUtils.formatDate(configuration, icaONFCAccessKey.getDateOfExpiry()));
                    addSectionIfHasContent(tlPRC);
                }
            }

            // Both scan-time keys must be present for the section to appear, as in initViews.
            if (mrzConfiguration.isShowOCRScanTimeEnabled() && (arguments.containsKey("argument_total_scan_time") || arguments.containsKey("argument_net_scan_time"))) {
                if (arguments.containsKey("argument_total_scan_time") && arguments.containsKey("argument_net_scan_time")) {
                    TableLayout ocrLayout = getH2Section(R.string.readid_ocr_information);
                    addText(ocrLayout, R.string.readid_total_ocr_time, getString(R.string.readid_ocr_time, ((float) arguments.getLong("argument_total_scan_time")) / 1000.0F), false, false);
                    addText(ocrLayout, R.string.readid_net_ocr_time, getString(R.string.readid_ocr_time, ((float) arguments.getLong("argument_net_scan_time")) / 1000.0F));
                    addSectionIfHasContent(ocrLayout);
                }
            }
        } else {
            LogUtils.e(getScreenName(), "initViews: mrzResult == null");
        }

        // The view is returned whether or not content was added; a missing result only leaves a
        // log entry.
        return view;
    }

    /**
     * Records MRZResultFinished with outcome "succeeded" before the base tracking runs, so this
     * event comes first.
     */
    @Override
    public void trackFragmentButtonSucceededEvent() {
        trackEvent(new MRZResultFinished("succeeded"));
        super.trackFragmentButtonSucceededEvent();
    }

    /**
     * Records the "canceled" outcome of MRZResultFinished, then delegates.
     */
    @Override
    public void trackFragmentCanceledEvent() {
        trackEvent(new MRZResultFinished("canceled"));
        super.trackFragmentCanceledEvent();
    }

    /**
     * Records the "paused" outcome of MRZResultFinished, then delegates.
     */
    @Override
    public void trackFragmentPausedEvent() {
        trackEvent(new MRZResultFinished("paused"));
        super.trackFragmentPausedEvent();
    }

    /**
     * Records MRZResultStarted, which pairs with the MRZResultFinished outcomes above, before the
     * base tracking.
     */
    @Override
    public void trackFragmentStartedEvent() {
        trackEvent(new MRZResultStarted());
        super.trackFragmentStartedEvent();
    }

    /**
     * Used as the log tag in this class's error logs, so changing it changes those tags and
     * whatever the base does with the name.
     */
    @Override
    public String getScreenName() {
        return "mrz_result";
    }

    /**
     * The merges compare ordinal(), so the declaration order is the severity order. CORRECT must
     * stay first and ERROR last; adding a constant between them changes which status wins.
     */
    public enum ResultStatus {
        /**
         * No problem found: any check digit passed and a score flag was high, and the text keeps
         * its default color.
         */
        CORRECT,
        /**
         * Low OCR confidence, or an optional field tied to a failed composite check; shown in the
         * configured warning color.
         */
        WARNING,
        /**
         * Produced only by a failed check digit and shown in the configured error color.
         */
        ERROR
    }
}
