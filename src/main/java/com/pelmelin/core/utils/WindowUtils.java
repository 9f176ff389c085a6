package com.pelmelin.core.utils;

import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Keep;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.Configuration;

/**
 * Window set-up shared by the SDK screens and their dialogs.
 */
@Keep
public class WindowUtils {

    /**
     * Keeps the window out of screenshots and the recent-apps preview unless the configuration
     * allows screenshots.
     */
    public static void setupWindow(Window window) {
        if (window == null) {
            return;
        }

        Configuration configuration = ReadIDData.getConfiguration();

        if (configuration != null && configuration.isAllowScreenShotsEnabled()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
