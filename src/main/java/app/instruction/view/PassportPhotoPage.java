/*
 * Builds the page where a passport opens and a phone is brought to it. init places the passport
 * top-left and the phone bottom-right, both scaled to 0.8, then plays the opening, blinking touch
 * points, a phone flip, a joint move to the canvas centre and an ending chosen by the device NFC
 * location. start only sets the tip text.
 */
package app.instruction.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;

import com.pelmelin.core.animations.AnimatableObject;
import com.pelmelin.core.animations.AnimatableOpenablePassport;

import app.nfc.NfcLocations;

import eu.quamera.passportreader.R;

import nl.galtatia.nfclocation.DeviceNFCLocation;

/**
 * Phone and passport with photo page for the instruction screen.
 * <p/>
 * This class implements the passport photo page of the
 * instruction screen. It also contains the definition of the underlying
 * animation drawn on screen.
 */
public class PassportPhotoPage extends BaseInstructionView {

    /**
     * Constructor of a PassportPhotoPage object.
     *
     * @param context The context.
     */
    public PassportPhotoPage(Context context) {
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

        DeviceNFCLocation deviceNFCLocation = NfcLocations.getDeviceNfcLocation(context);

        // Create the passport animation
        final AnimatableOpenablePassport passport = new AnimatableOpenablePassport(getContext());
        passport.setCanvasAlignment(AnimatableObject.CanvasAlignment.TOP_LEFT);
        passport.setContentScaleFactor(0.8f);
        addAnimatableObject(passport);

        // Create the phone animation
        final PhoneAnimationView phone = new PhoneAnimationView(getContext());
        phone.setCanvasAlignment(AnimatableObject.CanvasAlignment.BOTTOM_RIGHT);
        phone.setContentScaleFactor(0.8f);
        // Any location other than FRONT_TOP_LEFT starts the phone flipped; the later
        // flipHorizontal(false) step animates from this state.
        if (deviceNFCLocation != DeviceNFCLocation.FRONT_TOP_LEFT) {
            phone.flipped = true;
        }
        // The phone also receives the raw location, separately from the flip flag set above.
        phone.setNFCLocation(deviceNFCLocation);
        addAnimatableObject(phone);

        final AnimatorSet passportAnimators = new AnimatorSet();
        // Wrapped in its own set so it is one step in the sequence; its 3000 ms is set on the
        // inner animator.
        passportAnimators.play(passport.open().setDuration(3000));

        final AnimatorSet phoneAndPassportTouchAnimators = new AnimatorSet();
        phoneAndPassportTouchAnimators.playTogether(
            phone.blinkTouchPoint(),
            passport.blinkTouchPoint()
        );

        final AnimatorSet phoneAnimators = new AnimatorSet();
        phoneAnimators.play(phone.flipHorizontal(false).setDuration(3000));

        // Left empty, so its slot between the blink and the flip adds no visible step.
        final AnimatorSet phoneAndPassportPlane = new AnimatorSet();

        final AnimatorSet phoneAndPassportMovedToCenterAnimators = new AnimatorSet();
        phoneAndPassportMovedToCenterAnimators.playTogether(
            phone.moveWithTouchPointToCanvasCenter(0f),
            passport.moveWithTouchPointToCanvasCenter(0f)
        );

        final AnimatorSet disappearAnimators = new AnimatorSet();
        // Front-antenna devices get only the checkmark and a 3 s hold, 4 s; others also get screen
        // and sound animations, 1 + 3 + 0.3 + 3 = 7.3 s.
        if (deviceNFCLocation == DeviceNFCLocation.FRONT_TOP_LEFT) {
            disappearAnimators.playSequentially(
                phone.createCheckmarkAnimation().setDuration(1000),
                ValueAnimator.ofInt(1).setDuration(3000)
            );
        } else {
            disappearAnimators.playSequentially(
                phone.createCheckmarkAnimation().setDuration(1000),
                phone.createScreenAnimation().setDuration(3000),
                ValueAnimator.ofInt(1).setDuration(300),
                phone.createSoundAnimation().setDuration(3000)
            );
        }

        // The blink and move sets get their durations here, 1 s and 3 s, which AnimatorSet applies
        // to each child; the leading 1 s and trailing 1 ms animators only pass time.
        instruction.playSequentially(
            ValueAnimator   .ofInt(1).setDuration(1000),
            passportAnimators,
            phoneAndPassportTouchAnimators.setDuration(1000),
            phoneAndPassportPlane,
            phoneAnimators,
            phoneAndPassportMovedToCenterAnimators.setDuration(3000),
            disappearAnimators,
            ValueAnimator   .ofInt(1).setDuration(1)
        );
    }

    @Override
    public void start() {
        super.start();
        setBottomTip(R.string.readid_carousel_passport_photo_page);
    }
}
