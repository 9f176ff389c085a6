package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * Provides information regarding the source, the timestamp and conditions under which the document was read.
 */

public class DocumentMetadata implements Serializable {

    /**
     * This must stay equal to the literal returned by getSerialversionuid(). Changing it breaks
     * deserialization of instances written earlier.
     */
    private static final long serialVersionUID = 132452L;

    /**
     * The id of the session.
     */
    private String sessionId;
    /**
     * The NFCChipSupport state for this Document
     */
    private NFCChipSupport nfcChipSupport;
    /**
     * The field that indicates where the NFC chip was read
     */
    private NFCReadLocation nfcReadLocation;
    /**
     * The field that indicates the access control that was applied when reading the document
     */
    private AccessControlLimitation accessControlLimitation;
    /**
     * Indicates if support for the extended length APDU fallback is enabled for the NFC chip communication
     */
    private Boolean extendedLengthAPDUFallbackSupport;
    /**
     * Indicates the source of the reading event (client or server)
     */
    private Source source;
    /**
     * The Timestamp to indicate when the reading event for this Document took place
     */
    private Long creationTimestamp;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Because getClass() is compared, a subclass instance never equals a plain
        // DocumentMetadata.
        if (obj == null || getClass() != obj.getClass()) return false;

        DocumentMetadata that = (DocumentMetadata) obj;

        if (sessionId != null ? !sessionId.equals(that.sessionId) : that.sessionId != null)
            return false;
        // These three fields are compared by reference, so equal values must be the same instance,
        // as enum constants are.
        if (nfcChipSupport != that.nfcChipSupport) return false;
        if (nfcReadLocation != that.nfcReadLocation) return false;
        if (accessControlLimitation != that.accessControlLimitation) return false;
        if (extendedLengthAPDUFallbackSupport != null ? !extendedLengthAPDUFallbackSupport.equals(that.extendedLengthAPDUFallbackSupport) : that.extendedLengthAPDUFallbackSupport != null)
            return false;
        if (source != null ? !source.equals(that.source) : that.source != null) return false;
        // All seven fields take part, the same set that hashCode() uses.
        return creationTimestamp != null ? creationTimestamp.equals(that.creationTimestamp) : that.creationTimestamp == null;
    }

    /**
     * @return get accessControlLimitation
     */
    public AccessControlLimitation getAccessControlLimitation() {
        return accessControlLimitation;
    }

    /**
     * @return get creationTimestamp
     */
    public Long getCreationTimestamp() {
        return creationTimestamp;
    }

    /**
     * @return get extendedLengthAPDUFallbackSupport
     */
    public Boolean getExtendedLengthAPDUFallbackSupport() {
        return extendedLengthAPDUFallbackSupport;
    }

    /**
     * @return get nfcChipSupport
     */
    public NFCChipSupport getNfcChipSupport() {
        return nfcChipSupport;
    }

    /**
     * @return get nfcReadLocation
     */
    public NFCReadLocation getNfcReadLocation() {
        return nfcReadLocation;
    }

    /**
     * @return get sessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * @return get source
     */
    public Source getSource() {
        return source;
    }

    @Override
    public int hashCode() {
        // This uses the same seven fields as equals(), in the same order, and a null field
        // contributes 0.
        int result = sessionId != null ? sessionId.hashCode() : 0;
        result = 31 * result + (nfcChipSupport != null ? nfcChipSupport.hashCode() : 0);
        result = 31 * result + (nfcReadLocation != null ? nfcReadLocation.hashCode() : 0);
        result = 31 * result + (accessControlLimitation != null ? accessControlLimitation.hashCode() : 0);
        result = 31 * result + (extendedLengthAPDUFallbackSupport != null ? extendedLengthAPDUFallbackSupport.hashCode() : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + (creationTimestamp != null ? creationTimestamp.hashCode() : 0);
        return result;
    }

    /**
     * @param accessControlLimitation access control limitation
     */
    public void setAccessControlLimitation(AccessControlLimitation accessControlLimitation) {
        this.accessControlLimitation = accessControlLimitation;
    }

    /**
     * @param creationTimestamp creation timestamp
     */
    public void setCreationTimestamp(Long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    /**
     * @param extendedLengthAPDUFallbackSupport extended length APDU fallback support
     */
    public void setExtendedLengthAPDUFallbackSupport(Boolean extendedLengthAPDUFallbackSupport) {
        this.extendedLengthAPDUFallbackSupport = extendedLengthAPDUFallbackSupport;
    }

    /**
     * @param nfcChipSupport NFC chip support
     */
    public void setNfcChipSupport(NFCChipSupport nfcChipSupport) {
        this.nfcChipSupport = nfcChipSupport;
    }

    /**
     * @param nfcReadLocation NFC read location
     */
    public void setNfcReadLocation(NFCReadLocation nfcReadLocation) {
        this.nfcReadLocation = nfcReadLocation;
    }

    /**
     * @param sessionId session id
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * @param source source
     */
    public void setSource(Source source) {
        this.source = source;
    }

    @Override
    public String toString() {
        // source and creationTimestamp are wrapped in single quotes even though they are not
        // strings, and a null value prints as 'null'.
        return "DocumentMetadata{" +
                "sessionId='" + sessionId + '\'' +
                ", nfcChipSupport=" + nfcChipSupport +
                ", nfcReadLocation=" + nfcReadLocation +
                ", accessControlLimitation=" + accessControlLimitation +
                ", extendedLengthAPDUFallbackSupport=" + extendedLengthAPDUFallbackSupport +
                ", source='" + source + '\'' +
                ", creationTimestamp='" + creationTimestamp + '\'' +
                '}';
    }

    /**
     * @return the serial version UID of this class
     */
    public static long getSerialversionuid() {
        // This repeats the serialVersionUID literal instead of reading the field, so both must
        // change together.
        return 132452L;
    }

    /**
     * Source of the reading event
     */
    public enum Source {
        /**
         * Enum constants are serialized by name, so renaming one breaks reading metadata
         * serialized earlier.
         */
        CLIENT,
        SERVER
    }
}
