package app.nfc.result;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.View;

import androidx.core.content.FileProvider;

import textutil.LogText;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.utils.LogUtils;
import com.pelmelin.nfc.results.NFCResult;

import eu.quamera.passportreader.R;

import java.io.File;
import java.io.FileOutputStream;

import nl.galtatia.mrtd.model.DocumentContent;
import nl.galtatia.mrtd.model.EDLDocumentContent;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * Shares the read result through an ACTION_SEND intent. On each click it writes the face image, if
 * there is one, to a JPEG under the app's files directory and exposes it through a FileProvider
 * URI, which it stores on the owning fragment for cleanup. When the personal data preference is on
 * and document content exists, it builds a text of labeled fields with the owner's formatField and
 * verification helpers. The field order depends on whether the content is an EDL or an ICAO
 * document. The activity starts only when some text was added.
 */
public class ShareListener implements View.OnClickListener {
    public final NfcResultFragment2 owner;

    public ShareListener(NfcResultFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Context context = owner.getContext();
        ReadIDSession readIDData = ReadIDData.getReadIDSession();

        // Without a context or a session the click does nothing.
        if (context == null || readIDData == null) {
            return;
        }

        // Defaults to false, so personal fields are shared only when the setting was enabled.
        boolean sharingPersonalData = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("boolean_setting_share_personal_data_enabled", false);

        Intent sharingIntent = new Intent();
        // The read grant lets the receiving app open the content URI put into EXTRA_STREAM.
        sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "ReadID");

        NFCResult nfcResult = ReadIDData.getResult(NFCResult.class);
        if (nfcResult != null) {
            Bitmap faceImage = nfcResult.getFaceImage();
            Context imageContext = owner.getContext();
            Uri photoURI = null;

            if (imageContext != null && faceImage != null) {
                try {
                    File outputDir = new File(imageContext.getFilesDir(), "images");
                    if (outputDir.exists() || outputDir.mkdirs()) {
                        // Falls back to "0" when there is no document number, so such images all
                        // share one file name.
                        String name = "0";

                        if (readIDData.getDocumentContent() != null && readIDData.getDocumentContent().getDocumentNumber() != null) {
                            name = readIDData.getDocumentContent().getDocumentNumber();
                        }
                        File file = new File(outputDir, name + "_face.jpg");
                        // An existing file with the same name is replaced; a failed delete is only
                        // logged and the write still overwrites it.
                        if (file.exists() && !file.delete()) {
                            LogUtils.e(owner.getScreenName(), "Failed to delete existing face image!");
                        }
                        FileOutputStream out = new FileOutputStream(file);
                        // Compresses at JPEG quality 85.
                        faceImage.compress(Bitmap.CompressFormat.JPEG, 85, out);
                        out.close();
                        // The authority is the package name plus ".fileprovider" and must match
                        // the provider declared for the app, or this call throws and the share
                        // goes out without a photo.
                        photoURI = FileProvider.getUriForFile(imageContext, imageContext.getPackageName() + ".fileprovider", file);
                    }
                } catch (Exception e) {
                    // Any failure while writing leaves photoURI null, and text sharing still goes
                    // on.
                    e.printStackTrace();
                }
            }
            // Overwrites any URI from an earlier click with this one, which may be null.
            owner.sharedUri = photoURI; // holding photo uri until user leaves result screen
            if (photoURI != null) {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            }
        }

