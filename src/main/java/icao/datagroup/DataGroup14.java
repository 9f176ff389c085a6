/*
 * Carries a raw byte array and an array of string identifiers, set through plain setters. Lombok's
 * equals and hashCode compare both arrays by content rather than by reference.
 */
package icao.datagroup;

import java.io.Serializable;
import java.util.Arrays;
import lombok.EqualsAndHashCode;
import textutil.LogText;

@EqualsAndHashCode
public class DataGroup14 implements Serializable
{

	private static final long serialVersionUID = 266809L;


	private byte[] rawData;


	private String[] supportedPACEAlgorithmOIDs;


	public void setRawData(byte[] rawData)
	{
		// Stores the caller's array without copying, so later changes by the caller show up in
		// equals, hashCode and toString.
		this.rawData = rawData;
	}

	public void setSupportedPACEAlgorithmOIDs(String[] supportedPACEAlgorithmOIDs)
	{
		this.supportedPACEAlgorithmOIDs = supportedPACEAlgorithmOIDs;
	}

	@Override
	public String toString()
		{ StringBuilder str = LogText.startBuilder("ICAODG14(rawData=");
		// Arrays.deepToString renders a null array as the text null.
		LogText.appendBytes(rawData, str, ", supportedPACEAlgorithmOIDs="); return LogText
			.appendAndFinish(str, Arrays.deepToString(supportedPACEAlgorithmOIDs), ")"); }
}
