/*
 * Answers three lookups from a device database and a document database: where the NFC chip sits on
 * a phone, where it sits on a document, and whether a document's chip is supported. The
 * constructor loads both databases from app assets, and the chained withDeviceDB and
 * withDocumentDB calls can replace them. These two fields are the only state the lookups share.
 * Every lookup returns a fixed default constant when its database is missing, when nothing matches
 * or when an exception is thrown, so the lookups never return null.
 */
package nl.galtatia.nfclocation;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import docmetadata.ChipSupport;
import docmetadata.DocumentVersion;
import app.lib.nfclocation.DeviceDatabase;
import app.lib.nfclocation.DocumentDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.model.NFCChipSupport;

@Keep
public class NFCLocationManager {
    /**
     * These constants are public so callers can compare an answer against them, but a real
     * database hit may equal the default too, for example a device whose chip really is at
     * BACK_TOP_MIDDLE.
     */
    public static final DocNFCLocation DEFAULT_DOCUMENT_CHIP_LOCATION = DocNFCLocation.PASSPORT_FRONT_MIDDLE;
    public static final DeviceNFCLocation DEFAULT_DEVICE_CHIP_LOCATION = DeviceNFCLocation.BACK_TOP_MIDDLE;
    public static final NFCChipSupport DEFAULT_CHIP_SUPPORT = NFCChipSupport.UNKNOWN;

    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.nfclocation");

    /**
     * Both fields stay null until loaded, and each lookup checks only its own database for null
     * before using it.
     */
    private DocumentDatabase documentDB;
    private DeviceDatabase deviceDB;

    public NFCLocationManager(final Context context) {
        // With a null context both databases stay null, so every lookup returns its default until
        // a with method supplies a database.
        if (context == null) {
            // Cannot load the database for a NULL context.
            return;
        }

        try {
            // The databases load in order. If this first step throws IOException the second is
            // never attempted; if only the second fails, documentDB is set while deviceDB stays
            // null.
            documentDB = new DocumentDatabase(context.getAssets().open("metadata.enc", AssetManager.ACCESS_BUFFER), "4.76.3", 1);
            deviceDB = new DeviceDatabase(context.getAssets().open("ddata.csv", AssetManager.ACCESS_BUFFER), "4.76.3", 1);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Could not access DB from assets", e);
        }
    }

    /**
     * Tries the most specific key first. With both a model and an Android version it looks up
     * key(model, version) and, on a miss, key(model, null). With only a model it goes straight to
     * key(model, null), and with no model it skips the database. For example, a model whose
     * version 12 is absent but which has a versionless entry returns that entry.
     */
    public DeviceNFCLocation getDeviceNFCLocation(final String deviceModel, final String androidVersion) {
        if (deviceDB == null) {
            LOGGER.warning("Device database not initialized");
            return DEFAULT_DEVICE_CHIP_LOCATION;
        }

        DeviceNFCLocation dbLocation = null;
        try {
            if (deviceModel != null) {
                if (androidVersion != null) {
                    final String deviceKey = DeviceDatabase.key(deviceModel, androidVersion);
                    dbLocation = deviceDB.findLocation(deviceKey);
                    if (dbLocation == null) {
                        final String veryGenericKey = DeviceDatabase.key(deviceModel, null);
                        final DeviceNFCLocation veryGenericDBLocation = deviceDB.findLocation(veryGenericKey);
                        dbLocation = veryGenericDBLocation;
                    }
                } else {
                    final String genericKey = DeviceDatabase.key(deviceModel, null);
                    dbLocation = deviceDB.findLocation(genericKey);
                }
            }

            if (dbLocation != null) {
                // Device present in DB.
                return dbLocation;
            }

            // Device not present.
            LOGGER.info("Could not find location in database");
            return DEFAULT_DEVICE_CHIP_LOCATION;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unexpected exception", e);
            return DEFAULT_DEVICE_CHIP_LOCATION;
        }
    }

