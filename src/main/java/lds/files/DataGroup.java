package lds.files;

/**
 * A data group of a driving-licence chip.
 */
public abstract class DataGroup extends EDocumentFile {
}
