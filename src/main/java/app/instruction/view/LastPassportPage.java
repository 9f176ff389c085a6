package app.instruction.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;

import com.pelmelin.core.animations.AnimatableObject;

import app.nfc.NfcLocations;

import eu.quamera.passportreader.R;

import nl.galtatia.nfclocation.DeviceNFCLocation;

/**
 * Phone and passport alignment page for the instruction screen.
 * <p/>
 * This class implements the phone and last passport page of the instruction screen. It
 * also contains the definition of the underlying animation drawn on screen.
 */
public class LastPassportPage extends BaseInstructionView {

    /**
     * Constructor of a LastPassportPage object.
     *
     * @param context The context.
     */
    public LastPassportPage(Context context) {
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

        // Read once here. It decides both whether the phone shows its NFC spot on the back and
        // which ending the disappear set plays.
        DeviceNFCLocation deviceNFCLocation = NfcLocations.getDeviceNfcLocation(context);

        // Create the passport animation
        final PassportOpenAnimationView passport = new PassportOpenAnimationView(getContext());
        passport.setCanvasAlignment(AnimatableObject.CanvasAlignment.TOP_LEFT);
        passport.setContentScaleFactor(0.8f);
        passport.setTouchPointLocation(2f, 0f);
        addAnimatableObject(passport);

        // Create the phone animation
        final PhoneAnimationView phone = new PhoneAnimationView(getContext());
        phone.setCanvasAlignment(AnimatableObject.CanvasAlignment.BOTTOM_RIGHT);
        phone.setContentScaleFactor(0.8f);
        // Every location other than FRONT_TOP_LEFT counts as back, including a null result, since
        // != on an enum reference is plain identity.
        if (deviceNFCLocation != DeviceNFCLocation.FRONT_TOP_LEFT) {
            phone.flipped = true;
        }
        addAnimatableObject(phone);

        // Create all smaller animators which can be stitched together
        // - Create NFC touch point
        // - Move phone and passport
        // - Show the result on the phone
        final AnimatorSet phoneAndPassportTouchAnimators = new AnimatorSet();
        // The two blinks run together. The setDuration(1000) later applied to this set overrides
        // the duration of each child.
        phoneAndPassportTouchAnimators.playTogether(
            phone.blinkTouchPoint(),
            passport.blinkTouchPoint()
        );
        final AnimatorSet phoneAndPassportMovedToCenterAnimators = new AnimatorSet();
        phoneAndPassportMovedToCenterAnimators.playTogether(
            phone.moveWithTouchPointToCanvasCenter(0f),
            passport.moveWithTouchPointToCanvasCenter(0f)
        );

        // Various ways to disappear, depending on the NFC location
        final AnimatorSet disappear = new AnimatorSet();
        // A front antenna ends with the checkmark and a 3000 ms hold (4000 ms). Any other location
        // adds the screen and sound animations (1000 + 3000 + 300 + 3000 = 7300 ms). The full
        // sequence is then 1000 + 3000 + 1000 + 3000 + 3000 + 4000 + 1 = 15001 ms, or 18301 ms
        // with the back ending. The passport must open before the touch points blink, and the
        // phone must flip before both move to the center.
        if (deviceNFCLocation == DeviceNFCLocation.FRONT_TOP_LEFT) {
            disappear.playSequentially(
                phone.createCheckmarkAnimation().setDuration(1000),
                ValueAnimator.ofInt(1).setDuration(3000)
            );
        } else {
            disappear.playSequentially(
                phone.createCheckmarkAnimation().setDuration(1000),
                phone.createScreenAnimation().setDuration(3000),
                ValueAnimator.ofInt(1).setDuration(300),
                phone.createSoundAnimation().setDuration(3000)
            );
        }

        // Stitch animators together into one final animation
        instruction.playSequentially(
            ValueAnimator   .ofInt(1).setDuration(1000),
            passport        .open().setDuration(3000),
            phoneAndPassportTouchAnimators.setDuration(1000),
            phone           .flipHorizontal(false).setDuration(3000),
            phoneAndPassportMovedToCenterAnimators.setDuration(3000),
            disappear,
            ValueAnimator   .ofInt(1).setDuration(1)
        );
    }

    @Override
    public void start() {
        super.start();
        setBottomTip(R.string.readid_carousel_passport_last_page);
    }
}
