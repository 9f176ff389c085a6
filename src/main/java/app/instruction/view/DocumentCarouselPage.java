/*
 * Builds the page where a phone moves onto a document and reads it. init picks the drawing from
 * the stored document type, defaulting to a passport, and for passports places it from the
 * document and device NFC locations. The phone's touch point comes from TouchPointOffset, and the
 * phone is moved to the document. start sets a tip per document type, and a listener replaces it
 * with a keep-still tip after the move.
 */
package app.instruction.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.animations.AnimatableDriversLicense;
import com.pelmelin.core.animations.AnimatableIdCard;
import com.pelmelin.core.animations.AnimatableObject;
import com.pelmelin.core.animations.AnimatablePassport;
import com.pelmelin.core.animations.AnimatablePhone;
import com.pelmelin.core.animations.TouchPointLocation;
import com.pelmelin.core.configuration.InternalDocumentType;

import app.nfc.NfcLocations;

import eu.quamera.passportreader.R;

import nl.galtatia.nfclocation.DeviceNFCLocation;
import nl.galtatia.nfclocation.DocNFCLocation;

/**
 * Document and phone page for the instruction screen.
 * <p/>
 * This class is used to implement the passport, id card and drivers license pages of the
 * instruction screen. It also contains the definition of the underlying
 * animation drawn on screen.
 */
public class DocumentCarouselPage extends BaseInstructionView {

