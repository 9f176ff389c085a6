/*
 * Holds sixteen per-data-group hash byte arrays (dg1 to dg16), algorithm name strings, certificate
 * bytes or an error string, signature, issuer and raw bytes, version strings and a serial number.
 * Only setters exist: every field starts null and is filled on its own. equals and hashCode
 * compare byte arrays by content through java.util.Arrays and strings with null-aware equals, so
 * two instances built from the same values match. Arrays are kept as passed, so if a caller
 * changes an array after setting it, this object's equality and hash change too.
 */
package app.passport.lds;

import java.io.Serializable;
import java.util.Arrays;

@SuppressWarnings({"NullableProblems", "unused"})
public class SecurityObjectData implements Serializable {
    // Fixed stream version: changing it makes earlier serialized instances fail to deserialize
    // with InvalidClassException.
    private static final long serialVersionUID = 567195;
    // The hash fields sort as text (dg10 to dg16 before dg1 to dg9), and equals, hashCode and
    // toString keep that order. The order affects only the hash value and the printed layout, but
    // a new field must be added to all three methods.
    private byte[] dg10hash;
    private byte[] dg11hash;
    private byte[] dg12hash;
    private byte[] dg13hash;
    private byte[] dg14hash;
    private byte[] dg15hash;
    private byte[] dg16hash;
    private byte[] dg1hash;
    private byte[] dg2hash;
    private byte[] dg3hash;
    private byte[] dg4hash;
    private byte[] dg5hash;
    private byte[] dg6hash;
    private byte[] dg7hash;
    private byte[] dg8hash;
    private byte[] dg9hash;
    private String digestAlgorithm;
    private String digestEncryptionAlgorithm;
    // The certificate bytes and the error text are independent fields; both may be set, and equals
    // compares each.
    private byte[] docSigningCertificate;
    private String docSigningCertificateError;
    private byte[] encryptedDigest;
    private byte[] issuerX500Principal;
    private String ldsVersion;
    // rawData is part of equality, so two objects with identical other fields but different raw
    // bytes are not equal.
    private byte[] rawData;
    private String serialNumber;
    private String signerInfoDigestAlgorithm;
    private String unicodeVersion;

    // Setters store the passed array or string reference without copying or validating it.
    public void setDocSigningCertificateError(String docSigningCertificateError) {
        this.docSigningCertificateError = docSigningCertificateError;
    }

    public void setEncryptedDigest(byte[] encryptedDigest) {
        this.encryptedDigest = encryptedDigest;
    }

    public void setIssuerX500Principal(byte[] issuerX500Principal) {
        this.issuerX500Principal = issuerX500Principal;
    }

