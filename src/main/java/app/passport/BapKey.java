package app.passport;

import java.io.UnsupportedEncodingException;

import org.jmrtd.AccessKeySpec;

public class BapKey implements AccessKeySpec {
    public String mrz = null;

    public BapKey() {
        //no mrz
    }

    public BapKey(String mrz) {
        this.mrz = mrz;
    }

    @Override
    public byte[] getKey() {
        try {
            // A null MRZ yields a null key instead of an exception; otherwise the MRZ must be at
            // least two characters long or substring throws.
            if (mrz == null) return null;
            // the first and last character of the MRZ string are not part of the key
            return mrz.substring(1, mrz.length() - 1).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Unsupported characters in MRZ string", e);
        }
    }

    @Override
    public String getAlgorithm() {
        return "BAP";
    }
}
