package app.instruction.view;

import android.animation.ValueAnimator;
import android.content.Context;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.animations.AnimatableIdCard;
import com.pelmelin.core.animations.AnimatableObject;
import com.pelmelin.core.animations.AnimatablePassport;
import com.pelmelin.core.configuration.InternalDocumentType;

import eu.quamera.passportreader.R;

/**
 * Checkmark page for the instruction screen.
 * <p/>
 * This class implements the checkmark page of the instruction screen. It
 * also contains the definition of the underlying animation drawn on screen.
 */
public class CheckSymbolPage extends BaseInstructionView {

    /**
     * Constructor of a CheckSymbolPage object.
     *
     * @param context The context.
     */
    public CheckSymbolPage(Context context) {
        super(context);
    }

    /**
     * The animation definition.
     * <p/>
     * This method defines the animations to play for this page.
     *
     * @param context The context.
     */
    @Override
    public void init(Context context) {
        super.init(context);

        AnimatableObject movableObject;
        // A null document type falls back to PASSPORT. The default branch also takes every type
        // other than ID_CARD, so those types get the passport animation.
        final InternalDocumentType documentType = ReadIDData.getInternalDocumentType() != null ? ReadIDData.getInternalDocumentType() : InternalDocumentType.PASSPORT;
        switch (documentType) {
            case ID_CARD:
                movableObject = new AnimatableIdCard(context);
                movableObject.setInitialTouchPointWidthPercentage(0.2f);
                movableObject.setInitialTouchPointImageResource(R.drawable.readid_touch_point_oval_red);
                movableObject.setTouchPointLocation(0.31f, -0.5f);
                addAnimatableObject(movableObject);
                break;
            default:
                movableObject = new AnimatablePassport(context);
                movableObject.setInitialTouchPointImageResource(R.drawable.readid_touch_point_oval_green);
                movableObject.setInitialTouchPointWidthPercentage(0.2f);
                movableObject.setTouchPointLocation(0f, 0.7f);
                addAnimatableObject(movableObject);
        }

        // The 1 ms fade-out first hides the touch point before anything visible plays.
        // ValueAnimator.ofInt(1) only acts as a pause. Timeline: 1 + 1000 + nine 500 ms steps +
        // 2000 = 7501 ms, ending with the touch point faded in.
        instruction.playSequentially(
            movableObject.fadeOutTouchPoint().setDuration(1),

            ValueAnimator.ofInt(1).setDuration(1000),
            movableObject.fadeInTouchPoint().setDuration(500),
            ValueAnimator.ofInt(1).setDuration(500),
            movableObject.fadeOutTouchPoint().setDuration(500),
            ValueAnimator.ofInt(1).setDuration(500),
            movableObject.fadeInTouchPoint().setDuration(500),
            ValueAnimator.ofInt(1).setDuration(500),
            movableObject.fadeOutTouchPoint().setDuration(500),
            ValueAnimator.ofInt(1).setDuration(500),
            movableObject.fadeInTouchPoint().setDuration(500),
            ValueAnimator.ofInt(1).setDuration(2000)
        );
    }

    @Override
    public void start() {
        super.start();
        // The tip is set on every start, after super.start().
        setBottomTip(R.string.readid_carousel_general_check_symbol);
    }
}
