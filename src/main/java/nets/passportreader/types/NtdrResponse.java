package nets.passportreader.types;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

/**
 * Response class.
 */
@Keep
public class NtdrResponse 
{
	private final Map<String, String> values = new HashMap<>();

    /**
     * This never returns null: a null key, a missing key or a missing value all give an empty
     * string.
     */
    public String get(String key)
    {
	   String value = null;
    
       if( this.has(key) ) {
       		value = values.get(key.toLowerCase());
       }
   
       if( value == null ) {   		
   	       value = "";
       }

       return value;
    }

	/**
	 * Lookups lower-case the key but do not trim it, so a key stored as " a " is found only as
	 * "a".
	 */
	public boolean has(String key)
	{
		if( key != null ) {
    	   return this.values.containsKey(key.toLowerCase());
      }
   
      return false;
	}

	/**
	 * Stores a value under the lower-cased, trimmed key; null keys or values are ignored.
	 * @param key Key.
	 * @param value Value.
	 */
	public void set(String key, String value)
	{
		if( key == null || value == null ) {
			return;
		}
	
		values.put(key.toLowerCase().trim(), value);    
	}
   
   
	/**
	 * A null type leaves the response-type key unset.
	 */
	public NtdrResponse(String type)
  	{ 
       this.set(NtdrResponseKeys.RESPONSE_TYPE, type);
     }
   
     
   public NtdrResponse(String type, String code)
  	{ 
  	    this(type);       
  	     this.set(NtdrResponseKeys.RESPONSE_CODE, code);
     }

}
