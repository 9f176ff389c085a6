/*
 * Lists four read phases; values() and ordinal() follow declaration order.
 */
package app.allavo.model;

public enum ReadPhase {
    ACCESS_CONTROL,

    LDS_BUFFERING,

    VERIFICATION,

    DOCUMENT
}
