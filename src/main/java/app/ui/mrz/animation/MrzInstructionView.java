/*
 * Builds the step-by-step MRZ scanning instruction animation for the document type held in
 * ReadIDData, defaulting to passport when none is set. init adds a document figure and a phone
 * figure to the view and queues one sequential animation into the inherited instruction set. start
 * sets a type-specific top tip. Once the zoom step begins, its listener swaps that tip for the
 * general MRZ explanation.
 */
package app.ui.mrz.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.animations.AnimatableDriversLicense;
import com.pelmelin.core.animations.AnimatableIdCard;
import com.pelmelin.core.animations.AnimatableObject;
import com.pelmelin.core.animations.AnimatableOpenablePassport;
import com.pelmelin.core.animations.AnimatablePhone;
import com.pelmelin.core.animations.InstructionView;
import com.pelmelin.core.configuration.InternalDocumentType;

import eu.quamera.passportreader.R;

public class MrzInstructionView extends InstructionView {

    public MrzInstructionView(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);

        InternalDocumentType internalDocumentType;
        // A null stored type falls back to PASSPORT. start applies the same fallback, so both
        // methods agree on the type.
        if (ReadIDData.getInternalDocumentType() != null) {
            internalDocumentType = ReadIDData.getInternalDocumentType();
        } else {
            internalDocumentType = InternalDocumentType.PASSPORT;
        }

        //
        // ----------
        //  Document
        // ----------
        //
        final AnimatableObject document;
        // CNIS reuses the ID card figure and DRIVERS_LICENSE_FRA the driver's licence figure.
        // Every other type, including VISA and VEHICLE_REGISTRATION, gets the openable passport
        // scaled to 0.8.
        switch(internalDocumentType) {
            case ID_CARD:
            case CNIS:
                document = new AnimatableIdCard(context);
                document.setTouchPointScaleFactor(0);
                document.setTouchPointLocation(0, 0.5f);
                addAnimatableObject(document);
                break;
            case DRIVERS_LICENSE:
            case DRIVERS_LICENSE_FRA:
                document = new AnimatableDriversLicense(context);
                document.setTouchPointScaleFactor(0);
                document.setTouchPointLocation(0, 0.65f);
                addAnimatableObject(document);
                break;
            default: // Passport, visa, vehicle registration
                document = new AnimatableOpenablePassport(context);
                document.setContentScaleFactor(0.8f);
                document.setTouchPointScaleFactor(0);
                document.setTouchPointLocation(-0.4f, 0);
                addAnimatableObject(document);
        }

        // Document starts in the top-left corner and the phone in the bottom-right, so the move
        // steps bring them together at the canvas centre.
        document.setCanvasAlignment(AnimatableObject.CanvasAlignment.TOP_LEFT);


        //
        // -------
        //  Phone
        // -------
        //

        final AnimatablePhone phone = new AnimatablePhone(context);
        phone.setInitialFrontImageResource(R.drawable.readid_svg_phone_camera_gray_front);
        phone.setCanvasAlignment(AnimatableObject.CanvasAlignment.BOTTOM_RIGHT);
        phone.setTouchPointScaleFactor(0);
        phone.setTouchPointLocation(-0.5f, 0);
        addAnimatableObject(phone);

        //
        // ------------
        //  Animations
        // ------------
        //

        AnimatorSet documentMove = new AnimatorSet();
        AnimatorSet documentOpen = new AnimatorSet();

        // Handle document opening/moving/rotating depending on type.
        if (internalDocumentType == InternalDocumentType.PASSPORT) {
            documentOpen.play(((AnimatableOpenablePassport) document).open());
            documentMove.playTogether(document.moveWithTouchPointToCanvasCenter(-90), document.rotate(-90));
        }
        else if (internalDocumentType == InternalDocumentType.ID_CARD) {
            documentOpen.play(document.flipHorizontal(false));
            documentMove.play(document.moveWithTouchPointToCanvasCenter(0));
        }
        else if (internalDocumentType == InternalDocumentType.DRIVERS_LICENSE) {
            documentMove.play(document.moveWithTouchPointToCanvasCenter(0));
        }

        // Phone turns to landscape (-90) while its touch point moves to the centre, matching the
        // passport's -90 turn.
        AnimatorSet phoneRotate = new AnimatorSet();
        phoneRotate.playTogether(
                phone.rotate(-90),
                phone.moveWithTouchPointToCanvasCenter(-90));

        // Passport zooms to 0.8 over 1000 ms. Every other type zooms to 0.85 over 2000 ms.
        float zoomFactor = internalDocumentType == InternalDocumentType.PASSPORT ? 0.8f : 0.85f;
        Animator zoomDocument = document.zoom(zoomFactor);
        zoomDocument.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setTopTip(R.string.readid_mrz_explanation);
            }
        });

        // Gray and green phone screen images follow the same type grouping as the document switch,
        // so the phone's screen matches the document shown.
        int phoneFrontGrayResource;
        int phoneFrontGreenResource;
        switch (internalDocumentType) {
            case ID_CARD:
            case CNIS:
                phoneFrontGrayResource = R.drawable.readid_svg_phone_mrz_gray_id_card;
                phoneFrontGreenResource = R.drawable.readid_svg_phone_mrz_green_id_card;
                break;
            case DRIVERS_LICENSE:
            case DRIVERS_LICENSE_FRA:
                phoneFrontGrayResource = R.drawable.readid_svg_phone_mrz_gray_drivers_license;
                phoneFrontGreenResource = R.drawable.readid_svg_phone_mrz_green_drivers_license;
                break;
            default:
                phoneFrontGrayResource = R.drawable.readid_svg_phone_mrz_gray_passport;
                phoneFrontGreenResource = R.drawable.readid_svg_phone_mrz_green_passport;
        }

        // The single-value ValueAnimators act as timed gaps. For a passport the steps run for 100
        // + 3000 + 3000 + 1000 + 500 + 3000 + 1000 + 3000 + 1 = 14601 ms, with the green screen
        // last as the success state.
        instruction.playSequentially(
                ValueAnimator.ofInt(1).setDuration(100),
                documentOpen.setDuration(3000),
                documentMove.setDuration(3000),
                ValueAnimator.ofInt(1).setDuration(1000),
                phone.replaceFrontImageResource(phoneFrontGrayResource).setDuration(500),
                phoneRotate.setDuration(3000),
                zoomDocument.setDuration(internalDocumentType == InternalDocumentType.PASSPORT ? 1000 : 2000),
                phone.replaceFrontImageResource(phoneFrontGreenResource).setDuration(3000),
                ValueAnimator.ofInt(1).setDuration(1));
    }

    /**
     * Sets the opening tip after super.start. The zoom listener added in init later replaces it.
     */
    @Override
    public void start() {
        super.start();

        InternalDocumentType internalDocumentType;
        if (ReadIDData.getInternalDocumentType() != null) {
            internalDocumentType = ReadIDData.getInternalDocumentType();
        }
        else {
            internalDocumentType = InternalDocumentType.PASSPORT;
        }

        switch(internalDocumentType) {
            case ID_CARD:
            case CNIS:
                setTopTip(R.string.readid_mrz_id_card_explanation);
                break;
            case DRIVERS_LICENSE:
            case DRIVERS_LICENSE_FRA:
                setTopTip(R.string.readid_mrz_drivers_license_explanation);
                break;
            default:
                setTopTip(R.string.readid_mrz_passport_explanation);
        }
    }

}
