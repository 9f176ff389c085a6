/*
 * Base for the events in this package. Each event keeps all its data in one Android Bundle: the
 * constructor first stores the subclass's name and a creation timestamp, then subclass
 * constructors add string attributes under the shared KEY_ constants. The VALUE_ constants are
 * string values that can be stored under those keys, and readers use the typed getters or a copy
 * from getAttributes.
 */
package com.pelmelin.core.events;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressWarnings("WeakerAccess")
@Keep
public abstract class ReadIDEvent {

    // Screens
    public static final String VALUE_SCREEN_MRZ_ANIMATION = "mrz_animation";
    public static final String VALUE_SCREEN_MRZ_HELP = "mrz_help";
    public static final String VALUE_SCREEN_MRZ_IMAGE = "mrz_image";
    public static final String VALUE_SCREEN_MRZ_MANUAL_INPUT = "mrz_manual_input";
    public static final String VALUE_SCREEN_MRZ_RESULT = "mrz_result";
    public static final String VALUE_SCREEN_MRZ_SCAN = "mrz_scan";
    public static final String VALUE_SCREEN_MRZ_VIZ_IMAGE = "mrz_viz_image";
    public static final String VALUE_SCREEN_NFC_ANIMATION = "nfc_animation";
    public static final String VALUE_SCREEN_NFC_DATA_RESULT = "nfc_data_result";
    public static final String VALUE_SCREEN_NFC_HELP = "nfc_help";
    public static final String VALUE_SCREEN_NFC_MANUAL_INPUT = "nfc_manual_input";
    public static final String VALUE_SCREEN_NFC_READ = "nfc_read";
    public static final String VALUE_SCREEN_NFC_SECURITY_RESULT = "nfc_security_result";
    public static final String VALUE_SCREEN_NFC_START = "nfc_start";
    public static final String VALUE_SCREEN_NFC_FACE_IMAGE = "nfc_face_image";
    public static final String VALUE_SCREEN_NFC_SIGNATURE_IMAGE = "nfc_signature_image";
    public static final String VALUE_SCREEN_DOCUMENT_SELECTION = "document_selection";

    // Animation method
    public static final String VALUE_ANIMATION_METHOD_AUTO = "auto";
    public static final String VALUE_ANIMATION_METHOD_BUTTON = "button";

    // Verification method
    public static final String VALUE_VERIFICATION_METHOD_LOCAL = "local";
    public static final String VALUE_VERIFICATION_METHOD_REMOTE = "remote";

    // Read error reasons
    public static final String VALUE_NFC_REASON_ACCESS_CONTROL_ERROR = "access_control_error";
    public static final String VALUE_NFC_REASON_AID_SELECTION_ERROR = "aid_selection_error";
    public static final String VALUE_NFC_REASON_TAG_LOST = "tag_lost";

    // Document types
    public static final String VALUE_DOCUMENT_TYPE_PASSPORT = "passport";
    public static final String VALUE_DOCUMENT_TYPE_ID_CARD = "id_card";
    public static final String VALUE_DOCUMENT_TYPE_DRIVERS_LICENSE = "drivers_license";
    public static final String VALUE_DOCUMENT_TYPE_FRENCH_DRIVERS_LICENSE = "french_drivers_license";
    public static final String VALUE_DOCUMENT_TYPE_CNIS = "cnis";
    public static final String VALUE_DOCUMENT_TYPE_VISA = "visa";
    public static final String VALUE_DOCUMENT_TYPE_VEHICLE_REGISTRATION = "vehicle_registration";

    // Results
    public static final String VALUE_RESULT_CANCELED = "canceled";
    public static final String VALUE_RESULT_FAILED = "failed";
    public static final String VALUE_RESULT_SUCCEEDED = "succeeded";
    public static final String VALUE_RESULT_PAUSED = "paused";

    // Keys
    private static final String KEY_NAME = "name";
    /**
     * The name and timestamp keys are private, but addAttribute accepts any key, so callers must
     * not reuse these two strings or the stored name or timestamp would be replaced.
     */
    private static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_DOCUMENT_TYPE = "document_type";
    public static final String KEY_METHOD = "method";
    public static final String KEY_REASON = "reason";
    public static final String KEY_RESULT = "result";
    public static final String KEY_SCREEN = "screen";

    /**
     * Holds every attribute, including name and timestamp; it is only exposed through the getters
     * and through the copy made in getAttributes.
     */
    private final Bundle attributes;

    public ReadIDEvent(@NonNull String name) {
        attributes = new Bundle();
        attributes.putString(KEY_NAME, name);
        // The timestamp is wall-clock milliseconds taken when the event object is built, not when
        // it is later read or sent.
        attributes.putLong(KEY_TIMESTAMP, System.currentTimeMillis());
    }

    /**
     * Bundle.putString replaces any earlier value under the same key, so calling this twice with
     * one key keeps only the last value.
     */
    public void addAttribute(@NonNull String key, @NonNull String value) {
        attributes.putString(key, value);
    }

    @Nullable
    public String getAttribute(@NonNull String key) {
        // Returns null when the key was never added, as happens for optional attributes that
        // subclass constructors skip when given a null argument.
        return attributes.getString(key);
    }

    @NonNull
    public String getName() {
        // Non-null because the constructor always stores the name before any subclass attribute is
        // added.
        return getAttribute(KEY_NAME);
    }

    public long getTimestamp() {
        // Reads the long stored at construction; Bundle.getLong yields 0 only if that key were
        // missing or held another type.
        return attributes.getLong(KEY_TIMESTAMP);
    }

    @NonNull
    public Bundle getAttributes() {
        // Returns a shallow copy, so adding or removing keys on it leaves this event unchanged;
        // for example, MRZFinished("succeeded", "passport") gives entries for name, timestamp,
        // result and document_type.
        return new Bundle(attributes);
    }
}
