/*
 * Builds the result screen for an NFC document read. It takes the shared session and NFC result
 * from ReadIDData and fills titled table sections through the add helpers inherited from
 * BaseResultFragment. initViews and onCreateView each run the same section-building sequence,
 * chosen by the NFC result mode. ALL adds face image, verification, personal and document data, a
 * sorted driving-category table, the signature and the chip's MRZ or SAI text, while SIMPLE adds a
 * shorter subset. ICAO and EDL content are told apart with instanceof, and each pass ends by
 * calling addNoDocumentInformationSectionIfEmpty.
 */
package app.nfc.result;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.fragments.BaseResultFragment;
import com.pelmelin.core.utils.FormatUtils;
import com.pelmelin.core.utils.LogUtils;
import com.pelmelin.nfc.results.NFCResult;

import eu.quamera.passportreader.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import nl.galtatia.mrtd.model.CategoryInfo;
import nl.galtatia.mrtd.model.DocumentContent;
import nl.galtatia.mrtd.model.EDLDocumentContent;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.SessionType;

/**
 * Result screen built from inherited state: nfcConfiguration picks what is shown, configuration is
 * needed for every date format, and resourcesConfiguration, when set, supplies text colors for the
 * driving-category table.
 */
public class NfcResultFragment extends BaseResultFragment {

    /**
     * Returns null, so this screen gives no next fragment class.
     */
    @Override
    public Class<? extends Fragment> getNextFragmentClass() {
        return null;
    }

    /**
     * Returns null, so this screen gives no back fragment class either.
     */
    @Override
    public Class<? extends Fragment> getBackFragmentClass() {
        return null;
    }

    /**
     * No arguments are supplied for a next fragment, matching the null next class above.
     */
    @Override
    public Bundle getNextFragmentArguments(){
        return null;
    }

    /**
     * The same string is used as the log tag for the driving-category errors further down.
     */
    @Override
    public String getScreenName() {
        return "nfc_data_result";
    }

    /**
     * Adds the chip's face image straight to tlContent, not to a titled section. It needs a
     * non-null nfcConfiguration with the face image enabled, a stored NFCResult and a non-null
     * bitmap; if any of these is missing it returns without adding anything. Both mode branches
     * call it before document content is read, so the image still shows when content is null.
     */
    public final void addFaceImageSection() {
        if (nfcConfiguration == null || !nfcConfiguration.isShowFaceImageEnabled()) {
            return;
        }
        NFCResult result = ReadIDData.getResult(NFCResult.class);
        if (result == null) {
            return;
        }
        Bitmap faceImage = result.getFaceImage();
        if (faceImage == null) {
            return;
        }
        // Sized by the face-image width dimension with 0f as the fourth argument, and given a
        // transition name, a tag string and NfcResultFragment2.class, in the same form the
        // signature image uses.
        addImage(tlContent, faceImage, getResources().getDimension(R.dimen.readid_face_image_width), 0f, "transition_name_face_image", "nfc_face_image", NfcResultFragment2.class);
    }

    /**
     * Adds a warning-aware verification section. readIDSession must be non-null, since its session
     * type is read before anything else; both callers have already checked it.
     */
    public final void addVerificationSection(ReadIDSession readIDSession) {
        // A null nfcConfiguration counts as enabled here, unlike the face image, which needs a
        // configuration. A LIGHT session never gets this section, whatever the configuration says.
        if ((nfcConfiguration == null || nfcConfiguration.isShowVerificationResultEnabled()) && readIDSession.getSessionType() != SessionType.LIGHT) {
            // NfcResultFragment2 supplies a pair of success flag and display text. A null pair
            // means no section is created at all.
            Pair<Boolean, String> verificationResult = NfcResultFragment2.getVerificationResult(getContext(), readIDSession);
            if (verificationResult != null) {
                TableLayout tlVerificationSection = getH2Section(R.string.readid_verification_information);
                // A false first value marks both the section and its single row as warnings, e.g.
                // (false, text) gives isWarning true for both setWarning calls, while (true, text)
                // leaves both unmarked.
                boolean isWarning = !verificationResult.first;
                setWarning(tlVerificationSection, isWarning);
                setWarning(addText(tlVerificationSection, R.string.readid_verification_result, verificationResult.second, false, false), isWarning);
                addSectionIfHasContent(tlVerificationSection);
            }
        }
    }

