/*
 * Supplies the MRZ step's instruction-animation settings: a preferences key, image and text
 * resource ids per document type, the fragments to go back or forward to, and the instruction view
 * to show. One shared instance is created lazily. Going back depends on the current MRZ
 * configuration: with more than one document-type button the user returns to document selection,
 * otherwise all data is cleared and the flow is cancelled.
 */
package com.pelmelin.mrz.components;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import app.ui.mrz.animation.MrzInstructionView;
import app.mrz.fragments.DocumentSelectionFragment;
import app.mrz.fragments.MRZScanFragment;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.animations.InstructionView;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.MRZConfiguration;
import com.pelmelin.core.fragments.Cancel;
import com.pelmelin.core.interfaces.AnimationTopic;

import eu.quamera.passportreader.R;

import java.io.Serializable;

@Keep
public class MRZAnimationTopic implements AnimationTopic, Serializable {
    private static AnimationTopic instance;

    private MRZAnimationTopic() {
    }

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized AnimationTopic getInstance() {
        if (instance == null) {
            instance = new MRZAnimationTopic();
        }
        return instance;
    }

    @Override
    public String getPreferencesKey(InternalDocumentType internalDocumentType) {
        // Appends the type's string form to a fixed prefix, so each document type gets its own
        // key.
        return "preferences_mrz_key_" + internalDocumentType;
    }

    @Override
    public int getImageId(InternalDocumentType internalDocumentType) {
        switch (internalDocumentType) {
            case VISA:
                return R.drawable.readid_static_mrz_visa;
            case VEHICLE_REGISTRATION:
                return R.drawable.readid_static_mrz_vehicle;
            // Zero for any type other than VISA and VEHICLE_REGISTRATION, meaning no image
            // resource.
            default:
                return 0;
        }
    }

    @Override
    public int getTextId(InternalDocumentType internalDocumentType) {
        switch (internalDocumentType) {
            case VISA:
                return R.string.readid_mrz_visa_explanation;
            case VEHICLE_REGISTRATION:
                return R.string.readid_mrz_vehicle_registration_explanation;
            default:
                // Zero for any type other than VISA and VEHICLE_REGISTRATION, meaning no text
                // resource.
                return 0;
        }
    }

    @Override
    public Class<? extends Fragment> goBackToPage() {
        MRZConfiguration mrzConfiguration = ReadIDData.getMRZConfiguration();
        // Document selection is only worth returning to when there was a choice, which needs at
        // least two shown buttons; a null configuration counts as no choice.
        if (mrzConfiguration != null && mrzConfiguration.getShownDocumentTypeButtons().size() > 1) {
            return DocumentSelectionFragment.class;
        } else {
            // Data is cleared only on the cancel path, before the caller navigates to Cancel.
            ReadIDData.clearAllData(false);
            return Cancel.class;
        }
    }

    @Override
    public Class<? extends Fragment> goToPage() {
        return MRZScanFragment.class;
    }

    @Override
    public InstructionView getInstructionView(Context context) {
        return new MrzInstructionView(context);
    }
}
