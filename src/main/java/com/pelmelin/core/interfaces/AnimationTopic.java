package com.pelmelin.core.interfaces;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.pelmelin.core.animations.InstructionView;
import com.pelmelin.core.configuration.InternalDocumentType;

/**
 * To include a help/animation screen at the click of a button.
 */
@Keep
public interface AnimationTopic {
    /**
     * Get text res id for this topic.
     *
     * @param documentType document type
     * @return string res id
     */
    int getTextId(InternalDocumentType documentType);

    /**
     * Get Image res id for this topic.
     *
     * @param documentType document type
     * @return drawable res id
     */
    int getImageId(InternalDocumentType documentType);

    /**
     * Get Instruction view.
     *
     * @param context context
     * @return instruction view
     */
    InstructionView getInstructionView(Context context);

    /**
     * Get a key for shared preferences.
     *
     * @param documentType document type
     * @return shared preference key
     */
    String getPreferencesKey(InternalDocumentType documentType);

    /**
     * Get fragment class for this topic.
     *
     * @return fragment class
     */
    Class<? extends Fragment> goToPage();

    /**
     * Get fragment class for returning from this topic.
     *
     * @return fragment class
     */
    Class<? extends Fragment> goBackToPage();
}
