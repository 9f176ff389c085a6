/*
 * Opens the document metadata database from the bundled asset "metadata.enc". The asset is read
 * through a CipherInputStream whose cipher KeyProvider.deriveKey builds in decrypt mode, so the
 * database only ever sees decrypted bytes. The reader keeps the application context taken from the
 * context it is given.
 */
package app.nfc.reader;

import android.content.Context;

import docmetadata.DocumentInfoDatabase;
import app.nfc.reader.cipherkeys.KeyProvider;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;

public class MetadataReader2 {

  /**
   * Keeping the application context means the reader does not hold on to the shorter-lived context
   * it was constructed with.
   */
  public final Context appContext;

  public MetadataReader2(Context context) {
    this.appContext = context.getApplicationContext();
  }

  /**
   * Each call opens the asset again and derives a new cipher. Decryption happens as the database
   * reads the stream. Failures opening the asset or setting up the cipher propagate as the
   * declared checked exceptions.
   */
  public DocumentInfoDatabase openMetadata()
    throws
      IOException, InvalidAlgorithmParameterException, InvalidKeyException,
      NoSuchAlgorithmException, NoSuchPaddingException {

    return
      new DocumentInfoDatabase(
        new CipherInputStream(
          appContext.getAssets().open("metadata.enc"),
          KeyProvider.deriveKey(
            Cipher.DECRYPT_MODE,
            "4.76.3",
            1
          )
        )
      );
  }

}
