/*
 * Represents a boolean that may be absent, stored as a value flag plus a present flag. The shared
 * TRUE, FALSE and EMPTY instances cover all three states. The of method returns the shared true
 * and false instances, and orNull converts back to a nullable Boolean. Equality and hashing depend
 * only on the two flags.
 */
package app.allavo.model;

import java.util.Objects;

public final class OptionalBool {
    public static final OptionalBool TRUE = new OptionalBool(true);

    public static final OptionalBool FALSE = new OptionalBool(false);

    public static final OptionalBool EMPTY = new OptionalBool();

    public final boolean value;

    public final boolean present;

    /**
     * Empty state; the value is false but equals and hashCode ignore it.
     */
    public OptionalBool() {
        value = false;
        present = false;
    }

    /**
     * Creates a new present instance, so comparing by identity with TRUE or FALSE is unreliable;
     * use equals.
     */
    public OptionalBool(final boolean aBool) {
        value = aBool;
        present = true;
    }

    /**
     * @return the shared TRUE or FALSE instance
     */
    public static OptionalBool of(final boolean aBool) {
        @SuppressWarnings("unused") final Boolean bool = Objects.requireNonNull(aBool);
        return aBool ? OptionalBool.TRUE : OptionalBool.FALSE;
    }

    /**
     * @return null-ref if empty
     */
    public Boolean orNull() {
        return present ? value : null;
    }

    @Override
    public boolean equals(final Object anObj) {
        if (this == anObj) {
            return true;
        }
        if (!(anObj instanceof OptionalBool)) {
            return false;
        }
        {
            final OptionalBool other;
            other = (OptionalBool) anObj;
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
        // Returns 0, -1 or 1 for empty, false and true, consistent with equals.
        if (!present) {
            return 0;
        }
        if (!value) {
            return -1;
        }
        return 1;
    }

    @Override
    public String toString() {
        return String.format("OptionalBoolean[%s]", present ? Boolean.toString(value) : "");
    }
}
