/*
 * Lists QR code kinds; QR_CODE is its only constant, so its ordinal is zero.
 */
package nl.galtatia.mrtd.model;

public enum QRCodeType {
    QR_CODE
}