    /**
     * Builds the result sections into the view for the current NFC result mode, then asks for the
     * empty-state section.
     */
    @Override
    public void initViews(View view, int mode) {
        // Without nfcConfiguration the method returns before even super.initViews, so neither base
        // setup nor any section is added.
        if (nfcConfiguration == null) {
            return;
        }

        super.initViews(view, mode);

        // Only ALL and SIMPLE build sections. Any other mode value goes straight to the final
        // empty check after the switch.
        switch (nfcConfiguration.getNFCResultMode()) {
            case ALL:
                ReadIDSession readIDSession = ReadIDData.getReadIDSession();
                // configuration feeds every FormatUtils.formatDate call below, so its absence
                // stops the whole ALL branch, as a missing session does.
                if (readIDSession == null || configuration == null) {
                    break;
                }

                // Face image and verification come before document content is read, so they are
                // still added when getDocumentContent returns null and the branch breaks.
                addFaceImageSection();
                addVerificationSection(readIDSession);

                DocumentContent documentContent = readIDSession.getDocumentContent();
                if (documentContent == null) {
                    break;
                }

                // Rows are added to this section in the order of the calls below;
                // addSectionIfHasContent is called once all of them are in.
                TableLayout tlPersonalInformation = getH2Section(R.string.readid_personal_information);

                boolean isICAO = documentContent instanceof ICAODocumentContent;
                // ICAO content gets a title row first. The view addText returns for it picks the
                // holder-name overload: the three-argument form when a view came back, otherwise
                // the five-argument form with both flags false. Non-ICAO content always uses that
                // five-argument form.
                if (isICAO) {
                    ICAODocumentContent icao = (ICAODocumentContent)documentContent;
                    View next = addText(tlPersonalInformation, R.string.readid_title, icao.getTitle(), false, false);
                    if (next != null) {
                        addText(tlPersonalInformation, R.string.readid_name_of_holder, documentContent.getNameOfHolder());
                    } else {
                        addText(tlPersonalInformation, R.string.readid_name_of_holder, documentContent.getNameOfHolder(), false, false);
                    }
                } else {
                    addText(tlPersonalInformation, R.string.readid_name_of_holder, documentContent.getNameOfHolder(), false, false);
                }

                // The secondary identifier is shown as first name and the primary identifier as
                // last name.
                addText(tlPersonalInformation, R.string.readid_first_name, documentContent.getSecondaryIdentifier());
                addText(tlPersonalInformation, R.string.readid_last_name, documentContent.getPrimaryIdentifier());

                // ICAO-only rows. Other names go through join before being shown, and the gender
                // label comes from NfcResultFragment2 using the current context.
                if (isICAO) {
                    ICAODocumentContent icao = (ICAODocumentContent) documentContent;
                    addText(tlPersonalInformation, R.string.readid_other_names, join(icao.getOtherNames()));
                    String gender = NfcResultFragment2.getGenderLabel(getContext(), icao);
                    addText(tlPersonalInformation, R.string.readid_gender, gender);
                    addText(tlPersonalInformation, R.string.readid_nationality, icao.getInterpretedNationality());
                }

                // formatDate gets the configuration checked at the top of this branch.
                addText(tlPersonalInformation, R.string.readid_date_of_birth, FormatUtils.formatDate(configuration, documentContent.getDateOfBirth()));

                // EDL is tested first, so birth data comes from the EDL place and country strings,
                // and the joined ICAO place of birth, address, profession, telephone and custodian
                // rows are used only for ICAO content.
                boolean isEDL = documentContent instanceof EDLDocumentContent;
                if (isEDL) {
                    EDLDocumentContent edl = (EDLDocumentContent)documentContent;
                    addText(tlPersonalInformation, R.string.readid_place_of_birth, edl.getPlaceOfBirth());
                    addText(tlPersonalInformation, R.string.readid_country_of_birth, edl.getCountryOfBirth());
                } else if (isICAO) {
                    ICAODocumentContent icao = (ICAODocumentContent) documentContent;
                    addText(tlPersonalInformation, R.string.readid_place_of_birth, join(icao.getPlaceOfBirth()));
                    addText(tlPersonalInformation, R.string.readid_address, join(icao.getPermanentAddress()));
                    addText(tlPersonalInformation, R.string.readid_profession, icao.getProfession());
                    addText(tlPersonalInformation, R.string.readid_telephone, icao.getTelephone());
                    addText(tlPersonalInformation, R.string.readid_custodian, icao.getCustodian());
                }

                // The personal number is the only row in this section passed an extra true flag,
                // and it closes the section.
                addText(tlPersonalInformation, R.string.readid_personal_number, documentContent.getPersonalNumber(), true);
                addSectionIfHasContent(tlPersonalInformation);

                // Document section. ICAO content shows the document code before the number; other
                // content shows only the number, with an extra false flag.
                TableLayout tlDocumentInformation = getH2Section(R.string.readid_document_information);

                if (isICAO) {
                    ICAODocumentContent icao = (ICAODocumentContent)documentContent;
                    addText(tlDocumentInformation, R.string.readid_document_code, icao.getDocumentCode(), false, false);
                    addText(tlDocumentInformation, R.string.readid_document_number, documentContent.getDocumentNumber(), true);
                } else {
                    addText(tlDocumentInformation, R.string.readid_document_number, documentContent.getDocumentNumber(), true, false);
                }

                // Issuing authority and date of issue appear only in ALL mode; SIMPLE leaves both
                // out.
                addText(tlDocumentInformation, R.string.readid_issuing_authority, documentContent.getIssuingAuthority());
                addText(tlDocumentInformation, R.string.readid_issuing_country, documentContent.getInterpretedIssuingCountry());
                addText(tlDocumentInformation, R.string.readid_date_of_issue, FormatUtils.formatDate(configuration, documentContent.getDateOfIssue()));
                addText(tlDocumentInformation, R.string.readid_date_of_expiry, FormatUtils.formatDate(configuration, documentContent.getDateOfExpiry()));

                // EDL content gets a one-line category summary from NfcResultFragment2 here and,
                // further down, a separate table with one row per category.
                if (isEDL) {
                    EDLDocumentContent edl = (EDLDocumentContent)documentContent;
                    String categories = NfcResultFragment2.formatDrivingCategories(edl.getCategories());
                    addText(tlDocumentInformation, R.string.readid_drivers_licenses, categories);
                }

                addSectionIfHasContent(tlDocumentInformation);

                // The per-category table is built only for EDL content with a context and a
                // non-empty category list; otherwise no driving-category section is added.
                if (isEDL) {
                    EDLDocumentContent edl = (EDLDocumentContent)documentContent;
                    List<CategoryInfo> categories = edl.getCategories();
                    Context _context = getContext();
                    if (_context != null && categories != null && !categories.isEmpty()) {
                        TableLayout tlDrivingCategories = getH2Section(R.string.readid_drivers_licenses);
                        if (tlDrivingCategories != null) {
                            // Sorting a copy leaves the list held by the document content in its
                            // original order.
                            ArrayList<CategoryInfo> categoryInfos = new ArrayList<>(categories);
                            // Orders rows by category string, e.g. B, B+, B1, BE, with null
                            // entries moved to the end.
                            Collections.sort(categoryInfos, new DrivingCategoryComparator());

                            // Inflated with attachToRoot false. It is attached to
                            // tlDrivingCategories once, after the loop has added every row.
                            ViewGroup vLicense = (ViewGroup) LayoutInflater.from(_context).inflate(R.layout.readid_view_drivers_license_list, tlDrivingCategories, false);
                            // The three header labels of the list get the configured text color
                            // only when resourcesConfiguration is set.
                            if (resourcesConfiguration != null) {
                                ((TextView)vLicense.findViewById(R.id.tvCategory)).setTextColor(resourcesConfiguration.getTextColor(_context));
                                ((TextView)vLicense.findViewById(R.id.tvIssue)).setTextColor(resourcesConfiguration.getTextColor(_context));
                                ((TextView)vLicense.findViewById(R.id.tvExpiry)).setTextColor(resourcesConfiguration.getTextColor(_context));
                            }
                            // One row per category. Each check below skips only the current entry
                            // and never ends the loop.
                            for (CategoryInfo info : categoryInfos) {
                                // Context and configuration are checked again for each entry. A
                                // failing check skips that row, but the list view is still
                                // attached after the loop.
                                Context context = getContext();
                                if (context == null || vLicense == null || configuration == null) {
                                    continue;
                                }

                                // Null entries are logged and skipped. The comparator has already
                                // placed them last, so every non-null category is handled first.
                                if (info == null) {
                                    LogUtils.e("nfc_data_result", "addDrivingCategory: categoryInfo == null");
                                    continue;
                                }

                                // isEmpty treats null and empty alike, so a category whose issue
                                // and expiry dates are both null or empty gets no row. One date
                                // alone is enough for a row.
                                if (TextUtils.isEmpty(info.getDateOfIssuance()) && TextUtils.isEmpty(info.getDateOfExpiry())) {
                                    // This driver's license does not have data related to the category.
                                    continue;
                                }

                                // Each row is inflated against vLicense without attaching, then
                                // added with addView at the end of the iteration.
                                View vLicenseRow = LayoutInflater.from(context).inflate(R.layout.readid_view_drivers_license_row, vLicense, false);
                                ImageView iv = (ImageView) vLicenseRow.findViewById(R.id.ivCategoryImage);
                                TextView tvCategoryName = (TextView) vLicenseRow.findViewById(R.id.tvCategoryName);
                                TextView tvCategoryDateOfIssuance = (TextView) vLicenseRow.findViewById(R.id.tvCategoryDOI);
                                TextView tvCategoryDateOfExpiry = (TextView) vLicenseRow.findViewById(R.id.tvCategoryDOE);

                                // 0 stays in place for a null category or one that no case
                                // matches, e.g. "X". The row is still shown with that value.
                                int pictureResourceId = 0;
                                String category = info.getDrivingCategory();
                                if (category != null) {
                                    // Matching is upper-cased with the default locale, so "be"
                                    // selects the BE image, while the row text below keeps the
                                    // original spelling.
                                    switch (category.toUpperCase(Locale.getDefault())) {
                                        case "AM":
                                            pictureResourceId = R.drawable.readid_am;
                                            break;
                                        // A1 and A2 share one image.
                                        case "A1":
                                        case "A2":
                                            pictureResourceId = R.drawable.readid_a1;
                                            break;
                                        case "A":
                                            pictureResourceId = R.drawable.readid_a;
                                            break;
                                        case "B1":
                                            pictureResourceId = R.drawable.readid_b1;
                                            break;
                                        case "B":
                                            pictureResourceId = R.drawable.readid_b;
                                            break;
                                        case "B+":
                                            pictureResourceId = R.drawable.readid_bplus;
                                            break;
                                        case "C1":
                                            pictureResourceId = R.drawable.readid_c1;
                                            break;
                                        case "C":
                                            pictureResourceId = R.drawable.readid_c;
                                            break;
                                        case "D1":
                                            pictureResourceId = R.drawable.readid_d1;
                                            break;
                                        case "D":
                                            pictureResourceId = R.drawable.readid_d;
                                            break;
                                        case "BE":
                                            pictureResourceId = R.drawable.readid_be;
                                            break;
                                        case "C1E":
                                            pictureResourceId = R.drawable.readid_c1e;
                                            break;
                                        case "CE":
                                            pictureResourceId = R.drawable.readid_ce;
                                            break;
                                        case "D1E":
                                            pictureResourceId = R.drawable.readid_d1e;
                                            break;
                                        case "DE":
                                            pictureResourceId = R.drawable.readid_de;
                                            break;
                                        case "T":
                                            pictureResourceId = R.drawable.readid_t;
                                            break;
                                    }
                                } else {
                                    // Error: driving category should not be null here.
                                    LogUtils.e("nfc_data_result", "getDrivingCategoryImageId: category == null");
                                }

                                // The category name is shown as given, not upper-cased, and both
                                // dates are formatted through configuration.
                                iv.setImageResource(pictureResourceId);
                                tvCategoryName.setText(info.getDrivingCategory());
                                tvCategoryDateOfIssuance.setText(FormatUtils.formatDate(configuration, info.getDateOfIssuance()));
                                tvCategoryDateOfExpiry.setText(FormatUtils.formatDate(configuration, info.getDateOfExpiry()));
                                // Row text colors follow the same resourcesConfiguration rule as
                                // the header labels.
                                if (resourcesConfiguration != null) {
                                    tvCategoryName.setTextColor(resourcesConfiguration.getTextColor(context));
                                    tvCategoryDateOfIssuance.setTextColor(resourcesConfiguration.getTextColor(context));
                                    tvCategoryDateOfExpiry.setTextColor(resourcesConfiguration.getTextColor(context));
                                }

                                vLicense.addView(vLicenseRow);
                            }

                            // The list view joins the section even when every row was skipped, and
                            // only then is the section offered to addSectionIfHasContent.
                            tlDrivingCategories.addView(vLicense);
                            addSectionIfHasContent(tlDrivingCategories);
                        }
                    }
                }

                // The signature is its own titled section, added only when an NFCResult with a
                // non-null signature bitmap exists. Unlike the face image, it has no configuration
                // check.
                NFCResult result = ReadIDData.getResult(NFCResult.class);
                if (result != null) {
                    Bitmap signature = result.getSignatureImage();
                    if (signature != null) {
                        TableLayout tlSignature = getH2Section(R.string.readid_signature);
                        addImage(tlSignature, signature, getResources().getDimension(R.dimen.readid_signature_image_width), 0f, "transition_name_signature_image", "nfc_signature_image", NfcResultFragment2.class);
                        addSectionIfHasContent(tlSignature);
                    }
                }

                // ICAO content shows the chip MRZ split into lines. EDL content shows its SAI
                // string as a single row. Content of any other type gets neither.
                if (isICAO) {
                    ICAODocumentContent icao = (ICAODocumentContent) documentContent;
                    TableLayout tlMrz = getH2Section(R.string.readid_mrz_from_chip);

                    // A null MRZ leaves mrzSplit null, so no rows are added and the section is
                    // only offered to addSectionIfHasContent.
                    String mrz = icao.getMRZString();
                    String[] mrzSplit = null;
                    if (mrz != null) {
                        int lineLength;
                        // The line length comes from the string length using integer division: 90
                        // gives 90 / 3 = 30, 72 gives 72 / 3 = 24 and then 72 / 2 = 36, and 88
                        // gives 88 / 3 = 29 and then 88 / 2 = 44.
                        if (mrz.length() / 3 == 30) { // TD1
                            lineLength = 30;
                        } else if (mrz.length() / 2 == 36) { // TD2
                            lineLength = 36;
                        } else if (mrz.length() / 2 == 44) { // TD3
                            lineLength = 44;
                        } else {
                            // Unknown format: shown as a single line
                            lineLength = 0;
                        }

                        // With a known length, the string is cut into length / lineLength full
                        // lines, e.g. 88 gives two lines of 44. A 91-character MRZ gives 91 / 30 =
                        // 3 lines covering the first 90 characters.
                        if (lineLength == 0) {
                            mrzSplit = new String[] {mrz};
                        } else {
                            mrzSplit = new String[mrz.length() / lineLength];
                            for (int i = 0; i < mrzSplit.length; i++) {
                                mrzSplit[i] = mrz.substring(i * lineLength, (i + 1) * lineLength);
                            }
                        }
                    }

                    if (mrzSplit != null) {
                        for (int i = 0; i < mrzSplit.length; i++) {
                            // Only the first MRZ line passes true as the flag to addText.
                            addText(tlMrz, mrzSplit[i], i == 0);
                        }
                    }

                    addSectionIfHasContent(tlMrz);
                } else if (isEDL) {
                    EDLDocumentContent edl = (EDLDocumentContent)documentContent;
                    TableLayout tlSai = getH2Section(R.string.readid_sai_from_chip);
                    // The whole SAI string goes into one row with the flag true.
                    addText(tlSai, edl.getSAIString(), true);
                    addSectionIfHasContent(tlSai);
                }

                break;
            // SIMPLE reuses the locals declared under ALL. Case labels share one block scope, but
            // the ALL assignments do not carry over, so each local is assigned again here.
            case SIMPLE:
                readIDSession = ReadIDData.getReadIDSession();
                if (readIDSession == null || configuration == null) {
                    break;
                }

                // As in ALL, face image and verification are added before the content check.
                addFaceImageSection();
                addVerificationSection(readIDSession);

                documentContent = readIDSession.getDocumentContent();
                if (documentContent == null) {
                    break;
                }

                // Unlike ALL, this section has no title or holder-name row, and the first name is
                // passed an explicit false flag.
                tlPersonalInformation = getH2Section(R.string.readid_personal_information);

                addText(tlPersonalInformation, R.string.readid_first_name, documentContent.getSecondaryIdentifier(), false);
                addText(tlPersonalInformation, R.string.readid_last_name, documentContent.getPrimaryIdentifier());

                // Only gender and nationality are added for ICAO content in this mode.
                isICAO = documentContent instanceof ICAODocumentContent;
                if (isICAO) {
                    ICAODocumentContent icao = (ICAODocumentContent) documentContent;
                    String gender = NfcResultFragment2.getGenderLabel(getContext(), icao);
                    addText(tlPersonalInformation, R.string.readid_gender, gender);
                    addText(tlPersonalInformation, R.string.readid_nationality, icao.getInterpretedNationality());
                }

                // The date of birth is formatted with the configuration checked at the start of
                // this branch.
                addText(tlPersonalInformation, R.string.readid_date_of_birth, FormatUtils.formatDate(configuration, documentContent.getDateOfBirth()));

                // SIMPLE adds birth place and country only for EDL content. There are no ICAO
                // place of birth, address, profession, telephone, custodian or other-names rows.
                isEDL = documentContent instanceof EDLDocumentContent;
                if (isEDL) {
                    EDLDocumentContent edl = (EDLDocumentContent) documentContent;
                    addText(tlPersonalInformation, R.string.readid_place_of_birth, edl.getPlaceOfBirth());
                    addText(tlPersonalInformation, R.string.readid_country_of_birth, edl.getCountryOfBirth());
                }

                addText(tlPersonalInformation, R.string.readid_personal_number, documentContent.getPersonalNumber(), true);
                addSectionIfHasContent(tlPersonalInformation);

                // The document code and number follow the same ICAO and non-ICAO split as in ALL.
                tlDocumentInformation = getH2Section(R.string.readid_document_information);

                if (isICAO) {
                    ICAODocumentContent icao = (ICAODocumentContent) documentContent;
                    addText(tlDocumentInformation, R.string.readid_document_code, icao.getDocumentCode(), false, false);
                    addText(tlDocumentInformation, R.string.readid_document_number, documentContent.getDocumentNumber(), true);
                } else {
                    addText(tlDocumentInformation, R.string.readid_document_number, documentContent.getDocumentNumber(), true, false);
                }

                // Only issuing country and expiry are shown here; issuing authority and date of
                // issue are left out.
                addText(tlDocumentInformation, R.string.readid_issuing_country, documentContent.getInterpretedIssuingCountry());
                addText(tlDocumentInformation, R.string.readid_date_of_expiry, FormatUtils.formatDate(configuration, documentContent.getDateOfExpiry()));

                // Only the summary string is shown. SIMPLE builds no category table, signature,
                // MRZ or SAI section.
                if (isEDL) {
                    EDLDocumentContent edl = (EDLDocumentContent) documentContent;
                    String categories = NfcResultFragment2.formatDrivingCategories(edl.getCategories());
                    addText(tlDocumentInformation, R.string.readid_drivers_licenses, categories);
                }

                addSectionIfHasContent(tlDocumentInformation);
                break;
        }

        // Reached after any mode branch, including its early breaks, so it runs whenever
        // nfcConfiguration was non-null.
        addNoDocumentInformationSectionIfEmpty(R.string.readid_no_document_information, R.string.readid_no_document_information_message);
    }

