package app.nfc;

import android.content.Context;
import android.os.Build;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.DocumentInfo;

import nl.galtatia.nfclocation.DeviceNFCLocation;
import nl.galtatia.nfclocation.DocNFCLocation;
import nl.galtatia.nfclocation.NFCLocationManager;

/**
 * Where the chip sits in the document being read (ReadIDData's DocumentInfo) and where the NFC
 * antenna sits in this phone, for the instruction animations.
 */
public class NfcLocations {

    /**
     * The chip location of the current document; the manager's default without document info.
     */
    public static DocNFCLocation getDocNfcLocation(Context context) {
        DocumentInfo documentInfo = ReadIDData.getDocumentInfo();

        if (documentInfo == null || documentInfo.getDocumentCode() == null || documentInfo.getIssuingCountry() == null) {
            return NFCLocationManager.DEFAULT_DOCUMENT_CHIP_LOCATION;
        }

        // Same version arguments as ChipUtils.getNFCChipSupport.
        return new NFCLocationManager(context).getDocNFCLocation(documentInfo.getDocumentCode(),
                documentInfo.getIssuingCountry(), documentInfo.getDateOfBirth(), documentInfo.getDateOfExpiry());
    }

    public static DeviceNFCLocation getDeviceNfcLocation(Context context) {
        return new NFCLocationManager(context).getDeviceNFCLocation(Build.MODEL, Build.VERSION.RELEASE);
    }
}
