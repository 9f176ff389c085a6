package com.pelmelin.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.Configuration;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.interfaces.AnimationTopic;

/**
 * Helps to determine whether the user should see the instructions screen.
 * Additionally, it can be used to store the persistent information about whether the user has already seen the screen.
 */
@Keep
public class InstructionsUtils {
    /**
     * This is the name which will be used by Android System to store and manage preferences.
     * After restarting the app, the preferences don't get lost.
     */
    private static final String PREFERENCES_NAME = "high_level_preferences";

    /**
     * Checks whether the user has already seen this type of instruction for the particular document type.
     *
     * @param context Android specific context
     * @return true, if this instruction has already been seen, otherwise false
     */
    private static boolean hasUserUnderstoodInstructions(Context context, AnimationTopic animationTopic, InternalDocumentType documentType) {
        // Any null argument counts as not yet seen.
        if (context != null && animationTopic != null && documentType != null) {
            // This must use the same preferences file as storeUserUnderstoodInstructions, or reads
            // will not see stored flags.
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            String key = animationTopic.getPreferencesKey(documentType);
            // Keys come from the topic per document type. A key that was never stored reads as not
            // seen.
            return preferences.getBoolean(key, false);
        }

        return false;
    }

    /**
     * Checks whether the instructions should be shown to the user.
     *
     * @param context           Android specific context
     * @param configuration     ReadID configuration.
     * @param animationTopic    Type of instructions.
     * @param documentType      Document Type.
     * @return true, if instructions should be shown, otherwise false
     */
    public static boolean shouldShowInstructions(Context context, Configuration configuration, AnimationTopic animationTopic, InternalDocumentType documentType) {
        // Any null argument suppresses the instructions. The helper below would instead treat it
        // as unseen and show them.
        if (context == null || configuration == null || animationTopic == null || documentType == null) {
            return false;
        }

        // The master switch decides first. When it is on, the always flag bypasses the stored
        // preference entirely.
        if (configuration.isShowInstructionsEnabled()) {
            if (configuration.isShowInstructionsAlwaysEnabled() || !hasUserUnderstoodInstructions(context, animationTopic, documentType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the preference that the user has already seen this type of instruction for the particular document type.
     *
     * @param context        Android specific context
     * @param animationTopic Type of instructions.
     * @param documentType   Document Type.
     */
    public static void storeUserUnderstoodInstructions(Context context, AnimationTopic animationTopic, InternalDocumentType documentType) {
        if (context == null || animationTopic == null || documentType == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String key = animationTopic.getPreferencesKey(documentType);
        // The flag is only ever set to true and nothing here clears it. Once stored, the screen
        // stays hidden unless always-show is enabled.
        editor.putBoolean(key, true);
        // apply() writes to disk asynchronously, but reads through the same preferences see the
        // value at once.
        editor.apply();
    }
}
