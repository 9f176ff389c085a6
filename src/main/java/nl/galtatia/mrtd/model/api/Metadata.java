/*
 * Pairs two APICall timing records, stored in fields named getDocumentInfo and getDeviceInfo, so
 * the accessors carry a doubled get prefix. Equality, hashing and toString delegate to APICall for
 * each field and accept null in either slot.
 */
package nl.galtatia.mrtd.model.api;

import java.io.Serializable;

public class Metadata implements Serializable {
    private static final long serialVersionUID = 599216L;
    private APICall getDocumentInfo;
    private APICall getDeviceInfo;

    public Metadata() {}

    public static Metadata of(
        final APICall getDocumentInfo,
        final APICall getDeviceInfo
    ) {
        return new Metadata(
            getDocumentInfo,
            getDeviceInfo
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Metadata metadata = (Metadata) obj;

        // A null field equals only a null field on the other side; otherwise APICall.equals
        // decides, so two records with the same duration and timeout count as equal.
        if (getDocumentInfo != null ? !getDocumentInfo.equals(metadata.getDocumentInfo) : metadata.getDocumentInfo != null)
            return false;
        return getDeviceInfo != null ? getDeviceInfo.equals(metadata.getDeviceInfo) : metadata.getDeviceInfo == null;
    }

    public APICall getGetDeviceInfo() {
        return getDeviceInfo;
    }

    public APICall getGetDocumentInfo() {
        return getDocumentInfo;
    }

    @Override
    public int hashCode() {
        int result = getDocumentInfo != null ? getDocumentInfo.hashCode() : 0;
        // Order matters: swapping the two records generally changes the hash, which matches
        // equals, since equals also compares the records slot by slot.
        result = 31 * result + (getDeviceInfo != null ? getDeviceInfo.hashCode() : 0);
        return result;
    }

    public void setGetDeviceInfo(APICall getDeviceInfo) {
        this.getDeviceInfo = getDeviceInfo;
    }

    public void setGetDocumentInfo(APICall getDocumentInfo) {
        this.getDocumentInfo = getDocumentInfo;
    }

    @Override
    public String toString() {
        return "Metadata{" +
            "getDocumentInfo=" + getDocumentInfo +
            ", getDeviceInfo=" + getDeviceInfo +
            '}';
    }

    /**
     * This constructor is public, unlike APICall's, so callers can use it directly as well as
     * through of, which only forwards here.
     */
    public Metadata(
        final APICall getDocumentInfo,
        final APICall getDeviceInfo
    ) {
        this.getDocumentInfo = getDocumentInfo;
        this.getDeviceInfo = getDeviceInfo;
    }
}
