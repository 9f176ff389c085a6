package app.lib.nfclocation;

import java.io.InputStream;

import nl.galtatia.nfclocation.DeviceNFCLocation;

/**
 * The device database (the encrypted ddata.csv asset). Its content is hidden and not decoded, so
 * it holds no entries: every lookup finds nothing and the caller keeps its default.
 */
public class DeviceDatabase {

    public DeviceDatabase(InputStream input, String password, int version) {
    }

    public static String key(String deviceModel, String androidVersion) {
        return androidVersion == null ? deviceModel : deviceModel + ":" + androidVersion;
    }

    public DeviceNFCLocation findLocation(String key) {
        return null;
    }
}
