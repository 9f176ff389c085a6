package com.jalvolia.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the outside face-liveness SDK (no package serves it): starts a face session
 * (JalvoLiaSessionActivityImpl) for a result. The processor cannot travel in the intent, so it is
 * kept here for the session that is starting.
 */
public class JalvoLiaSessionActivity {
    /** A re-theming waiting to be applied by the running session. */
    public static JalvoLiaCustomization pendingUpdate;
    static FaceMapProcessor processor;

    public static void createAndLaunchSession(Activity activity, FaceMapProcessor faceMapProcessor, int requestCode) {
        processor = faceMapProcessor;
        activity.startActivityForResult(new Intent(activity, JalvoLiaSessionActivityImpl.class), requestCode);
    }
}
