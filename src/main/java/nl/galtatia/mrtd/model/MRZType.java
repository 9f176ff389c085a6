package nl.galtatia.mrtd.model;

/**
 * MRZ formats, with the number of characters (line breaks excluded) and lines of each.
 */
public enum MRZType {
    TD1(90, 3),
    TD2(72, 2),
    TD3(88, 2),
    MRV_A(88, 2),
    MRV_B(72, 2),
    EDL(30, 1),
    /**
     * Any length.
     */
    CUSTOM(0, 1);

    public final int length;
    public final int lineCount;

    MRZType(int length, int lineCount) {
        this.length = length;
        this.lineCount = lineCount;
    }

    public boolean hasProperLength(String mrz) {
        return this == CUSTOM || mrz.length() == length;
    }
}