    /**
     * Orders CategoryInfo objects for the driving-category table: null infos last, then infos with
     * a null category, then String.compareTo order. Being a raw Comparator, it casts both
     * arguments, so any other type throws ClassCastException.
     */
    public static class DrivingCategoryComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            CategoryInfo info1 = (CategoryInfo) object1;
            CategoryInfo info2 = (CategoryInfo) object2;
            // Two null infos compare equal, and a single null info sorts after the non-null one.
            if (info1 == null && info2 == null) {
                return 0;
            } else if (info1 == null) {
                return 1;
            } else if (info2 == null) {
                return -1;
            }
            String category1 = info1.getDrivingCategory();
            String category2 = info2.getDrivingCategory();
            if (category1 == null || category2 == null) {
                // A null category sorts after a non-null one, and two null categories compare
                // equal.
                return category1 == null ? (category2 == null ? 0 : 1) : -1;
            }
            // The comparison is case-sensitive: '+' sorts before digits and letters, so B < B+ <
            // B1 < BE, and lowercase names sort after all uppercase ones.
            return category1.compareTo(category2);
        }
    }

    /**
     * Inflates the result page and, when nfcConfiguration is set, builds the same sections as
     * initViews before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.readid_fragment_nfc_result_page, container, false);

        // Returns the bare inflated layout when there is no nfcConfiguration.
        if (nfcConfiguration == null) {
            return view;
        }

        // Calls the base initViews directly with mode 0, so this class's initViews override, with
        // its own section building, is not run from here.
        super.initViews(view, 0);

        // The branches below add the same sections in the same order as in initViews.
        switch (nfcConfiguration.getNFCResultMode()) {
            case ALL:
                ReadIDSession readIDSession = ReadIDData.getReadIDSession();
                if (readIDSession == null || configuration == null) {
                    break;
                }

                // Image and verification are added before content is read, so they remain when
                // getDocumentContent returns null.
                addFaceImageSection();
                addVerificationSection(readIDSession);

                DocumentContent documentContent = readIDSession.getDocumentContent();
                if (documentContent == null) {
                    break;
                }

                TableLayout tlPersonalInformation = getH2Section(R.string.readid_personal_information);

                boolean isICAO = documentContent instanceof ICAODocumentContent;
                // The title row goes first, and the view it returns picks the holder-name
                // overload, as in initViews.
                if (isICAO) {
                    ICAODocumentContent icao = (ICAODocumentContent)documentContent;
                    View next = addText(tlPersonalInformation, R.string.readid_title, icao.getTitle(), false, false);
                    if (next != null) {
                        addText(tlPersonalInformation, R.string.readid_name_of_holder, documentContent.getNameOfHolder());
                    } else {
                        addText(tlPersonalInformation, R.string.readid_name_of_holder, documentContent.getNameOfHolder(), false, false);
                    }
                } else {
                    addText(tlPersonalInformation, R.string.readid_name_of_holder, documentContent.getNameOfHolder(), false, false);
                }

                addText(tlPersonalInformation, R.string.readid_first_name, documentContent.getSecondaryIdentifier());
                addText(tlPersonalInformation, R.string.readid_last_name, documentContent.getPrimaryIdentifier());

                if (isICAO) {
                    ICAODocumentContent icao = (ICAODocumentContent) documentContent;
                    addText(tlPersonalInformation, R.string.readid_other_names, join(icao.getOtherNames()));
                    String gender = NfcResultFragment2.getGenderLabel(getContext(), icao);
                    addText(tlPersonalInformation, R.string.readid_gender, gender);
                    addText(tlPersonalInformation, R.string.readid_nationality, icao.getInterpretedNationality());
                }

                addText(tlPersonalInformation, R.string.readid_date_of_birth, FormatUtils.formatDate(configuration, documentContent.getDateOfBirth()));

                // EDL birth strings are used as they are, while ICAO birth place and address go
                // through join.
                boolean isEDL = documentContent instanceof EDLDocumentContent;
                if (isEDL) {
                    EDLDocumentContent edl = (EDLDocumentContent)documentContent;
                    addText(tlPersonalInformation, R.string.readid_place_of_birth, edl.getPlaceOfBirth());
                    addText(tlPersonalInformation, R.string.readid_country_of_birth, edl.getCountryOfBirth());
                } else if (isICAO) {
                    ICAODocumentContent icao = (ICAODocumentContent) documentContent;
                    addText(tlPersonalInformation, R.string.readid_place_of_birth, join(icao.getPlaceOfBirth()));
                    addText(tlPersonalInformation, R.string.readid_address, join(icao.getPermanentAddress()));
                    addText(tlPersonalInformation, R.string.readid_profession, icao.getProfession());
                    addText(tlPersonalInformation, R.string.readid_telephone, icao.getTelephone());
                    addText(tlPersonalInformation, R.string.readid_custodian, icao.getCustodian());
                }

                // The personal number keeps the extra true flag here as well.
                addText(tlPersonalInformation, R.string.readid_personal_number, documentContent.getPersonalNumber(), true);
                addSectionIfHasContent(tlPersonalInformation);

                TableLayout tlDocumentInformation = getH2Section(R.string.readid_document_information);

                if (isICAO) {
                    ICAODocumentContent icao = (ICAODocumentContent)documentContent;
                    // The document code is shown only for ICAO content, ahead of a number row
                    // passed true.
                    addText(tlDocumentInformation, R.string.readid_document_code, icao.getDocumentCode(), false, false);
                    addText(tlDocumentInformation, R.string.readid_document_number, documentContent.getDocumentNumber(), true);
                } else {
                    addText(tlDocumentInformation, R.string.readid_document_number, documentContent.getDocumentNumber(), true, false);
                }

                addText(tlDocumentInformation, R.string.readid_issuing_authority, documentContent.getIssuingAuthority());
                addText(tlDocumentInformation, R.string.readid_issuing_country, documentContent.getInterpretedIssuingCountry());
                addText(tlDocumentInformation, R.string.readid_date_of_issue, FormatUtils.formatDate(configuration, documentContent.getDateOfIssue()));
                addText(tlDocumentInformation, R.string.readid_date_of_expiry, FormatUtils.formatDate(configuration, documentContent.getDateOfExpiry()));

                if (isEDL) {
                    EDLDocumentContent edl = (EDLDocumentContent)documentContent;
                    String categories = NfcResultFragment2.formatDrivingCategories(edl.getCategories());
                    addText(tlDocumentInformation, R.string.readid_drivers_licenses, categories);
                }

                addSectionIfHasContent(tlDocumentInformation);

                // The category table is built here under the same conditions as in initViews: EDL
                // content, a context and a non-empty list.
                if (isEDL) {
                    EDLDocumentContent edl = (EDLDocumentContent)documentContent;
                    List<CategoryInfo> categories = edl.getCategories();
                    Context _context = getContext();
                    if (_context != null && categories != null && !categories.isEmpty()) {
                        TableLayout tlDrivingCategories = getH2Section(R.string.readid_drivers_licenses);
                        if (tlDrivingCategories != null) {
                            // A sorted copy is used, so the list held by the document content is
                            // not reordered.
                            ArrayList<CategoryInfo> categoryInfos = new ArrayList<>(categories);
                            Collections.sort(categoryInfos, new DrivingCategoryComparator());

                            // The list is attached to the section only after the loop below has
                            // added all rows.
                            ViewGroup vLicense = (ViewGroup) LayoutInflater.from(_context).inflate(R.layout.readid_view_drivers_license_list, tlDrivingCategories, false);
                            if (resourcesConfiguration != null) {
                                ((TextView)vLicense.findViewById(R.id.tvCategory)).setTextColor(resourcesConfiguration.getTextColor(_context));
                                ((TextView)vLicense.findViewById(R.id.tvIssue)).setTextColor(resourcesConfiguration.getTextColor(_context));
                                ((TextView)vLicense.findViewById(R.id.tvExpiry)).setTextColor(resourcesConfiguration.getTextColor(_context));
                            }
                            for (CategoryInfo info : categoryInfos) {
                                Context context = getContext();
                                // A skipped check drops this row only; the loop goes on to the
                                // next category.
                                if (context == null || vLicense == null || configuration == null) {
                                    continue;
                                }

                                if (info == null) {
                                    LogUtils.e("nfc_data_result", "addDrivingCategory: categoryInfo == null");
                                    continue;
                                }

                                // A row needs at least one non-empty date.
                                if (TextUtils.isEmpty(info.getDateOfIssuance()) && TextUtils.isEmpty(info.getDateOfExpiry())) {
                                    // This driver's license does not have data related to the category.
                                    continue;
                                }

                                View vLicenseRow = LayoutInflater.from(context).inflate(R.layout.readid_view_drivers_license_row, vLicense, false);
                                ImageView iv = (ImageView) vLicenseRow.findViewById(R.id.ivCategoryImage);
                                TextView tvCategoryName = (TextView) vLicenseRow.findViewById(R.id.tvCategoryName);
                                TextView tvCategoryDateOfIssuance = (TextView) vLicenseRow.findViewById(R.id.tvCategoryDOI);
                                TextView tvCategoryDateOfExpiry = (TextView) vLicenseRow.findViewById(R.id.tvCategoryDOE);

                                // Unmatched or null categories keep 0 as the image value.
                                int pictureResourceId = 0;
                                String category = info.getDrivingCategory();
                                if (category != null) {
                                    // The default locale is used for upper-casing before the case
                                    // labels are compared.
                                    switch (category.toUpperCase(Locale.getDefault())) {
                                        case "AM":
                                            pictureResourceId = R.drawable.readid_am;
                                            break;
                                        case "A1":
                                        case "A2":
                                            pictureResourceId = R.drawable.readid_a1;
                                            break;
                                        case "A":
                                            pictureResourceId = R.drawable.readid_a;
                                            break;
                                        case "B1":
                                            pictureResourceId = R.drawable.readid_b1;
                                            break;
                                        case "B":
                                            pictureResourceId = R.drawable.readid_b;
                                            break;
                                        case "B+":
                                            pictureResourceId = R.drawable.readid_bplus;
                                            break;
                                        case "C1":
                                            pictureResourceId = R.drawable.readid_c1;
                                            break;
                                        case "C":
                                            pictureResourceId = R.drawable.readid_c;
                                            break;
                                        case "D1":
                                            pictureResourceId = R.drawable.readid_d1;
                                            break;
                                        case "D":
                                            pictureResourceId = R.drawable.readid_d;
                                            break;
                                        case "BE":
                                            pictureResourceId = R.drawable.readid_be;
                                            break;
                                        case "C1E":
                                            pictureResourceId = R.drawable.readid_c1e;
                                            break;
                                        case "CE":
                                            pictureResourceId = R.drawable.readid_ce;
                                            break;
                                        case "D1E":
                                            pictureResourceId = R.drawable.readid_d1e;
                                            break;
                                        case "DE":
                                            pictureResourceId = R.drawable.readid_de;
                                            break;
                                        case "T":
                                            pictureResourceId = R.drawable.readid_t;
                                            break;
                                    }
                                } else {
                                    // Error: driving category should not be null here.
                                    LogUtils.e("nfc_data_result", "getDrivingCategoryImageId: category == null");
                                }

                                // The raw category text and the two formatted dates fill the row.
                                iv.setImageResource(pictureResourceId);
                                tvCategoryName.setText(info.getDrivingCategory());
                                tvCategoryDateOfIssuance.setText(FormatUtils.formatDate(configuration, info.getDateOfIssuance()));
                                tvCategoryDateOfExpiry.setText(FormatUtils.formatDate(configuration, info.getDateOfExpiry()));
                                if (resourcesConfiguration != null) {
                                    tvCategoryName.setTextColor(resourcesConfiguration.getTextColor(context));
                                    tvCategoryDateOfIssuance.setTextColor(resourcesConfiguration.getTextColor(context));
                                    tvCategoryDateOfExpiry.setTextColor(resourcesConfiguration.getTextColor(context));
                                }

                                vLicense.addView(vLicenseRow);
                            }

                            // Attached even if no rows were added, then offered to
                            // addSectionIfHasContent.
                            tlDrivingCategories.addView(vLicense);
                            addSectionIfHasContent(tlDrivingCategories);
                        }
                    }
                }

                // The signature needs a stored NFCResult and a non-null bitmap.
                NFCResult result = ReadIDData.getResult(NFCResult.class);
                if (result != null) {
                    Bitmap signature = result.getSignatureImage();
                    if (signature != null) {
                        TableLayout tlSignature = getH2Section(R.string.readid_signature);
                        addImage(tlSignature, signature, getResources().getDimension(R.dimen.readid_signature_image_width), 0f, "transition_name_signature_image", "nfc_signature_image", NfcResultFragment2.class);
                        addSectionIfHasContent(tlSignature);
                    }
                }

                // MRZ for ICAO content, SAI for EDL content.
                if (isICAO) {
                    ICAODocumentContent icao = (ICAODocumentContent) documentContent;
                    TableLayout tlMrz = getH2Section(R.string.readid_mrz_from_chip);

                    String mrz = icao.getMRZString();
                    String[] mrzSplit = null;
                    if (mrz != null) {
                        int lineLength;
                        // Same length test as in initViews, e.g. 92 characters give 92 / 3 = 30
                        // and so lines of 30.
                        if (mrz.length() / 3 == 30) { // TD1
                            lineLength = 30;
                        } else if (mrz.length() / 2 == 36) { // TD2
                            lineLength = 36;
                        } else if (mrz.length() / 2 == 44) { // TD3
                            lineLength = 44;
                        } else {
                            // Unknown format: shown as a single line
                            lineLength = 0;
                        }

                        if (lineLength == 0) {
                            mrzSplit = new String[] {mrz};
                        } else {
                            // Only full lines are cut, e.g. 72 characters give two lines of 36.
                            mrzSplit = new String[mrz.length() / lineLength];
                            for (int i = 0; i < mrzSplit.length; i++) {
                                mrzSplit[i] = mrz.substring(i * lineLength, (i + 1) * lineLength);
                            }
                        }
                    }

                    if (mrzSplit != null) {
                        for (int i = 0; i < mrzSplit.length; i++) {
                            // The true flag goes to the first MRZ line only.
                            addText(tlMrz, mrzSplit[i], i == 0);
                        }
                    }

                    addSectionIfHasContent(tlMrz);
                } else if (isEDL) {
                    EDLDocumentContent edl = (EDLDocumentContent)documentContent;
                    TableLayout tlSai = getH2Section(R.string.readid_sai_from_chip);
                    addText(tlSai, edl.getSAIString(), true);
                    addSectionIfHasContent(tlSai);
                }

                break;
            // The locals from the ALL case are reassigned here, as in initViews.
            case SIMPLE:
                readIDSession = ReadIDData.getReadIDSession();
                if (readIDSession == null || configuration == null) {
                    break;
                }

                addFaceImageSection();
                addVerificationSection(readIDSession);

                documentContent = readIDSession.getDocumentContent();
                if (documentContent == null) {
                    break;
                }

                tlPersonalInformation = getH2Section(R.string.readid_personal_information);

                // The first name gets an explicit false flag, while the last name uses the shorter
                // overload.
                addText(tlPersonalInformation, R.string.readid_first_name, documentContent.getSecondaryIdentifier(), false);
                addText(tlPersonalInformation, R.string.readid_last_name, documentContent.getPrimaryIdentifier());

                isICAO = documentContent instanceof ICAODocumentContent;
                if (isICAO) {
                    ICAODocumentContent icao = (ICAODocumentContent) documentContent;
                    String gender = NfcResultFragment2.getGenderLabel(getContext(), icao);
                    addText(tlPersonalInformation, R.string.readid_gender, gender);
                    addText(tlPersonalInformation, R.string.readid_nationality, icao.getInterpretedNationality());
                }

                addText(tlPersonalInformation, R.string.readid_date_of_birth, FormatUtils.formatDate(configuration, documentContent.getDateOfBirth()));

                isEDL = documentContent instanceof EDLDocumentContent;
                if (isEDL) {
                    EDLDocumentContent edl = (EDLDocumentContent) documentContent;
                    addText(tlPersonalInformation, R.string.readid_place_of_birth, edl.getPlaceOfBirth());
                    addText(tlPersonalInformation, R.string.readid_country_of_birth, edl.getCountryOfBirth());
                }

                addText(tlPersonalInformation, R.string.readid_personal_number, documentContent.getPersonalNumber(), true);
                addSectionIfHasContent(tlPersonalInformation);

                tlDocumentInformation = getH2Section(R.string.readid_document_information);

                if (isICAO) {
                    ICAODocumentContent icao = (ICAODocumentContent) documentContent;
                    addText(tlDocumentInformation, R.string.readid_document_code, icao.getDocumentCode(), false, false);
                    addText(tlDocumentInformation, R.string.readid_document_number, documentContent.getDocumentNumber(), true);
                } else {
                    addText(tlDocumentInformation, R.string.readid_document_number, documentContent.getDocumentNumber(), true, false);
                }

                addText(tlDocumentInformation, R.string.readid_issuing_country, documentContent.getInterpretedIssuingCountry());
                // Expiry is the only date in this mode's document section.
                addText(tlDocumentInformation, R.string.readid_date_of_expiry, FormatUtils.formatDate(configuration, documentContent.getDateOfExpiry()));

                if (isEDL) {
                    EDLDocumentContent edl = (EDLDocumentContent) documentContent;
                    String categories = NfcResultFragment2.formatDrivingCategories(edl.getCategories());
                    addText(tlDocumentInformation, R.string.readid_drivers_licenses, categories);
                }

                addSectionIfHasContent(tlDocumentInformation);
                break;
        }

        // Runs after whichever branch ran, including the early breaks.
        addNoDocumentInformationSectionIfEmpty(R.string.readid_no_document_information, R.string.readid_no_document_information_message);
        // The view is returned whether or not any section was added.
        return view;
    }

    /**
     * Reports the fragment-started event before the base onResume runs.
     */
    @Override
    public void onResume() {
        trackFragmentStartedEvent();
        super.onResume();
    }
}
