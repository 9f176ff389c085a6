package nl.galtatia.nfclocation;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.galtatia.mrtd.model.NFCChipSupport;

/**
 * Chip-location and chip-support lookups. The encrypted databases (metadata.enc, ddata.csv)
 * and their key are not part of the build, so every lookup gives the code's defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class NFCLocationManagerTest {

	@Test
	public void lookupsFallBackToDefaultsWithoutTheDatabases() throws Exception {
		NFCLocationManager manager = new NFCLocationManager(RuntimeEnvironment.getApplication());

		assertEquals(DeviceNFCLocation.BACK_TOP_MIDDLE, manager.getDeviceNFCLocation("Pixel 8", "14"));
		assertEquals(DocNFCLocation.PASSPORT_FRONT_MIDDLE, manager.getDocNFCLocation("P", "NLD", null, null));
		assertEquals(NFCChipSupport.UNKNOWN, manager.getDocNFCChipSupport("P", "NLD", null, null));
		assertEquals(NFCChipSupport.UNKNOWN, manager.getDocNFCChipSupport("D", "NLD", "3"));

		manager.withDeviceDB(new ByteArrayInputStream(new byte[16]), "4.76.3", 1);
		assertEquals(DeviceNFCLocation.BACK_TOP_MIDDLE, manager.getDeviceNFCLocation("Pixel 8", null));
	}
}
