package eu.quamera.passportreader.utils;

/**
 * Outcome codes of the scan screens and the verification service. The service sends them by name
 * as response-code, and callers read them back with valueOf.
 */
public enum ResponseCode {
    SUCCESS,
    CANCELED,
    UNKNOWN_ERROR,
    NETWORK_ERROR,
    NFC_NOT_ENABLED_ERROR,
    STATUS_AUTH_FAILED,
    STATUS_BAD_BIODATA,
    STATUS_BAD_BIODATA_DOCTYPE,
    STATUS_BAD_BIODATA_EXPIRY,
    STATUS_BAD_BIODATA_ISSUER,
    STATUS_BAD_FACEMAP,
    STATUS_BAD_PROTOCOL,
    STATUS_INVALID_DEVICE_CODE,
    STATUS_INVALID_DEVICE_REQUEST,
    STATUS_INVALID_SESSION,
}
