/*
 * Names the two metadata requests: document information and device information.
 */
package app.allavo.model;

public enum MetadataType {
    METADATA_GET_DOCUMENT_INFO,
    METADATA_GET_DEVICE_INFO
}
