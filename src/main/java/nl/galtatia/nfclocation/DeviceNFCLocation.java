package nl.galtatia.nfclocation;

import androidx.annotation.Keep;

/**
 * Enum of the various known NFC chip locations on a smart device.
 */
@Keep
public enum DeviceNFCLocation {
    /**
     * Back, top left corner.
     */
    BACK_TOP_LEFT(1),

    /**
     * Back, top middle
     */
    BACK_TOP_MIDDLE(2),

    /**
     * Back, top right corner.
     */
    BACK_TOP_RIGHT(3),

    /**
     * Back, somewhat above middle, left side.
     */
    BACK_ABOVE_MIDDLE_LEFT(4),

    /**
     * Back, somewhat above middle.
     */
    BACK_ABOVE_MIDDLE(5),

    /**
     * Back, somewhat above middle, right side.
     */
    BACK_ABOVE_MIDDLE_RIGHT(6),

    /**
     * Back, left side.
     */
    BACK_MIDDLE_LEFT(7),

    /**
     * Back, middle.
     */
    BACK_MIDDLE(8),

    /**
     * Back, right side.
     */
    BACK_MIDDLE_RIGHT(9),

    /**
     * Back, bottom left.
     */
    BACK_BOTTOM_LEFT(10),

    /**
     * Back, bottom middle.
     */
    BACK_BOTTOM_MIDDLE(11),

    /**
     * Back, bottom right.
     */
    BACK_BOTTOM_RIGHT(12),

    /**
     * Front, top left corner.
     */
    FRONT_TOP_LEFT(13);

    /**
     * This index is persisted in the database and does not depend on declaration order. Reordering
     * the constants is harmless, but renumbering one breaks stored rows. Indices start at 1.
     */
    private final int index;

    DeviceNFCLocation(int index) {
        this.index = index;
    }

    /**
     * Return the integer index, as stored in the database.
     *
     * @return The index.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Look up the location by an integer index, as stored in the database.
     *
     * @param index The integer index as stored in the database.  This value is not necessarily zero-based.
     * @return Returns the {@link DeviceNFCLocation} with the given index, or {@code null} if there is no such location.
     */
    public static DeviceNFCLocation locationAtIndex(final int index) {
        // Linear scan over all constants. An index with no constant, such as 0 or 14, gives null.
        // If two constants shared an index, the first declared would win.
        final DeviceNFCLocation[] locs = values();
        for (int i = 0; i < locs.length; i++) {
            final DeviceNFCLocation loc = locs[i];
            if (loc.getIndex() == index) {
                return loc;
            }
        }
        return null;
    }
}
