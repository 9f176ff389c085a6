/*
 * Runs the camera screen that reads a document's MRZ. It lays out the preview and its buttons,
 * gets camera permission, starts and stops an MRZOCRView, and turns each OCR result into document
 * info, an NFC access key and an MRZResult stored in ReadIDData. Control enters through
 * onCreateView and initViews. Then onStart or factoryReady call startOcr, which registers the
 * fragment as the view's listener, so onOCRResult and mrzVisible run until the correctness mode or
 * the OCR timeout ends the scan. The fields scanStartTime, mrzSeenTime and resultShown carry scan
 * state between these callbacks, and startOcr resets them on each start. On completion the
 * fragment either navigates straight on or first sends the session, and the track methods emit
 * analytics events on each exit path.
 */
package app.mrz.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import i.a.connector.session.Session;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.MRZCorrectnessMode;
import com.pelmelin.core.configuration.MRZResultMode;
import com.pelmelin.core.events.MRZCameraPermissionDeclined;
import com.pelmelin.core.events.MRZCameraPermissionGranted;
import com.pelmelin.core.events.MRZFinished;
import com.pelmelin.core.events.MRZHelpClicked;
import com.pelmelin.core.events.MRZManualInputClicked;
import com.pelmelin.core.events.MRZProcessFinished;
import com.pelmelin.core.events.MRZStarted;
import com.pelmelin.core.events.MRZTorchClicked;
import com.pelmelin.core.fragments.BaseFragment;
import com.pelmelin.core.fragments.Cancel;
import com.pelmelin.core.fragments.Finish;
import com.pelmelin.core.results.EDLNFCAccessKey;
import com.pelmelin.core.results.ErrorCode;
import com.pelmelin.core.results.ICAONFCAccessKey;
import com.pelmelin.core.results.NFCAccessKey;
import com.pelmelin.core.utils.ChipUtils;
import com.pelmelin.mrz.results.MRZResult;
import com.pelmelin.core.utils.DocumentTypeUtils;
import com.pelmelin.core.utils.InstructionsUtils;
import com.pelmelin.core.utils.LogUtils;
import com.pelmelin.core.utils.ReflectionUtils;
import com.pelmelin.mrz.components.MRZAnimationTopic;

import eu.quamera.passportreader.R;

import java.util.LinkedList;
import java.util.List;

import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.ocr.cameramanager.CameraManager;
import nl.galtatia.ocr.engine.OCREngine;
import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.cnis.CNISData;
import nl.galtatia.ocr.engine.mrz.edl.EDLData;
import nl.galtatia.ocr.engine.mrz.edl.EDLFraData;
import nl.galtatia.ocr.engine.mrz.icao.MRVAData;
import nl.galtatia.ocr.engine.mrz.icao.MRVBData;
import nl.galtatia.ocr.engine.mrz.icao.TD1Data;
import nl.galtatia.ocr.engine.mrz.icao.TD2Data;
import nl.galtatia.ocr.engine.mrz.icao.TD3Data;
import nl.galtatia.ocr.engine.mrz.icao.TDData;
import nl.galtatia.ocr.engine.mrz.vehicle.VehicleData;
import nl.galtatia.ocr.engine.mrz.vehicle.VehicleFraData;
import nl.galtatia.ocr.mrzocrview.DefaultCorrectnessCriterion;
import nl.galtatia.ocr.mrzocrview.MRZOCRView;

/**
 * Registers itself as ocrView's OCR listener in startOcr. The view fields are assigned in
 * initViews and nulled in onDestroyView, so later callbacks and handler tasks check them for null
 * before use.
 */
public class MRZScanFragment extends BaseFragment implements MRZOCRView.OCRListener
{
    /**
     * Hidden in initViews, shown once startOcr gets past its session check, and hidden again when
     * a scan result is accepted.
     */
    public RelativeLayout loadingContainer;
    public MRZOCRView ocrView;

    public RelativeLayout previewBox;
    public LinearLayout wireframeView;
    public TextView mrzTextView;
    /**
     * Stays null when mrzConfiguration is null at initViews. In that case onOCRResult returns at
     * once and no result can ever be produced.
     */
    public DefaultCorrectnessCriterion correctnessCriterion;
    /**
     * Stamped by startOcr and used for the total scan time argument passed to the next fragment.
     */
    public long scanStartTime = 0;
    /**
     * Zero means no MRZ has been seen since the last start. mrzVisible or onOCRResult sets it, and
     * it drives the net scan time and the OCR timeout.
     */
    public long mrzSeenTime = 0;
    /**
     * The requested torch state, not the camera's actual state. stopOcr turns the camera torch off
     * without clearing this field, so startOcr can restore the torch.
     */
    public boolean torchOn = false;

    public ImageView torchButton;
    /**
     * The MRZ data from the latest accepted callback. Its class is compared to detect a change of
     * MRZ format, and requestSucceeded rebuilds the result from it.
     */
    public MRZData lastMRZData = null;
    /**
     * Set inside the synchronized block of onOCRResult so that only one result leads to navigation
     * per scan. startOcr clears it again.
     */
    public boolean resultShown = false;

