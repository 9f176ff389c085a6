package app.instruction.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;

import com.pelmelin.core.animations.AnimatableObject;
import com.pelmelin.core.animations.AnimatableOpenablePassport;
import com.pelmelin.core.animations.AnimatablePassport;

import eu.quamera.passportreader.R;

/**
 * Remove passport covers page for the instruction screen.
 * <p/>
 * This class implements the remove passport covers page of the instruction screen. It
 * also contains the definition of the underlying animation drawn on screen.
 */
public class RemoveCoversPage extends BaseInstructionView {

    /**
     * Constructor of a RemoveCoversPage object.
     *
     * @param context The context.
     */
    public RemoveCoversPage(Context context) {
        super(context);
    }

    /**
     * The animation definition.
     * <p/>
     * This method defines the animations to play for this page.
     *
     * @param context The context, required to resolve the resources.
     */
    @Override
    public void init(Context context) {
        super.init(context);

        // Create the passport animation
        final AnimatablePassport passportWithCovers = new AnimatablePassport(getContext());
        passportWithCovers.setCanvasAlignment(AnimatableObject.CanvasAlignment.CENTER);
        passportWithCovers.setContentScaleFactor(0.8f);
        // Scales the touch point to zero, the same as for the second passport, since this page
        // only shows covers.
        passportWithCovers.setTouchPointScaleFactor(0f);
        addAnimatableObject(passportWithCovers);

        // Create the passport animation
        final AnimatableOpenablePassport passportWithoutCovers = new AnimatableOpenablePassport(getContext());
        passportWithoutCovers.setCanvasAlignment(AnimatableObject.CanvasAlignment.CENTER);
        // Image resources are assigned in a different arrangement than the resource names suggest.
        // CoverOpenListener later swaps the back cover image once opening ends.
        passportWithoutCovers.setInitialFrontImageResource(R.drawable.readid_svg_passport_cover);
        passportWithoutCovers.setInitialPageImageResource(R.drawable.readid_svg_passport_cover_innerpage);
        passportWithoutCovers.setInitialBackCoverImageResource(R.drawable.readid_svg_passport_front);
        passportWithoutCovers.setInitialBackImageResource(R.drawable.readid_svg_passport_cover);
        // Starts offset by -0.32 horizontally. The close step moves it a further -0.2 while the
        // covered passport moves +0.2.
        passportWithoutCovers.setInitialTranslationXPercentage(-0.32f);
        passportWithoutCovers.setContentScaleFactor(0.8f);
        passportWithoutCovers.setTouchPointScaleFactor(0f);
        addAnimatableObject(passportWithoutCovers);

        // Create all smaller animators which can be stitched together
        final Animator animOpenPassport = passportWithoutCovers.open();
        // At the end of opening, the listener swaps the back cover image and raises the covered
        // passport. ElevationResetListener on the whole instruction lowers it again on each start.
        animOpenPassport.addListener(new CoverOpenListener(passportWithoutCovers, passportWithCovers));

        final AnimatorSet animClosePassport = new AnimatorSet();
        // Closing and both horizontal moves run together. The setDuration(3000) below applies to
        // all three. Timeline: 1000 + 3000 + 3000 + 1000 = 8000 ms.
        animClosePassport.playTogether(
            passportWithoutCovers.close(),
            passportWithoutCovers.moveHorizontal(-0.2f),
            passportWithCovers.moveHorizontal(0.2f)
        );

        // Reset the elevation of the covered passport when the animation starts
        instruction.addListener(new ElevationResetListener(passportWithCovers));

        // Stitch animators together into one final animation
        instruction.playSequentially(
            ValueAnimator.ofInt(1).setDuration(1000),
            animOpenPassport.setDuration(3000),
            animClosePassport.setDuration(3000),
            ValueAnimator.ofInt(1).setDuration(1000)
        );

    }

    @Override
    public void start() {
        super.start();
        setBottomTip(R.string.readid_carousel_general_remove_document_covers);
    }
}
