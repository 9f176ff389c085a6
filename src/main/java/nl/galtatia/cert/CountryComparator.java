package nl.galtatia.cert;

import net.sf.scuba.data.Country;

import java.security.cert.X509Certificate;
import java.util.Comparator;

/**
 * Comparator for certificates based on issuing country.
 */
public final class CountryComparator implements Comparator
{
	/**
	 * Compares the alpha-2 country codes of the issuers of two certificates.
	 *
	 * @param objA an X509 certificate
	 * @param objB another X509 certificate
	 *
	 * @return a negative number if the issuer country of objA sorts first, zero if equal, a positive number otherwise
	 */
	@Override
	public int compare(Object objA, Object objB) {
		// Both arguments must be X509Certificate, or a ClassCastException is thrown. The issuer
		// country is parsed again on every comparison.
		X509Certificate certA = (X509Certificate) objA;
		X509Certificate certB = (X509Certificate) objB;
		Country countryA = CertUtil.getCountry(certA.getIssuerX500Principal());
		Country countryB = CertUtil.getCountry(certB.getIssuerX500Principal());
		// Unknown countries sort by their stored alpha-2 value, either "XX" or the raw
		// unrecognized code.
		return countryA.toAlpha2Code().compareTo(countryB.toAlpha2Code());
	}
}
