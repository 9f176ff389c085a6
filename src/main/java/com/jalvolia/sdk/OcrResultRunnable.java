/*
 * Hides both overlays and, if a processing fragment exists, shows the result message with a
 * callback that builds an OcrConfirmationFragment from the OCR data. The callback stores that
 * fragment on the activity and adds it to the activity's container under the "OCRConfirmation"
 * tag. The OCR JSON reaches the fragment as a string argument, not as the object itself.
 */
package com.jalvolia.sdk;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import eu.quamera.passportreader.R;

import org.json.JSONObject;

public final class OcrResultRunnable implements Runnable {
    public final JalvoLiaSessionActivityImpl activity;
    public final JSONObject ocrData;

    public OcrResultRunnable(JalvoLiaSessionActivityImpl activity, JSONObject ocrData) {
        this.activity = activity;
        this.ocrData = ocrData;
    }

    @Override
    public final void run() {
        activity.topOverlay.setVisibility(View.INVISIBLE);
        activity.bottomOverlay.setVisibility(View.INVISIBLE);

        // With no processing fragment, the overlays are still hidden but no confirmation fragment
        // is ever added.
        if(JalvoLiaSessionActivityImpl.getProcessingFragment(this.activity) == null) {
            return;
        }

        // Lets the anonymous callback reach this runnable's activity and OCR data by an explicit
        // name.
        final OcrResultRunnable self = this;

        ProcessingFragment processingFragment = JalvoLiaSessionActivityImpl.getProcessingFragment(this.activity);
        processingFragment.showMessage(
                true,
                activity.resultMessage,
                new Runnable() {
                    @Override
                    public final void run() {
                        final FragmentTransaction transaction = self.activity.getFragmentManager().beginTransaction();

                        JalvoLiaSessionActivityImpl activity = self.activity;
                        JSONObject ocrData = self.ocrData;

                        // Generate OCR Results Fragment.
                        OcrConfirmationFragment ocrConfirmationFragment = new OcrConfirmationFragment();
                        Bundle bundle = new Bundle();
                        // A Bundle cannot hold a JSONObject, so the data is serialized with
                        // toString under the "ocrDataJSONString" key.
                        bundle.putString("ocrDataJSONString", ocrData.toString());
                        ocrConfirmationFragment.setArguments(bundle);

                        // The fragment is registered on the activity before the transaction, which
                        // then adds the instance that getOcrFragment returns.
                        JalvoLiaSessionActivityImpl.setOcrFragment(activity, ocrConfirmationFragment);
                        // The enter animation is the no-delay fade-in; 0 means fragments leaving
                        // in this transaction get no exit animation.
                        transaction.setCustomAnimations(R.animator.jalvolia_no_delay_fade_in, 0).add(JalvoLiaSessionActivityImpl.getContainerId(self.activity), JalvoLiaSessionActivityImpl.getOcrFragment(self.activity), "OCRConfirmation").commit();
                    }
                }
        );

    }
}
