package app.idp.model;

import android.os.Parcel;
import android.os.Parcelable;

import c.b.b.d0.b_2;

/**
 * Five string settings, parcelled in declaration order.
 */
public class FacemapConfig implements Parcelable {

    @b_2("facemap-endpoint")
    public String facemapEndpoint;

    @b_2("facemap-public-key")
    public String facemapPublicKey;

    @b_2("facemap-device-key")
    public String facemapDeviceKey;

    @b_2("facemap-token")
    public String facemapToken;

    @b_2("facemap-license")
    public String facemapLicense;

    public static final Creator<FacemapConfig> CREATOR = new Creator<FacemapConfig>() {
        @Override
        public FacemapConfig createFromParcel(Parcel in) {
            return new FacemapConfig(in);
        }

        @Override
        public FacemapConfig[] newArray(int size) {
            return new FacemapConfig[size];
        }
    };

    /**
     * The read order must mirror writeToParcel. All five are Strings, so a swapped line silently
     * moves values, for example the token into facemapDeviceKey, instead of failing.
     */
    public FacemapConfig(Parcel in) {
        facemapEndpoint = (String) in.readValue(String.class.getClassLoader());
        facemapPublicKey = (String) in.readValue(String.class.getClassLoader());
        facemapDeviceKey = (String) in.readValue(String.class.getClassLoader());
        facemapToken = (String) in.readValue(String.class.getClassLoader());
        facemapLicense = (String) in.readValue(String.class.getClassLoader());
    }

    public FacemapConfig() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(facemapEndpoint);
        dest.writeValue(facemapPublicKey);
        dest.writeValue(facemapDeviceKey);
        dest.writeValue(facemapToken);
        dest.writeValue(facemapLicense);
    }

}
