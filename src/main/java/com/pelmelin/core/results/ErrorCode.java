package com.pelmelin.core.results;

import androidx.annotation.Keep;

/**
 * The enum containing the possible error codes that could be returned.
 */
@Keep
public enum ErrorCode {
    /**
     * Scan canceled by the user.
     */
    CANCELED,

    /**
     * Internal error.
     */
    UNKNOWN_ERROR,

    /**
     * Connection issue.
     */
    CONNECTION_ERROR,

    /**
     * Server side error.
     */
    SERVER_ERROR,

    /**
     * Authorization failed.
     */
    AUTHORIZATION_ERROR,

    /**
     * Session expired.
     */
    SESSION_EXPIRED,

    /**
     * Error during NFC access control.
     */
    NFC_ACCESS_CONTROL_ERROR,

    /**
     * Document expired.
     */
    DOCUMENT_EXPIRED,

    /**
     * Error during passive authentication.
     */
    PASSIVE_AUTHENTICATION_ERROR,

    /**
     * Error during clone detection.
     */
    CLONE_DETECTION_ERROR,

    /**
     * Background timeout.
     */
    BACKGROUND_TIMEOUT,

    /**
     * Error during NFC chip reading.
     */
    NFC_ERROR,

    /**
     * Scanned not supported document.
     */
    NOT_SUPPORTED_DOCUMENT,

    /**
     * No NFC chip found.
     */
    NO_CHIP,

    /**
     * Scanned unknown document.
     */
    UNKNOWN_DOCUMENT,

    /**
     * Camera permission was not granted.
     */
    CAMERA_PERMISSION_DENIED;

    /**
     * This returns a readable label rather than the constant name, so use name() or valueOf() for
     * round trips. A new constant needs its own case here.
     */
    @Override
    public String toString() {
        switch (this) {
            case CANCELED:
                return "Canceled";
            case UNKNOWN_ERROR:
                return "Unknown error";
            case CONNECTION_ERROR:
                return "Connection error";
            case SERVER_ERROR:
                return "Server error";
            case AUTHORIZATION_ERROR:
                return "Authorization error";
            case SESSION_EXPIRED:
                return "Session expired";
            case NFC_ACCESS_CONTROL_ERROR:
                return "NFC access control error";
            case DOCUMENT_EXPIRED:
                return "Document expired";
            case PASSIVE_AUTHENTICATION_ERROR:
                return "Passive authentication error";
            case CLONE_DETECTION_ERROR:
                return "Clone detection error";
            case BACKGROUND_TIMEOUT:
                return "Background timeout";
            case NFC_ERROR:
                return "NFC error";
            case NOT_SUPPORTED_DOCUMENT:
                return "Not supported document";
            case NO_CHIP:
                return "No chip";
            case UNKNOWN_DOCUMENT:
                return "Unknown document";
            case CAMERA_PERMISSION_DENIED:
                return "Camera permission denied";
        }

        // This is reached only by a constant without a case above, because the switch has no
        // default branch.
        return "Undefined";
    }
}
