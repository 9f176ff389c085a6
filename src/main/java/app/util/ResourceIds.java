/*
 * Holds four public int arrays of attribute IDs, each in ascending order; final fixes only each
 * array reference, so all callers share the same elements and can change them.
 */
package app.util;

// Groups of attribute resource IDs.
public final class ResourceIds {
        public static final int[] attrGroupOne = { 0x7f030028, 0x7f030061, 0x7f030104, 0x7f03010e, 0x7f030206, 0x7f030277, 0x7f0302af, 0x7f0302b3, 0x7f0302c6, 0x7f0302c9, 0x7f0302cb, 0x7f030368, 0x7f03037c };
        public static final int[] attrGroupTwo = { 0x7f030396, 0x7f030397, 0x7f030399, 0x7f03039c };
        public static final int[] attrGroupThree = { 0x7f030398, 0x7f03039a, 0x7f03039d, 0x7f03039e, 0x7f03039f };
        public static final int[] attrGroupFour = { 0x7f03039b };
}
