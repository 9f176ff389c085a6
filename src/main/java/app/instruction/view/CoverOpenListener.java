/*
 * Swaps the opened passport's back cover to the inner-page drawing when the opening animation
 * ends, then raises the covered passport above it; ElevationResetListener lowers it to 0 again
 * when the sequence starts.
 */
package app.instruction.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.pelmelin.core.animations.AnimatableOpenablePassport;
import com.pelmelin.core.animations.AnimatablePassport;

import eu.quamera.passportreader.R;

public class CoverOpenListener extends AnimatorListenerAdapter {

    public final AnimatableOpenablePassport openedPassport;
    public final AnimatablePassport coveredPassport;

    public CoverOpenListener(AnimatableOpenablePassport openedPassport, AnimatablePassport coveredPassport) {
        this.openedPassport = openedPassport;
        this.coveredPassport = coveredPassport;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The animator returned by the swap belongs to no set, so it runs only because it is
        // started here.
        openedPassport
            .replaceBackCoverImageResource(R.drawable.readid_svg_passport_cover_innerpage)
            .start();
        // Raise the covered passport once the opening has finished
        coveredPassport.setElevation(1);
    }
}
