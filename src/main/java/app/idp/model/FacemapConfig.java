/*
 * Carries the facemap endpoint, keys, token and license, which Gson parses from hyphenated JSON
 * keys, and copies them through a Parcel as five nullable strings.
 */
package app.idp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FacemapConfig implements Parcelable {

    @SerializedName("facemap-endpoint")
    public String facemapEndpoint;

    @SerializedName("facemap-public-key")
    public String facemapPublicKey;

    @SerializedName("facemap-device-key")
    public String facemapDeviceKey;

    @SerializedName("facemap-token")
    public String facemapToken;

    @SerializedName("facemap-license")
    public String facemapLicense;

    /**
     * Required by Parcelable: the framework calls createFromParcel to rebuild one object and
     * newArray to size typed arrays.
     */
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
     * Reads the five strings in write order; adding a field means appending it at the same
     * position in both this constructor and writeToParcel.
     */
    public FacemapConfig(Parcel in) {
        facemapEndpoint = (String) in.readValue(String.class.getClassLoader());
        facemapPublicKey = (String) in.readValue(String.class.getClassLoader());
        facemapDeviceKey = (String) in.readValue(String.class.getClassLoader());
        facemapToken = (String) in.readValue(String.class.getClassLoader());
        facemapLicense = (String) in.readValue(String.class.getClassLoader());
    }

    public FacemapConfig() {}

    /**
     * Zero means the parcel holds no file descriptors.
     */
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
