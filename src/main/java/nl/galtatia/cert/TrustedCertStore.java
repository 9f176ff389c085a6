package nl.galtatia.cert;

import java.security.cert.CertStore;
import java.security.cert.TrustAnchor;
import java.util.Set;

/**
 * Certificates and trust anchors that a document signer's chain is validated against.
 */
public interface TrustedCertStore
{
	CertStore getCertStore();

	Set<TrustAnchor> getTrustAnchors();
}
