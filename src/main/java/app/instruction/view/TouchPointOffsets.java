/*
 * Maps a document's NFC chip location to touch-point offset fractions: an inner-back-middle
 * passport shifts X by 2.0, a front-low passport shifts Y by 0.4, and every other location uses no
 * offset.
 */
package app.instruction.view;

import com.pelmelin.core.animations.TouchPointLocation;

import nl.galtatia.nfclocation.DocNFCLocation;

public class TouchPointOffsets implements TouchPointLocation {
    public final DocNFCLocation nfcLocation;

    public TouchPointOffsets(DocNFCLocation nfcLocation) {
        this.nfcLocation = nfcLocation;
    }

    @Override
    public float getOffsetXPercentage() {
        switch (nfcLocation) {
            case PASSPORT_INNER_BACK_MIDDLE:
                return 2.0f;
            default:
                return 0;
        }
    }

    @Override
    public float getOffsetYPercentage() {
        switch (nfcLocation) {
            case PASSPORT_FRONT_LOW:
                return 0.4f;
            default:
                return 0;
        }
    }
}
