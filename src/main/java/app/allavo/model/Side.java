/*
 * Names the three sides whose match bits DocumentMapper.mapMrzFields can write.
 */
package app.allavo.model;

public enum Side {
    FRONT, BACK, CUSTOM
}
