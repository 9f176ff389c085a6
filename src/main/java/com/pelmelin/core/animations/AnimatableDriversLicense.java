/*
 * Specialises DocumentAnimationView for the driver's license by overriding init to supply its
 * front and back drawables; the three constructors only forward their arguments to the superclass.
 */
package com.pelmelin.core.animations;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import app.ui.animation.base.DocumentAnimationView;

import eu.quamera.passportreader.R;

@Keep
public class AnimatableDriversLicense extends DocumentAnimationView {

    public AnimatableDriversLicense(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        // The base init runs first, and only afterwards are the license images set as the initial
        // front and back.
        super.init(context);

        setInitialFrontImageResource(R.drawable.readid_svg_drivers_license_front);
        setInitialBackImageResource(R.drawable.readid_svg_drivers_license_back);
    }

    public AnimatableDriversLicense(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatableDriversLicense(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
