/*
 * Same pattern as the license view but for the ID card: init supplies the ID card front and back
 * drawables, and the constructors just pass their arguments upward.
 */
package com.pelmelin.core.animations;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import app.ui.animation.base.DocumentAnimationView;

import eu.quamera.passportreader.R;

@Keep
public class AnimatableIdCard extends DocumentAnimationView {

    public AnimatableIdCard(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);

        // The card's front and back images are set only after super.init has returned.
        setInitialFrontImageResource(R.drawable.readid_svg_id_card_front);
        setInitialBackImageResource(R.drawable.readid_svg_id_card_back);
    }

    public AnimatableIdCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatableIdCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