    public void setLdsVersion(String ldsVersion) {
        this.ldsVersion = ldsVersion;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSignerInfoDigestAlgorithm(String signerInfoDigestAlgorithm) {
        this.signerInfoDigestAlgorithm = signerInfoDigestAlgorithm;
    }

    public void setUnicodeVersion(String unicodeVersion) {
        this.unicodeVersion = unicodeVersion;
    }

    public void setDg10hash(byte[] dg10hash) {
        this.dg10hash = dg10hash;
    }

    public void setDg11hash(byte[] dg11hash) {
        this.dg11hash = dg11hash;
    }

    // Returns false at the first differing field. Arrays.equals is true when both arrays are null
    // or have the same length and elements, so a null array and an empty array are not equal.
    // Example: dg1hash null here and new byte[0] in the other gives false.
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SecurityObjectData)) return false;
        final SecurityObjectData other = (SecurityObjectData)o;
        if (!other.canEqual(this)) return false;
        // Arrays.equals compares contents; Object.equals on an array would only compare identity,
        // so two copies of the same hash would differ.
        if (!Arrays.equals(this.dg10hash, other.dg10hash)) return false;
        if (!Arrays.equals(this.dg11hash, other.dg11hash)) return false;
        if (!Arrays.equals(this.dg12hash, other.dg12hash)) return false;
        if (!Arrays.equals(this.dg13hash, other.dg13hash)) return false;
        if (!Arrays.equals(this.dg14hash, other.dg14hash)) return false;
        if (!Arrays.equals(this.dg15hash, other.dg15hash)) return false;
        if (!Arrays.equals(this.dg16hash, other.dg16hash)) return false;
        if (!Arrays.equals(this.dg1hash, other.dg1hash)) return false;
        if (!Arrays.equals(this.dg2hash, other.dg2hash)) return false;
        if (!Arrays.equals(this.dg3hash, other.dg3hash)) return false;
        if (!Arrays.equals(this.dg4hash, other.dg4hash)) return false;
        if (!Arrays.equals(this.dg5hash, other.dg5hash)) return false;
        if (!Arrays.equals(this.dg6hash, other.dg6hash)) return false;
        if (!Arrays.equals(this.dg7hash, other.dg7hash)) return false;
        if (!Arrays.equals(this.dg8hash, other.dg8hash)) return false;
        if (!Arrays.equals(this.dg9hash, other.dg9hash)) return false;
        // String fields use String.equals, which is case-sensitive: "SHA-256" and "sha-256" make
        // two objects unequal.
        final Object this$digestAlgorithm = this.digestAlgorithm;
        final Object other$digestAlgorithm = other.digestAlgorithm;
        if (this$digestAlgorithm == null ? other$digestAlgorithm != null : !this$digestAlgorithm.equals(other$digestAlgorithm))
            return false;
        final Object this$digestEncryptionAlgorithm = this.digestEncryptionAlgorithm;
        final Object other$digestEncryptionAlgorithm = other.digestEncryptionAlgorithm;
        if (this$digestEncryptionAlgorithm == null ? other$digestEncryptionAlgorithm != null : !this$digestEncryptionAlgorithm.equals(other$digestEncryptionAlgorithm))
            return false;
        if (!Arrays.equals(this.docSigningCertificate, other.docSigningCertificate)) return false;
        final Object this$docSigningCertificateError = this.docSigningCertificateError;
        final Object other$docSigningCertificateError = other.docSigningCertificateError;
        if (this$docSigningCertificateError == null ? other$docSigningCertificateError != null : !this$docSigningCertificateError.equals(other$docSigningCertificateError))
            return false;
        if (!Arrays.equals(this.encryptedDigest, other.encryptedDigest)) return false;
        if (!Arrays.equals(this.issuerX500Principal, other.issuerX500Principal)) return false;
        final Object this$ldsVersion = this.ldsVersion;
        final Object other$ldsVersion = other.ldsVersion;
        if (this$ldsVersion == null ? other$ldsVersion != null : !this$ldsVersion.equals(other$ldsVersion))
            return false;
        if (!Arrays.equals(this.rawData, other.rawData)) return false;
        final Object this$serialNumber = this.serialNumber;
        final Object other$serialNumber = other.serialNumber;
        if (this$serialNumber == null ? other$serialNumber != null : !this$serialNumber.equals(other$serialNumber))
            return false;
        final Object this$signerInfoDigestAlgorithm = this.signerInfoDigestAlgorithm;
        final Object other$signerInfoDigestAlgorithm = other.signerInfoDigestAlgorithm;
        if (this$signerInfoDigestAlgorithm == null ? other$signerInfoDigestAlgorithm != null : !this$signerInfoDigestAlgorithm.equals(other$signerInfoDigestAlgorithm))
            return false;
        final Object this$unicodeVersion = this.unicodeVersion;
        final Object other$unicodeVersion = other.unicodeVersion;
        if (this$unicodeVersion == null ? other$unicodeVersion != null : !this$unicodeVersion.equals(other$unicodeVersion))
            return false;
        return true;
    }

    // A subclass that adds state should override this to test for its own type, or the base equals
    // treats it as equal to a plain instance.
    protected boolean canEqual(final Object other) {
        return other instanceof SecurityObjectData;
    }

    // Each step is result * 59 + fieldHash. Arrays.hashCode gives 0 for a null array and 1 for an
    // empty one, while a null string adds 43, so null and empty arrays hash differently, matching
    // equals.
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Example: for dg10hash = {1}, Arrays.hashCode is 31 * 1 + 1 = 32, so result becomes 1 *
        // 59 + 32 = 91.
        result = result * PRIME + Arrays.hashCode(this.dg10hash);
        result = result * PRIME + Arrays.hashCode(this.dg11hash);
        result = result * PRIME + Arrays.hashCode(this.dg12hash);
        result = result * PRIME + Arrays.hashCode(this.dg13hash);
        result = result * PRIME + Arrays.hashCode(this.dg14hash);
        result = result * PRIME + Arrays.hashCode(this.dg15hash);
        result = result * PRIME + Arrays.hashCode(this.dg16hash);
        result = result * PRIME + Arrays.hashCode(this.dg1hash);
        result = result * PRIME + Arrays.hashCode(this.dg2hash);
        result = result * PRIME + Arrays.hashCode(this.dg3hash);
        result = result * PRIME + Arrays.hashCode(this.dg4hash);
        result = result * PRIME + Arrays.hashCode(this.dg5hash);
        result = result * PRIME + Arrays.hashCode(this.dg6hash);
        result = result * PRIME + Arrays.hashCode(this.dg7hash);
        result = result * PRIME + Arrays.hashCode(this.dg8hash);
        result = result * PRIME + Arrays.hashCode(this.dg9hash);
        // The string fields use 43 for null, unlike the array fields above, which add 0 for null.
        final Object $digestAlgorithm = this.digestAlgorithm;
        result = result * PRIME + ($digestAlgorithm == null ? 43 : $digestAlgorithm.hashCode());
        final Object $digestEncryptionAlgorithm = this.digestEncryptionAlgorithm;
        result = result * PRIME + ($digestEncryptionAlgorithm == null ? 43 : $digestEncryptionAlgorithm.hashCode());
        result = result * PRIME + Arrays.hashCode(this.docSigningCertificate);
        final Object $docSigningCertificateError = this.docSigningCertificateError;
        result = result * PRIME + ($docSigningCertificateError == null ? 43 : $docSigningCertificateError.hashCode());
        result = result * PRIME + Arrays.hashCode(this.encryptedDigest);
        result = result * PRIME + Arrays.hashCode(this.issuerX500Principal);
        final Object $ldsVersion = this.ldsVersion;
        result = result * PRIME + ($ldsVersion == null ? 43 : $ldsVersion.hashCode());
        result = result * PRIME + Arrays.hashCode(this.rawData);
        final Object $serialNumber = this.serialNumber;
        result = result * PRIME + ($serialNumber == null ? 43 : $serialNumber.hashCode());
        final Object $signerInfoDigestAlgorithm = this.signerInfoDigestAlgorithm;
        result = result * PRIME + ($signerInfoDigestAlgorithm == null ? 43 : $signerInfoDigestAlgorithm.hashCode());
        final Object $unicodeVersion = this.unicodeVersion;
        result = result * PRIME + ($unicodeVersion == null ? 43 : $unicodeVersion.hashCode());
        return result;
    }

    // Stored as given; a later change to the caller's array shows up in equals and hashCode.
    public void setDg12hash(byte[] dg12hash) {
        this.dg12hash = dg12hash;
    }

    public void setDg13hash(byte[] dg13hash) {
        this.dg13hash = dg13hash;
    }

    public void setDg14hash(byte[] dg14hash) {
        this.dg14hash = dg14hash;
    }

    public void setDg15hash(byte[] dg15hash) {
        this.dg15hash = dg15hash;
    }

    public void setDg16hash(byte[] dg16hash) {
        this.dg16hash = dg16hash;
    }

    public void setDg1hash(byte[] dg1hash) {
        this.dg1hash = dg1hash;
    }

    public void setDg2hash(byte[] dg2hash) {
        this.dg2hash = dg2hash;
    }

    public void setDg3hash(byte[] dg3hash) {
        this.dg3hash = dg3hash;
    }

    public void setDg4hash(byte[] dg4hash) {
        this.dg4hash = dg4hash;
    }

    public void setDg5hash(byte[] dg5hash) {
        this.dg5hash = dg5hash;
    }

    public void setDg6hash(byte[] dg6hash) {
        this.dg6hash = dg6hash;
    }

    // The prefix is "EFSOD(", not the class name. Arrays.toString prints signed decimal bytes, so
    // 0xFF appears as -1. rawData and the certificate are printed in full, so the string grows
    // with their length.
    @Override
    public String toString() {
        return "EFSOD(dg10hash=" + Arrays.toString(this.dg10hash) + ", dg11hash=" + Arrays.toString(this.dg11hash) + ", dg12hash=" + Arrays.toString(this.dg12hash) + ", dg13hash=" + Arrays.toString(this.dg13hash) + ", dg14hash=" + Arrays.toString(this.dg14hash) + ", dg15hash=" + Arrays.toString(this.dg15hash) + ", dg16hash=" + Arrays.toString(this.dg16hash) + ", dg1hash=" + Arrays.toString(this.dg1hash) + ", dg2hash=" + Arrays.toString(this.dg2hash) + ", dg3hash=" + Arrays.toString(this.dg3hash) + ", dg4hash=" + Arrays.toString(this.dg4hash) + ", dg5hash=" + Arrays.toString(this.dg5hash) + ", dg6hash=" + Arrays.toString(this.dg6hash) + ", dg7hash=" + Arrays.toString(this.dg7hash) + ", dg8hash=" + Arrays.toString(this.dg8hash) + ", dg9hash=" + Arrays.toString(this.dg9hash) + ", digestAlgorithm=" + this.digestAlgorithm + ", digestEncryptionAlgorithm=" + this.digestEncryptionAlgorithm + ", docSigningCertificate=" + Arrays.toString(this.docSigningCertificate) + ", docSigningCertificateError=" + this.docSigningCertificateError + ", encryptedDigest=" + Arrays.toString(this.encryptedDigest) + ", issuerX500Principal=" + Arrays.toString(this.issuerX500Principal) + ", ldsVersion=" + this.ldsVersion + ", rawData=" + Arrays.toString(this.rawData) + ", serialNumber=" + this.serialNumber + ", signerInfoDigestAlgorithm=" + this.signerInfoDigestAlgorithm + ", unicodeVersion=" + this.unicodeVersion + ")";
    }

    public void setDg7hash(byte[] dg7hash) {
        this.dg7hash = dg7hash;
    }

    public void setDg8hash(byte[] dg8hash) {
        this.dg8hash = dg8hash;
    }

    public void setDg9hash(byte[] dg9hash) {
        this.dg9hash = dg9hash;
    }

    // The algorithm name is kept as an unchecked string; equals compares it exactly.
    public void setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    public void setDigestEncryptionAlgorithm(String digestEncryptionAlgorithm) {
        this.digestEncryptionAlgorithm = digestEncryptionAlgorithm;
    }

    public void setDocSigningCertificate(byte[] docSigningCertificate) {
        this.docSigningCertificate = docSigningCertificate;
    }
}
