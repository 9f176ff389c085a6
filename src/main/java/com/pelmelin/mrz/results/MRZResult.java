/*
 * Holds the outcome of an MRZ scan: the parsed MRZ data, the MRZ and VIZ bitmaps, the NFC access
 * key, document info and chip support, with the session passed on to BaseResult. All fields are
 * final and set once in the constructor. The getters return the stored references, so callers
 * share the same Bitmap objects.
 */
package com.pelmelin.mrz.results;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.results.BaseResult;
import com.pelmelin.core.results.NFCAccessKey;
import com.pelmelin.core.results.NFCChipSupport;

import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.ocr.engine.mrz.MRZData;

@Keep
public class MRZResult extends BaseResult {

    private final Bitmap mrzImage;
    private final Bitmap vizImage;
    private final NFCChipSupport nfcChipSupport;
    private final NFCAccessKey nfcAccessKey;
    private final MRZData mrzData;
    private final DocumentInfo documentInfo;

    /**
     * Argument order differs from the getters: both images follow mrzData, and swapping mrzImage
     * and vizImage would still compile.
     */
    public MRZResult(ReadIDSession session, MRZData mrzData, Bitmap mrzImage, Bitmap vizImage, NFCAccessKey nfcAccessKey, DocumentInfo documentInfo, NFCChipSupport nfcChipSupport) {
        super(session);
        this.mrzData = mrzData;
        this.mrzImage = mrzImage;
        this.vizImage = vizImage;
        this.nfcAccessKey = nfcAccessKey;
        this.documentInfo = documentInfo;
        this.nfcChipSupport = nfcChipSupport;
    }

    public DocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    public MRZData getMRZData() {
        return mrzData;
    }

    public Bitmap getMRZImage() {
        return mrzImage;
    }

    public NFCChipSupport getNFCChipSupport() {
        return nfcChipSupport;
    }

    public NFCAccessKey getNfcAccessKey() {
        return nfcAccessKey;
    }

    public Bitmap getVIZImage() {
        return vizImage;
    }
}
