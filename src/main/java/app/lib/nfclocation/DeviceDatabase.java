package app.lib.nfclocation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import app.nfc.reader.cipherkeys.KeyProvider;
import nl.galtatia.nfclocation.DeviceNFCLocation;

/**
 * The device database (the encrypted ddata.csv asset): lines "model[:android version],location".
 * When it cannot be decrypted it stays empty.
 */
public class DeviceDatabase {

    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.nfclocation");

    private final Map<String, DeviceNFCLocation> locations = new HashMap<String, DeviceNFCLocation>();

    public DeviceDatabase(InputStream input, String password, int version) {
        try {
            Cipher cipher = KeyProvider.deriveKey(Cipher.DECRYPT_MODE, password, version);
            BufferedReader reader = new BufferedReader(new InputStreamReader(new CipherInputStream(input, cipher), StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] fields = line.split(",");
                if (fields.length == 2) {
                    locations.put(fields[0].trim(), DeviceNFCLocation.valueOf(fields[1].trim()));
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Could not read the device database", e);
        }
    }

    public static String key(String deviceModel, String androidVersion) {
        return androidVersion == null ? deviceModel : deviceModel + ":" + androidVersion;
    }

    public DeviceNFCLocation findLocation(String key) {
        return locations.get(key);
    }
}
