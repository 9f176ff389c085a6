package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): a view that can be shown highlighted. */
public interface HighlightableView {
    void setHighlighted(boolean highlighted);
}
