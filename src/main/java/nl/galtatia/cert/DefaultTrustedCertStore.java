/*
 * Holds a named CertStore and its trust anchors, as returned by the CertUtil factory methods;
 * equality and hashing cover the name, the store and the anchor set.
 */
package nl.galtatia.cert;

import textutil.LogText;

import java.security.cert.CertStore;
import java.security.cert.TrustAnchor;
import java.util.Collections;
import java.util.Set;

public class DefaultTrustedCertStore implements TrustedCertStore
{
	public String name;
	public CertStore certStore;
	public Set<TrustAnchor> trustAnchors;

	public DefaultTrustedCertStore(String name, CertStore certStore, Set<TrustAnchor> trustAnchors)
	{
		this.name = name;
		this.certStore = certStore;
		// Anchors are exposed through an unmodifiable view, so callers of getTrustAnchors cannot
		// change them, though later changes to the passed set stay visible. A null set throws
		// NullPointerException here.
		this.trustAnchors = Collections.unmodifiableSet(trustAnchors);
	}

	@Override
	public CertStore getCertStore()
	{
		return certStore;
	}

	@Override
	public Set<TrustAnchor> getTrustAnchors()
	{
		return trustAnchors;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DefaultTrustedCertStore other = (DefaultTrustedCertStore)obj;
		if (certStore == null) {
			if (other.certStore != null) {
				return false;
			}
		} else if (!certStore.equals(other.certStore)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (trustAnchors == null) {
			if (other.trustAnchors != null) {
				return false;
			}
		} else if (!trustAnchors.equals(other.trustAnchors)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares, so equal stores hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((certStore == null) ? 0 : certStore.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((trustAnchors == null) ? 0 : trustAnchors.hashCode());
		return result;
	}

	@Override
	public String toString()
	{
		StringBuilder result = LogText.openBuilder("DefaultTrustedCertStore [", "name: ");
		LogText.appendAll(result, name, ", ", "certStore: ");
		// Shows only the store's type and the anchor count, so certStore and trustAnchors must be
		// non-null here.
		result.append(certStore.getType());
		result.append(", ");
		result.append("trustAnchors: ");
		result.append(trustAnchors.size());
		result.append("]");
		return result.toString();
	}
}
