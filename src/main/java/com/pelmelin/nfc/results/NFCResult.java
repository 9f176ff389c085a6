/*
 * Wraps a ReadIDSession, passed to BaseResult, together with face and signature bitmaps. The
 * bitmaps are set once in the constructor and returned as the same references. Neither is checked
 * for null.
 */
package com.pelmelin.nfc.results;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.pelmelin.core.results.BaseResult;

import nl.galtatia.mrtd.model.ReadIDSession;

@Keep
public class NFCResult extends BaseResult {

    private final Bitmap faceImage;
    private final Bitmap signatureImage;

    public NFCResult(ReadIDSession session, Bitmap faceImage, Bitmap signatureImage) {
        super(session);
        this.faceImage = faceImage;
        this.signatureImage = signatureImage;
    }

    public Bitmap getFaceImage() {
        return faceImage;
    }

    public Bitmap getSignatureImage() {
        return signatureImage;
    }

}
