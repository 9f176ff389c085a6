/*
 * Maps a device NFC location to the horizontal and vertical offsets, as fractions, at which an
 * instruction animation places its touch point. Each axis is resolved by its own switch, and any
 * location a switch does not list gets offset 0 on that axis.
 */
package app.instruction.view;

import com.pelmelin.core.animations.TouchPointLocation;

import nl.galtatia.nfclocation.DeviceNFCLocation;

public class NfcLocationTouchPoint implements TouchPointLocation {

	public final DeviceNFCLocation location;

	public NfcLocationTouchPoint(DeviceNFCLocation location) {
		this.location = location;
	}

	@Override
	public float getOffsetXPercentage() {
		switch (location) {
			case BACK_TOP_LEFT:
			case BACK_ABOVE_MIDDLE_LEFT:
			case BACK_MIDDLE_LEFT:
			case BACK_BOTTOM_LEFT:
				return .4f;
			case BACK_TOP_RIGHT:
			case BACK_ABOVE_MIDDLE_RIGHT:
			case BACK_MIDDLE_RIGHT:
			case BACK_BOTTOM_RIGHT:
			// FRONT_TOP_LEFT takes the same -0.4 as the back right-hand positions, not the +0.4 of
			// the back left-hand ones.
			case FRONT_TOP_LEFT:
				return -.4f;
			default:
				return 0;
		}
	}

	@Override
	public float getOffsetYPercentage() {
		switch (location) {
			case BACK_TOP_LEFT:
			case BACK_TOP_RIGHT:
			case FRONT_TOP_LEFT:
			case BACK_TOP_MIDDLE:
				return -.86f;
			case BACK_ABOVE_MIDDLE_LEFT:
			case BACK_ABOVE_MIDDLE_RIGHT:
			case BACK_ABOVE_MIDDLE:
				return -.65f;
			case BACK_BOTTOM_LEFT:
			case BACK_BOTTOM_RIGHT:
			case BACK_BOTTOM_MIDDLE:
				return .6f;
			// Middle positions on this axis, and every location not listed above, get 0.
			default:
				return 0;
		}
	}
}
