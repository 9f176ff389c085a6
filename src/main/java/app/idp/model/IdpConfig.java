/*
 * Holds host settings from the idp-config JSON block: merchant name, locale, the update, resume
 * and status endpoints, a nonce and a timeout. It passes them through a Parcel in a fixed field
 * order.
 */
package app.idp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IdpConfig implements Parcelable {

    @SerializedName("host-merchantname")
    public String hostMerchantName;

    @SerializedName("host-locale")
    public String hostLocale;

    @SerializedName("update-endpoint")
    public String updateEndpoint;

    @SerializedName("resume-endpoint")
    public String resumeEndpoint;

    @SerializedName("status-endpoint")
    public String statusEndpoint;

    @SerializedName("host-nonce")
    public String hostNonce;

    /**
     * Kept as a string exactly as sent in the JSON; nothing here parses it to a number.
     */
    @SerializedName("host-timeout")
    public String hostTimeout;

    public static final Creator<IdpConfig> CREATOR = new Creator<IdpConfig>() {
        @Override
        public IdpConfig createFromParcel(Parcel in) {
            return new IdpConfig(in);
        }

        @Override
        public IdpConfig[] newArray(int size) {
            return new IdpConfig[size];
        }
    };

    /**
     * Seven sequential readValue calls mirror writeToParcel. Because every field is a String, a
     * mismatch in order silently assigns values to the wrong fields.
     */
    public IdpConfig(Parcel in) {
        hostMerchantName = (String) in.readValue(String.class.getClassLoader());
        hostLocale = (String) in.readValue(String.class.getClassLoader());
        updateEndpoint = (String) in.readValue(String.class.getClassLoader());
        resumeEndpoint = (String) in.readValue(String.class.getClassLoader());
        statusEndpoint = (String) in.readValue(String.class.getClassLoader());
        hostNonce = (String) in.readValue(String.class.getClassLoader());
        hostTimeout = (String) in.readValue(String.class.getClassLoader());
    }

    public IdpConfig() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags are not used because all the fields are plain strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(hostMerchantName);
        dest.writeValue(hostLocale);
        dest.writeValue(updateEndpoint);
        dest.writeValue(resumeEndpoint);
        dest.writeValue(statusEndpoint);
        dest.writeValue(hostNonce);
        dest.writeValue(hostTimeout);
    }
}
