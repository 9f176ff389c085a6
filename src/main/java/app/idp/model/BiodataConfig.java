/*
 * Gson-mapped holder for the biodata endpoint, proxy and access key, made Parcelable so it can
 * travel inside SessionResponse or a Bundle.
 */
package app.idp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BiodataConfig implements Parcelable {

    @SerializedName("biodata-endpoint")
    public String biodataEndpoint;

    @SerializedName("biodata-proxy")
    public String biodataProxy;

    @SerializedName("biodata-access-key")
    public String biodataAccessKey;

    /**
     * CREATOR is the static factory the Parcel framework looks up to rebuild single instances and
     * arrays.
     */
    public static final Creator<BiodataConfig> CREATOR = new Creator<BiodataConfig>() {
        @Override
        public BiodataConfig createFromParcel(Parcel in) {
            return new BiodataConfig(in);
        }

        @Override
        public BiodataConfig[] newArray(int size) {
            return new BiodataConfig[size];
        }
    };

    /**
     * Field order here must match writeToParcel: endpoint, proxy, then access key. readValue
     * restores the nulls that writeValue wrote.
     */
    public BiodataConfig(Parcel in) {
        biodataEndpoint = (String) in.readValue(String.class.getClassLoader());
        biodataProxy = (String) in.readValue(String.class.getClassLoader());
        biodataAccessKey = (String) in.readValue(String.class.getClassLoader());
    }

    public BiodataConfig() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(biodataEndpoint);
        dest.writeValue(biodataProxy);
        dest.writeValue(biodataAccessKey);
    }

}