    /**
     * Set just before the system permission prompt, so that trackFragmentStartedEvent skips one
     * MRZStarted event on the next start.
     */
    public boolean cameraPermissionRequested = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.readid_fragment_mrz, container, false);

        // Restore torch state
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState, otherwise the torch
            // restarts off after recreation.
            torchOn = savedInstanceState.getBoolean("instance_state_torch_was_on");
        }

        // Layout views
        initViews(v, 0);

        return v;
    }

    @Override
    public void initViews(View v, int options) {
        super.initViews(v, options);
        // The progress indicator stays visible until startOcr reaches showProgress(false).
        showProgress(true);

        // Find views
        loadingContainer = v.findViewById(R.id.rlOCRViews);
        // Kept hidden until startOcr actually begins a scan.
        loadingContainer.setVisibility(View.GONE);
        ocrView = v.findViewById(R.id.mrzOcrView);
        previewBox = v.findViewById(R.id.rlCameraPreviewBox);
        wireframeView = v.findViewById(R.id.wireframe);
        mrzTextView = v.findViewById(R.id.tvMrz);

        // Set MRZConfiguration
        if (mrzConfiguration != null) {
            // Set allowed document sizes
            List<Pair<Integer, Integer>> allowedDocumentSizes = new LinkedList<>();
            // Sizes come from both the shown type buttons and the allowed types.
            // addDocumentTypeSizes skips duplicates, so PASSPORT in both lists still adds the pair
            // (2, 44) only once.
            for (DocumentType documentType : mrzConfiguration.getShownDocumentTypeButtons()) {
                addDocumentTypeSizes(allowedDocumentSizes, documentType);
            }
            for (DocumentType documentType : mrzConfiguration.getAllowedDocumentTypes()) {
                addDocumentTypeSizes(allowedDocumentSizes, documentType);
            }
            LogUtils.i(getScreenName(), "Allowed MRZ sizes:");
            for (Pair<Integer, Integer> size : allowedDocumentSizes) {
                LogUtils.i(getScreenName(), size.first + "x" + size.second);
            }
            // The OCR view is restricted to the collected size pairs, which are passed on
            // unchanged.
            ocrView.setAllowedSizes(allowedDocumentSizes);

            // Set diligence level
            ocrView.setDiligence(OCREngine.Diligence.values()[mrzConfiguration.getDiligence().ordinal()]);

            // Prepare MRZ correctness criterion
            correctnessCriterion = new DefaultCorrectnessCriterion(mrzConfiguration.isCheckMRZFieldScoresEnabled(), mrzConfiguration.isCheckMRZCheckDigitsEnabled(), mrzConfiguration.isCheckMRZAssumptionsEnabled(), null);

            // Set touch-to-focus
            ocrView.setTouchToFocusEnabled(mrzConfiguration.isTouchToFocusEnabled());
        }

        // The focus and metering area is always set
        ocrView.setFocusAndMeteringViews(new View[] { v.findViewById(R.id.focusArea) });

        // Set OCR font
        Context ctx = getContext();
        // The OCR-B font is applied only while the fragment has a context; otherwise the default
        // typeface remains.
        if (ctx != null) {
            mrzTextView.setTypeface(ResourcesCompat.getFont(ctx, R.font.readid_ocr_b));
        }

        // Torch button
        torchButton = v.findViewById(R.id.ivTorch);
        // Without a torch the button is hidden and has no listener. setTorchOn still runs from
        // startOcr but only changes the hidden icon and the requested state.
        if (ocrView.isTorchAvailable()) {
            torchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent(new MRZTorchClicked());
                    // Toggles the requested state; setTorchOn updates both the camera and the
                    // icon.
                    setTorchOn(!torchOn);
                }
            });
            torchButton.setVisibility(View.VISIBLE);
        } else {
            torchButton.setVisibility(View.GONE);
        }

        // Manual input button
        ImageView manualInputButton = v.findViewById(R.id.ivManualInput);
        // This is the same condition under which startOcr schedules the manual-input hint, so the
        // hint only appears when the button exists.
        if (mrzConfiguration != null &&
            mrzConfiguration.isManualInputEnabled() &&
            (internalDocumentType != null && internalDocumentType.hasNFCChip())
        ) {
            manualInputButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent(new MRZManualInputClicked());
                    showManualInput();
                }
            });
            manualInputButton.setVisibility(View.VISIBLE);
        } else {
            manualInputButton.setVisibility(View.GONE);
        }

        // Replay button
        ImageView replayButton = v.findViewById(R.id.ivReplay);
        // The replay button opens the help screen and needs the instruction-button flag of the
        // general configuration.
        if (configuration != null && configuration.isShowInstructionButtonEnabled()) {
            replayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent(new MRZHelpClicked());
                    replay();
                }
            });
            replayButton.setVisibility(View.VISIBLE);
        } else {
            replayButton.setVisibility(View.GONE);
        }

        // Tint the icon buttons with the configured button state colors
        if (ctx != null && resourcesConfiguration != null) {
            // All three icon buttons share one tint list, so they follow the same state colours.
            torchButton.setImageTintList(resourcesConfiguration.getIconButtonState(ctx));
            manualInputButton.setImageTintList(resourcesConfiguration.getIconButtonState(ctx));
            replayButton.setImageTintList(resourcesConfiguration.getIconButtonState(ctx));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the torch state is saved; the scan itself restarts from scratch after recreation.
        outState.putBoolean("instance_state_torch_was_on", torchOn);
    }

    @Override
    public String getScreenName() {
        return "mrz_scan";
    }

    @Override
    public Bundle getNextFragmentArguments() {
        // The next fragment receives the same arguments this fragment got, including the scan-time
        // values that onOCRResult adds to them.
        return getFragmentArguments();
    }

    @Override
    public Class<? extends Fragment> getNextFragmentClass() {
        // A null class tells the caller there is no next screen.
        if (mrzConfiguration == null) {
            return null;
        }

        // In NONE mode the result screen is skipped. With an NFC configuration the chip step needs
        // the access key that onOCRResult stored. CNIS and vehicle data never produce a key there,
        // so they end in the no-chip error.
        if (mrzConfiguration.getMRZResultMode() == MRZResultMode.NONE) {
            // First get the NFC access key.
            if (nfcConfiguration != null) {
                NFCAccessKey nfcAccessKey = ReadIDData.getNFCAccessKey();
                if (nfcAccessKey == null) {
                    // After reporting the error, null is returned so no NFC fragment is opened.
                    returnNoChipError();
                    return null;
                }
                return ReflectionUtils.getFragmentClass(ReflectionUtils.NFCFragment.NFC);
            } else {
                return Finish.class;
            }
        } else {
            LogUtils.i(getScreenName(), "Show MRZ result");
            // Any other result mode always shows the MRZ result screen first.
            return MrzResultFragment.class;
        }
    }

    @Override
    public Class<? extends Fragment> getBackFragmentClass() {
        // Without both configurations there is no screen to go back to.
        if (configuration == null || mrzConfiguration == null) {
            return null;
        }

        // Going back prefers the instruction animation, then the document selection when more than
        // one type button is shown. Only when neither applies does the flow cancel, clearing the
        // stored data first.
        if (InstructionsUtils.shouldShowInstructions(getContext(), configuration, MRZAnimationTopic.getInstance(), internalDocumentType)) {
            return MrzAnimationFragment.class;
        } else if (mrzConfiguration.getShownDocumentTypeButtons().size() > 1) {
            return DocumentSelectionFragment.class;
        } else {
            ReadIDData.clearAllData(false);
            return Cancel.class;
        }
    }

    /**
     * Polls itself every 100 ms until the fragment is attached and the camera reports a preview
     * size. Only then are the box, the wireframe and the placeholder text sized.
     */
    public void updatePreviewSize() {
        if (getContext() == null || !isAdded() || wireframeView == null || ocrView == null || ocrView.getPreviewWidth() == 0 || ocrView.getPreviewHeight() == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updatePreviewSize();
                }
            }, 100);

            return;
        }

        // The same scale is used for the width and the height.
        int pictureWidth = ocrView.getPreviewWidth();
        int pictureHeight = ocrView.getPreviewHeight();
        float scale = 1.0f;
        if (pictureWidth > 0 && pictureHeight > 0) {
            float horScale = (float)ocrView.getWidth() / (float)pictureWidth;
            float verScale = (float)ocrView.getHeight() / (float)pictureHeight;
            scale = Math.min(horScale, verScale);
        }

        // Set preview box size.
        float maxInputHeight = (float)ocrView.getHeight();
        float inputAspectRatio = (float)ocrView.getPreviewWidth() / (float)ocrView.getPreviewHeight();
        float previewWidth = (float)ocrView.getPreviewWidth() * scale;
        float previewHeight = previewWidth / inputAspectRatio;
        // This fallback scales the preview height instead when the width-based height would
        // overflow the view.
        if (previewHeight > maxInputHeight) {
            previewHeight = (float)ocrView.getPreviewHeight() * scale;
            previewWidth = previewHeight * inputAspectRatio;
        }
        ViewGroup.LayoutParams boxParams = previewBox.getLayoutParams();
        boxParams.width = Math.round(previewWidth);
        boxParams.height = Math.round(previewHeight);

        // Set wireframe size.
        // The wireframe is not allowed to exceed the preview box.
        // For every document type, choose the aspect ratio that best expresses the document's shape.
        float aspectRatio = 1.5f;
        // Passports and any unlisted type keep the 1.5 ratio and the passport placeholder.
        String mrzPlaceholder = getString(R.string.readid_passport_mrz_placeholder);
        if (internalDocumentType == InternalDocumentType.ID_CARD) {
            aspectRatio = 1.6f;
            mrzPlaceholder = getString(R.string.readid_id_card_mrz_placeholder);
        } else if (internalDocumentType == InternalDocumentType.DRIVERS_LICENSE) {
            aspectRatio = 1.6f;
            mrzPlaceholder = getString(R.string.readid_drivers_license_mrz_placeholder);
        } else if (internalDocumentType == InternalDocumentType.VEHICLE_REGISTRATION) {
            aspectRatio = 1.5f;
            mrzPlaceholder = getString(R.string.readid_vehicle_registration_mrz_placeholder);
        } else if (internalDocumentType == InternalDocumentType.VISA) {
            aspectRatio = 1.4f;
            mrzPlaceholder = getString(R.string.readid_visa_mrz_placeholder);
        }

        // Here the ratio is height over width. In the example, 1080 × 1.5 = 1620 exceeds the box
        // height of 608, so the wireframe becomes 608 high and about 405 wide.
        float wireframeContainerWidth = boxParams.width;
        float wireframeContainerHeight = wireframeContainerWidth * aspectRatio;
        if (wireframeContainerHeight > boxParams.height) {
            wireframeContainerHeight = boxParams.height;
            wireframeContainerWidth = wireframeContainerHeight / aspectRatio;
        }

        // Twice the padding dimension is subtracted from each side length.
        float wireframeSideMargin = 2.0f * getResources().getDimension(R.dimen.readid_wireframe_padding);
        ViewGroup.LayoutParams wireframeParams = wireframeView.getLayoutParams();
        wireframeParams.width = Math.round(wireframeContainerWidth - wireframeSideMargin);
        wireframeParams.height = Math.round(wireframeContainerHeight - wireframeSideMargin);
        wireframeView.setVisibility(View.VISIBLE);

        mrzTextView.setText(mrzPlaceholder);
        // The text size is fitted to the wireframe height minus the margin once more, leaving room
        // inside the frame.
        setFittingTextSize(mrzTextView, (float)wireframeParams.height - wireframeSideMargin);
        mrzTextView.setVisibility(View.VISIBLE);

        LogUtils.i(getScreenName(), "MRZ preview and wireframe size set");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Start OCR unless the chip has already been read.
        if (!ReadIDData.isChipRead()) {
            // Earlier scan data is cleared before a new scan. A completed chip read skips this
            // block, so its data survives and no scan restarts.
            ReadIDData.clearAllData(false);

            // Start OCR with a short delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startOcr();
                }
            }, 500);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping the fragment always stops the camera and clears pending handler tasks.
        stopOcr();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (ocrView != null) {
            // The listener is detached so that OCR callbacks stop reaching a fragment whose views
            // are gone.
            ocrView.setListener(null);
        }

        // These references are nulled so that later callbacks see null instead of views from a
        // destroyed layout.
        loadingContainer = null;
        ocrView = null;
        previewBox = null;
        wireframeView = null;
        mrzTextView = null;
        torchButton = null;
    }

    /**
     * Records the request even without a view, so the next startOcr can apply it.
     */
    public final void setTorchOn(boolean on) {
        torchOn = on;
        if (ocrView != null) {
            // The camera is only told when ocrView exists.
            ocrView.setTorchOn(torchOn);
            LogUtils.i(getScreenName(), "Set torch on: " + torchOn);
        }
        if (torchButton != null) {
            if (torchOn) {
                torchButton.setImageResource(R.drawable.readid_flash_on);
            } else {
                torchButton.setImageResource(R.drawable.readid_flash_off);
            }
        }
    }

    @Override
    public void factoryReady() {
        super.factoryReady();

        // The session factory signals readiness here, so startOcr runs again and now passes its
        // factory check.
        startOcr();
    }

    /**
     * Maps a document type to the size pairs the OCR view should accept, appending only pairs not
     * yet in the list. android.util.Pair compares its contents, so contains finds equal pairs
     * built elsewhere.
     */
    public final void addDocumentTypeSizes(List<Pair<Integer, Integer>> sizes, DocumentType documentType) {
        Pair<Integer, Integer> passportSize = new Pair<>(2, 44);
        Pair<Integer, Integer> idSizeShort = new Pair<>(3, 30);
        Pair<Integer, Integer> visaSize = new Pair<>(2, 36);
        Pair<Integer, Integer> dlSize = new Pair<>(1, 30);
        // Passports and vehicle registrations share one pair; ID cards and visas each add two.
        // Other types add nothing.
        if (documentType == DocumentType.PASSPORT || documentType == DocumentType.VEHICLE_REGISTRATION) {
            if (!sizes.contains(passportSize)) {
                sizes.add(passportSize);
            }
        } else if (documentType == DocumentType.ID_CARD) {
            if (!sizes.contains(idSizeShort)) {
                sizes.add(idSizeShort);
            }
            if (!sizes.contains(visaSize)) {
                sizes.add(visaSize);
            }
        } else if (documentType == DocumentType.DRIVERS_LICENSE) {
            if (!sizes.contains(dlSize)) {
                sizes.add(dlSize);
            }
        } else if (documentType == DocumentType.VISA) {
            if (!sizes.contains(visaSize)) {
                sizes.add(visaSize);
            }
            if (!sizes.contains(passportSize)) {
                sizes.add(passportSize);
            }
        }
    }

    public void startOcr() {
        LogUtils.i(getScreenName(), "Start OCR");

        // While the factory is still starting, the method returns and factoryReady later repeats
        // the call.
        if (startReadIDSessionFactory()) {
            return;
        } else if (ReadIDData.getReadIDSession() == null) {
            return;
        }

        // Initialize views.
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
        showProgress(false);

        // Request Camera permission if necessary.
        boolean hasPermission = false;
        Context ctx = getContext();
        if (ctx != null) {
            // The camera permission is checked on every start because it can be revoked between
            // starts.
            int cameraPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA);
            hasPermission = true;
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;

                // If a rationale is due, the explanation dialog is shown first. Otherwise the
                // system prompt opens directly.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    requestCameraPermission();
                } else {
                    cameraPermissionRequested = true;
                    // The request code 0 is the value onRequestPermissionsResult matches.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 0 /* CAMERA_PERMISSION_REQUEST_CODE */);
                    LogUtils.i(getScreenName(), "Requesting camera permission...");
                }
            }
        }
        // The method returns here while permission is pending; onRequestPermissionsResult calls
        // startOcr again after a grant.
        if (!hasPermission || ocrView == null) {
            return;
        }

        restartReadIDAnalytics(ReadIDData.getReadIDSession());

        // Schedule a delayed task for documents that allow manual input
        if (mrzConfiguration != null && mrzConfiguration.isManualInputEnabled() &&
            internalDocumentType != null && internalDocumentType.hasNFCChip())
        {
            // The hint task waits 20 s. stopOcr removes it together with every other pending
            // handler task.
            handler.postDelayed(new ManualInputHintTask(this), 20000);
        }

        // Start OCR
        if (correctnessCriterion != null) {
            // Earlier candidates are cleared so that they do not count toward the new scan.
            correctnessCriterion.reset();
        }

        // The criterion, listener and session are handed over before start(), so the first results
        // already reach this fragment.
        ocrView.setCorrectnessCriterion(correctnessCriterion);
        ocrView.setListener(this);
        ocrView.setReadIDSession(ReadIDData.getReadIDSession());
        ocrView.start();
        LogUtils.i(getScreenName(), "MRZOCRView started");
        // Sizing can only complete once the camera delivers a preview size, which is why
        // updatePreviewSize polls.
        updatePreviewSize();
        setTorchOn(torchOn);
        // The timing fields and the result guard start fresh on each scan.
        scanStartTime = System.currentTimeMillis();
        mrzSeenTime = 0;
        resultShown = false;
    }

    public final void stopOcr() {
        LogUtils.i(getScreenName(), "Stop OCR");

        // A null token removes every pending callback and message, including the delayed start,
        // the preview-size retry and the manual-input hint.
        handler.removeCallbacksAndMessages(null);
        if (ocrView != null) {
            ocrView.stop();
            // The camera torch is switched off, but torchOn keeps the user's choice for the next
            // start.
            ocrView.setTorchOn(false);
            LogUtils.i(getScreenName(), "MRZOCRView stopped");
        }
    }

    /**
     * Handles both denial cases: while the system still allows asking, the dialog asks again;
     * after a permanent denial it points to the app settings or cancels the flow.
     */
    public final void requestCameraPermission() {
        Context ctx = getContext();
        // A detached fragment can show no dialog, so the method returns.
        if (ctx == null || !isAdded()) {
            return;
        }

        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            // User previously denied Camera permission, but has not also checked the "Don't ask again" checkbox.
            showCancelDialog(R.string.readid_permission_required_error_title, R.string.readid_camera_permission_error_message, R.string.readid_cancel, R.string.readid_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is set before the new prompt so that the following start
                            // does not count as a new MRZ start.
                            cameraPermissionRequested = true;
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0 /* CAMERA_PERMISSION_REQUEST_CODE */);
                        }
                    });
            LogUtils.i(getScreenName(), getString(R.string.readid_camera_permission_error_message));
        } else {
            // User previously denied Camera permission and checked the "Don't ask again" checkbox.
            String msg = String.format("%s %s", getString(R.string.readid_camera_permission_error_message), getString(R.string.readid_grant_permission_in_app_settings));
            showDialog(getString(R.string.readid_permission_required_error_title), msg,
                    R.string.readid_settings,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // Opens this app's detail page in the system settings, where the
                        // permission can be granted by hand.
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
                    }
                }
            },
                    R.string.readid_cancel,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The error is recorded before the data is cleared and the flow returns to
                    // Cancel.
                    ReadIDData.setError(ErrorCode.CAMERA_PERMISSION_DENIED);
                    trackFragmentCanceledEvent();
                    ReadIDData.clearAllData(false);
                    backTo(Cancel.class);
                }
            });
            LogUtils.i(getScreenName(), msg);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0 /* CAMERA_PERMISSION_REQUEST_CODE */) {
            // An empty grantResults array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtils.i(getScreenName(), "Camera permission granted");
                trackEvent(new MRZCameraPermissionGranted());
                // After a grant the whole start sequence runs again.
                startOcr();
            } else {
                LogUtils.w(getScreenName(), "Camera permission denied");
                trackEvent(new MRZCameraPermissionDeclined());
                // After a denial the dialog is shown again, so the user either grants the
                // permission or leaves through a dialog button.
                requestCameraPermission();
            }
        }
    }

    // MRZOCRView.OCRListener interface functions.

    @Override
    public void onCameraError(CameraManager.Error error) {
        // Camera errors are only logged; scanning state is left as it is.
        LogUtils.e(getScreenName(), "Camera error: " + error.name());
    }

    @Override
    public void onOCRResult(OCRResult ocrResult) {
        LogUtils.i(getScreenName(), "Got OCR result");
        // Without a criterion no best MRZ can be picked, so the result is ignored.
        if (correctnessCriterion == null) {
            return;
        }

        // The decision uses the criterion's best MRZ so far rather than the raw OCR result.
        MRZData mrzData = correctnessCriterion.getBestMRZData();
        if (mrzData == null) {
            return;
        }

        // Example: reading TD1 data and then TD3 data restarts the net scan time, so the OCR
        // timeout counts from the newer format.
        if (mrzSeenTime == 0 || (lastMRZData != null && mrzData.getClass() != lastMRZData.getClass())) {
            // Restart the net scan time when the MRZ type changes.
            mrzSeenTime = System.currentTimeMillis();
        }
        lastMRZData = mrzData;

        // Also adjust internalDocumentType.
        InternalDocumentType oldInternalDocumentType = internalDocumentType;
        DocumentType documentType;
        // Each MRZ class sets both the internal type and the configured DocumentType. Any unknown
        // class returns before anything is stored.
        if (mrzData instanceof TD1Data) {
            internalDocumentType = InternalDocumentType.ID_CARD;
            documentType = DocumentType.ID_CARD;
        } else if (mrzData instanceof TD2Data || mrzData instanceof MRVAData || mrzData instanceof MRVBData) {
            // TD2 documents are either Id cards or Visas.
            if (((TDData)mrzData).getDocumentCode().startsWith("I")) {
                internalDocumentType = InternalDocumentType.ID_CARD;
                documentType = DocumentType.ID_CARD;
            } else {
                internalDocumentType = InternalDocumentType.VISA;
                documentType = DocumentType.VISA;
            }
        } else if (mrzData instanceof TD3Data) {
            internalDocumentType = InternalDocumentType.PASSPORT;
            documentType = DocumentType.PASSPORT;
        } else if (mrzData instanceof EDLFraData) {
            internalDocumentType = InternalDocumentType.DRIVERS_LICENSE_FRA;
            documentType = DocumentType.DRIVERS_LICENSE;
        } else if (mrzData instanceof EDLData) {
            internalDocumentType = InternalDocumentType.DRIVERS_LICENSE;
            documentType = DocumentType.DRIVERS_LICENSE;
        } else if (mrzData instanceof CNISData) {
            internalDocumentType = InternalDocumentType.CNIS;
            documentType = DocumentType.ID_CARD;
        } else if (mrzData instanceof VehicleData) {
            internalDocumentType = InternalDocumentType.VEHICLE_REGISTRATION;
            documentType = DocumentType.VEHICLE_REGISTRATION;
        } else {
            return;
        }

        // Only continue for document types that are configured.
        boolean isDocumentTypeAllowed = mrzConfiguration != null &&
            (mrzConfiguration.getShownDocumentTypeButtons().contains(documentType) || mrzConfiguration.getAllowedDocumentTypes().contains(documentType));
        // For a type that is not configured, the previous type is restored and the timing and
        // criterion are reset, so a later read starts over.
        if (!isDocumentTypeAllowed) {
            internalDocumentType = oldInternalDocumentType;
            lastMRZData = null;
            mrzSeenTime = 0;
            correctnessCriterion.reset();
            LogUtils.i(getScreenName(), "Not allowed MRZ type: " + documentType);
            return;
        }

        // Get MRZ information.
        NFCAccessKey nfcAccessKey = null;
        DocumentInfo documentInfo = null;
        if (mrzData instanceof TDData) {
            TDData tdData = (TDData) mrzData;
            // An access key is built only for types with a chip, so other types store a null key.
            if (internalDocumentType != null && internalDocumentType.hasNFCChip()) {
                // The ICAO key uses the document number, the date of birth and the date of expiry
                // read from the MRZ.
                nfcAccessKey = new ICAONFCAccessKey(tdData.getDocumentNumber(), tdData.getDateOfBirth(),tdData.getDateOfExpiry(), DocumentTypeUtils.parse(internalDocumentType));
            }
            documentInfo = new DocumentInfo(tdData.getDocumentCode(),
                                            tdData.getIssuingCountry(),
                                            tdData.getDateOfBirth(),
                                            tdData.getDateOfExpiry());
        } else if (mrzData instanceof EDLData) {
            EDLData mrz = (EDLData) mrzData;
            String documentCode = mrz.getDocumentCode();
            String issuingCountry;
            String surnameCode;
            // French licence data takes the issuing country directly and has no surname code or
            // access key.
            if (mrzData instanceof EDLFraData) {
                EDLFraData frData = (EDLFraData) mrzData;
                issuingCountry = frData.getIssuingCountry();
                surnameCode = null;
            } else {
                if (internalDocumentType != null && internalDocumentType.hasNFCChip()) {
                    // The licence key is built from the data's string form.
                    nfcAccessKey = new EDLNFCAccessKey(mrz.toString());
                }
                // The discretionary data is split by position: characters 0–2 give the issuing
                // country and character 3 the surname code. It must be at least four characters
                // long.
                surnameCode = mrz.getDiscretionaryData().substring(3, 4);
                issuingCountry = mrz.getDiscretionaryData().substring(0, 3);
            }
            documentInfo = new DocumentInfo(documentCode, issuingCountry, surnameCode);
        } else if (mrzData instanceof CNISData) {
            CNISData data = (CNISData)mrzData;
            documentInfo = new DocumentInfo(data.getDocumentCode(), data.getIssuingCountry(), data.getDateOfBirth(), null);
        } else if (mrzData instanceof VehicleFraData) {
            VehicleFraData data = (VehicleFraData)mrzData;
            documentInfo = new DocumentInfo(data.getDocumentCode(), data.getIssuingCountry(), null, null);
        }

        ReadIDData.setDocumentInfo(documentInfo);
        ReadIDData.setNFCAccessKey(nfcAccessKey);

        // Store the scanned MRZ result for the session.
        ReadIDData.setResult(new MRZResult(ReadIDData.getReadIDSession(), mrzData, mrzData.getBitmap(), mrzData.getVIZImage(), nfcAccessKey, documentInfo, ChipUtils.getNFCChipSupport(getContext(), documentInfo)));

        // The end criterion is defined by the MRZCorrectnessMode and the OCR Timeout.
        MRZCorrectnessMode mrzCorrectnessMode = mrzConfiguration.getMRZCorrectnessMode();
        // Example timeout: with an OCR timeout of 10000 ms and an MRZ first seen at t=1000, a
        // result at t=11500 ends the scan even if the criterion is not ready.
        long currentTime = System.currentTimeMillis();
        boolean scanFinished = (mrzCorrectnessMode == MRZCorrectnessMode.NONE && correctnessCriterion.isReady(DefaultCorrectnessCriterion.CorrectnessState.SOMETHING)) ||
                               (mrzCorrectnessMode == MRZCorrectnessMode.ACCESS_CONTROL && correctnessCriterion.isReady(DefaultCorrectnessCriterion.CorrectnessState.ACCESS_CONTROL)) ||
                               (mrzCorrectnessMode == MRZCorrectnessMode.ADVANCE_PASSENGER_INFORMATION && correctnessCriterion.isReady(DefaultCorrectnessCriterion.CorrectnessState.PASSENGER_NAME_RECORD)) ||
                               (mrzCorrectnessMode == MRZCorrectnessMode.ALL && correctnessCriterion.isReady(DefaultCorrectnessCriterion.CorrectnessState.FULL)) ||
                               (mrzConfiguration.getOCRTimeout() > 0 && mrzConfiguration.getOCRTimeout() <= currentTime - mrzSeenTime);

        // Until this point every callback overwrites the stored result, so ReadIDData always holds
        // the latest candidate.
        if  (scanFinished) {
            ReadIDData.setInternalDocumentType(internalDocumentType);

            // The scan times are added to the bundle that getNextFragmentArguments later passes
            // on.
            Bundle args = getFragmentArguments();
            if (scanStartTime != 0) {
                args.putLong("argument_total_scan_time", currentTime - scanStartTime);
            }
            if (mrzSeenTime != 0) {
                args.putLong("argument_net_scan_time", currentTime - mrzSeenTime);
            }

            // The check and set of resultShown happen under the fragment's lock, so a second
            // finishing result does not navigate again.
            synchronized (MRZScanFragment.this) {
                if (resultShown) {
                    return;
                }
                resultShown = true;
                // OCR stops before navigation so that no further callbacks arrive.
                stopOcr();

                if (loadingContainer != null) {
                    loadingContainer.setVisibility(View.GONE);
                }

                Context ctx = getContext();
                // A successful scan counts as the user having understood the instructions for this
                // document type.
                InstructionsUtils.storeUserUnderstoodInstructions(ctx, MRZAnimationTopic.getInstance(), internalDocumentType);

                // Reset errors
                ReadIDData.getErrors().clear();

                // With an access key or OAuth token in the configuration, the session may have to be committed here.
                if (configuration == null) {
                    LogUtils.e(getScreenName(), "showResult: configuration == null");
                    returnSessionExpiredError();
                } else if (configuration.getAccessKey() != null || configuration.getOAuthToken() != null) {
                    // A document with a chip goes on to the NFC step without sending the session
                    // here.
                    if (nfcConfiguration != null && internalDocumentType != null && internalDocumentType.hasNFCChip()) {
                        trackFragmentSucceededEvent();
                        nextTo(getNextFragmentClass(), getFragmentArguments(), false);
                    } else {
                        // This fragment commits the session if necessary.
                        if (mrzConfiguration != null && mrzConfiguration.isCommitSessionEnabled()) {
                            ReadIDSession session = ReadIDData.getReadIDSession();
                            // Only an uncommitted Session with a listener wrapper is sent. Its
                            // completion and error handlers decide how the flow continues, and the
                            // progress indicator shows meanwhile.
                            if (session instanceof Session && ((Session) session).getState() == Session.CommitState.UNCOMMITTED && connectionListenerWrapper != null) {
                                showProgress(true);
                                LogUtils.i(getScreenName(), "Committing ReadIDSession...");
                                ((Session) session).send(connectionListenerWrapper.getCompletionHandler(), connectionListenerWrapper.getErrorHandler());
                            } else {
                                // Both the connectionListenerWrapper and session should still be there...
                                if (connectionListenerWrapper == null) {
                                    LogUtils.e(getScreenName(), "showResult: connectionListenerWrapper == null");
                                } else {
                                    LogUtils.e(getScreenName(), "showResult: ReadIDSession already committed!");
                                }
                                // An already committed session or a missing wrapper ends the flow
                                // with the session-expired error.
                                returnSessionExpiredError();
                            }
                        } else {
                            // Without commit enabled the fragment moves on directly.
                            trackFragmentSucceededEvent();
                            nextTo(getNextFragmentClass(), getFragmentArguments(), false);
                        }
                    }
                } else {
                    // Without an access key or OAuth token there is nothing to send, so the
                    // fragment moves on at once.
                    trackFragmentSucceededEvent();
                    nextTo(getNextFragmentClass(), getFragmentArguments(), false);
                }
            }
        }
    }

    @Override
    public void mrzVisible(boolean visible) {
        // Show/hide the MRZ text
        if (mrzTextView != null) {
            if (visible) {
                // The first sighting starts the net scan time when onOCRResult has not already set
                // it.
                if (mrzSeenTime == 0) {
                    mrzSeenTime = System.currentTimeMillis();
                    LogUtils.i(getScreenName(), "MRZ seen");
                }
                // The placeholder MRZ text is hidden while a real MRZ is in view and shown again
                // when it leaves.
                mrzTextView.setVisibility(View.GONE);
            } else {
                mrzTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    // Analytics functions.
    @Override
    public void trackFragmentStartedEvent() {
        // A start that follows this fragment's own permission prompt does not emit another
        // MRZStarted; the flag is then cleared.
        if (!cameraPermissionRequested) {
            trackEvent(new MRZStarted());
        }
        cameraPermissionRequested = false;

        super.trackFragmentStartedEvent();
    }

    @Override
    public void trackFragmentPausedEvent() {
        trackEvent(new MRZFinished("paused"));

        super.trackFragmentPausedEvent();
    }

    @Override
    public void trackFragmentCanceledEvent() {
        trackEvent(new MRZFinished("canceled"));

        // Send a PROCESS_FINISHED event if no instructions are shown and
        // at most one document type can be chosen.
        boolean shouldSendProcessFinished = !InstructionsUtils.shouldShowInstructions(getContext(), configuration, MRZAnimationTopic.getInstance(), internalDocumentType) &&
                mrzConfiguration != null &&
                mrzConfiguration.getShownDocumentTypeButtons().size() <= 1;
        if (shouldSendProcessFinished) {
            trackEvent(new MRZProcessFinished());
        }

        super.trackFragmentCanceledEvent();
    }

    @Override
    public void trackFragmentSucceededEvent() {
        // The internal type becomes an analytics label. A null type or an unlisted constant leaves
        // the label null.
        String documentType = null;
        if (internalDocumentType != null) {
            switch (internalDocumentType) {
                case ID_CARD:
                    documentType = "id_card";
                    break;
                case PASSPORT:
                    documentType = "passport";
                    break;
                case VISA:
                    documentType = "visa";
                    break;
                case DRIVERS_LICENSE:
                    documentType = "drivers_license";
                    break;
                case VEHICLE_REGISTRATION:
                    documentType = "vehicle_registration";
                    break;
                case DRIVERS_LICENSE_FRA:
                    documentType = "french_drivers_license";
                    break;
                case CNIS:
                    documentType = "cnis";
                    break;
            }
        }

        // Send a SUCCEEDED event with the detected document type.
        trackEvent(new MRZFinished("succeeded", documentType));

        // Also send a PROCESS_FINISHED event if the MRZ result is not shown.
        if (mrzConfiguration != null && mrzConfiguration.getMRZResultMode() == MRZResultMode.NONE) {
            trackEvent(new MRZProcessFinished());
        }

        super.trackFragmentSucceededEvent();
    }

    @Override
    public void requestSucceeded(ReadIDSession session) {
        // The result is rebuilt from lastMRZData with the stored access key and document info,
        // this time with the session the superclass has handled.
        super.requestSucceeded(session);

        // Store the result of the last scanned MRZ data.
        ReadIDData.setResult(new MRZResult(ReadIDData.getReadIDSession(),
                       lastMRZData,
                       lastMRZData.getBitmap(),
                       lastMRZData.getVIZImage(),
                       ReadIDData.getNFCAccessKey(),
                       ReadIDData.getDocumentInfo(),
                       ChipUtils.getNFCChipSupport(getContext(), ReadIDData.getDocumentInfo())));

        // Success is reported before moving to the next fragment.
        trackFragmentSucceededEvent();

        // also go to next fragment.
        nextTo(getNextFragmentClass(), getFragmentArguments(), false);
    }

    public void showManualInput() {
        LogUtils.i(getScreenName(), "Show manual input");

        // The torch is switched off before leaving for manual input.
        if (ocrView != null) {
            ocrView.setTorchOn(false);
        }

        // The criterion is reset so that partial reads are not used after manual entry.
        if (correctnessCriterion != null) {
            correctnessCriterion.reset();
        }

        // Leaving for manual input counts as a cancel of the scan.
        trackFragmentCanceledEvent();

        nextTo(MrzManualInputFragment.class, getFragmentArguments(), false);
    }

    private void replay() {
        LogUtils.i(getScreenName(), "Replay MRZ animation");

        // Opening the help screen also counts as a cancel of the scan.
        trackFragmentCanceledEvent();

        nextTo(MrzHelpFragment.class, null, true);
    }
}
