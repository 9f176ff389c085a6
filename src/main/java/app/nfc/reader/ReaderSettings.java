/*
 * Holds reading options around an MRTDConfiguration, plus a CSCA key store and trusted cert
 * stores. The is* getters unbox configuration flags for NfcReader. The with* methods change this
 * object in place and return it, so calls chain, as in new
 * ReaderSettings().withPaceEnabled(true).withKeyStore(ks).
 */
package app.nfc.reader;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.util.AppUtils;
import nl.galtatia.cert.CertUtil;
import nl.galtatia.cert.TrustedCertStore;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.MRTDConfiguration;

@Deprecated
public class ReaderSettings implements Serializable
{
  public static final Logger LOG = Logger.getLogger("nl.galtatia.nfcjmrtd");

  /** Reading configuration */
  public final MRTDConfiguration config;

  /** CSCA key store */
  public KeyStore keyStore;

  /**
   * Store of trusted CSCA certs.
   */
  public Collection<TrustedCertStore> trustedCertStores;

  /**
   * Starts from the default configuration and an empty, non-null list of trusted stores.
   */
  public ReaderSettings() {
    config = MRTDConfiguration.createMRTDConfiguration();
    trustedCertStores = new ArrayList<>();
  }

  public DocumentType getDocumentType() {
    return config.getDocumentType();
  }

  public boolean isAAEnabled() {
    return AppUtils.unboxBoolean(config.getAAEnabled());
  }

  public boolean isEACCAEnabled() {
    return AppUtils.unboxBoolean(config.getEACCAEnabled());
  }

  public boolean isExtendedLengthAPDUEnabled() {
    return AppUtils.unboxBoolean(config.getExtendedLengthAPDUEnabled());
  }

  public boolean isPACEEnabled() {
    return AppUtils.unboxBoolean(config.getPACEEnabled());
  }

  public ReaderSettings withBacByDefault(boolean enabled) {
    config.setBACByDefaultEnabled(enabled);
    return this;
  }

  /**
   * A null key store leaves the list empty; otherwise the list holds a single store named csca. If
   * creating that store fails, a warning is logged and the list is emptied, but keyStore stays
   * set, so NfcReader still records its type.
   */
  public ReaderSettings withKeyStore(KeyStore keyStore) {
    this.keyStore = keyStore;
    try {
      Set<TrustedCertStore> trustedCertStoreSet =
          keyStore == null ? null : Collections.singleton(CertUtil.createTrustedCertStore("csca", keyStore));
      if (trustedCertStoreSet == null) {
        this.trustedCertStores = new ArrayList<>();
      } else {
        this.trustedCertStores = new ArrayList<>(trustedCertStoreSet);
      }
    } catch (GeneralSecurityException e) {
      LOG.log(Level.WARNING, "Could not set keystore as trusted certificate store", e);
      this.trustedCertStores = new ArrayList<>();
    }
    return this;
  }

  public ReaderSettings withExtendedLengthApdu(boolean enabled) {
    config.setExtendedLengthAPDUEnabled(enabled);
    return this;
  }

  public ReaderSettings withExtendedLengthMaxBufferBlockSize(int maxBlocks) {
    config.setExtendedLengthMaxBufferBlockSize(maxBlocks);
    return this;
  }

  public ReaderSettings withPaceEnabled(boolean enabled) {
    config.setPACEEnabled(enabled);
    return this;
  }
}
