/*
 * Collects what a chip read yields as it happens. Event methods record the document type, the raw
 * bytes or failure of each data group, the SOD bytes, a BAC failure and the features found, while
 * the two statuses are set from outside. onDocumentStart clears the read data, so calling it after
 * the data group events throws those events away. copy() makes new collections that hold the same
 * byte arrays and status objects. The getters return the live map and sets.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Result of the chip reading: document type, raw data groups and SOD, access control and
 * verification status, and the security features the chip offers.
 */
public class NFCSession implements Serializable {

    private static final long serialVersionUID = 1L;

    private DocumentType documentType;
    private AccessControlStatus accessControlStatus;
    private VerificationStatus verificationStatus;
    /**
     * Null until onFeaturesDiscovered or setFeatures runs. onDocumentStart does not reset it.
     */
    private Set<String> features;
    /**
     * Keyed by data group number. The TreeMap keeps the keys in ascending order, so iteration
     * gives group 1 before group 2 whatever order they were read in.
     */
    private Map<Integer, byte[]> dataGroups = new TreeMap<>();
    /**
     * A number can be in this set and in dataGroups at the same time, because neither onDGFailed
     * nor onDGFinished removes it from the other.
     */
    private Set<Integer> failedDataGroups = new TreeSet<>();
    /**
     * sodFileBytes and sodBytes are set together by onSODFinished. They are null before that call
     * and again after onDocumentStart.
     */
    private byte[] sodFileBytes;
    private byte[] sodBytes;
    private boolean bacFailed;

    /**
     * A copy of this session. The statuses and byte arrays are shared, the collections are not.
     */
    public NFCSession copy() {
        NFCSession copy = new NFCSession();
        copy.documentType = documentType;
        copy.accessControlStatus = accessControlStatus;
        copy.verificationStatus = verificationStatus;
        // A null feature set stays null in the copy rather than becoming empty.
        copy.features = features == null ? null : new LinkedHashSet<>(features);
        // The new map has its own entries, but the byte arrays are the same objects, so writing
        // into an array changes both sessions.
        copy.dataGroups = new TreeMap<>(dataGroups);
        copy.failedDataGroups = new TreeSet<>(failedDataGroups);
        copy.sodFileBytes = sodFileBytes;
        copy.sodBytes = sodBytes;
        copy.bacFailed = bacFailed;
        return copy;
    }

    /**
     * A new document clears what was read from an earlier one.
     */
    public void onDocumentStart(DocumentType documentType) {
        // accessControlStatus, verificationStatus and features are not reset here, so the values
        // from an earlier document remain until they are replaced.
        this.documentType = documentType;
        dataGroups.clear();
        failedDataGroups.clear();
        sodFileBytes = null;
        sodBytes = null;
        bacFailed = false;
    }

    public void onBACFailed() {
        bacFailed = true;
    }

    public void onDGFailed(int dgNumber) {
        failedDataGroups.add(dgNumber);
    }

    public void onDGFinished(int dgNumber, byte[] rawDgBytes) {
        // A second call for the same number replaces the bytes stored earlier.
        dataGroups.put(dgNumber, rawDgBytes);
    }

    public void onSODFinished(byte[] sodFileBytes, byte[] sodBytes) {
        this.sodFileBytes = sodFileBytes;
        this.sodBytes = sodBytes;
    }

    /**
     * Records the names of the features present: AA, BAC, BAP, EACCA and PACE.
     */
    public void onFeaturesDiscovered(boolean aa, boolean bac, boolean bap, boolean eacCA, boolean pace) {
        // The LinkedHashSet keeps the order of the checks below. For example, aa=false, bac=true
        // and pace=true gives [BAC, PACE]. Each call builds a new set, so features from an earlier
        // call are dropped.
        Set<String> found = new LinkedHashSet<>();
        if (aa) found.add("AA");
        if (bac) found.add("BAC");
        if (bap) found.add("BAP");
        if (eacCA) found.add("EACCA");
        if (pace) found.add("PACE");
        this.features = found;
    }

    public AccessControlStatus getAccessControlStatus() {
        return accessControlStatus;
    }

    public Map<Integer, byte[]> getDataGroups() {
        // Returns the live map, so changes the caller makes alter the session and also the map of
        // the document read after it.
        return dataGroups;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public Set<Integer> getFailedDataGroups() {
        return failedDataGroups;
    }

    public Set<String> getFeatures() {
        return features;
    }

    public byte[] getSODBytes() {
        return sodBytes;
    }

    public byte[] getSODFileBytes() {
        return sodFileBytes;
    }

    public VerificationStatus getVerificationStatus() {
        return verificationStatus;
    }

    public boolean isBACFailed() {
        return bacFailed;
    }

    public void setAccessControlStatus(AccessControlStatus accessControlStatus) {
        this.accessControlStatus = accessControlStatus;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public void setFeatures(Set<String> features) {
        this.features = features;
    }

    public void setVerificationStatus(VerificationStatus verificationStatus) {
        this.verificationStatus = verificationStatus;
    }
}
