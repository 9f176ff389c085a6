/*
 * Builds the tap-to-read instruction: a document image and a phone image are placed in opposite
 * corners, their NFC touch points blink, one of them flips over, they move together, and the phone
 * then shows checkmark, screen and sound feedback. The document variant comes from the current
 * document type and the chip location, and the phone's variant comes from the device NFC location.
 * Every step is queued in order on instruction, and the tip text changes when the checkmark ends.
 */
package app.instruction.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;

import androidx.annotation.NonNull;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.animations.AnimatableDriversLicense;
import com.pelmelin.core.animations.AnimatableIdCard;
import com.pelmelin.core.animations.AnimatableObject;
import com.pelmelin.core.animations.AnimatablePassport;
import com.pelmelin.core.animations.InstructionView;
import com.pelmelin.core.configuration.InternalDocumentType;

import eu.quamera.passportreader.R;

import app.nfc.NfcLocations;

import nl.galtatia.nfclocation.DeviceNFCLocation;
import nl.galtatia.nfclocation.DocNFCLocation;

/**
 * Instruction view implementation for the carousel by default provides an animation that shows the touch action over the ePassport
 */
@SuppressWarnings("WeakerAccess")
public class TouchInstructionView extends InstructionView {
    public TouchInstructionView(Context context) {
        super(context);
    }

    @Override
    public void init(@NonNull Context context) {
        super.init(context);
        // The chip location selects the passport variant, the touch point offsets and the phone
        // scaling below.
        final DocNFCLocation docNfcLocation = NfcLocations.getDocNfcLocation(context);
        AnimatableObject document = null;
        InternalDocumentType documentType = ReadIDData.getInternalDocumentType() != null ? ReadIDData.getInternalDocumentType() : InternalDocumentType.PASSPORT;
        switch (documentType) {
            // Passport, also used for any unlisted type: an open-passport view at 0.8 scale when
            // the chip is in the inner back cover, otherwise a closed passport.
            default:
                if (docNfcLocation == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                    document = new PassportOpenAnimationView(getContext());
                    document.setContentScaleFactor(0.8f);
                } else {
                    document = new AnimatablePassport(this.getContext());
                }
                document.setTouchPointLocation(new TouchPointOffsets(docNfcLocation));
                addAnimatableObject(document);
                break;
            case DRIVERS_LICENSE:
                document = new AnimatableDriversLicense(this.getContext());
                document.setTouchPointLocation(new TouchPointOffsets(docNfcLocation));
                addAnimatableObject(document);
                break;
            case ID_CARD:
                document = new AnimatableIdCard(this.getContext());
                document.setTouchPointLocation(new TouchPointOffsets(docNfcLocation));
                addAnimatableObject(document);
                break;
        }
        // Every switch branch, including default, assigns document, so it is non-null here.
        document.setCanvasAlignment(AnimatableObject.CanvasAlignment.TOP_LEFT);
        final DeviceNFCLocation deviceNfcLocation = NfcLocations.getDeviceNfcLocation(context);
        // For an open passport, a front-top-left antenna is shown as back-top-right; for example,
        // FRONT_TOP_LEFT with PASSPORT_INNER_BACK_MIDDLE gives BACK_TOP_RIGHT, and any other pair
        // keeps the device location.
        DeviceNFCLocation selectedDeviceNfcLocation =
                (deviceNfcLocation == DeviceNFCLocation.FRONT_TOP_LEFT && docNfcLocation == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) ? DeviceNFCLocation.BACK_TOP_RIGHT : deviceNfcLocation;
        PhoneAnimationView phone = new PhoneAnimationView(this.getContext());
        phone.setCanvasAlignment(AnimatableObject.CanvasAlignment.BOTTOM_RIGHT);
        if (docNfcLocation == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
            phone.setContentScaleFactor(0.8f);
        }
        // Any location other than front-top-left draws the phone flipped.
        if (selectedDeviceNfcLocation != DeviceNFCLocation.FRONT_TOP_LEFT) {
            phone.flipped = true;
        }
        phone.setNFCLocation(selectedDeviceNfcLocation);
        addAnimatableObject(phone);

        // Sets that receive no animators below stay empty but keep their place in the sequence.
        AnimatorSet initialSet = new AnimatorSet();
        AnimatorSet blink = new AnimatorSet();
        blink.playTogether(
                phone.blinkTouchPoint(),
                document.blinkTouchPoint()
        );
        AnimatorSet frontFlip = new AnimatorSet();
        AnimatorSet frontFlipPhone = new AnimatorSet();
        AnimatorSet swap = new AnimatorSet();
        // Moves each touch point halfway toward the other so the two meet between them.
        swap.playTogether(
                phone.moveWithTouchPointHalfwayTo(document),
                document.moveWithTouchPointHalfwayTo(phone)
        );

        // Front antenna with a closed document: the phone is drawn behind at elevation -1, and
        // only a passport flips over in 3 s. In every other case, the phone flips instead.
        if (deviceNfcLocation == DeviceNFCLocation.FRONT_TOP_LEFT && docNfcLocation != DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
            phone.setElevation(-1f);

            if (documentType == InternalDocumentType.PASSPORT) {
                frontFlip.play(
                        document.flipHorizontal(true).setDuration(3000)
                );
            }
        } else {
            frontFlipPhone.play(
                    phone.flipHorizontal(false).setDuration(3000)
            );
        }

        // An open passport first plays its 3 s opening, and swap additionally moves both touch
        // points to the canvas centre alongside the halfway moves.
        if (document instanceof PassportOpenAnimationView) {
            initialSet.play(((PassportOpenAnimationView)document).open().setDuration(3000));
            swap.playTogether(
                    phone.moveWithTouchPointToCanvasCenter(0f),
                    document.moveWithTouchPointToCanvasCenter(0f)
            );
        }
        Animator checkmarkAnimation = phone.createCheckmarkAnimation();
        // When the checkmark finishes, the top tip switches from touch-to-read to hold-together.
        checkmarkAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setTopTip(R.string.readid_hold_together);
            }
        });

        // Timeline: 1 s pause, opening, 1 s blink, flips, 3 s swap, 1 s checkmark, 3 s screen, 0.3
        // s pause, 3 s sound and a 1 ms pad; the set durations apply to each child animator.
        instruction.playSequentially(
                ValueAnimator.ofInt(1).setDuration(1000),
                initialSet,
                blink.setDuration(1000),
                frontFlip,
                frontFlipPhone,
                swap.setDuration(3000),
                checkmarkAnimation.setDuration(1000),
                phone.createScreenAnimation().setDuration(3000),
                ValueAnimator.ofInt(1).setDuration(300),
                phone.createSoundAnimation().setDuration(3000),
                ValueAnimator.ofInt(1).setDuration(1)
        );
    }

    @Override
    public void start() {
        super.start();
        // Resets the top tip so each run starts with touch-to-read until the checkmark listener
        // replaces it.
        setTopTip(R.string.readid_touch_to_read);
    }
}
