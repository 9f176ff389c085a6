/*
 * Key names for NtdrResponse entries; they are already lower case, so they match how set and get
 * fold keys.
 */
package nets.passportreader.types;

/**
 * Response Keys.
 */
public class NtdrResponseKeys {

    public static final String RESPONSE_TYPE = "response-type";
	public static final String RESPONSE_CODE = "response-code";
	public static final String RESPONSE_DATA = "response-data";

	public static final String TRANSACTION_ID = "tid";
}
