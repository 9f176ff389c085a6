/*
 * Names the two kinds of document content: ICAO travel documents and EU driving licences.
 */
package nl.galtatia.mrtd.model;

public enum DocumentType {
    ICAO_MRTD,
    EU_EDL
}
