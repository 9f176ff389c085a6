package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import com.pelmelin.core.results.NFCAccessKey;
import com.pelmelin.core.utils.ReflectionUtils;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Class to configure the configurations for an NFC reading session.
 */
@Keep
public class NFCConfiguration implements Serializable {
    private AccessControlOption accessControlOption = AccessControlOption.AUTO;
    private ExtendedLengthAPDUPreference extendedLengthAPDUPreference = ExtendedLengthAPDUPreference.DISABLED;
    private NFCResultMode nfcResultMode = NFCResultMode.SIMPLE;
    private boolean readImagesEnabled = true;
    private boolean showFaceImageEnabled = true;
    private boolean showVerificationResultEnabled = true;
    private boolean showSecurityResultEnabled = false;
    /**
     * The default of 2 matches the setSkipButtonAttempts doc. No range check is done.
     */
    private int skipButtonAttempts = 2;

    /**
     * Both stay null unless set; nothing in this class requires either one.
     */
    private NFCAccessKey nfcAccessKey;
    private DocumentInfo documentInfo;

    /**
     * The element type is Object because the store class is only found by reflection at run time.
     * The collection is final and is only emptied by setCSCAMasterList.
     */
    private final Collection<Object> trustedCertStores = new ArrayList<>();


    /**
     * Convenience method to add a "csca" master list to the NFCConfiguration.
     * The certificate master list is not part of this SDK and needs to be provided by yourself.
     *
     * @param masterListStream certificate master list file
     * @param signatureStream  signature of certificate master list file
     * @return this NFCConfiguration to continue building
     * @throws SignatureException thrown if the signature does not match that of the masterlist
     */
    public NFCConfiguration addCSCAMasterList(InputStream masterListStream, InputStream signatureStream) throws SignatureException {
        // Fixes the master list type to "csca"; failures are those of the three-argument overload.
        return addCSCAMasterList("csca", masterListStream, signatureStream);
    }

    public AccessControlOption getAccessControlOption() {
        return accessControlOption;
    }

    public DocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    public ExtendedLengthAPDUPreference getExtendedLengthAPDUPreference() {
        return extendedLengthAPDUPreference;
    }

    public NFCAccessKey getNFCAccessKey() {
        return nfcAccessKey;
    }

    public NFCResultMode getNFCResultMode() {
        return nfcResultMode;
    }

    public int getSkipButtonAttempts() {
        return skipButtonAttempts;
    }

    public Collection<Object> getTrustedCertStores() {
        // A read-only view, not a copy: stores added later show up in it, and callers cannot
        // modify it through it.
        return Collections.unmodifiableCollection(trustedCertStores);
    }

    public boolean isReadImagesEnabled() {
        return readImagesEnabled;
    }

    public boolean isShowFaceImageEnabled() {
        return showFaceImageEnabled;
    }

    public boolean isShowSecurityResultEnabled() {
        return showSecurityResultEnabled;
    }

    public boolean isShowVerificationResultEnabled() {
        return showVerificationResultEnabled;
    }

    /**
     * Configures the way access to the NFC chip is obtained.
     *
     * @param accessControlOption the access control option
     * @return this NFCConfiguration to continue building
     */
    public NFCConfiguration setAccessControlOption(AccessControlOption accessControlOption) {
        this.accessControlOption = accessControlOption;
        return this;
    }

    /**
     * Convenience method to set the "csca" master list of the NFCConfiguration. See more at {@link #addCSCAMasterList(InputStream, InputStream)}
     * <p>
     * This will clear the current master list.
     * @param masterListStream certificate master list file
     * @param signatureStream  signature of certificate master list file
     * @return this NFCConfiguration to continue building
     * @throws SignatureException thrown if the signature does not match that of the masterlist
     */
    public NFCConfiguration setCSCAMasterList(InputStream masterListStream, InputStream signatureStream) throws SignatureException {
        // Fixes the type to "csca". Existing stores are cleared before the new one is added.
        return setCSCAMasterList("csca", masterListStream, signatureStream);
    }

    /**
     * Sets the information about the document to use during the NFC session.
     *
     * @param documentInfo Information about the document to use during the NFC scanning session
     * @return this NFCConfiguration to continue building
     */
    public NFCConfiguration setDocumentInfo(DocumentInfo documentInfo) {
        this.documentInfo = documentInfo;
        return this;
    }

    /**
     * Sets whether APDU messages of the extended length kind may be sent.
     *
     * @param extendedLengthAPDUPreference the option to specify whether APDU messages of the extended length kind needs to be sent.
     * @return this NFCConfiguration to continue building
     */
    public NFCConfiguration setExtendedLengthAPDUPreference(ExtendedLengthAPDUPreference extendedLengthAPDUPreference) {
        this.extendedLengthAPDUPreference = extendedLengthAPDUPreference;
        return this;
    }

    /**
     * Directly provide a manual access key for reading an NFC chip.
     *
     * @param nfcAccessKey the manual access key
     * @return this NFCConfiguration to continue building
     */
    public NFCConfiguration setNFCAccessKey(NFCAccessKey nfcAccessKey) {
        this.nfcAccessKey = nfcAccessKey;
        return this;
    }

