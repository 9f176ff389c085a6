/*
 * A Country whose names, codes and numeric value are fixed by its constructor, letting CertUtil
 * represent countries that Country.getInstance does not know.
 */
package nl.galtatia.cert;

import net.sf.scuba.data.Country;

public final class UnknownCountry extends Country
{
	public final int numericCode;
	public final String name;
	public final String nationality;
	public final String alpha2Code;
	public final String alpha3Code;

	public UnknownCountry(int numericCode, String name, String nationality, String alpha2Code, String alpha3Code)
	{
		super();
		this.numericCode = numericCode;
		this.name = name;
		this.nationality = nationality;
		this.alpha2Code = alpha2Code;
		this.alpha3Code = alpha3Code;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getNationality() {
		return nationality;
	}

	@Override
	public String toAlpha2Code() {
		return alpha2Code;
	}

	@Override
	public String toAlpha3Code() {
		return alpha3Code;
	}

	@Override
	public int valueOf() {
		// CertUtil passes -1 in every case, so this returns -1 for every UnknownCountry it
		// creates.
		return numericCode;
	}
}
