/*
 * Shows the NFC read result as a tabbed pager, with a data tab always and a security tab only when
 * the NFC configuration enables security results and its result mode is not NONE. Static helpers
 * turn the session's verification verdicts, gender and driving categories into display text, and
 * ShareListener reuses them when it builds share text. A default shared preference decides whether
 * the share button is visible. ShareListener stores the shared photo URI in sharedUri, and
 * onDestroyView revokes and deletes it. The selected page survives recreation through the saved
 * instance state, and the current page decides the screen name used for tracking.
 */
package app.nfc.result;

import textutil.LogText;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelmelin.core.configuration.NFCResultMode;
import com.pelmelin.core.events.NFCProcessFinished;
import com.pelmelin.core.events.NFCResultFinished;
import com.pelmelin.core.events.NFCResultStarted;
import com.pelmelin.core.fragments.BaseFragment;
import com.pelmelin.core.fragments.Finish;
import com.pelmelin.core.utils.FormatUtils;

import eu.quamera.passportreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import nl.galtatia.mrtd.model.CategoryInfo;
import nl.galtatia.mrtd.model.ICAODocumentContent;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VerificationStatus;

public class NfcResultFragment2 extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Set during view setup and reset to null in onDestroyView; getScreenName treats null as the
     * data page and onSaveInstanceState then saves nothing.
     */
    public ViewPager pager;

    /**
     *
     * @param context context used to resolve the messages
     * @param data session holding the NFC verification status
     * @return null when there is no context or no verification status, otherwise a flag and the verification message to show
     */
    @Nullable
    public static Pair<Boolean, String> getVerificationResult(@Nullable Context context, @NonNull ReadIDSession data) {
        // The checks run in a fixed order and the first branch that matches decides both the flag
        // and the message, so an explicit CS, DS or HT failure wins over a missing verdict: CS
        // null with DS PRESENT_FAILED gives the failed message, not reason unknown.
        if (context == null) {
            return null;
        }

        NFCSession nfcSession = data.getNFCSession();
        if (nfcSession == null) {
            return null;
        }

        VerificationStatus verificationStatus = nfcSession.getVerificationStatus();
        if (verificationStatus == null) {
            return null;
        }

        // The flag starts false, so the failure branches and the final else only need to set the
        // message.
        boolean verificationPassed = false;
        String failureReason = null;

        // If CS, DS or HT is verdict failed, or if they are not present, or if they are not present checked.
        if (verificationStatus.getCS() == VerificationStatus.Verdict.PRESENT_FAILED ||
                verificationStatus.getCS() == VerificationStatus.Verdict.PRESENT_NOT_CHECKED ||
                verificationStatus.getCS() == VerificationStatus.Verdict.NOT_PRESENT ||
                verificationStatus.getDS() == VerificationStatus.Verdict.PRESENT_FAILED ||
                verificationStatus.getDS() == VerificationStatus.Verdict.PRESENT_NOT_CHECKED ||
                verificationStatus.getDS() == VerificationStatus.Verdict.NOT_PRESENT ||
                verificationStatus.getHT() == VerificationStatus.Verdict.PRESENT_FAILED ||
                verificationStatus.getHT() == VerificationStatus.Verdict.PRESENT_NOT_CHECKED ||
                verificationStatus.getHT() == VerificationStatus.Verdict.NOT_PRESENT) {

            failureReason = context.getString(R.string.readid_verification_failed);

            // If CS, DS or HT verdict is missing or unknown, informs that the reason is unknown.
        } else if (verificationStatus.getCS() == null ||
                verificationStatus.getCS() == VerificationStatus.Verdict.UNKNOWN ||
                verificationStatus.getDS() == null ||
                verificationStatus.getDS() == VerificationStatus.Verdict.UNKNOWN ||
                verificationStatus.getHT() == null ||
                verificationStatus.getHT() == VerificationStatus.Verdict.UNKNOWN) {

            // A missing or UNKNOWN core verdict still yields a passed flag; only the message tells
            // it apart from success.
            verificationPassed = true;
            failureReason = context.getString(R.string.readid_verification_reason_unknown);

            // If CS, DS or HT verdicts are not succeeded, tells about verification failed.
        } else if (!verificationStatus.isCSSucceeded()
                || !verificationStatus.isDSSucceeded()
                || !verificationStatus.isHTSucceeded()) {

            // Reached only when every core verdict is set and known, yet at least one of the
            // isXSucceeded checks returns false.
            failureReason = context.getString(R.string.readid_verification_failed);

            // CS, DS and HT succeeded, and EAC-CA or AA succeeded as well.
        } else if (verificationStatus.getEACCA() == VerificationStatus.Verdict.PRESENT_SUCCEEDED ||
                verificationStatus.getAA() == VerificationStatus.Verdict.PRESENT_SUCCEEDED) {

            // One succeeded chip check is enough whatever the other says, e.g. EACCA
            // PRESENT_FAILED with AA PRESENT_SUCCEEDED still passes here.
            verificationPassed = true;
            failureReason = context.getString(R.string.readid_verification_succeeded);

            // If the EAC-CA or AA verdict is missing or unknown, informs that the reason is unknown.
        } else if (verificationStatus.getAA() == null ||
                verificationStatus.getAA() == VerificationStatus.Verdict.UNKNOWN ||
                verificationStatus.getEACCA() == null ||
                verificationStatus.getEACCA() == VerificationStatus.Verdict.UNKNOWN) {

            // Null or UNKNOWN chip verdicts are tested only after the succeeded branch, so a
            // success on one check with an unknown other still reports succeeded.
            verificationPassed = true;
            failureReason = context.getString(R.string.readid_verification_reason_unknown);

            // If both EAC-CA and AA are not supported, verification cannot succeed.
        } else if (verificationStatus.getEACCA() == VerificationStatus.Verdict.NOT_PRESENT
                && verificationStatus.getAA() == VerificationStatus.Verdict.NOT_PRESENT) {

            // Neither EAC-CA nor AA present still sets the flag to passed, with the not-supported
            // message.
            verificationPassed = true;
            failureReason = context.getString(R.string.readid_verification_not_supported);

            // Combinations where EAC-CA and AA are absent or were not checked.
        } else if ((verificationStatus.getEACCA() == VerificationStatus.Verdict.NOT_PRESENT
                && verificationStatus.getAA() == VerificationStatus.Verdict.PRESENT_NOT_CHECKED)
                    || (verificationStatus.getEACCA() == VerificationStatus.Verdict.PRESENT_NOT_CHECKED
                && verificationStatus.getAA() == VerificationStatus.Verdict.NOT_PRESENT)
                    || (verificationStatus.getEACCA() == VerificationStatus.Verdict.PRESENT_NOT_CHECKED
                && verificationStatus.getAA() == VerificationStatus.Verdict.PRESENT_NOT_CHECKED)) {

            // Trace: CS, DS and HT succeeded, EACCA NOT_PRESENT and AA PRESENT_NOT_CHECKED skip
            // the succeeded, unknown and both-absent branches and land here as passed.
            verificationPassed = true;
            failureReason = context.getString(R.string.readid_verification_passed);

            // Other cases where verification fails.
        } else {
            // Catches every other combination, e.g. EACCA PRESENT_FAILED with AA NOT_PRESENT.
            failureReason = context.getString(R.string.readid_verification_failed);
        }

        // An expired document overrides a positive outcome.
        if (verificationPassed) {
            // Runs only for a passed outcome. An expiry string that FormatUtils cannot turn into a
            // date (null) leaves the result unchanged, while a date before the current moment
            // flips the flag to false with the expired message.
            Date expiryDate;
            if (data.getDocumentContent() != null && (expiryDate = FormatUtils.formatStringToDate(data.getDocumentContent().getInterpretedDateOfExpiry())) != null && expiryDate.before(new Date())) {
                verificationPassed = false;
                failureReason = context.getString(R.string.readid_verification_expired);
            }
        }

        // ShareListener uses only the second element, the message, in the shared text.
        return new Pair<>(verificationPassed, failureReason);
    }

    @Nullable
    public static String getGenderLabel(Context context, ICAODocumentContent documentContent) {

        ICAODocumentContent.Gender gender = documentContent.getGender();

        if (context == null) {
            return null;
        }

        if (gender == null) {
            return null;
        }

        // MALE, FEMALE and UNSPECIFIED each have their own label; any other enum value falls
        // through to the unknown label.
        switch (gender) {
            case MALE :
                return context.getResources().getString(R.string.readid_value_gender_male);
            case FEMALE :
                return context.getResources().getString(R.string.readid_value_gender_female);
            case UNSPECIFIED :
                return context.getResources().getString(R.string.readid_value_unspecified);
            default:
                return context.getResources().getString(R.string.readid_value_unknown);
        }
    }

    public static String formatDrivingCategories(List<CategoryInfo> categories) {

        StringBuilder stringBuilder = new StringBuilder();

        // Null or empty input gives an empty string.
        if (categories == null || categories.isEmpty()) {
            return stringBuilder.toString();
        }

        // Sorts a copy, so the caller's list keeps its order; the output order follows
        // NfcResultFragment.DrivingCategoryComparator.
        List<CategoryInfo> sortedCategories = new ArrayList<>(categories);
        Collections.sort(sortedCategories, new NfcResultFragment.DrivingCategoryComparator());

        for (CategoryInfo category : sortedCategories) {

            if (category == null || category.getDrivingCategory() == null) {
                continue;
            }

            // Categories with neither an issue date nor an expiry date are left out of the output.
            if (TextUtils.isEmpty(category.getDateOfIssuance()) && TextUtils.isEmpty(category.getDateOfExpiry())) {
                continue;
            }

            String drivingCategory = category.getDrivingCategory();

            boolean exists = false;
            // The scan covers the whole list, including entries skipped above, so a B1 without
            // dates still hides B. Matching is by substring, so any longer name that contains this
            // one hides it.
            for (CategoryInfo item : sortedCategories) {
                if (item != null && item.getDrivingCategory() != null && item.getDrivingCategory().length() > drivingCategory.length() && item.getDrivingCategory().contains(drivingCategory)) {
                    // skipping B category, if B1 exists
                    exists = true;
                    break;
                }
            }

            // With dated entries B, B1 and C, B is hidden and the result is B1 and C joined by a
            // hyphen in sorted order, e.g. B1-C.
            if (!exists) {

                if (stringBuilder.length() > 0) {
                    stringBuilder.append("-");
                }

                stringBuilder.append(category.getDrivingCategory());
            }
        }

        return stringBuilder.toString();
    }

    public final String formatField(String label, String value) {
        // An empty label or value gives "", which lets callers chain fields and have absent ones
        // drop out. Otherwise ": " separates label and value unless the label already holds a
        // colon, in which case a single space does, and a newline ends the line: ("Name", "X")
        // gives "Name: X\n".
        return label != null && !TextUtils.isEmpty(label) && !TextUtils.isEmpty(value) ? LogText.concatBuilder("", label).append(label.contains(":") ? " " : ": ").append(value).append("\n").toString() : "";
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
        // The pager changes page before this callback fires, so getScreenName already reports the
        // newly selected page.
        trackScreenPresentedEvent();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    @Nullable
    @Override
    public Bundle getNextFragmentArguments() {
        return null;
    }

    @Override
    public Class<? extends Fragment> getBackFragmentClass() {
        // Back and next both record the end of the NFC process and lead to Finish.
        trackEvent(new NFCProcessFinished());
        return Finish.class;
    }

    @Override
    public Class<? extends Fragment> getNextFragmentClass() {
        trackEvent(new NFCProcessFinished());
        return Finish.class;
    }

    @NonNull
    @Override
    public String getScreenName() {
        // Page 0 or no pager counts as the data page; any other index is the security page.
        return (pager == null || pager.getCurrentItem() == 0) ? "nfc_data_result" : "nfc_security_result";
    }

    @Override
    public void initViews(View view, @StringRes int nextButtonResource) {

        // Without an NFC configuration the base setup is skipped too, and the view stays
        // unconfigured.
        if (nfcConfiguration == null) {
            return;
        }
        super.initViews(view, nextButtonResource);

        Context context = getContext();
        if (context == null) {
            return;
        }

        // Set visibility to share button
        boolean shareButtonEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("boolean_setting_share_button_enabled", false);
        // The preference defaults to false, so the button stays hidden unless the setting was
        // turned on.
        Button shareButton = view.findViewById(R.id.btnShare);
        if (shareButtonEnabled) {
            shareButton.setOnClickListener(new ShareListener(this));
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }

        // Defines the visibility of the security tab.
        boolean showSecurity = nfcConfiguration.isShowSecurityResultEnabled() && nfcConfiguration.getNFCResultMode() != NFCResultMode.NONE;

        // Set visibility to tab layout
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        // Without a resources configuration the tab strip keeps the colors from the layout.
        if (resourcesConfiguration != null) {
            tabLayout.setSelectedTabIndicatorColor(resourcesConfiguration.getTabIndicatorColor(context));
            tabLayout.setTabTextColors(resourcesConfiguration.getTabTextState(context));
            tabLayout.setBackgroundColor(resourcesConfiguration.getBackgroundColor(context));
        }
        // The tab strip appears only when the adapter will hold the second tab, since a single tab
        // needs no switcher.
        tabLayout.setVisibility(showSecurity ? View.VISIBLE : View.GONE);

        // Set pager
        pager = view.findViewById(R.id.pager);
        // The child fragment manager makes the tab fragments belong to this fragment's lifecycle.
        FragmentPagerAdapter adapter = new ResultPagerAdapter(context, getChildFragmentManager(), showSecurity);
        pager.setAdapter(adapter);
        // Registering this fragment is what drives screen tracking on page changes through
        // onPageSelected.
        pager.addOnPageChangeListener(this);
    }


    /**
     * Set by ShareListener after it writes the face image; kept until the view is destroyed so the
     * receiving app can still read it.
     */
    @Nullable
    public Uri sharedUri = null;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.readid_fragment_nfc_result, container, false);
        if (nfcConfiguration != null) {
            // Calls the base initViews directly, then repeats the share button, tab and pager
            // setup of the override above inline.
            super.initViews(view, R.string.readid_next);

            Context context = getContext();
            if (context != null) {

                // Set visibility to share button
                boolean shareButtonEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("boolean_setting_share_button_enabled", false);
                Button shareButton = view.findViewById(R.id.btnShare);
                if (shareButtonEnabled) {
                    shareButton.setOnClickListener(new ShareListener(this));
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.GONE);
                }

                // Defines the visibility of the security tab.
                boolean showSecurity = nfcConfiguration.isShowSecurityResultEnabled() && nfcConfiguration.getNFCResultMode() != NFCResultMode.NONE;

                // Set visibility to tab layout
                TabLayout tabLayout = view.findViewById(R.id.tabLayout);
                if (resourcesConfiguration != null) {
                    tabLayout.setSelectedTabIndicatorColor(resourcesConfiguration.getTabIndicatorColor(context));
                    tabLayout.setTabTextColors(resourcesConfiguration.getTabTextState(context));
                    tabLayout.setBackgroundColor(resourcesConfiguration.getBackgroundColor(context));
                }
                tabLayout.setVisibility(showSecurity ? View.VISIBLE : View.GONE);

                // Set pager
                pager = view.findViewById(R.id.pager);
                FragmentPagerAdapter adapter = new ResultPagerAdapter(context, getChildFragmentManager(), showSecurity);
                pager.setAdapter(adapter);
                pager.addOnPageChangeListener(this);
            }
        }

        if (savedInstanceState != null && pager != null) {
            // Restores the page stored by onSaveInstanceState under the same key, defaulting to
            // the data page.
            pager.setCurrentItem(savedInstanceState.getInt("instance_state_selected_page", 0));
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sharedUri != null) {
            Context context = getContext();
            if (context != null) {
                // Withdraws the read grant that the share intent handed out for this URI.
                context.revokeUriPermission(sharedUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (sharedUri.getPath() != null) {
                //noinspection ResultOfMethodCallIgnored
                new File(sharedUri.getPath()).delete();
            }
            sharedUri = null;
        }
        // Clears the pager so later calls to getScreenName and onSaveInstanceState do not reach a
        // destroyed view.
        pager = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pager != null) {
            // Read back in onCreateView under the same key.
            outState.putInt("instance_state_selected_page", pager.getCurrentItem());
        }
    }

    @Override
    public void trackFragmentButtonSucceededEvent() {
        // Each tracking override records the NFC result outcome (succeeded, canceled or paused, or
        // the start event) before the base class tracks its own event.
        trackEvent(new NFCResultFinished("succeeded"));
        super.trackFragmentButtonSucceededEvent();
    }

    @Override
    public void trackFragmentCanceledEvent() {
        trackEvent(new NFCResultFinished("canceled"));
        super.trackFragmentCanceledEvent();
    }

    @Override
    public void trackFragmentPausedEvent() {
        trackEvent(new NFCResultFinished("paused"));
        super.trackFragmentPausedEvent();
    }

    @Override
    public void trackFragmentStartedEvent() {
        trackEvent(new NFCResultStarted());
        super.trackFragmentStartedEvent();
    }
}
