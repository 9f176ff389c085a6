/*
 * Empty Fragment subclass kept by Keep, with no views or behaviour.
 */
package com.pelmelin.core.fragments;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

@Keep
public class Cancel extends Fragment {
}
