package nl.galtatia.cert;

import java.security.KeyStore;
import java.security.cert.CertStoreParameters;

/**
 * Parameters of a KeyStoreCertStoreSpi: the key store to read certificates from.
 */
public class KeyStoreCertStoreParameters implements CertStoreParameters
{
	public KeyStore keyStore;

	public KeyStoreCertStoreParameters(KeyStore keyStore)
	{
		this.keyStore = keyStore;
	}

	@Override
	public Object clone()
	{
		return new KeyStoreCertStoreParameters(keyStore);
	}
}
