/*
 * Shows the screen where the user picks which kind of travel or identity document to scan, and
 * sends them on into the MRZ flow. Five buttons share one click listener that calls
 * onDocumentSelected. That method records the chosen InternalDocumentType both in the inherited
 * field and in the shared ReadIDData store, then navigates to getNextFragmentClass. The next
 * screen is either the instruction animation or the scanner itself. View setup resets any earlier
 * selection, and onStart clears ReadIDData, so each visit starts with no document type chosen. The
 * tracking overrides wrap the base fragment's lifecycle events with document-selection analytics
 * events.
 */
package app.mrz.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.fragment.app.Fragment;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.MRZConfiguration;
import com.pelmelin.core.events.DocumentSelectionClicked;
import com.pelmelin.core.events.DocumentSelectionFinished;
import com.pelmelin.core.events.DocumentSelectionStarted;
import com.pelmelin.core.events.MRZProcessFinished;
import com.pelmelin.core.fragments.BaseFragment;
import com.pelmelin.core.fragments.Cancel;
import com.pelmelin.core.utils.InstructionsUtils;
import com.pelmelin.core.utils.LogUtils;
import com.pelmelin.mrz.components.MRZAnimationTopic;

import eu.quamera.passportreader.R;

import java.util.List;

import nl.galtatia.ocr.engine.OCREngine;

public class DocumentSelectionFragment extends BaseFragment {

    /**
     * Button references are assigned during view setup and set back to null in onDestroyView. They
     * are only usable while the view hierarchy exists.
     */
    public Button passportButton;
    public Button idCardButton;
    public Button driversLicenseButton;
    public Button vehicleRegistrationButton;
    public Button visaButton;

    /**
     * Querying the back target also wipes ReadIDData as a side effect, so going back from this
     * screen leaves no collected data behind before Cancel is shown.
     */
    @Override
    public Class<? extends Fragment> getBackFragmentClass() {
        ReadIDData.clearAllData(false);

        return Cancel.class;
    }

    /**
     * Returns null until both a configuration and a selected document type exist. For example,
     * after the ID card button sets internalDocumentType to ID_CARD, InstructionsUtils decides
     * whether the animation runs first (MrzAnimationFragment) or scanning starts directly
     * (MRZScanFragment).
     */
    @Override
    public Class<? extends Fragment> getNextFragmentClass() {
        if (configuration != null) {
            if (internalDocumentType != null) {
                final boolean showInstructions =
                        InstructionsUtils.shouldShowInstructions(getContext(), configuration, MRZAnimationTopic.getInstance(), internalDocumentType);

                return showInstructions ? MrzAnimationFragment.class : MRZScanFragment.class;
            }
        }

        return null;
    }

