/*
 * Gson target for the app-config JSON block holding two string fields, which can also be passed
 * between Android components as a Parcelable.
 */
package app.idp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppConfig implements Parcelable {

    @SerializedName("app-doclist")
    public String docList;

    @SerializedName("app-doctypes")
    public String docTypes;

    public static final Creator<AppConfig> CREATOR = new Creator<AppConfig>() {
        @Override
        public AppConfig createFromParcel(Parcel in) {
            return new AppConfig(in);
        }

        @Override
        public AppConfig[] newArray(int size) {
            return new AppConfig[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them; reordering either side would swap
     * docList and docTypes.
     */
    public AppConfig(Parcel in) {
        docList = (String) in.readValue(String.class.getClassLoader());
        docTypes = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * No-arg constructor lets Gson create the object before filling the annotated fields.
     */
    public AppConfig() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(docList);
        dest.writeValue(docTypes);
    }
}