        DocumentContent documentContent = readIDData.getDocumentContent();
        if (sharingPersonalData && documentContent != null) {

            // Each formatField call returns "" for an empty value, so absent fields vanish without
            // leaving blank lines.
            String text = LogText.builderOf(LogText.builderOf(owner.formatField(owner.getString(R.string.readid_name_of_holder), documentContent.getNameOfHolder()))
                    .append(owner.formatField(owner.getString(R.string.readid_last_name), documentContent.getPrimaryIdentifier()))
                    .toString())
                    .append(owner.formatField(owner.getString(R.string.readid_first_name), documentContent.getSecondaryIdentifier()))
                    .toString();

            boolean showEDL = documentContent instanceof EDLDocumentContent;
            if (showEDL) {
                text = LogText.builderOf(text).append(owner.formatField(owner.getString(R.string.readid_other_names), ((EDLDocumentContent) documentContent).getNameOfHolderAlt2())).toString();
            }

            boolean showICAO = documentContent instanceof ICAODocumentContent;
            if (showICAO) {
                ICAODocumentContent icaoDocumentContent = (ICAODocumentContent) documentContent;
                // The gender label comes from the same helper the result screen uses; ICAO content
                // gets it right after the names, while EDL content gets other names there instead.
                text = LogText.builderOf(text).append(owner.formatField(owner.getString(R.string.readid_gender), NfcResultFragment2.getGenderLabel(owner.getContext(), icaoDocumentContent))).toString();
            }
            if (showEDL) {
                EDLDocumentContent edlDocumentContent = (EDLDocumentContent) documentContent;
                text = LogText.builderOf(LogText.builderOf(LogText.builderOf(text).append(owner.formatField(owner.getString(R.string.readid_date_of_birth), documentContent.getInterpretedDateOfBirth())).toString()).append(owner.formatField(owner.getString(R.string.readid_place_of_birth), edlDocumentContent.getPlaceOfBirth())).toString()).append(owner.formatField(owner.getString(R.string.readid_country_of_birth), edlDocumentContent.getCountryOfBirth())).toString();
            }
            if (showICAO) {
                text = LogText.builderOf(LogText.builderOf(text).append(owner.formatField(owner.getString(R.string.readid_date_of_birth), documentContent.getInterpretedDateOfBirth())).toString()).append(owner.formatField(owner.getString(R.string.readid_nationality), ((ICAODocumentContent) documentContent).getInterpretedNationality())).toString();
            }

            text = LogText.builderOf(text).append(owner.formatField(owner.getString(R.string.readid_personal_number), documentContent.getPersonalNumber())).toString();

            if (showEDL) {
                EDLDocumentContent edlDocumentContent = (EDLDocumentContent) documentContent;
                // Categories are joined by formatDrivingCategories, which hides a category whose
                // name is contained in a longer one.
                text = LogText.builderOf(text).append(owner.formatField(owner.getString(R.string.readid_drivers_licenses), NfcResultFragment2.formatDrivingCategories(edlDocumentContent.getCategories()))).toString();
            }

            if (showICAO) {
                // newline formatting just for right spacing.
                text = LogText.builderOf(text)
                        .append(owner.formatField(LogText.builderOf("\n").append(owner.getString(R.string.readid_document_code)).toString(), ((ICAODocumentContent) documentContent).getDocumentCode())).toString();
            } else {
                text = LogText.concat(text, "\n"); // newline formatting just for right spacing.
            }
            text = LogText.builderOf(LogText.builderOf(LogText.builderOf(text)
                    .append(owner.formatField(owner.getString(R.string.readid_document_number), documentContent.getDocumentNumber())).toString())
                    .append(owner.formatField(owner.getString(R.string.readid_issuing_authority), documentContent.getIssuingAuthority())).toString())
                    .append(owner.formatField(owner.getString(R.string.readid_issuing_country), documentContent.getInterpretedIssuingCountry())).toString();

            if (showEDL) {
                EDLDocumentContent edlDocumentContent = (EDLDocumentContent) documentContent;
                text = LogText.builderOf(text).append(owner.formatField(owner.getString(R.string.readid_date_of_issue), edlDocumentContent.getInterpretedDateOfIssue())).toString();
            }

            if (showICAO) {
                text = LogText.builderOf(text).append(owner.formatField(owner.getString(R.string.readid_date_of_expiry), documentContent.getInterpretedDateOfExpiry())).toString();
            }

            if (showEDL) {
                text = LogText.builderOf(text).append(owner.formatField(owner.getString(R.string.readid_date_of_expiry), documentContent.getInterpretedDateOfExpiry())).toString();
            }

            // Only the message is shared; the passed flag is ignored here, and a null result adds
            // nothing.
            Pair<Boolean, String> verificationResult = NfcResultFragment2.getVerificationResult(owner.getContext(), readIDData);
            if (verificationResult != null) {
                text = LogText.concatBuilder(text, "\n")
                        .append(owner.formatField(owner.getString(R.string.readid_verification_information), verificationResult.second))
                        .toString();
            }


            text = LogText.concatBuilder(text, "\n")
                    .append(owner.getString(R.string.share_document_footer)).toString();

            sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        } else if (owner.sharedUri != null) { // else only sharing image without other data
            sharingIntent.putExtra(Intent.EXTRA_TEXT, owner.getString(R.string.share_photo_footer));
        }

        // With no text extra, e.g. personal sharing off and no photo, no activity is started.
        if (sharingIntent.hasExtra(Intent.EXTRA_TEXT)) { // check if there is anything to share
            owner.startActivity(sharingIntent);
        }
    }
}
