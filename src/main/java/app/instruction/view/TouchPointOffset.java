package app.instruction.view;

import com.pelmelin.core.animations.TouchPointLocation;

import nl.galtatia.nfclocation.DeviceNFCLocation;

/**
 * Touch point offset of the phone.
 * <p/>
 * The offsets are given as percentages and depend on where the NFC
 * antenna of the device is located.
 */
public class TouchPointOffset implements TouchPointLocation {
    /**
     * Fixed per instance, so both offsets always describe the same location.
     */
    public final DeviceNFCLocation nfcLocation;

    /**
     * Constructor of a TouchPointOffset instance.
     *
     * @param nfcLocation The nfc location to base the touch point on.
     */
    public TouchPointOffset(final DeviceNFCLocation nfcLocation) {
        this.nfcLocation = nfcLocation;
    }

    @Override
    public float getOffsetXPercentage() {
        // In the top and above-middle rows, right-side antennas get a larger x than left-side
        // ones: 0.85/0.75/0.65 and 0.6/0.5/0.4. The bottom row shares -0.4, and any unlisted
        // location returns 0.
        switch (nfcLocation) {
            case FRONT_TOP_LEFT:
                return 0.85f;
            case BACK_TOP_RIGHT:
                return 0.85f;
            case BACK_TOP_MIDDLE:
                return 0.75f;
            case BACK_TOP_LEFT:
                return 0.65f;
            case BACK_ABOVE_MIDDLE_RIGHT:
                return 0.6f;
            case BACK_ABOVE_MIDDLE:
                return 0.5f;
            case BACK_ABOVE_MIDDLE_LEFT:
                return 0.4f;
            case BACK_MIDDLE_RIGHT:
                return 0.1f;
            case BACK_MIDDLE_LEFT:
                return -0.1f;
            case BACK_BOTTOM_RIGHT:
            case BACK_BOTTOM_MIDDLE:
            case BACK_BOTTOM_LEFT:
                return -0.4f;
        }
        return 0;
    }

    @Override
    public float getOffsetYPercentage() {
        // Front and right-side locations return -0.6 and left-side ones 0.5. Middle-column and
        // unlisted locations fall through to -0.15.
        switch (nfcLocation) {
            case FRONT_TOP_LEFT:
                return -0.6f;
            case BACK_TOP_RIGHT:
                return -0.6f;
            case BACK_ABOVE_MIDDLE_RIGHT:
                return -0.6f;
            case BACK_MIDDLE_RIGHT:
                return -0.6f;
            case BACK_BOTTOM_RIGHT:
                return -0.6f;
            case BACK_ABOVE_MIDDLE_LEFT:
                return 0.5f;
            case BACK_TOP_LEFT:
                return 0.5f;
            case BACK_MIDDLE_LEFT:
                return 0.5f;
            case BACK_BOTTOM_LEFT:
                return 0.5f;
        }
        return -.15f;
    }

}
