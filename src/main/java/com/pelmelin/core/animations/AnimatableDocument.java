/*
 * Abstract base that adds nothing to AnimatableObject; each of its three constructors hands its
 * Context, attribute set and default style attribute straight to the matching superclass
 * constructor.
 */
package com.pelmelin.core.animations;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

@Keep
public abstract class AnimatableDocument extends AnimatableObject {

    public AnimatableDocument(Context context) {
        super(context);
    }

    public AnimatableDocument(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatableDocument(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
