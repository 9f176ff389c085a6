package app.verification;

/** Marker interface. */
public interface VerifierMarker {
}
