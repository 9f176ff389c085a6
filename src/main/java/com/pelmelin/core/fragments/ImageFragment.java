/*
 * Shows one bitmap full screen with zoom, opened from a result image through a shared-view
 * transition. show stores the bitmap, screen name and back class in static fields before
 * navigating, because no arguments are passed to nextTo; initViews then reads them. Tapping the
 * image or going back clears the bitmap and returns to the stored class, or pops the back stack if
 * none was given. onDestroy clears all three statics unless the activity is changing
 * configuration.
 */
package com.pelmelin.core.fragments;


import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelmelin.core.activities.BaseActivity;
import com.pelmelin.core.components.TouchImageView;
import com.pelmelin.core.utils.LogUtils;

import eu.quamera.passportreader.R;

@Keep
public class ImageFragment extends BaseFragment {

    public static final String TRANSITION_NAME_IMAGE = "transition_name_image";

    /**
     * Static hand-over state shared between show and the new instance; only one image can be
     * pending at a time.
     */
    private static String SCREEN;
    private static Bitmap BITMAP;
    private static Class<? extends Fragment> BACK_FRAGMENT_CLASS;

    private void close() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // pop the back stack
            fm.popBackStack();
        }
    }

    public static void show(Activity activity, Bitmap bitmap, View sharedView, String screen, Class<? extends Fragment> backFragmentClass) {
        // Does nothing unless the activity is a BaseActivity and both bitmap and view are present.
        if (activity instanceof BaseActivity && bitmap != null && sharedView != null) {
            SCREEN = screen;
            BITMAP = bitmap;
            BACK_FRAGMENT_CLASS = backFragmentClass;
            ((BaseActivity) activity).nextTo(ImageFragment.class, null, sharedView);
        }
    }

    @Override
    public Class<? extends Fragment> getBackFragmentClass() {
        // Dropping the bitmap here means a later initViews of this instance will close instead of
        // showing a stale image.
        BITMAP = null;
        if (BACK_FRAGMENT_CLASS != null) {
            return BACK_FRAGMENT_CLASS;
        }

        // Without a stored class there is nowhere to navigate to, so the fragment removes itself
        // from the back stack and returns null.
        close();
        return null;
    }

    @Override
    public Class<? extends Fragment> getNextFragmentClass() {
        return null;
    }

    @Override
    public Bundle getNextFragmentArguments() {
        return null;
    }

    @Override
    public String getScreenName() {
        return SCREEN;
    }

    @Override
    public void initViews(View v, int requestCode) {
        super.initViews(v, requestCode);

        TouchImageView tivImage = v.findViewById(R.id.tivImage);
        // A missing bitmap hides the view and closes the fragment instead of showing an empty
        // screen.
        if (BITMAP != null) {
            tivImage.setTransitionName(TRANSITION_NAME_IMAGE);
            // Limits zoom to four times the fitted size.
            tivImage.setMaxZoom(4f);
            tivImage.setImageBitmap(BITMAP);
            tivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backTo(getBackFragmentClass());
                }
            });
            tivImage.setVisibility(View.VISIBLE);
        } else {
            tivImage.setVisibility(View.GONE);
            LogUtils.d(getScreenName(), "initViews: BITMAP == null");
            close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.readid_fragment_image, container, false);
        // Passes request code 0, since this fragment is never started for a result.
        initViews(view, 0);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unless recreated for a configuration change, clears the statics so the bitmap and class
        // are not held after this fragment is gone.
        Activity activity = getActivity();
        if (activity == null || !activity.isChangingConfigurations()) {
            SCREEN = null;
            BITMAP = null;
            BACK_FRAGMENT_CLASS = null;
        }
    }

}
