package nets.passportreader;

import android.content.Context;

import java.util.Map;

import nets.passportreader.types.AcquisitionObject;
import nets.passportreader.types.NtdrResponse;

/**
 * This interface is a template that each version of SDK will implement with specific requirements.
 */  
public interface NtdrAPI 
{
     void context(Context ctx);


	  /**
	   * NtdrSDK.load calls context before init, so init can rely on the context being set.
	   */
	  NtdrResponse init(String sdkKey);




	  NtdrResponse status();

    NtdrResponse resume();

    NtdrResponse join(String with, Map<String, String> payload);




    NtdrResponse update(String key, String activation);

    void acquire(AcquisitionObject type, Map<String, String> params);

    NtdrResponse upload(AcquisitionObject type, String image);

    NtdrResponse commit();
};
