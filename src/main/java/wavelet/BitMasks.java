/*
 * masks[n] has the low n bits set, for n from 0 to 8.
 */
package wavelet;

public interface BitMasks
{
    public static final int[] masks = {
            0x0,
            0x1,
            0x3,
            0x7,
            0xF,
            0x1F,
            0x3F,
            0x7F,
            0xFF,
    };

}
