package nets.passportreader;

import android.content.Context;

import app.core.sdk.versions.Sdk100;
import app.core.sdk.versions.Sdk101;
import app.core.sdk.versions.Sdk102;
import app.core.sdk.versions.Sdk110;
import app.core.sdk.versions.Sdk111;

/**
 * SDK Loader class.
 * This the sdk loader which must be called in order to start the SDK execution.
 * It must be called first.
 * @see NtdrAPI returned reference.
 */
public class NtdrSDK
{
	public static final String VERSION = "111";

	private NtdrSDK() {};

	/**
	 * Version matching ignores case, and a null or unknown version throws
	 * IllegalArgumentException. The response from init is not returned to the caller.
	 */
	public static final NtdrAPI load(String key, String version, Context context)
	{
		NtdrAPI api = null;

		if( VERSION.equalsIgnoreCase(version) ) {
			api = new Sdk111();
		} else if( "110".equalsIgnoreCase(version) ) {
			api = new Sdk110();
		} else if( "102".equalsIgnoreCase(version) ) {
			api = new Sdk102();
		} else if( "101".equalsIgnoreCase(version) ) {
			api = new Sdk101();
		} else if( "100".equalsIgnoreCase(version) ) {
			api = new Sdk100();
		}

		if( api != null ) {
			api.context(context);
			api.init(key);
			return api;
		}

		throw new IllegalArgumentException("Invalid sdk version!");
	}

}
