/*
 * Serves certificates from a KeyStore through the CertStore service-provider interface. The
 * constructor takes the key store from KeyStoreCertStoreParameters, and each lookup walks the
 * store's aliases, keeping the certificate entries that the selector accepts. CRL lookups always
 * return an empty collection.
 */
package nl.galtatia.cert;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CRL;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertStoreSpi;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * CertStore implementation that reads certificates from a key store.
 */
public class KeyStoreCertStoreSpi extends CertStoreSpi
{
	/**
	 * Logs under "nl.galtatia", a parent of the category the other classes here use.
	 */
	public static final Logger logger = Logger.getLogger("nl.galtatia");
	public KeyStore keyStore;

	/**
	 * Create key store-backed certificate store (SPI).
	 *
	 * @param params key store CertStore parameters
	 */
	public KeyStoreCertStoreSpi(CertStoreParameters params) throws InvalidAlgorithmParameterException
	{
		super(params);
		// Parameters of any other type fail this cast with ClassCastException.
		this.keyStore = ((KeyStoreCertStoreParameters)params).keyStore;
	}

	@Override
	public Collection<? extends CRL> engineGetCRLs(CRLSelector certSelector)
	{
		/* CRLs not supported. */
		return Collections.emptyList();
	}

	@Override
	public Collection<? extends Certificate> engineGetCertificates(CertSelector selector) throws CertStoreException
	{
		// A null key store yields no certificates instead of an error.
		if (keyStore == null) {
			logger.warning("Keystore is null");
			return Collections.emptyList();
		}

		try {
			List<Certificate> certificates = new ArrayList<Certificate>(keyStore.size());
			for (String alias: Collections.list(keyStore.aliases())) {
				// Key entries are skipped even when they hold a certificate chain.
				if (!keyStore.isCertificateEntry(alias)) { continue; }
				Certificate certificate = keyStore.getCertificate(alias);
				// A null selector matches every certificate entry.
				if (selector == null || selector.match(certificate)) {
					certificates.add(certificate);
				}
			}
			return certificates;
		} catch (KeyStoreException kse) {
			logger.log(Level.WARNING, "Error reading key store", kse);
			// A KeyStoreException, for example from a key store that was never loaded, becomes a
			// CertStoreException carrying only its message.
			throw new CertStoreException(kse.getMessage());
		}
	}
}
