/*
 * Holds a public key type name and raw bytes, with Lombok equality over both fields and a toString
 * for logging.
 */
package icao.datagroup;

import java.io.Serializable;
import java.util.Arrays;
import lombok.EqualsAndHashCode;
import lombok.Setter;
import textutil.LogText;

@EqualsAndHashCode
public class DataGroup15 implements Serializable {

    private static final long serialVersionUID = 701422L;

    @Setter
    private String typeOfPublicKey;

    private byte[] rawData;


    public void setRawData(byte[] rawData)
    {
        // Keeps the caller's reference rather than a copy.
        this.rawData = rawData;
    }


    @Override
    public String toString() {
        // Arrays.toString prints each byte as a signed decimal, so 0xFF shows as -1.
        return LogText.startBuilder("ICAODG15(typeOfPublicKey=").append(typeOfPublicKey).append(", rawData=")
                .append(Arrays.toString(rawData)).append(")").toString();
    }
}
