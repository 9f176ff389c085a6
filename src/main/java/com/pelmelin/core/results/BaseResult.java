/*
 * Abstract base for result types that carries the ReadID session passed to its constructor, which
 * callers read back through the getter.
 */
package com.pelmelin.core.results;

import androidx.annotation.Keep;

import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * Base result class, holding the ReadID session.
 */
@Keep
public abstract class BaseResult {
    private final ReadIDSession readIDSession;

    public BaseResult(ReadIDSession readIDSession) {
        this.readIDSession = readIDSession;
    }

    public ReadIDSession getReadIDSession() {
        return readIDSession;
    }
}