    /**
     * The nfcResultMode to be used to indicate what kind of results are handled.
     *
     * @param nfcResultMode the nfcResultMode to be used to indicate what kind of results are handled
     * @return this NFCConfiguration to continue building
     */
    public NFCConfiguration setNFCResultMode(NFCResultMode nfcResultMode) {
        this.nfcResultMode = nfcResultMode;
        return this;
    }

    /**
     * Enable or disable the reading of images with NFC.
     *
     * @param readImagesEnabled true for enabling reading images via NFC;
     *                          otherwise disabling
     * @return this NFCConfiguration to continue building
     */
    public NFCConfiguration setReadImagesEnabled(boolean readImagesEnabled) {
        this.readImagesEnabled = readImagesEnabled;
        return this;
    }

    /**
     * Enable or disable showing the face image after a scan.
     *
     * @param showFaceImageEnabled true to show the face image after a scan;
     *                             otherwise false
     * @return this NFCConfiguration to continue building
     */
    public NFCConfiguration setShowFaceImageEnabled(boolean showFaceImageEnabled) {
        this.showFaceImageEnabled = showFaceImageEnabled;
        return this;
    }

    public NFCConfiguration setShowSecurityResultEnabled(boolean showSecurityResultEnabled) {
        this.showSecurityResultEnabled = showSecurityResultEnabled;
        return this;
    }

    public NFCConfiguration setShowVerificationResultEnabled(boolean showVerificationResultEnabled) {
        this.showVerificationResultEnabled = showVerificationResultEnabled;
        return this;
    }

    /**
     * Specifies the number of attempts before showing the skip button in the retry screen.<br>
     * The default is 2.
     *
     * @param skipButtonAttempts the number of attempts before showing the skip button in the retry screen
     * @return this NFCConfiguration to continue building
     */
    public NFCConfiguration setSkipButtonAttempts(int skipButtonAttempts) {
        this.skipButtonAttempts = skipButtonAttempts;
        return this;
    }

    /**
     * Adds a master list to the NFCConfiguration.
     * Requires the NFC high-level dependency; otherwise an {@link IllegalStateException} is thrown.
     *
     * @param masterListType   the type of master list (for example 'csca')
     * @param masterListStream certificate master list file
     * @param signatureStream  signature of certificate master list file
     * @throws SignatureException thrown if the signature does not match that of the masterlist
     * @return this NFCConfiguration to continue building
     */
    public NFCConfiguration addCSCAMasterList(String masterListType, InputStream masterListStream, InputStream signatureStream) throws SignatureException {
        // Looked up by name, so this class compiles and loads without the NFC high-level
        // dependency. A null result means the class is absent.
        Class trustedCertStoreClass = ReflectionUtils.getClassByName("nl.galtatia.cert.TrustedCertStore", true);
        if (trustedCertStoreClass != null) {
            try {
                // A SignatureException thrown by this reflective call arrives wrapped in an
                // InvocationTargetException.
                Object trustedCertStore = ReflectionUtils.invokeStaticMethod("nl.galtatia.cert.CertUtil", "getTrustedCertStoreFromMasterList", trustedCertStoreClass,
                    new Class[]{String.class, InputStream.class, InputStream.class}, new Object[]{masterListType, masterListStream, signatureStream}, true);
                // A null store is not added; it falls through to the IllegalStateException.
                if (trustedCertStore != null) {
                    // Stores accumulate: adding the same master list twice keeps both entries.
                    this.trustedCertStores.add(trustedCertStore);
                    return this;
                }
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so callers see the real exception. A
                // SignatureException keeps its checked type, and runtime exceptions are rethrown
                // unchanged.
                final Throwable targetException = e.getCause();
                if (targetException instanceof SignatureException) {
                    throw (SignatureException) targetException;
                } else if (targetException instanceof RuntimeException) {
                    throw (RuntimeException)targetException;
                } else {
                    throw new IllegalStateException("Unable to set CSCA master list!", targetException);
                }
            }
        }
        // Reached when the class is missing or the call returns null. The message names the
        // dependency in both cases.
        throw new IllegalStateException("Unable to set CSCA master list! Add dependency: nl.galtatia.android:ReadID-NFC-high-level");
    }

    /**
     * Sets a master list of the NFCConfiguration.
     * See more at {@link #addCSCAMasterList(String, InputStream, InputStream)}.
     * <p>
     * This will clear the current master list.
     *
     * @param masterListType   the type of master list (for example 'csca')
     * @param masterListStream certificate master list file
     * @param signatureStream  signature of certificate master list file
     * @throws SignatureException thrown if the signature does not match that of the masterlist
     * @return this NFCConfiguration to continue building
     */
    public NFCConfiguration setCSCAMasterList(String masterListType, InputStream masterListStream, InputStream signatureStream) throws SignatureException {
        // Clearing happens first, so if the add throws, the configuration is left with no trust
        // stores at all rather than the previous ones.
        this.trustedCertStores.clear();
        return addCSCAMasterList(masterListType, masterListStream, signatureStream);
    }
}
