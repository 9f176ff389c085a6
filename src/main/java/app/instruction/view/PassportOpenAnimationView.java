/*
 * Passport instruction animation that opens by turning the front cover and the first page together
 * about the vertical axis. init sets the inner page and back cover images once the parent has
 * built its views. open returns an unstarted animator set, and reset restores rotation, elevation
 * and the touch point pivot so that open can be played again.
 */
package app.instruction.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.widget.RelativeLayout;

import com.pelmelin.core.animations.AnimatableOpenablePassport;

import eu.quamera.passportreader.R;

/**
 * View that shows an animated passport
 */
public class PassportOpenAnimationView extends AnimatableOpenablePassport {

	public PassportOpenAnimationView(Context context) {
		super(context);
	}

	@Override
	public void init(Context context) {
		super.init(context);//before setting the image resources
		setInitialPageImageResource(R.drawable.readid_svg_passport_front_inner);
		setInitialBackCoverImageResource(R.drawable.readid_svg_passport_back_barcode);
	}

	@Override
	public AnimatorSet open() {
		AnimatorSet openAnimatorSet = new AnimatorSet();
		// Both images turn from 0 to -180 degrees at once. The cover's elevation drops from 3 to 1
		// while the page stays at 2, so the turned cover ends below the page.
		openAnimatorSet.playTogether(
				ObjectAnimator.ofFloat(frontImage, RelativeLayout.ROTATION_Y, 0, -180),
				ObjectAnimator.ofFloat(frontImage, "elevation", 3, 1),
				ObjectAnimator.ofFloat(pageImage, RelativeLayout.ROTATION_Y, 0, -180),
				ObjectAnimator.ofFloat(pageImage, "elevation", 2, 2)
		);
		return openAnimatorSet;
	}

	@Override
	public void reset() {
		super.reset();
		// If init has not yet built any of these three views, reset does only the parent's work.
		if (frontImage != null && pageImage != null && touchPoint != null) {
			frontImage.setElevation(3);
			pageImage.setElevation(2);
			// The pivot is the centre of a square of side touchPointWidth; a width of 40 px gives
			// a pivot of (20, 20).
			touchPoint.setPivotX(touchPointWidth / 2f);
			touchPoint.setPivotY(touchPointWidth / 2f);
			frontImage.setRotationY(0);
			pageImage.setRotationY(0);
			touchPoint.setRotationY(0);
		}
	}
}
