/*
 * Top-level Gson model of a session reply: a response type and a tid plus four nested config
 * blocks. Each block is itself Parcelable, so the whole tree can be parcelled in one writeToParcel
 * call.
 */
package app.idp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SessionResponse implements Parcelable {

    @SerializedName("response-type")
    public String responseType;


    @SerializedName("tid")
    public String tid;

    @SerializedName("idp-config")
    public IdpConfig idpConfig;

    @SerializedName("app-config")
    public AppConfig appConfig;

    @SerializedName("idp-biodata")
    public BiodataConfig biodataConfig;

    @SerializedName("idp-facemap")
    public FacemapConfig facemapConfig;

    public static final Creator<SessionResponse> CREATOR = new Creator<SessionResponse>() {
        @Override
        public SessionResponse createFromParcel(Parcel in) {
            return new SessionResponse(in);
        }

        @Override
        public SessionResponse[] newArray(int size) {
            return new SessionResponse[size];
        }
    };

    /**
     * Each nested block is read with its own class loader so readValue can find that type's
     * CREATOR. A block written as null comes back as null.
     */
    public SessionResponse(Parcel in) {
        responseType = (String) in.readValue(String.class.getClassLoader());
        tid = (String) in.readValue(String.class.getClassLoader());
        idpConfig = (IdpConfig) in.readValue(IdpConfig.class.getClassLoader());
        appConfig = (AppConfig) in.readValue(AppConfig.class.getClassLoader());
        biodataConfig = (BiodataConfig) in.readValue(BiodataConfig.class.getClassLoader());
        facemapConfig = (FacemapConfig) in.readValue(
            FacemapConfig.class.getClassLoader());
    }

    public SessionResponse() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * For nested Parcelables, writeValue records a type tag and the class name before their
     * contents, and the matching readValue calls rely on this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(responseType);
        dest.writeValue(tid);
        dest.writeValue(idpConfig);
        dest.writeValue(appConfig);
        dest.writeValue(biodataConfig);
        dest.writeValue(facemapConfig);
    }

}