    /**
     * Normalizes the type and the country, finds the document version for major and minor, and
     * maps the library's ChipSupport onto NFCChipSupport. A type that normalizes to null, no
     * matching version, or a version without chip support all end in DEFAULT_CHIP_SUPPORT.
     */
    public NFCChipSupport getDocNFCChipSupport(@NonNull final String type, @NonNull final String country, @Nullable final String major, @Nullable final String minor) {
        if (documentDB == null) {
            LOGGER.warning("Document database not initialized");
            return DEFAULT_CHIP_SUPPORT;
        }

        try {
            final String docType = DocumentDatabase.normalizeDocumentType(type);

            final ChipSupport chipSupport;

            if (docType != null) {
                // Normalize country.
                final String geoCode = DocumentDatabase.normalizeCountry(country);

                // Version doesn't need normalizing.

                // Find doc.
                final DocumentVersion version = documentDB.documents.findVersionByDate(docType, geoCode, major, minor);

                if (version != null && version.chipSupport != null) {
                    chipSupport = version.chipSupport;
                } else {
                    chipSupport = null;
                }
            } else {
                chipSupport = null;
            }

            final NFCChipSupport chipSupportJar;
            if (chipSupport != null) {
                // Values other than the three named cases map to UNKNOWN, so once a non-null
                // ChipSupport is found the not-found path below is never taken.
                switch (chipSupport) {
                    case SUPPORTED:
                        chipSupportJar = NFCChipSupport.SUPPORTED;
                        break;

                    case UNSUPPORTED:
                        chipSupportJar = NFCChipSupport.UNSUPPORTED;
                        break;

                    case NO_NFC_CHIP:
                        chipSupportJar = NFCChipSupport.NO_NFC_CHIP;
                        break;

                    default:
                        chipSupportJar = NFCChipSupport.UNKNOWN;
                        break;
                }
            } else {
                chipSupportJar = null;
            }

            if (chipSupportJar != null) {
                // Document present in DB.
                return chipSupportJar;
            }

            // Document not present.
            LOGGER.info("Could not find chip support in database");
            return DEFAULT_CHIP_SUPPORT;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unexpected exception", e);
            return DEFAULT_CHIP_SUPPORT;
        }
    }

    /**
     * Passes type and country to the database unchanged, unlike the chip-support lookups, which
     * normalize them first.
     */
    public DocNFCLocation getDocNFCLocation(@NonNull final String type, @NonNull final String country, @Nullable final String major, @Nullable final String minor) {
        if (documentDB == null) {
            LOGGER.warning("Document database not initialized");
            return DEFAULT_DOCUMENT_CHIP_LOCATION;
        }

        try {
            DocNFCLocation dbLocation = documentDB.findLocation(type, country, major, minor);
            if (dbLocation != null) {
                // Document present in DB.
                return dbLocation;
            }

            // Document not present.
            LOGGER.info("Could not find location in database");
            return DEFAULT_DOCUMENT_CHIP_LOCATION;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unexpected exception", e);
            return DEFAULT_DOCUMENT_CHIP_LOCATION;
        }
    }

    /**
     * Replaces the device database and returns this so calls can chain; unlike withDocumentDB it
     * declares no IOException.
     */
    public NFCLocationManager withDeviceDB(final InputStream input, final String password, final int version) {
        deviceDB = new DeviceDatabase(input, password, version);
        return this;
    }

    public NFCLocationManager withDocumentDB(final InputStream input, final String password, final int version) throws IOException {
        documentDB = new DocumentDatabase(input, password, version);
        return this;
    }

    /**
     * Looks up chip support by a single numeric document version.
     */
    public NFCChipSupport getDocNFCChipSupport(@NonNull final String type, @NonNull final String country, @Nullable final String version) {
        if (documentDB == null) {
            LOGGER.warning("Document database not initialized");
            return DEFAULT_CHIP_SUPPORT;
        }

        // A null version returns the default at once, without touching the database.
        if (version == null) {
            return DEFAULT_CHIP_SUPPORT;
        }

        // Integer.parseInt throws NumberFormatException for non-numeric text such as "v2", and the
        // catch at the end turns that into the default.
        try {
            // Parse the version number.
            final int no = Integer.parseInt(version);

            final String docType = DocumentDatabase.normalizeDocumentType(type);

            final ChipSupport chipSupport;

            if (docType != null) {
                // Normalize country.
                final String geoCode = DocumentDatabase.normalizeCountry(country);

                // Version doesn't need normalizing.

                // Find doc.
                final DocumentVersion docVersion = documentDB.documents.findVersionByEdlNumber(docType, geoCode, no);
                // A version that is found but whose chipSupport is null leaves chipSupport null
                // here, so the result is still the default, the same outcome as the explicit check
                // in the other overload.
                if (docVersion == null) {
                    chipSupport = null;
                } else {
                    chipSupport = docVersion.chipSupport;
                }
            } else {
                chipSupport = null;
            }

            // This is the same mapping as in the four-argument overload; changing one switch
            // without the other makes the two overloads disagree for the same document.
            final NFCChipSupport chipSupportJar;
            if (chipSupport != null) {
                switch (chipSupport) {
                    case SUPPORTED:
                        chipSupportJar = NFCChipSupport.SUPPORTED;
                        break;

                    case UNSUPPORTED:
                        chipSupportJar = NFCChipSupport.UNSUPPORTED;
                        break;

                    case NO_NFC_CHIP:
                        chipSupportJar = NFCChipSupport.NO_NFC_CHIP;
                        break;

                    default:
                        chipSupportJar = NFCChipSupport.UNKNOWN;
                        break;
                }
            } else {
                chipSupportJar = null;
            }

            if (chipSupportJar != null) {
                // Document present in DB.
                return chipSupportJar;
            }

            // Document not present.
            LOGGER.info("Could not find chip support in database");
            return DEFAULT_CHIP_SUPPORT;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unexpected exception", e);
            return DEFAULT_CHIP_SUPPORT;
        }
    }
}
