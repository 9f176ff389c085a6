/*
 * Maps a ReflectionUtils.NFCFragment value to the BaseFragment subclass that displays it: NFC to
 * CarouselPageFragment, NFC_MANUAL_INPUT to MrzManualInputFragment, NFC_RESULT to
 * NfcResultFragment2.
 */
package com.pelmelin.nfc.fragments;

import androidx.annotation.Keep;

import app.nfc.result.CarouselPageFragment;
import app.nfc.result.MrzManualInputFragment;
import app.nfc.result.NfcResultFragment2;

import com.pelmelin.core.fragments.BaseFragment;
import com.pelmelin.core.utils.ReflectionUtils;

@Keep
public class NFCFragmentHelper {

    /**
     * Returns a class, not an instance, so the caller creates the fragment. Any other constant
     * throws IllegalStateException naming it, and a null argument throws NullPointerException at
     * the switch.
     */
    public static Class<? extends BaseFragment> getFragmentClass(ReflectionUtils.NFCFragment nfcFragment) {
        switch (nfcFragment) {
            case NFC: {
                return CarouselPageFragment.class;
            }
            case NFC_MANUAL_INPUT: {
                return MrzManualInputFragment.class;
            }
            case NFC_RESULT: {
                return NfcResultFragment2.class;
            }
            default: throw new IllegalStateException("Unknown fragment: " + nfcFragment.name());
        }
    }

}
