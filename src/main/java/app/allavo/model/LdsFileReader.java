/*
 * Builds the log record of the chip's security object from two inputs: the jmrtd SODFile parsed
 * from the file and the file's raw bytes. The result is wrapped in an OptionalRef, which is empty
 * only when no parsed file is given. The data group hashes are copied by group number. The digest
 * and signature algorithms, LDS and Unicode versions and the signer's issuer and serial number are
 * copied as they are. The document signer certificate is stored DER-encoded, or, if reading it
 * fails, the failure's message is stored instead.
 */
package app.allavo.model;

import java.security.cert.X509Certificate;
import java.util.Map;

import app.passport.lds.SecurityObjectData;

import org.jmrtd.lds.SODFile;

/**
 * Maps the chip's EF.SOD to its log record: the data group hashes, the algorithms, the LDS
 * version and the document signer's certificate.
 */
public class LdsFileReader {

    /**
     * Holder class: the instance is built on first use.
     */
    public static class Holder {
        /**
         * Class initialisation of Holder creates the shared instance. The reader has no fields, so
         * calls made through the shared instance do not affect each other.
         */
        public static final LdsFileReader INSTANCE = new LdsFileReader();
    }

    /**
     * @param rawData the file's bytes as read from the chip
     * @param certificateError an error already met with the document signer's certificate, or
     *                         null; a certificate that cannot be read gives its own
     */
    public OptionalRef<SecurityObjectData> mapSecurityObject(byte[] rawData, SODFile sod, String certificateError) {
        if (sod == null) {
            // Without a parsed file nothing is read, not even rawData.
            return OptionalRef.EMPTY;
        }
        final SecurityObjectData target = new SecurityObjectData();
        target.setRawData(rawData);
        // Only keys 1 to 16 have a field in the record. Any other key reaches the default branch
        // and its hash is dropped; for example, a hash listed under 17 is not kept.
        for (Map.Entry<Integer, byte[]> hash : sod.getDataGroupHashes().entrySet()) {
            switch (hash.getKey()) {
                case 1:
                    target.setDg1hash(hash.getValue());
                    break;
                case 2:
                    target.setDg2hash(hash.getValue());
                    break;
                case 3:
                    target.setDg3hash(hash.getValue());
                    break;
                case 4:
                    target.setDg4hash(hash.getValue());
                    break;
                case 5:
                    target.setDg5hash(hash.getValue());
                    break;
                case 6:
                    target.setDg6hash(hash.getValue());
                    break;
                case 7:
                    target.setDg7hash(hash.getValue());
                    break;
                case 8:
                    target.setDg8hash(hash.getValue());
                    break;
                case 9:
                    target.setDg9hash(hash.getValue());
                    break;
                case 10:
                    target.setDg10hash(hash.getValue());
                    break;
                case 11:
                    target.setDg11hash(hash.getValue());
                    break;
                case 12:
                    target.setDg12hash(hash.getValue());
                    break;
                case 13:
                    target.setDg13hash(hash.getValue());
                    break;
                case 14:
                    target.setDg14hash(hash.getValue());
                    break;
                case 15:
                    target.setDg15hash(hash.getValue());
                    break;
                case 16:
                    target.setDg16hash(hash.getValue());
                    break;
                default:
                    break;
            }
        }
        target.setDigestAlgorithm(sod.getDigestAlgorithm());
        target.setDigestEncryptionAlgorithm(sod.getDigestEncryptionAlgorithm());
        target.setSignerInfoDigestAlgorithm(sod.getSignerInfoDigestAlgorithm());
        target.setEncryptedDigest(sod.getEncryptedDigest());
        target.setLdsVersion(sod.getLDSVersion());
        target.setUnicodeVersion(sod.getUnicodeVersion());
        // The issuer is kept as the principal's DER encoding, not as a readable name.
        if (sod.getIssuerX500Principal() != null) {
            target.setIssuerX500Principal(sod.getIssuerX500Principal().getEncoded());
        }
        if (sod.getSerialNumber() != null) {
            // The serial number is kept as the decimal text of the BigInteger.
            target.setSerialNumber(sod.getSerialNumber().toString());
        }
        // Set before the try, so the caller's error stays in the record unless reading the
        // certificate below also fails. In that case the catch replaces it.
        target.setDocSigningCertificateError(certificateError);
        try {
            // A file without a signer certificate leaves the certificate field unset without
            // replacing the error.
            final X509Certificate certificate = sod.getDocSigningCertificate();
            if (certificate != null) {
                target.setDocSigningCertificate(certificate.getEncoded());
            }
        } catch (Exception e) {
            // Both getDocSigningCertificate and getEncoded run inside the try, so a failure in
            // either ends up here.
            target.setDocSigningCertificateError(e.getMessage());
        }
        // Every parsed file gives a filled record.
        return new OptionalRef<>(target);
    }
}
