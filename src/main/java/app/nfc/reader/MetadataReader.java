/*
 * Holds the inputs for a document read (access keys, document details, supported access protocols,
 * file ids and preferences) and loads a document metadata database from an encrypted stream.
 * Callers set the public fields directly. loadMetadata decrypts the stream through a
 * CipherInputStream and replaces the metadata field with the parsed database.
 */
package app.nfc.reader;

import android.content.Context;

import docmetadata.DocumentInfoDatabase;
import app.nfc.reader.crypto.CipherFactory;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import nl.galtatia.mrtd.model.DocumentType;

public class MetadataReader {
    public static final Logger log = Logger.getLogger("nl.galtatia.nfcjmrtd");

    public Context context;
    public DocumentInfoDatabase metadata;
    public String canNumber;
    public String mrzKey;
    public String birthDate;
    public String expiryDate;
    public String documentNumber;
    public DocumentType documentType;
    /**
     * These are boxed Booleans, so they stay null until something assigns them.
     */
    public Boolean paceSupported;
    public Boolean bacSupported;
    public ArrayList<Short> fileIds;
    /**
     * Defaults: access choice is AUTO and chip authentication is DISABLED until a caller changes
     * them.
     */
    public AccessPreference accessPreference = AccessPreference.AUTO;
    public ChipAuthMode chipAuthMode = ChipAuthMode.DISABLED;

    public enum AccessPreference {
        AUTO,
        BAC_PREFERRED,
        PACE_PREFERRED,
        BAC_ONLY,
        PACE_ONLY
    }

    public enum ChipAuthMode {
        AUTO,
        DISABLED
    }

    public MetadataReader(Context context) {
        this.context = context;
    }

    /**
     * Decrypts the given stream and loads the metadata database from it.
     * The decrypting stream is closed afterwards.
     */
    public final void loadMetadata(InputStream dbContents) {
        CipherInputStream cin = null;
        try {
            Cipher cipher = CipherFactory.getCipher(2, "4.76.3", 1);
            cin = new CipherInputStream(dbContents, cipher);
            // If parsing throws, metadata keeps its previous value and the IOException is rethrown
            // as an IllegalStateException.
            metadata = new DocumentInfoDatabase(cin);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not decrypt metadata DB", e);
        } catch (IOException e) {
            throw new IllegalStateException("Could not open metadata DB", e);
        } finally {
            // cin is null only when building the cipher or the stream failed, and then nothing is
            // closed here. Closing cin also closes dbContents, and a close error is only logged at
            // FINE.
            if (cin != null) {
                try {
                    cin.close();
                } catch (IOException e) {
                    log.log(Level.FINE, "Error closing stream", e);
                }
            }
        }
    }
}
