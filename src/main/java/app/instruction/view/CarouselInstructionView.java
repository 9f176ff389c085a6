/*
 * Builds the carousel instruction animation, in which a phone image slides vertically by a
 * fraction of the view and back over a document image. The document image is chosen by the current
 * document type and, for passports, by the chip location. init creates the document, positions and
 * scales the phone, sets the slide distance and queues the animators on instruction; start then
 * shows the slide tip.
 */
package app.instruction.view;

import android.animation.ValueAnimator;
import android.content.Context;

import androidx.annotation.NonNull;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.animations.AnimatableObject;
import com.pelmelin.core.animations.AnimatableSimpleObject;
import com.pelmelin.core.configuration.InternalDocumentType;

import eu.quamera.passportreader.R;

import app.nfc.NfcLocations;

import nl.galtatia.nfclocation.DocNFCLocation;

/**
 * Instruction view implementation for the carousel by default provides an animation that shows a slide up/down movement of the
 * smartphone
 */
public class CarouselInstructionView extends BaseInstructionView {

    public CarouselInstructionView(Context context) {
        super(context);
    }

    @Override
    public void init(@NonNull Context context) {
        super.init(context);
        // Fraction of the view the phone travels in each direction. It stays 0.28 for an open
        // passport and is raised to 0.38 for a closed passport and to 0.46 for ID cards and
        // driving licences.
        float translationPercentage = 0.28f;
        // Each leg lasts 7 s, so one pass takes 100 + 7000 + 7000 + 1 = 14101 ms including the two
        // short pads.
        int durationDisplayPhoneSwipeUpDownMs = 7000;
        // The switch assigns only one of these three; the other two stay null.
        AnimatableObject passport = null;
        AnimatableObject idCard = null;
        AnimatableObject driversLicense = null;
        AnimatableObject phone = new AnimatableSimpleObject(context);
        phone.setInitialFrontImageResource(R.drawable.readid_svg_phone_front_vertical_sideview);
        phone.setInitialImageWidthPercentage(0.2f);

        // Falls back to PASSPORT when no document type is set, so the switch always has a value to
        // match.
        InternalDocumentType documentType = ReadIDData.getInternalDocumentType() != null ? ReadIDData.getInternalDocumentType() : InternalDocumentType.PASSPORT;
        // display the animation depending on the document type; any other type is shown as a passport
        switch (documentType) {
            // Passport layout, also used for any type without its own case: an open passport when
            // the chip sits in the inner back cover, otherwise a closed one.
            default:
                DocNFCLocation docNfcLocation = NfcLocations.getDocNfcLocation(context);
                if (docNfcLocation == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                    passport = new AnimatableSimpleObject(context);
                    passport.setInitialFrontImageResource(R.drawable.readid_svg_passport_front_vertical_sideview_open);
                    passport.setInitialImageWidthPercentage(0.28f);
                    passport.setInitialTranslationYPercentage(-0.1f);
                } else {
                    passport = new AnimatableSimpleObject(context);
                    passport.setInitialFrontImageResource(R.drawable.readid_svg_passport_front_vertical_sideview);
                    passport.setInitialImageWidthPercentage(0.2f);
                    passport.setInitialTranslationYPercentage(-0.18f);
                }
                // Open passport: the phone is shifted 0.09 horizontally and scaled to 0.75; closed
                // passport: shifted 0.01 at full scale with the longer 0.38 slide.
                if (docNfcLocation == DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                    phone.setInitialTranslationXPercentage(0.09f);
                    phone.setContentScaleFactor(0.75f);
                } else {
                    phone.setInitialTranslationXPercentage(0.01f);
                    phone.setContentScaleFactor(1.0f);
                    translationPercentage = 0.38f;
                }
                break;
            // ID card and driving licence differ only in their image; both use width 0.21, offset
            // -0.28, the same phone placement and a 0.46 slide.
            case DRIVERS_LICENSE:
                driversLicense = new AnimatableSimpleObject(context);
                driversLicense.setInitialFrontImageResource(R.drawable.readid_svg_drivers_license_front_vertical_sideview);
                driversLicense.setInitialImageWidthPercentage(0.21f);
                driversLicense.setInitialTranslationYPercentage(-0.28f);
                phone.setInitialTranslationXPercentage(0.02f);
                phone.setContentScaleFactor(1.0f);
                translationPercentage = 0.46f;
                break;
            case ID_CARD:
                idCard = new AnimatableSimpleObject(context);
                idCard.setInitialFrontImageResource(R.drawable.readid_svg_id_card_front_vertical_sideview);
                idCard.setInitialImageWidthPercentage(0.21f);
                idCard.setInitialTranslationYPercentage(-0.28f);
                phone.setInitialTranslationXPercentage(0.02f);
                phone.setContentScaleFactor(1.0f);
                translationPercentage = 0.46f;
                break;
        }
        // Picks whichever document the switch created, checking passport, then ID card, then
        // driving licence.
        AnimatableObject document = passport != null ? passport : idCard != null ? idCard : driversLicense;
        addAnimatableObject(document);
        addAnimatableObject(phone);
        // animate the phone vertically and back by the same distance
        instruction.playSequentially(
                ValueAnimator.ofInt(1).setDuration(100),
                phone.moveVertical(translationPercentage).setDuration(durationDisplayPhoneSwipeUpDownMs),
                phone.moveVertical(-translationPercentage).setDuration(durationDisplayPhoneSwipeUpDownMs),
                ValueAnimator.ofInt(1).setDuration(1)
        );
    }

    @Override
    public void start() {
        super.start();
        // Set after the base start so the slide-up/down tip is shown for this animation.
        setBottomTip(R.string.readid_carousel_general_slide_up_down);
    }
}
