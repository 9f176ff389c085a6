/*
 * Wraps a possibly null reference and treats null as empty. Instances are immutable. The of method
 * rejects null, while the public constructor accepts it and yields an empty instance. The get
 * method throws when empty, and equals and hashCode delegate to the wrapped value.
 */
package app.allavo.model;

import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Optional reference object.
 */
public final class OptionalRef<T> {
    /**
     * A raw shared empty instance, which callers cast unchecked to their own parameterised type.
     */
    @SuppressWarnings("rawtypes")
    public static final OptionalRef EMPTY = new OptionalRef<>();

    public final T value;

    public OptionalRef() {
        value = null;
    }

    public OptionalRef(final T value) {
        this.value = value;
    }

    public static <T> OptionalRef<T> of(final T value) {
        return new OptionalRef<>(Objects.requireNonNull(value));
    }

    public T get() {
        final T tmp = value;
        if (tmp == null) {
            throw new NoSuchElementException("Optional is empty");
        } else {
            return tmp;
        }
    }

    public boolean isPresent() {
        return value != null;
    }

    public T orNull() {
        return isPresent() ? value : null;
    }

    @Override
    public boolean equals(final Object anObj) {
        if (this == anObj) {
            return true;
        }
        if (anObj == null) {
            return false;
        }
        {
            final Class<?> c2;
            c2 = anObj.getClass();
            // An exact class match is required. Two empty instances are equal, and present ones
            // compare their values with equals.
            if (OptionalRef.class != c2) {
                return false;
            }
        }
        {
            final OptionalRef<?> other = (OptionalRef<?>) anObj;
            if (!isPresent()) {
                return !other.isPresent();
            } else {
                return other.isPresent() && get().equals(other.get());
            }
        }
    }

    @Override
    public int hashCode() {
        return isPresent() ? get().hashCode() : 0;
    }

    @Override
    public String toString() {
        // An empty instance renders as Optional[null].
        return String.format("Optional[%s]", Objects.toString(value));
    }
}