    /**
     * Constructor of a DocumentCarouselPage object.
     *
     * @param context The context.
     */
    public DocumentCarouselPage(Context context) {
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

        AnimatableObject document;
        // A null type is treated as a passport, so the default branch covers it too; start uses
        // the same rule so tip and drawing agree.
        final InternalDocumentType documentType = ReadIDData.getInternalDocumentType() != null ? ReadIDData.getInternalDocumentType() : InternalDocumentType.PASSPORT;
        switch (documentType) {
            case ID_CARD:
                document = new AnimatableIdCard(context);
                document.setInitialFrontImageResource(R.drawable.readid_svg_id_card_front_sideview);
                // The ID card and driving licence branches differ only in object class and front
                // drawing; both pass 0 for the back image.
                document.setInitialBackImageResource(0);
                document.setInitialImageWidthPercentage(0.35f);
                document.setInitialTranslationXPercentage(0.07f);
                document.setInitialTouchPointWidthPercentage(0f);
                document.setTouchPointLocation(0f, -0.2f);
                addAnimatableObject(document);
                break;
            case DRIVERS_LICENSE:
                document = new AnimatableDriversLicense(context);
                document.setInitialFrontImageResource(R.drawable.readid_svg_drivers_license_front_sideview);
                document.setInitialBackImageResource(0);
                document.setInitialImageWidthPercentage(0.35f);
                document.setInitialTranslationXPercentage(0.07f);
                document.setInitialTouchPointWidthPercentage(0f);
                document.setTouchPointLocation(0f, -0.2f);
                addAnimatableObject(document);
                break;
            default:
                // Both NFC locations are read only for passports; the device location is read
                // again below for the phone whatever the document type.
                final DocNFCLocation documentNfcLocation = NfcLocations.getDocNfcLocation(context);
                final DeviceNFCLocation deviceNFCLocation = NfcLocations.getDeviceNfcLocation(context);
                document = new AnimatablePassport(context);
                // With the chip at the inner back middle, the open side view is drawn narrower,
                // 0.5 instead of 0.6 of the width, and the touch point sits at y 0.65 instead of
                // -0.2.
                if (documentNfcLocation == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                    document.setInitialImageWidthPercentage(0.5f);
                    document.setInitialFrontImageResource(R.drawable.readid_svg_passport_front_sideview_open);
                    document.setTouchPointLocation(0f, 0.65f);
                } else {
                    document.setInitialImageWidthPercentage(0.6f);
                    document.setInitialFrontImageResource(R.drawable.readid_svg_passport_front_sideview);
                    // Only PASSPORT_FRONT_LOW moves the touch point to x -0.3; every other
                    // location keeps x 0.
                    document.setTouchPointLocation(documentNfcLocation == DocNFCLocation.PASSPORT_FRONT_LOW ? -0.3f : 0f, -0.2f);
                }
                document.setInitialBackImageResource(0);
                document.setInitialTouchPointWidthPercentage(0f);
                document.setInitialTranslationXPercentage(0.07f);

                // Front-low chip plus one of the six top or above-middle back antenna positions
                // shifts the passport to 0.17 instead of 0.07; any other device location keeps
                // 0.07.
                if (documentNfcLocation == DocNFCLocation.PASSPORT_FRONT_LOW) {
                    switch (deviceNFCLocation) {
                        case BACK_TOP_LEFT:
                        case BACK_TOP_MIDDLE:
                        case BACK_TOP_RIGHT:
                        case BACK_ABOVE_MIDDLE_LEFT:
                        case BACK_ABOVE_MIDDLE:
                        case BACK_ABOVE_MIDDLE_RIGHT:
                            document.setInitialTranslationXPercentage(0.17f);
                    }
                }
                addAnimatableObject(document);
        }

        // The phone starts at x -0.07 and y -0.2, opposite the document's +0.07 x shift, with a
        // zero touch point width like the documents.
        final AnimatableObject phone = new AnimatablePhone(context);
        phone.setInitialFrontImageResource(R.drawable.readid_svg_phone_front_sideview);
        phone.setInitialImageWidthPercentage(0.6f);
        phone.setInitialTranslationXPercentage(-0.07f);
        phone.setInitialTranslationYPercentage(-0.2f);
        phone.setInitialTouchPointWidthPercentage(0);

        final DeviceNFCLocation deviceNFCLocation = NfcLocations.getDeviceNfcLocation(context);
        // For example, BACK_TOP_MIDDLE gives x 0.75 and, having no y case, the fallback y -0.15.
        final TouchPointLocation touchPointLocation = new TouchPointOffset(deviceNFCLocation);
        phone.setTouchPointLocation(touchPointLocation);
        addAnimatableObject(phone);

        AnimatorSet animMovePhone = phone.moveWithTouchPointTo(document);
        animMovePhone.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs once the phone has arrived, so the text changes from the per-document tip
                // set in start to keep-still partway through the sequence.
                setBottomTip(R.string.readid_carousel_general_keep_still);
            }
        });
        // In order: 100 ms pause, 2 s move, 500 ms pause, 3 s read image, 2 s check image, 1 ms
        // pause, about 7.6 s in all; the ofInt animators only pass time.
        instruction.playSequentially(
            ValueAnimator   .ofInt(1).setDuration(100),
            animMovePhone   .setDuration(2000),
            ValueAnimator   .ofInt(1).setDuration(500),
            phone           .replaceFrontImageResource(R.drawable.readid_svg_phone_front_sideview_read).setDuration(3000),
            phone           .replaceFrontImageResource(R.drawable.readid_svg_phone_front_sideview_check).setDuration(2000),
            ValueAnimator   .ofInt(1).setDuration(1)
        );

    }

    @Override
    public void start() {
        super.start();
        // Same null-to-passport fallback as init; the keep-still tip from the move listener
        // overrides this one later.
        final InternalDocumentType documentType = ReadIDData.getInternalDocumentType() != null ? ReadIDData.getInternalDocumentType() : InternalDocumentType.PASSPORT;
        switch (documentType) {
            case ID_CARD:
                setBottomTip(R.string.readid_carousel_id_card_keep);
                break;
            case DRIVERS_LICENSE:
                setBottomTip(R.string.readid_carousel_drivers_license_keep);
                break;
            default:
                setBottomTip(R.string.readid_carousel_passport_keep);
        }
    }
}