    /**
     * If there is no context or resourcesConfiguration, it returns before calling super.initViews,
     * and the buttons keep their layout defaults with no listener. The body repeats the setup done
     * in onCreateView, so a change to button wiring needs making in both places.
     */
    @Override
    public void initViews(@NonNull View view, @Px int scrollViewHeight) {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        if (resourcesConfiguration == null) {
            return;
        }

        super.initViews(view, scrollViewHeight);

        // One listener instance serves all five buttons. onDocumentSelected tells them apart by
        // view id.
        final View.OnClickListener listener = new DocumentButtonClickListener(this);

        passportButton = view.findViewById(R.id.btnPassport);
        passportButton.setOnClickListener(listener);
        passportButton.setBackground(resourcesConfiguration.getPrimaryButtonBackground(context));
        passportButton.setTextColor(resourcesConfiguration.getPrimaryButtonTextState(context));

        idCardButton = view.findViewById(R.id.btnIdCard);
        idCardButton.setOnClickListener(listener);
        idCardButton.setBackground(resourcesConfiguration.getPrimaryButtonBackground(context));
        idCardButton.setTextColor(resourcesConfiguration.getPrimaryButtonTextState(context));

        driversLicenseButton = view.findViewById(R.id.btnDriversLicense);
        driversLicenseButton.setOnClickListener(listener);
        driversLicenseButton.setBackground(resourcesConfiguration.getPrimaryButtonBackground(context));
        driversLicenseButton.setTextColor(resourcesConfiguration.getPrimaryButtonTextState(context));

        vehicleRegistrationButton = view.findViewById(R.id.btnVehicleRegistration);
        vehicleRegistrationButton.setOnClickListener(listener);
        vehicleRegistrationButton.setBackground(resourcesConfiguration.getPrimaryButtonBackground(context));
        vehicleRegistrationButton.setTextColor(resourcesConfiguration.getPrimaryButtonTextState(context));

        visaButton = view.findViewById(R.id.btnVisa);
        visaButton.setOnClickListener(listener);
        visaButton.setBackground(resourcesConfiguration.getPrimaryButtonBackground(context));
        visaButton.setTextColor(resourcesConfiguration.getPrimaryButtonTextState(context));

        // Clearing the selection here means getNextFragmentClass returns null until a button is
        // pressed. It also means a type chosen on an earlier visit does not leak into the next
        // screen.
        internalDocumentType = null;
        ReadIDData.setInternalDocumentType(null);

        // When mrzConfiguration is null, the visibility block is skipped and every button keeps
        // the visibility set in the layout. Otherwise a button is shown only if its DocumentType
        // is in the configured list; with an empty list all five become GONE.
        final MRZConfiguration mrzConfiguration = this.mrzConfiguration;
        if (mrzConfiguration != null) {
            final List<DocumentType> shownDocumentTypeButtons = mrzConfiguration.getShownDocumentTypeButtons();

            if (passportButton != null) {
                passportButton.setVisibility(shownDocumentTypeButtons.contains(DocumentType.PASSPORT) ? View.VISIBLE : View.GONE);
            }

            if (idCardButton != null) {
                idCardButton.setVisibility(shownDocumentTypeButtons.contains(DocumentType.ID_CARD) ? View.VISIBLE : View.GONE);
            }

            if (driversLicenseButton != null) {
                driversLicenseButton.setVisibility(shownDocumentTypeButtons.contains(DocumentType.DRIVERS_LICENSE) ? View.VISIBLE : View.GONE);
            }

            if (vehicleRegistrationButton != null) {
                vehicleRegistrationButton.setVisibility(shownDocumentTypeButtons.contains(DocumentType.VEHICLE_REGISTRATION) ? View.VISIBLE : View.GONE);
            }

            if (visaButton != null) {
                visaButton.setVisibility(shownDocumentTypeButtons.contains(DocumentType.VISA) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Starts OCR engine initialisation on a separate thread so it does not block the main thread.
     * It runs only on a fresh creation: when savedInstanceState is non-null, as on recreation
     * after a configuration change, it is not started again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OCREngine.init(getContext());
                }
            }).start();
        }
    }

    /**
     * The layout is inflated with attachToRoot false because the fragment machinery attaches the
     * returned view itself. The early returns hand back the bare inflated view with no listeners,
     * styling or visibility applied. super.initViews gets a scroll view height of 0 here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        final View view = inflater.inflate(R.layout.readid_fragment_document_selection, container, false);

        final Context context = getContext();
        if (context == null) {
            return view;
        }

        if (resourcesConfiguration == null) {
            return view;
        }

        // Same button wiring, styling, selection reset and visibility rules as initViews.
        super.initViews(view, 0);

        final View.OnClickListener listener = new DocumentButtonClickListener(this);

        passportButton = view.findViewById(R.id.btnPassport);
        passportButton.setOnClickListener(listener);
        passportButton.setBackground(resourcesConfiguration.getPrimaryButtonBackground(context));
        passportButton.setTextColor(resourcesConfiguration.getPrimaryButtonTextState(context));

        idCardButton = view.findViewById(R.id.btnIdCard);
        idCardButton.setOnClickListener(listener);
        idCardButton.setBackground(resourcesConfiguration.getPrimaryButtonBackground(context));
        idCardButton.setTextColor(resourcesConfiguration.getPrimaryButtonTextState(context));

        driversLicenseButton = view.findViewById(R.id.btnDriversLicense);
        driversLicenseButton.setOnClickListener(listener);
        driversLicenseButton.setBackground(resourcesConfiguration.getPrimaryButtonBackground(context));
        driversLicenseButton.setTextColor(resourcesConfiguration.getPrimaryButtonTextState(context));

        vehicleRegistrationButton = view.findViewById(R.id.btnVehicleRegistration);
        vehicleRegistrationButton.setOnClickListener(listener);
        vehicleRegistrationButton.setBackground(resourcesConfiguration.getPrimaryButtonBackground(context));
        vehicleRegistrationButton.setTextColor(resourcesConfiguration.getPrimaryButtonTextState(context));

        visaButton = view.findViewById(R.id.btnVisa);
        visaButton.setOnClickListener(listener);
        visaButton.setBackground(resourcesConfiguration.getPrimaryButtonBackground(context));
        visaButton.setTextColor(resourcesConfiguration.getPrimaryButtonTextState(context));

        internalDocumentType = null;
        ReadIDData.setInternalDocumentType(null);

        final MRZConfiguration mrzConfiguration = this.mrzConfiguration;
        if(mrzConfiguration != null) {
            List<DocumentType> shownDocumentTypeButtons = mrzConfiguration.getShownDocumentTypeButtons();

            if (passportButton != null) {
                passportButton.setVisibility(
                        shownDocumentTypeButtons.contains(DocumentType.PASSPORT) ?
                                View.VISIBLE :
                                View.GONE);
            }

            if (idCardButton != null) {
                idCardButton.setVisibility(
                        shownDocumentTypeButtons.contains(DocumentType.ID_CARD) ?
                                View.VISIBLE :
                                View.GONE);
            }

            if (driversLicenseButton != null) {
                driversLicenseButton.setVisibility(
                        shownDocumentTypeButtons.contains(DocumentType.DRIVERS_LICENSE) ?
                                View.VISIBLE :
                                View.GONE);
            }

            if (vehicleRegistrationButton != null) {
                vehicleRegistrationButton.setVisibility(
                        shownDocumentTypeButtons.contains(DocumentType.VEHICLE_REGISTRATION) ?
                                View.VISIBLE :
                                View.GONE);
            }

            if (visaButton != null) {
                visaButton.setVisibility(
                        shownDocumentTypeButtons.contains(DocumentType.VISA) ?
                                View.VISIBLE :
                                View.GONE);
            }
        }

        return view;
    }

    /**
     * Drops the button references so they do not outlive the destroyed view hierarchy. A later
     * onCreateView or initViews assigns them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        passportButton = null;
        idCardButton = null;
        driversLicenseButton = null;
        vehicleRegistrationButton = null;
        visaButton = null;
    }

    /**
     * Runs on every start, including returning to this screen from later steps, so ReadIDData is
     * emptied before a new selection is made.
     */
    @Override
    public void onStart() {
        super.onStart();

        ReadIDData.clearAllData(false);
    }

    /**
     * Any view id other than the four checked, including the passport button, falls through to
     * PASSPORT. The type is stored in ReadIDData before nextTo, because getNextFragmentClass needs
     * it to be non-null and the next screens read it from there. Each branch logs its own
     * lowercase label in the click event.
     */
    public void onDocumentSelected(View view) {
        if (view.getId() == R.id.btnIdCard) {
            internalDocumentType = InternalDocumentType.ID_CARD;
            trackEvent(new DocumentSelectionClicked("id_card"));
        }
        else if (view.getId() == R.id.btnDriversLicense) {
            internalDocumentType = InternalDocumentType.DRIVERS_LICENSE;
            trackEvent(new DocumentSelectionClicked("drivers_license"));
        }
        else if (view.getId() == R.id.btnVehicleRegistration) {
            internalDocumentType = InternalDocumentType.VEHICLE_REGISTRATION;
            trackEvent(new DocumentSelectionClicked("vehicle_registration"));
        }
        else if (view.getId() == R.id.btnVisa) {
            internalDocumentType = InternalDocumentType.VISA;
            trackEvent(new DocumentSelectionClicked("visa"));
        }
        else {
            internalDocumentType = InternalDocumentType.PASSPORT;
            trackEvent(new DocumentSelectionClicked("passport"));
        }

        ReadIDData.setInternalDocumentType(internalDocumentType);
        LogUtils.i("document_selection", internalDocumentType + " selected");

        // No arguments are passed. The document type travels through ReadIDData instead.
        nextTo(getNextFragmentClass(), null, false);

        trackEvent(new DocumentSelectionFinished("succeeded"));
        super.trackFragmentSucceededEvent();
    }

    /**
     * Always returns null. Following screens get their state from ReadIDData rather than from a
     * Bundle.
     */
    @Nullable
    @Override
    public Bundle getNextFragmentArguments() {
        return null;
    }

    /**
     * A cancel here also emits MRZProcessFinished, so leaving this screen counts as ending the
     * whole MRZ process in analytics.
     */
    @Override
    public void trackFragmentCanceledEvent() {
        trackEvent(new DocumentSelectionFinished("canceled"));
        trackEvent(new MRZProcessFinished());

        super.trackFragmentCanceledEvent();
    }

    @Override
    public void trackFragmentPausedEvent() {
        trackEvent(new DocumentSelectionFinished("paused"));

        super.trackFragmentPausedEvent();
    }

    @Override
    public void trackFragmentStartedEvent() {
        trackEvent(new DocumentSelectionStarted());

        super.trackFragmentStartedEvent();
    }

    @Override
    public void trackFragmentSucceededEvent() {
        trackEvent(new DocumentSelectionFinished("succeeded"));

        super.trackFragmentSucceededEvent();
    }

    /**
     * Same string used as the log tag in onDocumentSelected.
     */
    @NonNull
    @Override
    public String getScreenName() {
        return "document_selection";
    }
}
