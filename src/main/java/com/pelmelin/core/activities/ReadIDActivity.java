/*
 * Chooses the first screen of a session from the configurations in ReadIDData and adds it as the
 * root fragment. The MRZ path is taken when an MRZ configuration exists and no NFC access key is
 * available from either the NFC configuration or the store. Otherwise the NFC path runs when an
 * NFC configuration exists. Both paths throw IllegalStateException for missing prerequisites,
 * which onCreate turns into SESSION_EXPIRED and cancel(). Fragment classes are resolved through
 * ReflectionUtils.
 */
package com.pelmelin.core.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.Configuration;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.MRZConfiguration;
import com.pelmelin.core.configuration.NFCConfiguration;
import com.pelmelin.core.events.MRZProcessStarted;
import com.pelmelin.core.events.NFCProcessStarted;
import com.pelmelin.core.interfaces.AnimationTopic;
import com.pelmelin.core.results.ErrorCode;
import com.pelmelin.core.results.NFCAccessKey;
import com.pelmelin.core.utils.DocumentTypeUtils;
import com.pelmelin.core.utils.InstructionsUtils;
import com.pelmelin.core.utils.LogUtils;
import com.pelmelin.core.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class ReadIDActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the existing fragments, so starting again
        // would add a second root fragment.
        if (savedInstanceState != null) {
            return;
        }

        try {
            MRZConfiguration mrzConfiguration = ReadIDData.getMRZConfiguration();
            NFCConfiguration nfcConfiguration = ReadIDData.getNFCConfiguration();

            // Both configurations set but no key anywhere means MRZ first; a key in the NFC
            // configuration or the store goes straight to NFC.
            if (mrzConfiguration != null && (nfcConfiguration == null || (nfcConfiguration.getNFCAccessKey() == null && ReadIDData.getNFCAccessKey() == null))) {
                startMrzProcess();
            } else if (nfcConfiguration != null){
                startNfcProcess();
            } else {
                LogUtils.e("ReadIDActivity", "MRZConfiguration or NFCConfiguration should not be null!");

                ReadIDData.setError(ErrorCode.SESSION_EXPIRED);

                cancel();
            }
        } catch (IllegalStateException e) {
            LogUtils.e("ReadIDActivity", "IllegalStateException with message - " + e.getMessage());

            ReadIDData.setError(ErrorCode.SESSION_EXPIRED);

            cancel();
        }
    }

    public final void startMrzProcess() {
        trackEvent(new MRZProcessStarted());

        MRZConfiguration mrzConfiguration = ReadIDData.getMRZConfiguration();

        if(mrzConfiguration == null) {
            throw new IllegalStateException("MRZConfiguration should not be null!");
        }

        Class<? extends Fragment> nextFragmentClass;

        List<DocumentType> shownDocumentTypes = mrzConfiguration.getShownDocumentTypeButtons();
        List<DocumentType> allowedDocumentTypes = mrzConfiguration.getAllowedDocumentTypes();

        // One shown button, or no buttons but at least one allowed type, fixes the document type
        // without asking, using that button or the first allowed type. Several buttons, or none
        // together with no allowed types, open the selection screen.
        if (shownDocumentTypes.size() == 1 || (shownDocumentTypes.isEmpty() && !allowedDocumentTypes.isEmpty())) {
            InternalDocumentType internalDocumentType;

            if (shownDocumentTypes.size() == 1) {
                internalDocumentType = DocumentTypeUtils.parse(shownDocumentTypes.get(0));
            } else {
                internalDocumentType = DocumentTypeUtils.parse(allowedDocumentTypes.get(0));
            }

            ReadIDData.setInternalDocumentType(internalDocumentType);

            Configuration configuration = ReadIDData.getConfiguration();

            try {
                // The animation topic is looked up by reflection. The instructions fragment is
                // shown when InstructionsUtils asks for it for this type; otherwise the flow goes
                // straight to the MRZ fragment.
                AnimationTopic animationTopic = ReflectionUtils.invokeStaticMethod(
                        "com.pelmelin.mrz.components.MRZAnimationTopic", "getInstance",
                        AnimationTopic.class, null, null, true);

                if (configuration != null && InstructionsUtils.shouldShowInstructions(this, configuration, animationTopic, internalDocumentType)) {
                    nextFragmentClass = ReflectionUtils.getFragmentClass(ReflectionUtils.MRZFragment.MRZ_ANIMATION);
                } else {
                    nextFragmentClass = ReflectionUtils.getFragmentClass(ReflectionUtils.MRZFragment.MRZ);
                }
            } catch (InvocationTargetException e) {
                // When called from onCreate, this is caught there and ends the session as
                // SESSION_EXPIRED.
                throw new IllegalStateException("Unable to get MRZ animation topic!");
            }
        } else {
            nextFragmentClass = ReflectionUtils.getFragmentClass(ReflectionUtils.MRZFragment.DOCUMENT_SELECTION);
        }

        // Added as a root fragment, outside the back stack.
        goTo(nextFragmentClass, true, null, false);
    }

    public final void startNfcProcess() {
        NFCConfiguration nfcConfiguration = ReadIDData.getNFCConfiguration();

        if(nfcConfiguration == null) {
            throw new IllegalStateException("NFCConfiguration should not be null!");
        }

        trackEvent(new NFCProcessStarted());

        // A key in the configuration overrides any key already in the store, while document info
        // is only filled in when the store has none.
        if (nfcConfiguration.getNFCAccessKey() != null) {
            ReadIDData.setNFCAccessKey(nfcConfiguration.getNFCAccessKey());
        }

        if(ReadIDData.getDocumentInfo() == null) {
            ReadIDData.setDocumentInfo(nfcConfiguration.getDocumentInfo());
        }

        NFCAccessKey nfcAccessKey = ReadIDData.getNFCAccessKey();

        if (nfcAccessKey == null) {
            throw new IllegalStateException("NFC access key is not set!");
        }

        // The document type comes from the access key rather than from user selection.
        ReadIDData.setInternalDocumentType(DocumentTypeUtils.parse(nfcAccessKey.getDocumentType()));

        goTo(ReflectionUtils.getFragmentClass(ReflectionUtils.NFCFragment.NFC),
                true, null, false);
    }
}
