/*
 * Rebuilds an NtdrResponse from a string map read either from an Intent extra or from a Gson JSON
 * string in EncryptedPrefs. Only the type, code and data entries are copied. NtdrResponse.set
 * ignores null values, so an absent entry is later read back as an empty string.
 */
package nets.passportreader.types;

import android.content.Context;
import android.content.Intent;

import app.core.EncryptedPrefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class NtdrUtils
{
    public static NtdrResponse getResult(Intent data, String key)
    {
        HashMap<String,String> back = (HashMap<String, String>)data.getSerializableExtra(key);

        NtdrResponse _response = new NtdrResponse(back.get(NtdrResponseKeys.RESPONSE_TYPE), back.get(NtdrResponseKeys.RESPONSE_CODE));
        _response.set(NtdrResponseKeys.RESPONSE_DATA, back.get(NtdrResponseKeys.RESPONSE_DATA));

        return _response;
    }

    public static NtdrResponse getResultFromMemory(String key, Context context)
    {
        final EncryptedPrefs prefs = new EncryptedPrefs(context);

        if( prefs.contains(key) ) {

            String bufOut = prefs.getString(key);

            // TypeToken keeps the generic map type, so Gson yields String values rather than a raw
            // map.
            Type type = new TypeToken<HashMap<String,String>>() {}.getType();

            Map<String,String> back = new Gson().fromJson(bufOut, type);

            NtdrResponse _response = new NtdrResponse(back.get(NtdrResponseKeys.RESPONSE_TYPE), back.get(NtdrResponseKeys.RESPONSE_CODE));
            _response.set(NtdrResponseKeys.RESPONSE_DATA, back.get(NtdrResponseKeys.RESPONSE_DATA));

            return _response;
        }

        // With no stored entry, the result has type fail and no code.
        return new NtdrResponse("fail");
    }
}
