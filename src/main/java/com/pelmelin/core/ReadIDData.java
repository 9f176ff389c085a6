package com.pelmelin.core;

import android.content.Context;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.Configuration;
import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.MRZConfiguration;
import com.pelmelin.core.configuration.NFCConfiguration;
import com.pelmelin.core.configuration.ResourcesConfiguration;
import com.pelmelin.core.results.BaseResult;
import com.pelmelin.core.results.ErrorCode;
import com.pelmelin.core.results.NFCAccessKey;
import com.pelmelin.core.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * Static store shared by the SDK screens and the host: the configurations handed to
 * {@link ReadID#createIntent}, the data of the running scan, its results and its errors. The
 * screens read it here because not every part of it can travel in an Intent.
 */
@Keep
public class ReadIDData {
    private static final String TAG = "ReadIDData";

    private static Configuration configuration;
    private static MRZConfiguration mrzConfiguration;
    private static NFCConfiguration nfcConfiguration;
    private static ResourcesConfiguration resourcesConfiguration = new ResourcesConfiguration();
    private static String taskId;

    private static InternalDocumentType internalDocumentType;
    private static NFCAccessKey nfcAccessKey;
    private static DocumentInfo documentInfo;
    private static ReadIDSession readIDSession;
    private static boolean chipRead;
    private static final Map<Class<? extends BaseResult>, BaseResult> results = new HashMap<>();
    private static final Map<ErrorCode, String> errors = new LinkedHashMap<>();

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static void setConfiguration(Configuration configuration) {
        ReadIDData.configuration = configuration;
    }

    public static MRZConfiguration getMRZConfiguration() {
        return mrzConfiguration;
    }

    public static void setMRZConfiguration(MRZConfiguration mrzConfiguration) {
        ReadIDData.mrzConfiguration = mrzConfiguration;
    }

    public static NFCConfiguration getNFCConfiguration() {
        return nfcConfiguration;
    }

    public static void setNFCConfiguration(NFCConfiguration nfcConfiguration) {
        ReadIDData.nfcConfiguration = nfcConfiguration;
    }

    /**
     * Never null: without a configuration of its own the SDK uses the default resources.
     */
    public static ResourcesConfiguration getResourcesConfiguration() {
        return resourcesConfiguration;
    }

    public static String getTaskId() {
        return taskId;
    }

    public static void setTaskId(String taskId) {
        ReadIDData.taskId = taskId;
    }

    public static InternalDocumentType getInternalDocumentType() {
        return internalDocumentType;
    }

    public static void setInternalDocumentType(InternalDocumentType internalDocumentType) {
        ReadIDData.internalDocumentType = internalDocumentType;
    }

    public static NFCAccessKey getNFCAccessKey() {
        return nfcAccessKey;
    }

    public static void setNFCAccessKey(NFCAccessKey nfcAccessKey) {
        ReadIDData.nfcAccessKey = nfcAccessKey;
    }

    public static DocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    public static void setDocumentInfo(DocumentInfo documentInfo) {
        ReadIDData.documentInfo = documentInfo;
    }

    public static ReadIDSession getReadIDSession() {
        return readIDSession;
    }

    public static void setReadIDSession(ReadIDSession readIDSession) {
        ReadIDData.readIDSession = readIDSession;
    }

    public static boolean isChipRead() {
        return chipRead;
    }

    public static void setChipRead(boolean chipRead) {
        ReadIDData.chipRead = chipRead;
    }

    /**
     * The live map: callers may clear it.
     */
    public static Map<ErrorCode, String> getErrors() {
        return errors;
    }

    public static void setError(ErrorCode errorCode) {
        errors.put(errorCode, errorCode.toString());
    }

    /**
     * Stores a result under its own class, replacing the previous one of that class.
     */
    public static void setResult(BaseResult result) {
        results.put(result.getClass(), result);
    }

    /**
     * Returns the stored result of the given class, or null when there is none.
     */
    public static <T extends BaseResult> T getResult(Class<T> resultClass) {
        return resultClass.cast(results.get(resultClass));
    }

    /**
     * Clears the data of the scan: session, access key, document info and results. With
     * {@code sessionFailed} the configurations, document type, chip state and errors go as well.
     */
    public static void clearAllData(boolean sessionFailed) {
        readIDSession = null;
        nfcAccessKey = null;
        documentInfo = null;
        results.clear();

        if (sessionFailed) {
            configuration = null;
            mrzConfiguration = null;
            nfcConfiguration = null;
            resourcesConfiguration = new ResourcesConfiguration();
            internalDocumentType = null;
            chipRead = false;
            errors.clear();
        }
    }

    /**
     * Writes the text to files/logs/fileName (shared through the FileProvider) and returns the
     * file, or null when it cannot be written.
     */
    public static File writeDebugFile(Context context, String fileName, String text) {
        File directory = new File(context.getFilesDir(), "logs");

        if (!directory.exists() && !directory.mkdirs()) {
            LogUtils.e(TAG, "writeDebugFile: unable to create " + directory);
            return null;
        }

        File file = new File(directory, fileName);

        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(text.getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException e) {
            LogUtils.e(TAG, "writeDebugFile: " + e.getMessage());
            return null;
        }
    }
}
