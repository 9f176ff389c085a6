package com.pelmelin.core.events;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Receives every event the SDK screens send; set it with Configuration.setReadIDTracker.
 */
@Keep
public interface ReadIDTracker {
    void trackEvent(@NonNull ReadIDEvent event);
}
