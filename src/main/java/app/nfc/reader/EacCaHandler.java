/*
 * Bridges EAC-CA between the chip reader and a BytesEncoder client. It requests blinded parameters
 * and turns the reply into BlindedCaParameters, then writes the chip's response back through the
 * same client. Failures are logged on NfcReader.LOGGER rather than thrown.
 */
package app.nfc.reader;

import java.util.logging.Level;

import app.verification.BlindedCaParameters;
import app.verification.VerifierMarker;
import app.nfc.client.remote.dto.CaParametersResponse;
import i.a.connector.session.CaParameters;
import i.a.connector.bytes.BytesEncoder;

public class EacCaHandler implements VerifierMarker
{
  public final BytesEncoder client;

  public EacCaHandler(BytesEncoder client)
  {
    this.client = client;
  }

  /**
   * Returns null for an empty reply and for any Throwable, including a reply that is not a
   * CaParametersResponse.
   */
  public BlindedCaParameters fetchBlindedCaParameters(byte[] request)
  {
    try {
      final CaParameters response = client.encode(request);
      if (response == null) {
        NfcReader.LOGGER.warning(
            "Received empty response for BlindedCAParameters. Not performing EAC-CA");
        return null;
      }
      NfcReader.LOGGER.fine(
          "Received valid response for BlindedCAParameters. Performing EAC-CA");
      return new BlindedCaParameters(
          ((CaParametersResponse) response).keyId,
          ((CaParametersResponse) response).oid,
          ((CaParametersResponse) response).ephemeralPublicKey,
          ((CaParametersResponse) response).challenge);
    } catch (Throwable throwable) {
      NfcReader.LOGGER.log(Level.SEVERE,
          "Unexpected exception during request for blinded EAC-CA parameters",
          throwable);
      return null;
    }
  }

  /**
   * Write failures are logged and swallowed, so the caller gets no signal that the response was
   * not delivered.
   */
  public void forwardBlindedCaResponse(byte[] response)
  {
    try {
      client.write(response);
    } catch (Throwable throwable) {
      NfcReader.LOGGER.log(Level.SEVERE,
          "Unexpected exception during request for blinded EAC-CA parameters",
          throwable);
    }
  }
}
