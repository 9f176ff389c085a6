/*
 * Maps each MRZ fragment key to the fragment class that implements that screen, so callers can
 * resolve a screen class from an enum value without referring to the classes directly.
 */
package com.pelmelin.mrz.fragments;

import androidx.annotation.Keep;

import app.mrz.fragments.DocumentSelectionFragment;
import app.mrz.fragments.MRZScanFragment;
import app.mrz.fragments.MrzAnimationFragment;
import app.mrz.fragments.MrzHelpFragment;
import app.mrz.fragments.MrzManualInputFragment;
import app.mrz.fragments.MrzResultFragment;

import com.pelmelin.core.fragments.BaseFragment;
import com.pelmelin.core.utils.ReflectionUtils;

@Keep
public class MRZFragmentHelper {

    public static Class<? extends BaseFragment> getFragmentClass(ReflectionUtils.MRZFragment fragment) {
        switch (fragment) {
            case DOCUMENT_SELECTION:
                return DocumentSelectionFragment.class;
            case MRZ_ANIMATION:
                return MrzAnimationFragment.class;
            case MRZ_HELP:
                return MrzHelpFragment.class;
            case MRZ:
                return MRZScanFragment.class;
            case MRZ_MANUAL_INPUT:
                return MrzManualInputFragment.class;
            case MRZ_RESULT:
                return MrzResultFragment.class;
            default:
                // Reached for any constant not handled above; the exception names the missing
                // constant so it is easy to locate.
                throw new IllegalStateException("Unknown fragment: " + fragment.name());
        }
    }
}
