/*
 * Lowers a passport's elevation to 0 when the animation it listens to starts, undoing the raise to
 * 1 that CoverOpenListener applies.
 */
package app.instruction.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.pelmelin.core.animations.AnimatablePassport;

public class ElevationResetListener extends AnimatorListenerAdapter {

    public final AnimatablePassport passport;

    public ElevationResetListener(AnimatablePassport passport) {
        this.passport = passport;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        passport.setElevation(0);
    }
}
