/*
 * Event marking the end of the MRZ animation. It always stores a result and stores a method only
 * when one is given, such as VALUE_ANIMATION_METHOD_BUTTON.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public class MRZAnimationFinished extends ReadIDEvent {

    public static final String NAME = "mrz_animation_finished";

    public MRZAnimationFinished(@NonNull String result, @Nullable String method) {
        super(NAME);
        addAttribute(KEY_RESULT, result);
        // With a null method the key is never added, so getMethod later returns null.
        if (method != null) {
            addAttribute(KEY_METHOD, method);
        }
    }

    public MRZAnimationFinished(@NonNull String result) {
        // Same as passing null for the method, so only the result attribute is stored.
        this(result, null);
    }

    @Nullable
    public String getMethod() {
        return getAttribute(KEY_METHOD);
    }

    @Nullable
    public String getResult() {
        return getAttribute(KEY_RESULT);
    }
}
