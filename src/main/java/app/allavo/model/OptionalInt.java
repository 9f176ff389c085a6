/*
 * Holds an int that may be absent, with value fixed at 0 when empty. Equals and hashCode ignore
 * value unless it is present, so any two empty instances are equal.
 */
package app.allavo.model;

public final class OptionalInt {
    public static final OptionalInt EMPTY = new OptionalInt();

    public final int value;

    public final boolean present;

    public OptionalInt() {
        value = 0;
        present = false;
    }

    public OptionalInt(final int aValue) {
        value = aValue;
        present = true;
    }

    @Override
    public boolean equals(final Object anObj) {
        if (this == anObj) {
            return true;
        }
        if (!(anObj instanceof OptionalInt)) {
            return false;
        }
        {
            final OptionalInt other;
            other = (OptionalInt) anObj;
            if (!present) {
                return !other.present;
            }
            if (!other.present) {
                return false;
            }
            if (value != other.value) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // new OptionalInt(0) is present and therefore not equal to EMPTY, although both hash to 0.
        if (!present) {
            return 0;
        }
        return Integer.hashCode(value);
    }

    @Override
    public String toString() {
        return String.format("OptionalInt[%s]", present ? Integer.valueOf(value) : "");
    }
}
