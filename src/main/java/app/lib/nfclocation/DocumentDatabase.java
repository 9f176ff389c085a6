/*
 * Decrypts the document metadata stream with a cipher from KeyProvider and answers where a
 * document's chip sits. findLocation normalizes the type and country, asks the decrypted database
 * for the version matching the major and minor arguments, and maps that version's read location by
 * constant name onto DocNFCLocation.
 */
package app.lib.nfclocation;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import app.nfc.reader.cipherkeys.KeyProvider;
import docmetadata.DocumentInfoDatabase;
import docmetadata.DocumentVersion;
import nl.galtatia.nfclocation.DocNFCLocation;

/**
 * The document database (the encrypted metadata.enc asset): document versions with their chip
 * support and chip location.
 */
public class DocumentDatabase {

    public final DocumentInfoDatabase documents;

    public DocumentDatabase(InputStream input, String password, int version) throws IOException {
        Cipher cipher;
        try {
            // Any GeneralSecurityException from key derivation is rethrown as an IOException, so
            // callers handle a single failure type.
            cipher = KeyProvider.deriveKey(Cipher.DECRYPT_MODE, password, version);
        } catch (GeneralSecurityException e) {
            throw new IOException("Could not decrypt the document database", e);
        }
        documents = new DocumentInfoDatabase(new CipherInputStream(input, cipher));
    }

    public static String normalizeDocumentType(String type) {
        // Keeps only the first character of the trimmed type, upper-cased, so "id" gives "I"; null
        // or blank gives null, and findLocation then returns null.
        return type == null || type.trim().isEmpty() ? null : type.trim().substring(0, 1).toUpperCase(Locale.ROOT);
    }

    public static String normalizeCountry(String country) {
        // Fillers become spaces before trimming, so "AB<" gives "AB"; an inner filler stays as a
        // space, so "A<B" gives "A B".
        return country == null ? null : country.replace('<', ' ').trim().toUpperCase(Locale.ROOT);
    }

    public DocNFCLocation findLocation(String type, String country, String major, String minor) {
        String docType = normalizeDocumentType(type);
        DocumentVersion version = docType == null ? null : documents.findVersionByDate(docType, normalizeCountry(country), major, minor);
        // Null when no version matches or it has no read location; Enum.valueOf throws if the name
        // has no DocNFCLocation constant.
        return version == null || version.readLocation == null ? null : DocNFCLocation.valueOf(version.readLocation.name());
    }
}
